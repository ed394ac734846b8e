package com.fentedex.flashlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.flashlightfk.R;

/**
 * LED scroller board: the text is drawn as a matrix of round dots. With the effect on, the text
 * scrolls in from the right and across; with it off, it stands still, centred when it fits.
 * Mode 0 is the small preview and mode 1 the full-screen board, which uses more dot rows.
 */
public class ColorLedView extends View {

    /** Frame time of the scroll; one dot column per frame. */
    private static final long FRAME_DELAY = 60;
    /** Text is rendered this many pixels per dot, then sampled at each cell's centre. */
    private static final int SAMPLE_SCALE = 4;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String ledString;
    private int rows = 16;
    private boolean effectOn;
    /** Lit dots of the whole text, [row][column]. */
    private boolean[][] points = new boolean[0][0];
    private int textColumns;
    private int scrollColumn;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            scrollColumn++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public ColorLedView(Context context) {
        super(context);
        init(context);
    }

    public ColorLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Until the user types, the board shows the text the show screen would get.
        ledString = context.getString(R.string.led_scroller_default_text);
        setLedTextColor(Color.WHITE);
    }

    /**
     * 0 = preview in the settings screen, 1 = full-screen show.
     */
    public void setLedMode(int mode) {
        rows = mode == 1 ? 24 : 16;
        measurePoint();
    }

    public void setLedString(String text) {
        ledString = text;
        measurePoint();
    }

    public void setLedTextColor(int color) {
        dotPaint.setColor(color);
        // Unlit dots are the same color, faint.
        offPaint.setColor((color & 0x00FFFFFF) | 0x26000000);
        invalidate();
    }

    /**
     * true scrolls the text, false holds it still.
     */
    public void switchEffect(boolean on) {
        effectOn = on;
        removeCallbacks(frameTask);
        scrollColumn = 0;
        if (on) {
            postDelayed(frameTask, FRAME_DELAY);
        }
        invalidate();
    }

    /**
     * Rebuilds the dot matrix from the text. Before the view has a size this does nothing;
     * onSizeChanged runs it again.
     */
    public void measurePoint() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        String text = ledString == null ? "" : ledString;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(rows * SAMPLE_SCALE * 0.85f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        int bitmapHeight = rows * SAMPLE_SCALE;
        int bitmapWidth = Math.max(SAMPLE_SCALE, (int) Math.ceil(textPaint.measureText(text)));
        textColumns = (bitmapWidth + SAMPLE_SCALE - 1) / SAMPLE_SCALE;
        Bitmap bitmap = Bitmap.createBitmap(textColumns * SAMPLE_SCALE, bitmapHeight, Bitmap.Config.ARGB_8888);
        // Baseline placed so the text box is centred vertically.
        float baseline = (bitmapHeight - fm.bottom - fm.top) / 2f;
        new Canvas(bitmap).drawText(text, 0, baseline, textPaint);

        points = new boolean[rows][textColumns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < textColumns; c++) {
                int pixel = bitmap.getPixel(c * SAMPLE_SCALE + SAMPLE_SCALE / 2, r * SAMPLE_SCALE + SAMPLE_SCALE / 2);
                points[r][c] = Color.alpha(pixel) > 0x7F;
            }
        }
        bitmap.recycle();
        scrollColumn = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measurePoint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (effectOn) {
            removeCallbacks(frameTask);
            postDelayed(frameTask, FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / rows;
        if (cell <= 0) {
            return;
        }
        int visibleColumns = (int) (getWidth() / cell);
        float radius = cell * 0.4f;

        // Screen column of the text's first column. Scrolling: it starts just off the right edge
        // and moves left one column per frame, starting over once the text has left on the left.
        int firstColumn;
        if (effectOn) {
            int cycle = visibleColumns + textColumns;
            firstColumn = visibleColumns - scrollColumn % Math.max(1, cycle);
        } else {
            firstColumn = textColumns < visibleColumns ? (visibleColumns - textColumns) / 2 : 0;
        }

        for (int c = 0; c < visibleColumns; c++) {
            int textColumn = c - firstColumn;
            float cx = c * cell + cell / 2f;
            for (int r = 0; r < rows; r++) {
                boolean lit = textColumn >= 0 && textColumn < textColumns && r < points.length && points[r][textColumn];
                canvas.drawCircle(cx, r * cell + cell / 2f, radius, lit ? dotPaint : offPaint);
            }
        }
    }
}
