/*
 * Formats and compares timestamps in the device's default time zone. It offers shared date
 * formats, a month-name table, helpers that turn milliseconds into clock or duration strings, and
 * checks on day of year, hour offsets, Christmas timing and today. The formatting helpers create a
 * new SimpleDateFormat on each call, while the three static formats are shared instances.
 */
package com.fentedex.flashlight.util;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlightfk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {
    /**
     * SimpleDateFormat keeps mutable state, so these shared instances need outside synchronization
     * if used from several threads at once.
     */
    public static final DateFormat fullDateFormat = new SimpleDateFormat("MM/dd HH:mm");
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
    
    /**
     * Each value joins an English and a Chinese month name with "#"; the keys are Calendar's
     * zero-based month constants, with JANUARY being 0.
     */
    public final static Map<Integer, String> monthNames;
    static {
        monthNames = new HashMap<Integer, String>() {
            {
                put(Calendar.JANUARY, "January#一月");
                put(Calendar.FEBRUARY, "February#二月");
                put(Calendar.MARCH, "March#三月");
                put(Calendar.APRIL, "April#四月");
                put(Calendar.MAY, "May#五月");
                put(Calendar.JUNE, "June#六月");
                put(Calendar.JULY, "July#七月");
                put(Calendar.AUGUST, "August#八月");
                put(Calendar.SEPTEMBER, "September#九月");
                put(Calendar.OCTOBER, "October#十月");
                put(Calendar.NOVEMBER, "November#十一月");
                put(Calendar.DECEMBER, "December#十二月");
            }
        };
    }

	/**
	 * Returns "" when the pattern is invalid, since SimpleDateFormat rejects it with an exception.
	 */
	public static String formatTimeWithStyle(long time, String style) {
		String ret = "";
		try {
			DateFormat df = new SimpleDateFormat(style);
			Date date = new Date(time);
			ret = df.format(date);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each padded to two digits; e.g.
	 * 3,725,000 ms gives 1 h, 2 min, 5 s, or "01:02:05". Hours above 99 print in full.
	 */
	public static String getCallDuration(long callDuration) {
		long hour = callDuration / (3600000);
		long minute = (callDuration - (hour * 3600000)) / 60000;
		long secord = (callDuration - (hour * 3600000) - (minute * 60000)) / 1000;

		String result = (hour < 10 ? (String.format("0%d", hour)) : (String.format("%d",
				hour)))
				+ ":"
				+ (minute < 10 ? (String.format("0%d", minute)) : (String
						.format("%d", minute)))
				+ ":"
				+ (secord < 10 ? (String.format("0%d", secord))
						: (String.format("%d", secord)));
		return result;
	}

	public static int getDayInYear(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_YEAR);
	}

	public static String getHMTimeString(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		return format.format(new Date(time));
	}

	/**
	 * Gives the absolute difference in whole hours, truncated; e.g. 5,400,000 ms apart, which is
	 * 1.5 hours, gives 1.
	 */
	public static int getOffsetByHours(long timeA, long timeB) {
		long start = timeA > timeB ? timeB: timeA;
		long end = timeA > timeB ? timeA: timeB;

		return (int)((end - start) / (60 * 60 * 1000));
	}

    /**
     * Pads hour and minute to two digits; e.g. (7, 5) gives "07:05".
     */
    public static String getTimeTag(int hour, int minute) {
        String retVal = null;
        StringBuilder timeStr = new StringBuilder();
        if (hour < 10) {
            timeStr.append("0" + hour);
        } else {
            timeStr.append(hour);
        }
        timeStr.append(":");
        if (minute < 10) {
            timeStr.append("0" + minute);
        } else {
            timeStr.append(minute);
        }
        retVal = timeStr.toString();
        return retVal;
    }

	/**
	 * Returns the local hour of day, 0 to 23.
	 */
	public static int getTimePeriod() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return hour;
	}

	public static String getTimeString(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
		return format.format(new Date(time));
	}

	public static int getTodayDayInYear() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return c.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7; (week + 5) % 7 maps Monday (2) to 0 and Sunday (1) to
	 * 6, so the date_week array is read in Monday-first order.
	 */
	public static String getWeekString() {
		ApplicationEx app = ApplicationEx.getInstance();
		String[] weekNamelist = app.getResources().getStringArray(R.array.date_week);
		Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		int index = (week + 5) % 7;
		return weekNamelist[index];
	}

	/**
	 * Compares against December 23 of the current year at the current time of day, so this is true
	 * only when lastCheckTime falls after that moment.
	 */
	public static boolean isChristBefore(long lastCheckTime) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeInMillis(lastCheckTime);

		Calendar cc = Calendar.getInstance();
		cc.set(Calendar.MONTH, Calendar.DECEMBER);
		cc.set(Calendar.DATE, 23);

		if(c.after(cc)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * First rejects times a full day or more in the past, then compares day of year; the one-day
	 * window keeps the same day number in an earlier year from matching.
	 */
	public static boolean isToday(long time) {
		if(System.currentTimeMillis() - time < TimeUnit.DAYS.toMillis(1L)){
			Calendar now = Calendar.getInstance();
			Calendar past = Calendar.getInstance();
			past.setTimeInMillis(time);
			
			return now.get(Calendar.DAY_OF_YEAR) == past.get(Calendar.DAY_OF_YEAR);
		}else{
			return false;
		}
	}

}
