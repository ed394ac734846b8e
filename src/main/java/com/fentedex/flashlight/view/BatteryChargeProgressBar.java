package com.fentedex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery-shaped gauge: an outlined body with a cap on the right, filled from the left to the
 * charge percent in the battery color.
 */
public class BatteryChargeProgressBar extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public BatteryChargeProgressBar(Context context) {
        super(context);
        init();
    }

    public BatteryChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        capPaint.setStyle(Paint.Style.FILL);
        capPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(135, 200, 55));
    }

    public void setBatteryColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Percent from 0 to 100; values outside are clamped.
     */
    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float stroke = Math.max(2f, h / 16f);
        float capWidth = w / 16f;
        float radius = h / 8f;
        outlinePaint.setStrokeWidth(stroke);

        // Body outline, leaving room for the cap on the right.
        rect.set(stroke / 2f, stroke / 2f, w - capWidth - stroke / 2f, h - stroke / 2f);
        canvas.drawRoundRect(rect, radius, radius, outlinePaint);
        // Cap: a third of the height, centred.
        canvas.drawRect(w - capWidth, h / 3f, w, h * 2f / 3f, capPaint);

        // Fill inside the outline with a gap of half a stroke. Example: 50 fills half the inner
        // width.
        float inset = stroke * 1.5f;
        float right = w - capWidth - inset;
        rect.set(inset, inset, inset + (right - inset) * progress / 100f, h - inset);
        canvas.drawRoundRect(rect, radius / 2f, radius / 2f, fillPaint);
    }
}
