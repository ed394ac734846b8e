/*
 * Full-screen light effect view that inflates one layout holding a background image and five
 * centre images, then animates the background colour according to an integer effect type. Callers
 * set the type with setFrameAnimType, and optionally setIsHideMode, before calling startAnim.
 * Types 1 and 3 get a continuous two-colour blend that runs back and forth. Types 2, 4 and 5 get a
 * stepped cycle through a colour array, and type 2 also plays a frame-by-frame drawable on the
 * disco image. The running flag turns repeated start or stop calls into no-ops.
 */
package com.fentedex.flashlight.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ColorLightView extends RelativeLayout {

    private final String TAG = "FrameAnimView";
    private ImageView bgView;
    /**
     * Guards startAnim and stopAnim so each acts only when the view is in the opposite state;
     * startAnim sets it only after the animators have started.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private ValueAnimator colorAnimator;
    private ValueAnimator frameAnimator;
    /**
     * Colours stepped through by startFrameAnimation; startAnim replaces the array for types 2, 4
     * and 5 before starting the frame animator.
     */
    private int[] frameColors;
    /**
     * Effect selector read by startAnim, stopAnim and switchCenterViewStatus; values 1 to 5 each
     * map to an effect, and any other value starts no animation.
     */
    private int frameAnimType;
    private boolean hideMode;
    /**
     * Assigned only for type 2 and left in place when other types start later, which is why
     * stopAnim checks both null and isRunning.
     */
    private AnimationDrawable frameDrawable;
    private ImageView discoView;
    private ImageView fireView;
    private ImageView lightView;
    private ImageView lampView;

    private ImageView rainbowView;

    public ColorLightView(Context context) {
        super(context);
        initViews();
    }

    public ColorLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColorLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout with the application context and no parent, then adds it as the single
     * child filling this view; removeAllViews first drops any earlier children. Every ImageView
     * field is looked up here, and the effect methods use these fields directly.
     */
    private void initViews() {
        View view = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_frame_anim_view, null);
        this.bgView = (ImageView) view.findViewById(R.id.iv_bg_anim);

        discoView = (ImageView) view.findViewById(R.id.iv_type_disco);
        lightView = (ImageView) view.findViewById(R.id.iv_type_light);
        fireView = (ImageView) view.findViewById(R.id.iv_type_fire);
        rainbowView = (ImageView) view.findViewById(R.id.iv_type_rainbow);
        lampView = (ImageView) view.findViewById(R.id.iv_type_lamp);
        removeAllViews();
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds a fresh animator on each call, replacing the field, that fades from fromColor to
     * toColor over duration ms and back again forever because of the REVERSE repeat mode. Below
     * API 21 ValueAnimator.ofArgb does not exist, so the channel-wise ColorEvaluator is used
     * instead. Both give the listener Integer ARGB values that it paints as the background.
     */
    private void startColorAnimation(int fromColor, int toColor, long duration) {

        if (Build.VERSION.SDK_INT < 21) {
            colorAnimator = ValueAnimator.ofObject(new ColorEvaluator(), fromColor, toColor);
        } else {
            colorAnimator = ValueAnimator.ofArgb(fromColor, toColor);
        }
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int t = (Integer) animation.getAnimatedValue();
                bgView.setBackgroundColor(t);
            }
        });


        colorAnimator.setDuration(duration);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimator.start();
    }

    /**
     * Animates an index linearly from 0 to frameColors.length over duration ms and restarts
     * forever, so each colour holds for about duration / length ms. With five colours and 1000 ms,
     * each colour shows for roughly 200 ms; with two colours and 100 ms, the screen alternates
     * about every 50 ms.
     */
    private void startFrameAnimation(long duration) {
        frameAnimator = ValueAnimator.ofInt(0, frameColors.length);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int t = (Integer) animation.getAnimatedValue();
                // The end value equals the array length and would index past the end, so that
                // final tick leaves the previous colour showing.
                if (t != frameColors.length) {
                    bgView.setBackgroundColor(frameColors[t]);
                }

            }
        });

        frameAnimator.setDuration(duration);
        frameAnimator.setInterpolator(new LinearInterpolator());
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setRepeatMode(ValueAnimator.RESTART);
        frameAnimator.start();
    }


    public void setFrameAnimType(int type) {
        this.frameAnimType = type;
    }

    public void setIsHideMode(boolean isHide) {
        this.hideMode = isHide;
    }

    public void startAnim() {
        if (!running.get()) {
            // Type 2 plays the ball frame animation on the disco image and steps the background
            // through five colours once per second.
            if (frameAnimType == 2) {
                frameColors = new int[]{-16045569, -4259073, -19966, -11796734, -64813};
                discoView.setImageResource(R.drawable.anim_ball_list);
                frameDrawable = (AnimationDrawable) discoView.getDrawable();
                frameDrawable.start();
                startFrameAnimation(1000);
            } else if (frameAnimType == 1) {
                // Type 1 fades between its two colours over 3 s each way, then sets the background
                // to the white colour resource.
                startColorAnimation(-1, -16777216, 3000);
                bgView.setBackgroundColor(ResourceUtils.getColor(R.color.white));

            } else if (frameAnimType == 3) {
                // Type 3 uses the same back-and-forth blend, at 800 ms each way.
                startColorAnimation(-11776, -59625, 800);
            } else if (frameAnimType == 5) {
                frameColors = new int[]{-47546, -26598, -186, -12124292, -4259073};
                startFrameAnimation(1000);
            } else if (frameAnimType == 4) {
                // Type 4 alternates two colours, with a full cycle every 100 ms.
                frameColors = new int[]{-1, Color.BLACK};
                startFrameAnimation(100);
            }

            // Shows or hides the centre image for the chosen type before the view is marked
            // running.
            switchCenterViewStatus();
            running.set(true);
        }

    }

    /**
     * Cancels the animator that matches the current type, so frameAnimType must still hold the
     * value used at start. A frame drawable that is still playing is stopped whatever the type.
     */
    public void stopAnim() {
        if (running.get()) {
            if (frameDrawable != null && frameDrawable.isRunning()) {
                frameDrawable.stop();
            }
            // Types 1 and 3 own the colour animator; every other type goes to the frame animator,
            // which is null if no frame effect was ever started.
            if ((frameAnimType == 3 || frameAnimType == 1)) {
                if ((colorAnimator != null && colorAnimator.isRunning())) {
                    colorAnimator.cancel();
                }
            } else if (frameAnimator != null) {
                frameAnimator.cancel();
                bgView.clearAnimation();
            }

            running.set(false);
        }
    }

    // Interpolates each ARGB channel separately for pre-Lollipop devices
    private final class ColorEvaluator implements TypeEvaluator {


        /**
         * Splits both ARGB ints into four 8-bit channels with shifts and masks, moves each channel
         * linearly by fraction, and packs them back together. For example, at fraction 0.5 a
         * channel going from 0 to 255 becomes 0 + (int)(0.5 * 255) = 127.
         */
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;

            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;

            return (int) ((startA + (int) (fraction * (endA - startA))) << 24) | (int) ((startR + (int) (fraction * (endR - startR))) << 16) | (int) ((startG + (int) (fraction * (endG - startG))) << 8) | (int) ((startB + (int) (fraction * (endB - startB))));
        }
    }

    /**
     * Changes only the centre image that belongs to the current type: GONE in hide mode, VISIBLE
     * otherwise. Images for other types keep their state, and unknown types change nothing.
     */
    public void switchCenterViewStatus() {
        if (this.hideMode) {
            if (frameAnimType == 1) {
                lightView.setVisibility(GONE);
            } else if (frameAnimType == 5) {
                rainbowView.setVisibility(GONE);
            } else if (frameAnimType == 2) {
                discoView.setVisibility(GONE);
            } else if (frameAnimType == 3) {
                fireView.setVisibility(GONE);
            } else if (frameAnimType == 4) {
                lampView.setVisibility(GONE);
            }
        } else {
            if (frameAnimType == 1) {
                lightView.setVisibility(VISIBLE);
            } else if (frameAnimType == 5) {
                rainbowView.setVisibility(VISIBLE);
            } else if (frameAnimType == 2) {
                discoView.setVisibility(VISIBLE);
            } else if (frameAnimType == 3) {
                fireView.setVisibility(VISIBLE);
            } else if (frameAnimType == 4) {
                lampView.setVisibility(VISIBLE);
            }
        }

    }

}
