/*
 * Handles the alarm broadcast. It loads the alarm by id, then either advances a repeating alarm by
 * one day and reschedules it, or deletes a one-shot one. It opens ClockThemeActivity only if the
 * alarm is enabled, today is one of its repeat days (or it has none), and no alarm screen is
 * already showing.
 */
package com.fentedex.flashlight.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.activity.ClockThemeActivity;
import com.fentedex.flashlight.util.CommonUtil;

import java.util.Calendar;
import java.util.List;

public class AlarmClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CommonUtil.equalsWithoutNull(intent.getAction(), "com.fentedex.flashlight.alarm.clock"))
            return;

        int clockId = intent.getIntExtra("id", -1);
        AlarmClock clock = AlarmClockManager.getInstance().getAlarmClockById(clockId);
        if (clock == null)
            return;

        //重复闹钟 设置下一次闹钟
        if (clock.repeatDays.size() > 0) {
            clock.time += 86400000L;
            AlarmClockManager.getInstance().renewAlarmClock(clock);
        } else {
            AlarmClockManager.getInstance().deleteAlarmDaoCache(clock);
        }
        if (!clock.enabled)
            return;

        List<ClockRepeat.DayOfWeek> days = clock.repeatDays;
        boolean flag = true;
        // A repeating alarm fires every day, and this check decides whether today counts by
        // comparing each day's value with Calendar.DAY_OF_WEEK.
        if (days.size() != 0) {
            flag = false;
            int i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            for (ClockRepeat.DayOfWeek day : days) {
                if (day.getValue() == i) {
                    flag = true;
                    break;
                }
            }
        }
        if (flag && !ClockThemeActivity.isAlarmShowing) {
            Intent i2 = new Intent(context, ClockThemeActivity.class);
            i2.putExtra("alarm_invoked", true);
            i2.putExtra("alarm_theme", clock);
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i2);
        }
    }
}
