package com.fentedex.flashlight.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callback.DataUpdateListener;
import com.fentedex.flashlight.model.AppInstallChecker;
import com.fentedex.flashlight.model.TrafficSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples per-app network traffic on its own thread. Every period it reads the byte counters of
 * each installed app's uid and hands the listeners a TrafficSession with what changed since the
 * sample before; the first sample only sets the baseline. Apps without traffic in a period are
 * left out.
 */
public final class Sampler {
    private final String threadName;
    private final CopyOnWriteArrayList<DataUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private volatile long samplePeriod = 3000;
    private volatile Thread thread;

    public Sampler(String threadName) {
        this.threadName = threadName;
    }

    public void addListener(DataUpdateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(DataUpdateListener listener) {
        listeners.remove(listener);
    }

    public long getSamplePeriod() {
        return samplePeriod;
    }

    /**
     * Takes effect at once: a sampler waiting out a longer period samples again under the new one.
     */
    public void setSamplePeriod(long period) {
        samplePeriod = period;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(new SampleLoop(), threadName);
            thread.start();
        }
    }

    public synchronized void stop() {
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private final class SampleLoop implements Runnable {
        private Map<Integer, long[]> previous;
        private long previousTotalSent;
        private long previousTotalReceived;
        private long previousTime;

        @Override
        public void run() {
            while (thread == Thread.currentThread()) {
                sample();
                try {
                    synchronized (lock) {
                        lock.wait(samplePeriod);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void sample() {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            Map<Integer, String> packages = new HashMap<>();
            Map<Integer, long[]> current = new HashMap<>();
            for (ApplicationInfo app : apps) {
                // Apps sharing a uid share its counters, so each uid is read once.
                if (packages.containsKey(app.uid)) {
                    continue;
                }
                long sent = TrafficStats.getUidTxBytes(app.uid);
                long received = TrafficStats.getUidRxBytes(app.uid);
                if (sent == TrafficStats.UNSUPPORTED || received == TrafficStats.UNSUPPORTED) {
                    continue;
                }
                packages.put(app.uid, app.packageName);
                current.put(app.uid, new long[]{sent, received});
            }
            long totalSent = TrafficStats.getTotalTxBytes();
            long totalReceived = TrafficStats.getTotalRxBytes();
            long now = SystemClock.elapsedRealtime();

            if (previous != null) {
                TrafficSession session = new TrafficSession();
                for (Map.Entry<Integer, long[]> entry : current.entrySet()) {
                    long[] before = previous.get(entry.getKey());
                    if (before == null) {
                        continue;
                    }
                    long sent = entry.getValue()[0] - before[0];
                    long received = entry.getValue()[1] - before[1];
                    if (sent > 0 || received > 0) {
                        session.add(new AppInstallChecker(packages.get(entry.getKey()), entry.getKey(), sent, received));
                    }
                }
                session.setTotalBytes(totalSent - previousTotalSent, totalReceived - previousTotalReceived);
                session.setDuration(now - previousTime);
                for (DataUpdateListener listener : listeners) {
                    listener.updateData(session);
                }
            }
            previous = current;
            previousTotalSent = totalSent;
            previousTotalReceived = totalReceived;
            previousTime = now;
        }
    }
}
