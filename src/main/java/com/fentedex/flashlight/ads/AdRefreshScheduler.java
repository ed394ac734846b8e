/*
 * Reloads a NativeAdLoader's ad on the UI thread after each impression or click. Reloads are
 * spaced at least refreshIntervalMs apart and stop once maxLoads loads have completed. start
 * resets the counters, installs the listener and loads at once. pause and resume control further
 * refreshes, and resume does nothing unless start has run and stop has not been called since. stop
 * clears the loader and listener references, after which refresh does nothing.
 */
package com.fentedex.flashlight.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.fentedex.flashlight.executor.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdRefreshScheduler {

  NativeAdLoader nativeAd;
  long refreshIntervalMs;
  long lastRefreshMs;
  long lastImpressionMs;

  /**
   * Counts successful loads since start, including the first one; scheduleRefresh stops scheduling
   * when the count reaches maxLoads.
   */
  AtomicInteger loadCount = new AtomicInteger(0);

  int maxLoads;

  AtomicBoolean running = new AtomicBoolean(false);
  AtomicBoolean paused = new AtomicBoolean(false);

  RefreshListener refreshListener;

  public AdRefreshScheduler(NativeAdLoader nativeAd, long refreshIntervalMs, int maxLoads) {
    this.nativeAd = nativeAd;
    this.refreshIntervalMs = refreshIntervalMs;
    this.maxLoads = maxLoads;
  }

  public AdRefreshScheduler(NativeAdLoader nativeAd, long refreshIntervalMs, int maxLoads,
      RefreshListener listener) {
    this.nativeAd = nativeAd;
    this.refreshIntervalMs = refreshIntervalMs;
    this.maxLoads = maxLoads;

    this.refreshListener = listener;
  }

  NativeAdLoader.NativeAdListener nativeListener = new NativeAdLoader.NativeAdListener() {
    @Override
    public void onAdClicked(Ad arg0) {
      scheduleRefresh();
    }

    @Override
    public void onAdLoaded(Ad arg0) {
      // Example: with maxLoads 3, the third loaded ad brings the count to 3, so no further refresh
      // is scheduled.
      AdRefreshScheduler.this.loadCount.incrementAndGet();

      if (AdRefreshScheduler.this.refreshListener != null) {
        AdRefreshScheduler.this.refreshListener.onAdLoaded();
      }
    }

    @Override
    public void onLoggingImpression(Ad arg0) {
      AdRefreshScheduler.this.lastImpressionMs = System.currentTimeMillis();

      scheduleRefresh();
    }

    @Override
    public void onError(Ad arg0, AdError arg1) {}

  };

  final void refresh() {
    if (this.nativeAd != null) {
      this.nativeAd.refreshAd(true);
      lastRefreshMs = System.currentTimeMillis();
    }
  }

  final void scheduleRefresh() {
    if (paused.get()) {
      return;
    }

    if (loadCount.get() >= this.maxLoads) {
      return;
    }

    // wait for whatever is left of the refresh interval since the last refresh
    long delay = this.refreshIntervalMs - (System.currentTimeMillis() - lastRefreshMs);
    // Example: with a 60,000 ms interval and the last refresh 45,000 ms ago, the delay is 15,000
    // ms. A refresh older than the interval gives a negative delay, which is clamped so the task
    // runs at once.
    if (delay <= 0) {
      delay = 0;
    }

    TaskScheduler.scheduleTaskOnUiThread(delay, new Runnable() {
      @Override
      public void run() {
        // Checked again when the task runs, because pause may be called during the delay.
        if (paused.get()) {
          return;
        }
        refresh();
      }
    });
  }

  public final void pause() {
    paused.set(true);
  }

  public final boolean paused() {
    return this.paused.get();
  }

  public final void resume() {
    // Only a started scheduler can resume, so calling resume before start or after stop leaves it
    // idle.
    if (!this.running.get())
      return;

    paused.set(false);
    scheduleRefresh();
  }

  public final void start() {
    this.lastRefreshMs = 0;

    this.loadCount.set(0);

    this.paused.set(false);
    this.running.set(true);

    if (this.nativeAd != null) {
      this.nativeAd.setNativeAdListener(nativeListener);
      refresh();
    }
  }

  public final void stop() {
    this.running.set(false);

    // clear the references.
    this.nativeAd = null;
    this.refreshListener = null;
  }

  public interface RefreshListener {
    void onAdLoaded();
  }

}
