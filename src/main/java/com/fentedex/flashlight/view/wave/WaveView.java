package com.fentedex.flashlight.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A body of water filled to a fraction of the view's height, with a sine wave on its surface.
 */
public class WaveView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private float fillPercent;

    public WaveView(Context context) {
        super(context);
        wavePaint.setColor(0x9987C837);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0x9987C837);
    }

    /**
     * Fill level from 0 (empty) to 1 (full).
     */
    public void setFillPercent(float fraction) {
        fillPercent = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float level = h * (1f - fillPercent);
        float amplitude = h / 40f;

        // One full sine period across the width, closed along the bottom edge.
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(1, w)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
