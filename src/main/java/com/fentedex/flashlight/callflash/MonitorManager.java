package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.event.AppDataHolder;
import com.fentedex.flashlight.event.AppListSummary;
import com.fentedex.flashlight.model.AppInstallChecker;
import com.fentedex.flashlight.model.FileItem;
import com.fentedex.flashlight.model.TrafficSession;
import com.fentedex.flashlight.util.SpeedUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * Turns the traffic samples into per-app speed lists for the screens that show them. Counted:
 * the first startMonitor starts sampling and the last stopMonitor stops it, so each start needs
 * one stop.
 */
public final class MonitorManager {
    private static volatile MonitorManager instance;
    private AtomicInteger activeCount = new AtomicInteger(0);

    public static MonitorManager instance() {
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    instance = new MonitorManager();
                }
            }
        }
        return instance;
    }

    public void startMonitor() {
        if (this.activeCount.getAndIncrement() == 0) {
            EventBus.getDefault().register(this);
            SamplingRateManager.instance().start();
        }
    }

    public void stopMonitor() {
        if (this.activeCount.decrementAndGet() == 0) {
            SamplingRateManager.instance().stop();
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Posts an AppListSummary with one FileItem per app: name is the package, size the download
     * and modified the upload speed, in bytes per second.
     */
    public void onEventBackgroundThread(AppDataHolder holder) {
        TrafficSession session = holder.dataSource;
        ArrayList<FileItem> items = new ArrayList<>();
        for (AppInstallChecker app : session.items) {
            items.add(new FileItem(app.packageName,
                    SpeedUtil.bytesPerSecondSpeed(app.received, session.duration),
                    SpeedUtil.bytesPerSecondSpeed(app.sent, session.duration)));
        }
        EventBus.getDefault().post(new AppListSummary(items));
    }
}
