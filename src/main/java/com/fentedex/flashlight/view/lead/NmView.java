package com.fentedex.flashlight.view.lead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed dial for the network lead page. The scale runs from 0 to MAX_VALUE over a 240 degree arc
 * open at the bottom. The needle shows the pointer value; the red and white arcs show two progress
 * values in the same units.
 */
public class NmView extends View {

    private static final float MAX_VALUE = 100f;
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float progressRed;
    private float progressWhite;
    private float pointer;

    public NmView(Context context) {
        super(context);
        init();
    }

    public NmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scalePaint.setColor(0x66FFFFFF);
        scalePaint.setStyle(Style.STROKE);
        scalePaint.setStrokeCap(Cap.ROUND);
        redPaint.setColor(0xFFFF3B30);
        redPaint.setStyle(Style.STROKE);
        redPaint.setStrokeCap(Cap.ROUND);
        whitePaint.setColor(0xFFFFFFFF);
        whitePaint.setStyle(Style.STROKE);
        whitePaint.setStrokeCap(Cap.ROUND);
        needlePaint.setColor(0xFFFFFFFF);
        needlePaint.setStrokeCap(Cap.ROUND);
    }

    public void setProgress_red(float value) {
        progressRed = value;
        invalidate();
    }

    public void setProgress_white(float value) {
        progressWhite = value;
        invalidate();
    }

    public void setPointer(float value) {
        pointer = value;
        invalidate();
    }

    private float toAngle(float value) {
        return START_ANGLE + SWEEP_ANGLE * Math.max(0f, Math.min(MAX_VALUE, value)) / MAX_VALUE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.85f;
        float stroke = radius / 12f;
        scalePaint.setStrokeWidth(stroke / 3f);
        redPaint.setStrokeWidth(stroke);
        whitePaint.setStrokeWidth(stroke / 2f);
        needlePaint.setStrokeWidth(stroke / 2f);

        // Ticks every tenth of the scale, longer at each fifth.
        for (int i = 0; i <= 10; i++) {
            double angle = Math.toRadians(toAngle(MAX_VALUE * i / 10));
            float inner = radius - (i % 5 == 0 ? stroke * 2.5f : stroke * 1.5f);
            canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
                    cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, scalePaint);
        }

        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, scalePaint);
        canvas.drawArc(arcRect, START_ANGLE, toAngle(progressRed) - START_ANGLE, false, redPaint);
        float inset = stroke * 1.5f;
        arcRect.inset(inset, inset);
        canvas.drawArc(arcRect, START_ANGLE, toAngle(progressWhite) - START_ANGLE, false, whitePaint);

        // Needle from the hub to just inside the ticks.
        double needle = Math.toRadians(toAngle(pointer));
        float length = radius - stroke * 3f;
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * length, cy + (float) Math.sin(needle) * length, needlePaint);
        canvas.drawCircle(cx, cy, stroke, needlePaint);
    }
}
