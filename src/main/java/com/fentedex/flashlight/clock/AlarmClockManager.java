/*
 * Schedules, reschedules, looks up and removes alarms, keeping the LiteOrm table and the system
 * AlarmManager in step. setLightAlarmClock works out the next trigger from hour and minute,
 * assigns an id on first use, registers an exact RTC wakeup broadcast to AlarmClockReceiver and
 * saves the record. renewAlarmClock re-registers a record whose time is already advanced, and
 * deleteClock cancels and removes one. Each broadcast uses the alarm id as request code with the
 * same action and receiver, so a later call can replace or cancel it.
 */
package com.fentedex.flashlight.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.init.DatabaseManager;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmClockManager {

    private static AlarmClockManager instance;

    private AlarmClockManager() {

    }

    /**
     * Before API 19, set() is already exact; from API 19 the system may batch set(), so setExact
     * keeps the alarm on time. RTC_WAKEUP wakes the device at wall-clock time.
     */
    private static void schedule(AlarmClock alarmClock, PendingIntent sender) {
        AlarmManager alarmManager = (AlarmManager) ApplicationEx.getInstance().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < 19) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmClock.time, sender);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmClock.time, sender);
        }
    }

    public static AlarmClockManager getInstance() {
        synchronized (AlarmClockManager.class) {
            instance = new AlarmClockManager();
        }
        return instance;
    }

    /**
     * Reports whether another alarm (the given id is skipped) has the same trigger time and the
     * same repeat days in any order. The sizes must match and the given list must contain every
     * stored day. For example, stored Mon,Wed against given Wed,Mon at an equal time gives true.
     */
    public boolean clockIsExist(long time, List<ClockRepeat.DayOfWeek> repeatDays, int id) {
        boolean result = false;
        List<AlarmClock> alarmClockList = getAll();
        if (alarmClockList.size() == 0)
            return false;
        for (AlarmClock clock : alarmClockList) {
            if (clock.id == id)
                continue;
            long clockTime = clock.time;
            ArrayList<ClockRepeat.DayOfWeek> days = clock.repeatDays;
            int clockDays = clock.repeatDays.size();

            boolean timeEq = false;
            if (clockTime == time)
                timeEq = true;
            boolean dayEq = false;
            if (clockDays == repeatDays.size())
                dayEq = true;
            boolean dayContains = repeatDays.containsAll(days);

            if (timeEq && dayEq && dayContains) {
                return true;
            }
        }
        return result;
    }

    /**
     * Deletes only one-shot alarms (no repeat days); repeating ones stay for their next
     * occurrence.
     */
    public void deleteAlarmDaoCache(AlarmClock clock) {
        LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        if (clock.repeatDays.size() == 0) {
            liteOrm.delete(clock);
        }
    }

    /**
     * For cancel to find the pending broadcast, the intent must match the scheduling one: same
     * receiver, action and request code.
     */
    public void deleteClock(AlarmClock alarmClock) {
        int alarmClockId = alarmClock.id;
        Context context = ApplicationEx.getInstance();
        Intent intent = new Intent(context, AlarmClockReceiver.class);
        intent.setAction("com.fentedex.flashlight.alarm.clock");
        intent.putExtra("id", alarmClockId);
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmClockId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);

        DatabaseManager.getInstance().liteOrm().delete(alarmClock);
    }

    public AlarmClock getAlarmClockById(int clockId) {
        LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        return liteOrm.queryById(clockId, AlarmClock.class);
    }

    public List<AlarmClock> getAll() {
        return DatabaseManager.getInstance().liteOrm().query(AlarmClock.class);
    }

    /**
     * Uses alarmClock.time as given, so the caller must advance it first, as AlarmClockReceiver
     * does by one day.
     */
    public void renewAlarmClock(AlarmClock alarmClock) {
        ApplicationEx application = ApplicationEx.getInstance();
        Intent intent = new Intent(application, AlarmClockReceiver.class);
        intent.setAction("com.fentedex.flashlight.alarm.clock");
        intent.putExtra("id", alarmClock.id);
        PendingIntent sender = PendingIntent.getBroadcast(application, alarmClock.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        schedule(alarmClock, sender);

        DatabaseManager.getInstance().save(alarmClock);
    }

    public void setLightAlarmClock(AlarmClock alarmClock, boolean first) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmClock.hour);
        calendar.set(Calendar.MINUTE, alarmClock.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If today's chosen time has passed, tomorrow is used: at 08:00, a 07:30 alarm is set for
        // 07:30 the next day.
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        if (first) {
            // Ids step up from a stored counter (default -1, so the first id is 0) and wrap from
            // 9999 back to 0.
            int id = PreferenceStore.getInt("ALARM_CLOCK_CUR_MAX_ID", -1);
            id++;
            id = id % 10000;
            PreferenceStore.setInt("ALARM_CLOCK_CUR_MAX_ID", id);
            alarmClock.id = id;
        }

        alarmClock.time = calendar.getTimeInMillis();

        ApplicationEx application = ApplicationEx.getInstance();
        Intent intent = new Intent(application, AlarmClockReceiver.class);
        intent.setAction("com.fentedex.flashlight.alarm.clock");
        intent.putExtra("id", alarmClock.id);
        // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast registered with the same id.
        PendingIntent sender = PendingIntent.getBroadcast(application, alarmClock.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        schedule(alarmClock, sender);

        DatabaseManager.getInstance().save(alarmClock);
    }
}
