/*
 * Collects the apps to clean and hands them to BatterySaveLoadResultTask on the UI thread;
 * onCreate schedules it 1 s after start when the battery is not optimal.
 */
package com.fentedex.flashlight.activity;

import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.executor.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

final class BatterySaveLoadTask implements Runnable {
    final BatterySaveActivity activity;

    BatterySaveLoadTask(BatterySaveActivity batterySaveActivity) {
        this.activity = batterySaveActivity;
    }

    @Override
    public void run() {
        List arrayList = new ArrayList();
        // The manager's list is used only once it reports loaded. An empty or unloaded list falls
        // back to asking MemoryCleaner.
        if (BatterySaveManager.getInstance().cleanListLoaded) {
            arrayList.addAll(BatterySaveManager.getInstance().cleanList);
        }
        if (arrayList.size() == 0) {
            arrayList = MemoryCleaner.getInstance().getCanCleanList(true, true);
        }
        TaskScheduler.runOnUiThread(new BatterySaveLoadResultTask(this, arrayList));
    }
}
