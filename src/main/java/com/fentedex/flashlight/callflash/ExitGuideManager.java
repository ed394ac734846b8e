/*
 * Decides whether to show an exit guide and launches ExitGuideActivity with the first feature not
 * used today. needShowExitGuide needs four conditions: enough days since the last show, no exit
 * recorded today, some feature still unused today, and the new-user flag set. showExitGuide
 * records the show time, which the day-interval check reads on the next call.
 * newUserGuideShowStatus starts false, so setNewUserGuideShowStatus(true) must be called before
 * the guide can ever show.
 */
package com.fentedex.flashlight.callflash;

import android.content.Intent;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.ExitGuideActivity;

import java.util.TimeZone;

public class ExitGuideManager {
    private static ExitGuideManager instance;
    /**
     * Held only in memory and not saved, so it goes back to false in each new process.
     */
    private boolean newUserGuideShowStatus;

    private ExitGuideManager() {
    }

    // first feature not used today, 0 when all of them were used
    private static int getGuideType() {
        // The order of these checks sets the priority. For example, if call show and magnifier
        // were used today but battery saver was not, the result is 2.
        if(!TimeMarkers.happensToday("USE_CALL_SHOW_TIME")) return 1;
        if(!TimeMarkers.happensToday("USE_MAGNIFIER_TIME")) return 7;
        if(!TimeMarkers.happensToday("USE_BATTERY_SAVER_TIME")) return 2;
        if(!TimeMarkers.happensToday("USE_LED_SCROLLER_TIME")) return 3;
        if(!TimeMarkers.happensToday("USE_COLOR_LIGHT_TIME")) return 4;
        return  0;
    }

    public static ExitGuideManager getInstance() {
        synchronized (ExitGuideManager.class) {
            if (instance == null) {
                instance = new ExitGuideManager();
            }
        }
        return instance;
    }

    public boolean needShowExitGuide() {
        long lastShowDay = localDay(TimeMarkers.getMarkTime("EXIT_GUIDE_SHOW_TIME"));
        long currentDay = localDay(System.currentTimeMillis());
        // The test is strict. With an interval of 1 and a last show on day 100, day 101 gives 1 >
        // 1, which is false, so the guide first qualifies again on day 102.
        boolean notIntervalFit = currentDay - lastShowDay > RemoteConfig.getInstance().exitGuideIntervalDay();

        boolean everExitToday = TimeMarkers.everExitToday();
        boolean showingStatus = getGuideType() != 0;
        return notIntervalFit &&!everExitToday && showingStatus && newUserGuideShowStatus;
    }

    // Local calendar day number counted from the epoch, continuous across years.
    private static long localDay(long millis) {
        // Adding the zone offset in effect at that instant moves day boundaries to local midnight;
        // 86400000 ms is one day.
        return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000L;
    }

    public void setNewUserGuideShowStatus(boolean status){
        newUserGuideShowStatus = status;
    }

    public void showExitGuide() {
        Intent intent = new Intent(ApplicationEx.getInstance(), ExitGuideActivity.class);
        // The guide type is worked out again at launch, so it matches needShowExitGuide unless the
        // usage marks changed in between.
        intent.putExtra("KEY_GUIDE_TYPE", getGuideType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
        TimeMarkers.markTime("EXIT_GUIDE_SHOW_TIME");

    }

}
