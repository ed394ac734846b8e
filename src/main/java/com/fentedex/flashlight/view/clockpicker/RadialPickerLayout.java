package com.fentedex.flashlight.view.clockpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Clock-face time picker: first a circle of hours, then a circle of minutes. In 24-hour mode the
 * hours sit on two rings, 1 to 12 outside and 13 to 23 plus 00 inside. Touching or dragging picks
 * the value under the finger; each value is reported through OnValueSelectedListener, and lifting
 * the finger on the hours asks to advance to the minutes.
 */
public class RadialPickerLayout extends FrameLayout {

    private static final int HOUR_INDEX = 0;
    private static final int MINUTE_INDEX = 1;
    private static final int ENABLE_PICKER_INDEX = 3;
    private static final int AM = 0;
    private static final int PM = 1;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueSelectedListener listener;
    private ClockPickerHelper pickerHelper;
    private boolean is24HourMode;
    private int hours;
    private int minutes;
    private int currentItemShowing = HOUR_INDEX;
    private boolean inputEnabled = true;
    private boolean doingTouch;
    private int selectedColor;

    public RadialPickerLayout(Context context) {
        super(context);
        init(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTheme(context, false);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public void initialize(Context context, ClockPickerHelper helper, int initialHoursOfDay,
                           int initialMinutes, boolean is24HourMode) {
        this.pickerHelper = helper;
        this.is24HourMode = is24HourMode;
        setTime(initialHoursOfDay, initialMinutes);
    }

    /**
     * Colours of the face, the numbers and the selector: light or dark.
     */
    public void setTheme(Context context, boolean dark) {
        circlePaint.setColor(dark ? 0xFF333333 : 0xFFF2F2F2);
        textPaint.setColor(dark ? 0xFFFFFFFF : 0xFF8C8C8C);
        selectedColor = dark ? 0xFFFF3B30 : 0xFF33B5E5;
        invalidate();
    }

    public void setTime(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
        invalidate();
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getCurrentItemShowing() {
        return currentItemShowing;
    }

    /**
     * Shows the hour circle (0) or the minute circle (1); animate fades the new circle in.
     */
    public void setCurrentItemShowing(int index, boolean animate) {
        if (index != HOUR_INDEX && index != MINUTE_INDEX) {
            return;
        }
        boolean changed = index != currentItemShowing;
        currentItemShowing = index;
        if (animate && changed) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
        invalidate();
    }

    public int getIsCurrentlyAmOrPm() {
        return hours < 12 ? AM : PM;
    }

    /**
     * Moves the hour into the morning or the afternoon half of the day, keeping the clock hour.
     */
    public void setAmOrPm(int amOrPm) {
        if (amOrPm == AM && hours >= 12) {
            hours -= 12;
        } else if (amOrPm == PM && hours < 12) {
            hours += 12;
        }
        invalidate();
    }

    /**
     * Turns touch input on or off. It cannot be turned off in the middle of a touch; false is
     * returned then.
     */
    public boolean trySettingInputEnabled(boolean inputEnabled) {
        if (doingTouch && !inputEnabled) {
            return false;
        }
        this.inputEnabled = inputEnabled;
        return true;
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    /** Radius at which a value's label sits. */
    private float labelRadius(boolean innerRing) {
        return radius() * (innerRing ? 0.55f : 0.8f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inputEnabled) {
                    // Typing on the keyboard was under way; the activity gives input back.
                    if (listener != null) {
                        listener.onValueSelected(ENABLE_PICKER_INDEX, 1, false);
                    }
                    return true;
                }
                doingTouch = true;
                selectAt(event.getX(), event.getY(), false, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (doingTouch) {
                    selectAt(event.getX(), event.getY(), false, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (doingTouch) {
                    doingTouch = false;
                    selectAt(event.getX(), event.getY(), true, currentItemShowing == HOUR_INDEX);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                doingTouch = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Picks the value at (x, y). A changed value ticks the helper and is reported; the final
     * value on lift is always reported.
     */
    private void selectAt(float x, float y, boolean isFinal, boolean autoAdvance) {
        float dx = x - centerX();
        float dy = y - centerY();
        // Degrees clockwise from twelve o'clock.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        int value;
        if (currentItemShowing == HOUR_INDEX) {
            int position = (int) Math.round(degrees / 30) % 12;
            boolean inner = is24HourMode && Math.hypot(dx, dy) < (labelRadius(true) + labelRadius(false)) / 2;
            if (is24HourMode) {
                // Outer ring 12, 1..11; inner ring 00, 13..23.
                value = inner ? (position == 0 ? 0 : position + 12) : (position == 0 ? 12 : position);
            } else {
                // Twelve-hour face: the half of the day stays as it is.
                value = position + (hours >= 12 ? 12 : 0);
            }
        } else {
            value = (int) Math.round(degrees / 6) % 60;
        }

        int old = currentItemShowing == HOUR_INDEX ? hours : minutes;
        if (currentItemShowing == HOUR_INDEX) {
            hours = value;
        } else {
            minutes = value;
        }
        if (value != old) {
            if (pickerHelper != null) {
                pickerHelper.tryVibrate();
            }
            invalidate();
        }
        if ((value != old || isFinal) && listener != null) {
            listener.onValueSelected(currentItemShowing, value, autoAdvance);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float radius = radius();
        canvas.drawCircle(cx, cy, radius, circlePaint);

        // Selector: a line from the centre to a dot on the selected value.
        boolean hourCircle = currentItemShowing == HOUR_INDEX;
        float selectedAngle;
        float selectedRadius;
        if (hourCircle) {
            boolean inner = is24HourMode && (hours == 0 || hours > 12);
            selectedAngle = (hours % 12) * 30;
            selectedRadius = labelRadius(inner);
        } else {
            selectedAngle = minutes * 6;
            selectedRadius = labelRadius(false);
        }
        double rad = Math.toRadians(selectedAngle);
        float sx = cx + (float) Math.sin(rad) * selectedRadius;
        float sy = cy - (float) Math.cos(rad) * selectedRadius;
        float textSize = radius / 7f;
        selectorPaint.setColor(selectedColor);
        selectorPaint.setStrokeWidth(textSize / 8f);
        canvas.drawLine(cx, cy, sx, sy, selectorPaint);
        canvas.drawCircle(cx, cy, textSize / 6f, selectorPaint);
        selectorPaint.setAlpha(0x99);
        canvas.drawCircle(sx, sy, textSize * 0.8f, selectorPaint);

        textPaint.setTextSize(textSize);
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30);
            if (hourCircle) {
                drawLabel(canvas, a, labelRadius(false), textOffset, i == 0 ? "12" : String.valueOf(i));
                if (is24HourMode) {
                    textPaint.setTextSize(textSize * 0.8f);
                    drawLabel(canvas, a, labelRadius(true), textOffset * 0.8f, i == 0 ? "00" : String.valueOf(i + 12));
                    textPaint.setTextSize(textSize);
                }
            } else {
                drawLabel(canvas, a, labelRadius(false), textOffset, String.format("%02d", i * 5));
            }
        }
    }

    private void drawLabel(Canvas canvas, double angle, float r, float textOffset, String text) {
        canvas.drawText(text, centerX() + (float) Math.sin(angle) * r,
                centerY() - (float) Math.cos(angle) * r + textOffset, textPaint);
    }

    public interface OnValueSelectedListener {
        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }
}
