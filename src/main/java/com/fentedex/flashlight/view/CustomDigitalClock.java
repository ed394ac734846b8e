/*
 * Digital clock text view that rewrites its text on its own one-second ticks, optionally showing a
 * three-line date above the time and a thick line across its middle. The runnable created on
 * attach formats the calendar with timeFormat, then reposts itself for the next whole second of
 * uptime. Detaching sets a flag and removes the callback, which ends the loop. A content observer
 * on system settings resets timeFormat to match showDate whenever a setting changes; it is
 * registered at construction and registered again after a detach.
 */
package com.fentedex.flashlight.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LanguageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDigitalClock extends DigitalClock {

    /**
     * Includes seconds only while the date is shown; the tick runnable reads it on every pass.
     */
    String timeFormat;
    /**
     * Set on detach so an already-posted tick returns early, and checked on attach to re-register
     * the observer that detach removed.
     */
    private boolean detached = false;

    private Runnable tickRunnable;

    private Handler handler;

    private Calendar calendar;

    private TimeObserver observer;

    private boolean showDate = false;

    private DateFormat dateFormat;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean centerLine = false;

    public CustomDigitalClock(Context context) {
        super(context);
        initClock(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    class TimeObserver extends ContentObserver {
        public TimeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any settings change restores the pattern setShowDate would choose, keeping seconds
            // when the date is visible.
            timeFormat = "kk:mm";
            if (showDate)
                timeFormat = "kk:mm:ss";
        }
    };

    private void initClock(Context context) {
        context.getResources();

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Registered once here; onAttachedToWindow registers it again only after
        // onDetachedFromWindow has unregistered it, so register and unregister calls stay paired.
        observer = new TimeObserver();
        timeFormat = "kk:mm";
        // The date has three lines: year, then day and month, then weekday; for Chinese the month
        // comes before the day.
        dateFormat = new SimpleDateFormat("yyyy\ndd MMM\nEEEE",LanguageManager.get().getLocale());
        if (LanguageManager.get().isChinese()){
            dateFormat = new SimpleDateFormat("yyyy\nMMM dd日\nEEEE",LanguageManager.get().getLocale());

        }
        getContext()
                .getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true,
                        observer);
    }

    @Override
    protected void onAttachedToWindow() {
        if (detached)
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        detached = false;
        super.onAttachedToWindow();

        handler = new Handler();

        tickRunnable = new Runnable() {
            public void run() {
                if (detached)
                    return;

                calendar.setTimeInMillis(System.currentTimeMillis());

                CharSequence newTime = android.text.format.DateFormat.format(timeFormat, calendar);

                if (showDate) {
                    String datestr = dateFormat.format(new Date(System.currentTimeMillis()));
                    SpannableString s = new SpannableString(datestr + "\n" + newTime);
                    // Everything up to and including the last newline of the date (the year and
                    // day-month lines) is drawn at 30% of the text size. The weekday line plus the
                    // newline after it is drawn at 50%, and the time keeps the full size.
                    s.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * 0.3f), false), 0, datestr.lastIndexOf("\n") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * 0.5f), false), datestr.lastIndexOf("\n") + 1, datestr.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    setText(s);
                } else {
                    setText(newTime);
                }

                setLineSpacing(24, 1);

                CustomDigitalClock.this.invalidate();

                // Aims at the next whole second of uptime: at 12345 ms, 12345 % 1000 is 345, so
                // the next tick is at 12345 + 655 = 13000.
                long millis = SystemClock.uptimeMillis();
                long next = millis + (1000 - millis % 1000);
                handler.postAtTime(tickRunnable, next);
            }
        };

        // The first tick runs immediately so text appears on attach instead of up to a second
        // later.
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        handler.removeCallbacks(tickRunnable);
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * When enabled, draws a 13-pixel black line across the full width, 5 dp below the vertical
     * centre, on top of the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.centerLine) {
            linePaint.setColor(Color.BLACK);
            linePaint.setStrokeWidth(13);
            canvas.drawLine(0, this.getHeight() / 2 + DisplayUtils.dp2Px(5), this.getWidth(), this.getHeight() / 2 + DisplayUtils.dp2Px(5), linePaint);
        }
    }

    /**
     * Takes effect on the next tick, within a second, because the runnable reads showDate and
     * timeFormat each time.
     */
    public void setShowDate(boolean show) {
        this.showDate = show;
        timeFormat = show ? "kk:mm:ss" : "kk:mm";
    }

    public void withTheSingleLineThroughTheCenter(boolean shouldBe) {
        this.centerLine = shouldBe;
    }
}
