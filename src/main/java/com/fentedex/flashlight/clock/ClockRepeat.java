package com.fentedex.flashlight.clock;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlightfk.R;

import java.util.Calendar;

/**
 * Repeat days of an alarm.
 */
public final class ClockRepeat {

    /**
     * Stored by name in AlarmClock.repeatDays, so the constant names must not change. getValue
     * uses the Calendar.DAY_OF_WEEK numbering, SUNDAY = 1 to SATURDAY = 7.
     */
    public enum DayOfWeek {
        SUNDAY(Calendar.SUNDAY),
        MONDAY(Calendar.MONDAY),
        TUESDAY(Calendar.TUESDAY),
        WEDNESDAY(Calendar.WEDNESDAY),
        THURSDAY(Calendar.THURSDAY),
        FRIDAY(Calendar.FRIDAY),
        SATURDAY(Calendar.SATURDAY);

        private final int value;

        DayOfWeek(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The short label from R.array.date_week_simply, e.g. "Mon", in the app's language.
         */
        public String getSimply() {
            return ApplicationEx.getInstance().getResources().getStringArray(R.array.date_week_simply)[value - 1];
        }
    }
}
