package com.fentedex.flashlight.view.flashled;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Full-screen coloured light effects that loop until stopAnim. Message flash styles: 0 streamer
 * (coloured strips running round the border), 1 bloom (a glow pulsing in from the edges), 2
 * gradient (a rainbow border turning), 3 neon (a double border blinking through colours). Call
 * flash types: 4 festival (a chain of bulbs round the border), 11 rotate circle (a turning ring of
 * coloured arcs); types 1 to 3 share the message styles and any other type is drawn as streamer.
 */
public class FlashLedView extends View {

    private static final int[] COLORS = {0xFFFF1A1A, 0xFFFF9500, 0xFFF9FF00, 0xFF30FF00,
            0xFF00E5FF, 0xFF2F6BFF, 0xFFE040FB};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path borderPath = new Path();
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    private int flashType;
    private ValueAnimator animator;
    /** Position in the current loop, 0 to 1. */
    private float phase;
    /** Loops completed since start, used to step colours. */
    private int loop;

    public FlashLedView(Context context) {
        super(context);
    }

    public FlashLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlashType(int type) {
        this.flashType = type;
        invalidate();
    }

    /**
     * Restarts from the beginning if already running.
     */
    public void startAnim() {
        stopAnim();
        loop = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(flashType == 3 ? 800 : flashType == 1 ? 1200 : 2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (value < phase) {
                    loop++;
                }
                phase = value;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Safe when never started. Clears the drawing.
     */
    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float stroke = Math.min(w, h) / 30f;
        paint.setShader(null);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        rect.set(stroke / 2f, stroke / 2f, w - stroke / 2f, h - stroke / 2f);
        borderPath.reset();
        borderPath.addRoundRect(rect, stroke * 2, stroke * 2, Path.Direction.CW);
        float perimeter = 2 * (w + h);

        switch (flashType) {
            case 1:
                drawBloom(canvas, w, h, stroke);
                break;
            case 2:
                drawGradient(canvas, w, h);
                break;
            case 3:
                drawNeon(canvas, stroke);
                break;
            case 4:
                drawFestival(canvas, perimeter, stroke);
                break;
            case 11:
                drawRotateCircle(canvas, w, h, stroke);
                break;
            default:
                drawStreamer(canvas, perimeter);
                break;
        }
    }

    /** One strip of each colour, end to end, running round the border once per loop. */
    private void drawStreamer(Canvas canvas, float perimeter) {
        float segment = perimeter / (COLORS.length * 2);
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            paint.setPathEffect(new DashPathEffect(new float[]{segment, perimeter - segment},
                    -(phase * perimeter + i * segment)));
            canvas.drawPath(borderPath, paint);
        }
    }

    /** Concentric borders fading inwards; their depth swells and shrinks, the colour steps each loop. */
    private void drawBloom(Canvas canvas, float w, float h, float stroke) {
        int color = COLORS[loop % COLORS.length];
        float swell = (float) Math.sin(Math.PI * phase);
        int layers = 8;
        for (int i = 0; i < layers; i++) {
            float inset = i * stroke * (0.5f + swell);
            paint.setColor(color);
            paint.setAlpha((int) (255 * swell * (layers - i) / layers));
            rect.set(inset + stroke / 2f, inset + stroke / 2f, w - inset - stroke / 2f, h - inset - stroke / 2f);
            canvas.drawRect(rect, paint);
        }
    }

    /** A rainbow sweep round the border, turned a full circle per loop. */
    private void drawGradient(Canvas canvas, float w, float h) {
        int[] colors = new int[COLORS.length + 1];
        System.arraycopy(COLORS, 0, colors, 0, COLORS.length);
        colors[COLORS.length] = COLORS[0];
        SweepGradient gradient = new SweepGradient(w / 2f, h / 2f, colors, null);
        matrix.setRotate(phase * 360, w / 2f, h / 2f);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        canvas.drawPath(borderPath, paint);
    }

    /** Lit for the first half of each loop, dark for the second; the next colour each loop. */
    private void drawNeon(Canvas canvas, float stroke) {
        if (phase >= 0.5f) {
            return;
        }
        paint.setColor(COLORS[loop % COLORS.length]);
        canvas.drawPath(borderPath, paint);
        paint.setStrokeWidth(stroke / 2f);
        paint.setAlpha(128);
        rect.inset(stroke * 2, stroke * 2);
        canvas.drawRoundRect(rect, stroke * 2, stroke * 2, paint);
    }

    /** Bulbs spaced along the border; the colours walk one bulb on per seventh of a loop. */
    private void drawFestival(Canvas canvas, float perimeter, float stroke) {
        paint.setStyle(Paint.Style.FILL);
        float spacing = stroke * 3;
        int bulbs = (int) (perimeter / spacing);
        int shift = (int) (phase * COLORS.length);
        PathMeasure measure = new PathMeasure(borderPath, true);
        float[] pos = new float[2];
        float step = measure.getLength() / Math.max(1, bulbs);
        for (int i = 0; i < bulbs; i++) {
            measure.getPosTan(i * step, pos, null);
            paint.setColor(COLORS[(i + shift) % COLORS.length]);
            canvas.drawCircle(pos[0], pos[1], stroke, paint);
        }
    }

    /** A ring of arcs, one per colour, turning a full circle per loop. */
    private void drawRotateCircle(Canvas canvas, float w, float h, float stroke) {
        float radius = Math.min(w, h) * 0.35f;
        paint.setStrokeWidth(stroke * 2);
        rect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
        canvas.save();
        canvas.rotate(phase * 360, w / 2f, h / 2f);
        float sweep = 360f / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawArc(rect, i * sweep, sweep - 6, false, paint);
        }
        canvas.restore();
    }
}
