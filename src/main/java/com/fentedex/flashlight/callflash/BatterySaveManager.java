/*
 * Keeps one shared instance that, on first creation, fills a list of cleanable items on a
 * background task and then sets a flag to mark the load as finished. It reports whether a battery
 * save ran within the last 30 minutes, using a time kept in PreferenceStore. It also opens
 * BatterySaveActivity with the caller's tag.
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.BatterySaveActivity;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.ConfigItem;

import java.util.ArrayList;

public class BatterySaveManager {
    public boolean cleanListLoaded;
    public ArrayList<ConfigItem> cleanList;
    private static BatterySaveManager instance;

    public static BatterySaveManager getInstance() {
        synchronized (BatterySaveManager.class) {
            if (instance == null) {
                instance = new BatterySaveManager();
            }
            return instance;
        }

    }

    private BatterySaveManager() {
        this.cleanList = new ArrayList();

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and refilled under its own lock, so code that also locks
                // cleanList sees it either empty or fully filled. The flag is set only after the
                // items are in.
                synchronized (cleanList) {
                    cleanList.clear();
                    cleanList.addAll(MemoryCleaner.getInstance().getCanCleanList(true, true));
                    cleanListLoaded = true;
                }

            }
        });
    }

    public boolean isBatterySaveOptimal() {
        long currentTime = System.currentTimeMillis();
        long lastCleanTime = PreferenceStore.getLong("last_battery_save_time", 0L);

        // 1800000 ms is 30 minutes. With no stored time the default 0 makes the difference huge,
        // so the result is false.
        if (currentTime - lastCleanTime < 1800000L) {
            return true;
        }
        return false;
    }


    public boolean isOptimal() {
        return isBatterySaveOptimal();
    }

    public void startBatterySavePage(Context ctx, String from) {
        Intent intent = new Intent(ctx, BatterySaveActivity.class);
        intent.putExtra("KEY_CALL_FROM", from);
        ctx.startActivity(intent);
    }

    /**
     * This uses the application context, so it needs the new-task flag to start an activity from
     * outside an existing one.
     */
    public void startBatterySavePage(String from) {
        Intent intent = new Intent(ApplicationEx.getInstance(), BatterySaveActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("need_back_to_main", true);
        intent.putExtra("KEY_CALL_FROM", from);
        ApplicationEx.getInstance().startActivity(intent);
    }
}
