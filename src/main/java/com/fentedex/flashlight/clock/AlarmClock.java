/*
 * Alarm record stored through LiteOrm and passed whole as a Serializable intent extra; an empty
 * repeatDays list marks a one-shot alarm.
 */
package com.fentedex.flashlight.clock;

import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;

public class AlarmClock implements Serializable {

    /**
     * The app assigns ids, not the database; AlarmClockManager derives them and uses them as
     * PendingIntent request codes.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    public int id;

    @NotNull
    public int hour;

    @NotNull
    public int minute;

    @NotNull
    public int themeType;

    /**
     * Epoch milliseconds of the next trigger.
     */
    @NotNull
    public long time;

    public boolean vibrate;// 是否震动

    public ArrayList<ClockRepeat.DayOfWeek> repeatDays;

    @Default("false")
    @NotNull
    public boolean snoozed;

    public boolean enabled;
}
