/*
 * Shares one Sampler among several users through a reference count, and relays every sample as an
 * AppDataHolder event on EventBus. The first start() starts the sampler and attaches the listener,
 * and the stop() that brings the count back to 0 stops it and detaches it. Screen-off events slow
 * the sampling period, saving the previous period; screen-on events restore that saved period.
 */
package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.callback.DataUpdateListener;
import com.fentedex.flashlight.event.AppDataHolder;
import com.fentedex.flashlight.event.ScreenOffEvent;
import com.fentedex.flashlight.event.ScreenOnEvent;
import com.fentedex.flashlight.model.TrafficSession;
import com.fentedex.flashlight.util.Sampler;
import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

public class SamplingRateManager {
    private static volatile SamplingRateManager instance;
    private AtomicInteger activeCount = new AtomicInteger(0);
    private SamplerListener listener = new SamplerListener();
    private Sampler sampler = new Sampler("single-sampler");
    /**
     * Holds the period saved by slowSampleFrequency, and 0 once it has been restored. Starting at
     * 3000 means a screen-on before any screen-off sets the sampler to 3000 and then clears this
     * field.
     */
    private long samplePeriod = 3000;

    final class SamplerListener implements DataUpdateListener {
        SamplerListener() {
        }

        public final void updateData(TrafficSession trafficSession) {
            EventBus.getDefault().post(new AppDataHolder(trafficSession));
        }
    }

    private SamplingRateManager() {
        this.activeCount.set(0);
        EventBus.getDefault().register(this);
    }

    public static SamplingRateManager instance() {
        if (instance == null) {
            synchronized (SamplingRateManager.class) {
                if (instance == null) {
                    instance = new SamplingRateManager();
                }
            }
        }
        return instance;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public void onEventBackgroundThread(ScreenOffEvent screenOffEvent) {
        slowSampleFrequency(0);
    }

    public void onEventBackgroundThread(ScreenOnEvent screenOnEvent) {
        recoverSampleFrequency();
    }

    public synchronized void recoverSampleFrequency() {
        if (this.samplePeriod > 0) {
            this.sampler.setSamplePeriod(this.samplePeriod);
            this.samplePeriod = 0;
        }
    }

    /**
     * A time of 0 or less becomes 1800000 ms (30 minutes). A second call before recovery saves the
     * already slowed period, and recovery then restores that value.
     */
    public synchronized void slowSampleFrequency(long time) {
        this.samplePeriod = this.sampler.getSamplePeriod();
        Sampler sampler = this.sampler;
        if (time <= 0) {
            time = 1800000L;
        }
        sampler.setSamplePeriod(time);
    }

    /**
     * Each start() needs one matching stop(); the sampler keeps running until the count returns to
     * 0.
     */
    public void start() {
        if (this.activeCount.get() == 0) {
            this.sampler.start();
            this.sampler.addListener(this.listener);
        }
        this.activeCount.getAndIncrement();
    }

    public void stop() {
        if (this.activeCount.decrementAndGet() == 0) {
            this.sampler.stop();
            this.sampler.removeListener(this.listener);
        }
    }
}
