/*
 * Touch surface that turns drags and pinches into a grey brightness from 0 to 255 and passes the
 * matching opaque grey colour to a ColorCallback. One finger changes brightness by the distance
 * from the touch-down point, signed by the drag direction. Two fingers change it by how far the
 * pinch span has moved from its starting span. brightness holds the committed value between
 * gestures, and lastBrightness holds the value from the latest move, which is committed when a
 * finger lifts.
 */
package com.fentedex.flashlight.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class FrontLightView extends View {

    private boolean singleTouch = true;// 单指，非双指
    private PointF lastTouch = new PointF();// 记录最后触碰位置
    private TouchPoints touchPoints = new TouchPoints();// 在整个触碰过程中记住第一和第二点位置
    private float startSpan = 0f;// 双指时记住初始span
    private float brightness = 255f;// 亮度，0-255
    private float lastBrightness = brightness;
    private ColorCallback listener;// 亮度设置监听，传递rgb亮度
    /**
     * Move events that arrive less than 20 ms after the last handled one are consumed without
     * changing brightness.
     */
    private long lastUpdateTime = 0;

    public FrontLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrontLightView(Context context) {
        super(context);
    }

    /* 亮度变化核心代码 */
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // ACTION_MASK strips the pointer index, so secondary pointer down and up events match
        // their cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN: // 第二个手指下压
                singleTouch = false;
                // 记录这两个点状态
                touchPoints.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                startSpan = MathUtil.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:// 有手指抬起
            case MotionEvent.ACTION_UP:// 最后一个手指抬起
                // Lifting a finger commits the latest value, so the next gesture starts from it
                // rather than from where this gesture began.
                brightness = lastBrightness;
                break;
            case MotionEvent.ACTION_DOWN: // 第一个手指下压
                singleTouch = true;
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE: // 当手指移动时
                long now = System.currentTimeMillis();
                if (now - lastUpdateTime < 20) {
                    return true;
                }
                lastUpdateTime = now;
                // Each move starts from the committed brightness and adds the whole movement since
                // the gesture began, not just the movement since the previous event.
                float bright = brightness;// 亮度，0-255
                if (singleTouch) { // 单指触碰亮度变更
                    float diff = MathUtil.getDistance(event.getX(), event.getY(), lastTouch.x, lastTouch.y);// 滑动距离

                    // 滑动方向
                    float y = event.getY() - lastTouch.y;// Y方向 正代表下， 为负代表上
                    float x = event.getX() - lastTouch.x;// X方向 正代表右， 为负代表左
                    // Distance counts as negative for down-left drags, for up-left drags that are
                    // more horizontal than vertical, and for down-right drags that are more
                    // vertical than horizontal. All other directions, including straight drags
                    // along one axis, raise brightness.
                    if (x < 0 && y > 0) {
                        // 左下旋转
                        diff = -diff;
                    } else if (x < 0 && y < 0 && (x - y) < 0) {
                        // 左上角向上旋转时
                        diff = -diff;

                    } else if (x > 0 && y > 0 && (x - y) < 0) {
                        // 右下向上旋转时
                        diff = -diff;
                    }

                    float diffBright = 0;
                    // Below 150 the same drag changes brightness twice as fast: a 450 px drag adds
                    // 255 when starting under 150, but only 127.5 at or above 150.
                    if (bright < 150) {
                        diffBright = (diff / 900f * 255f * 2f); // 滑动的像素数除以900乘以255
                    } else {
                        diffBright = diff / 900f * 255f;
                    }
                    Log.i("diff:", String.valueOf(diffBright));
                    bright += diffBright;
                } else { // 双指触碰亮度变更
                    // After a pinch, moves with only one pointer left are consumed without any
                    // change.
                    if (event.getPointerCount() > 1) {
                        float span = MathUtil.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        float diffSpan = span - startSpan; // 坐标缩放偏移量
                        if (bright < 150) {
                            // Each 200 px of span change moves brightness by 100, doubled below
                            // 150: spreading the fingers 100 px further apart from a brightness of
                            // 120 gives 120 + 100 = 220.
                            bright += (diffSpan / 200f * 100f) * 2f;
                        } else {
                            bright += (diffSpan / 200f * 100f);
                        }
                    } else {
                        return true;
                    }
                }

                // 检查越界
                if (bright > 255) bright = 255;
                if (bright < 0) bright = 0;

                // When a one-finger drag reaches a limit, the touch point and the committed value
                // move to the current position. Reversing the drag then changes brightness at
                // once, instead of first working back through the overshoot.
                if ((bright == 255 || bright == 0) && singleTouch) {
                    lastTouch.set(event.getX(), event.getY());
                    brightness = bright;
                }
                // 按亮度值（0-255）生成灰度颜色
                Log.i("_bright:", String.valueOf(bright));
                int color = Color.rgb((int) bright, (int) bright, (int) bright);

                if (listener != null) {
                    listener.colorCallback(color);
                }
                lastBrightness = bright;
                break;
        }
        return true;
    }

    /**
     * The listener is not called here, so no colour is sent when brightness is reset.
     */
    public void restore() {
        lastBrightness = 255f;
        brightness = 255f;
    }

    public void setListener(ColorCallback listener) {
        this.listener = listener;
    }

    public static final class MathUtil {
        /* 返回两点之间的距离 */
        public static float getDistance(float x1, float y1, float x2, float y2) {
            float x = x1 - x2;
            float y = y1 - y2;
            return (float) Math.sqrt((x * x + y * y));
        }
    }

    /**
     * Holds copies of both pointer positions, taken when the second finger goes down.
     */
    private final class TouchPoints {
        private PointF first, second;

        public final void set(float x1, float y1, float x2, float y2) {
            first = new PointF(x1, y1);
            second = new PointF(x2, y2);
        }
    }

    public interface ColorCallback {
        void colorCallback(int color);
    }

}
