package com.fentedex.flashlight.view.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * The wheel laid out left to right, VISIBLE_ITEMS items across its width.
 */
public class WheelHorizontalView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 5;

    public WheelHorizontalView(Context context) {
        super(context);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemDimension() {
        return getWidth() / VISIBLE_ITEMS;
    }

    @Override
    protected int getBaseDimension() {
        return getWidth();
    }

    @Override
    protected float getMotionPosition(MotionEvent event) {
        return event.getX();
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getXVelocity();
    }

    @Override
    protected void drawItem(Canvas canvas, View item, float start) {
        int width = getItemDimension();
        int height = getHeight();
        item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        item.layout(0, 0, width, height);
        // A view drawn outside a parent does not apply its own alpha, so a layer carries it.
        int save = canvas.saveLayerAlpha(start, 0, start + width, height, (int) (item.getAlpha() * 255));
        canvas.translate(start, 0);
        item.draw(canvas);
        canvas.restoreToCount(save);
    }
}
