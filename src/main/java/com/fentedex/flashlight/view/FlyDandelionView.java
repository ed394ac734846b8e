/*
 * Particle animation that launches copies of one bitmap from left of the view along paths that
 * first fall and then curve upward. startAnimation runs a thread that, about every 10 ms, adds one
 * particle until the count limit is reached, advances every particle and requests a redraw. The
 * thread and onDraw lock on the same string literal around the shared list. After stopAnimation no
 * new particles are added. The loop then either ends at once or keeps moving the existing
 * particles, dropping those past the right edge or above the top, until none remain.
 */
package com.fentedex.flashlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.List;

public class FlyDandelionView extends View {
    /**
     * The count limit, spacing and drift are overwritten from the measured width in onMeasure, so
     * these starting values apply only before the first measure.
     */
    public int dandelionCount = 200;
    public int dandelionSpacing = 50;
    public int dandelionDrift = 10;

    Bitmap bitmap;

    int bitmapWidth;
    int bitmapHeight;
    List<Dandelion> particles;

    int viewWidth;
    private int viewHeight;
    private Context context;
    private Paint paint = new Paint();
    private float density;
    private int picResId;

    public FlyDandelionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlyDandelionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        particles = new ArrayList<Dandelion>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Locks the same interned literal as the worker thread, so the list is not changed while
        // particles are drawn.
        synchronized ("") {
            for (int i = 0; i < particles.size(); i++) {
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, particles.get(i).getX(), particles.get(i).getY(), paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 必须实现！
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算自己的尺寸

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // For a 1000 px wide view this gives at most 200 particles, spacing 50 and drift 10; drift
        // keeps its previous value when the width is 0.
        dandelionCount = viewWidth / 5;
        dandelionSpacing = viewWidth / 20;

        if (viewWidth != 0) {
            dandelionDrift = viewWidth / 100;
        }
        // Runs on every measure pass and reloads the current drawable; the default is used only
        // when setPicResoure has not set one.
        setDandelionSize();
    }

    /**
     * Reads the display density and falls back to the default drawable when no resource is set. It
     * decodes the bitmap scaled to 60 dp square, which is 180 x 180 px at density 3. If decoding
     * or scaling throws, the unscaled bitmap is kept.
     */
    public void setDandelionSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        density = metrics.density;
        if (picResId == 0) {
            picResId = R.drawable.shuffle_dandelion;
        }

        bitmapWidth = (int) (60f * density);
        bitmapHeight = (int) (60f * density);

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), picResId);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);

        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(getResources(), picResId);
        }
    }

    /**
     * Decodes at once using the current bitmap size. Before the first measure that size is 0, so
     * createScaledBitmap throws and the unscaled image is kept until onMeasure rescales it.
     */
    public void setPicResoure(int resourceId) {
        this.picResId = resourceId;
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), picResId);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);

        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(getResources(), picResId);
        }
    }

    /**
     * Each call starts another thread, which runs until the flags set by stopAnimation end it.
     */
    public void startAnimation() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (true) {

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException error) {
                    }
                    synchronized ("") {
                        // After a stop request the loop continues only while particles remain and
                        // the stop was not immediate; an immediate stop or an empty list breaks
                        // out and ends the thread.
                        if (stopRequested) {
                            if (particles.size() > 0 && !stopImmediately) {
                                // remaining dandelions keep drifting
                            } else {
                                break;
                            }
                        }

                        if (!stopRequested && particles.size() < dandelionCount) {
                            particles.add(new Dandelion());
                        }
                        // Walks backwards so removing index i does not skip the element that would
                        // otherwise shift into that slot.
                        for (int i = particles.size() - 1; i >= 0; i--) {
                            particles.get(i).resetPosition();
                            if (stopRequested && (particles.get(i).getX() > viewWidth || particles.get(i).getY() < -bitmapHeight)) {
                                particles.remove(i);
                            }
                        }
                    }
                    // postInvalidate asks the UI thread to redraw from this background thread.
                    postInvalidate();
                }
            }
        };
        thread.start();
    }

    boolean stopImmediately = false;
    boolean stopRequested = false;

    /**
     * Only sets flags; the worker thread reads them on its next pass.
     */
    public void stopAnimation(boolean immediately) {
        stopRequested = true;
        stopImmediately = immediately;
    }

    /**
     * One particle, with position in pixels and velocities in pixels per tick; the negative
     * acceleration keeps lowering the downward speed until the particle rises.
     */
    final class Dandelion {

        private float acceleration;
        private float positionY;
        private float velocityY;
        private float velocityX;
        private float positionX;

        public Dandelion() {
            this.positionX = 0;
            this.positionY = 1000;
            this.velocityX = 0;
            this.velocityY = 0;
            this.acceleration = 0;
            init();
        }

        public final float getX() {
            return this.positionX;
        }

        public final float getY() {
            return this.positionY;
        }

        public final void init() {
            // Horizontal speed spans spacing*density/50 to count*density/50; for width 1000 at
            // density 2 that is 2 to 8 px per tick. Vertical speed starts at 0.4 to 3.0 times
            // density per tick. Acceleration is between -0.06 and -0.12 times density. Each
            // particle starts a third of the width left of the view, at 4/5 of its height.
            velocityX = (float) (((double) (dandelionSpacing * density + (dandelionCount - dandelionSpacing) * Math.random() * density)) / 50);
            velocityY = (float) (((double) (20f * density + 130 * Math.random() * density)) / 50);
            acceleration = (float) (((double) (-3f * density + -3 * Math.random() * density)) / 50);
            this.positionX = -viewWidth / 3;
            this.positionY = viewHeight * 4 / 5;

        }

        /**
         * Advances one tick: x moves at a constant speed, while the y speed gains the acceleration
         * before y moves, which bends each path from falling to rising.
         */
        public final void resetPosition() {
            this.positionX += this.velocityX;
            this.velocityY += this.acceleration;
            this.positionY += this.velocityY;
        }
    }

}
