package com.fentedex.ads.priority;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentedex.ads.core.AdLogger;

import java.util.List;

/**
 * Stands in for the vendor's ad-priority service, which serves the per-placement network order.
 * There is no server here, so no list is ever cached: getPriorityList returns null, which keeps
 * AdPriorityConfig on its defaults, and every fetch ends in onPriorityError.
 */
public class AdPriorityManager {
    private static final String TAG = "AdPriorityManager";
    /**
     * Reported by getAdPriorityData: there is no priority server to ask.
     */
    public static final int ERROR_NO_SERVER = -1;
    private static volatile AdPriorityManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdPriorityListener listener;
    private String channel;
    private String subChannel;
    private long firstSynServerConfigTime;
    private boolean separate;
    private long firstLaunch;

    private AdPriorityManager() {
    }

    public static AdPriorityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdPriorityManager.class) {
                if (instance == null) {
                    instance = new AdPriorityManager();
                }
            }
        }
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setFirstSynServerConfigTime(long time) {
        this.firstSynServerConfigTime = time;
    }

    public void setIsSeparate(boolean separate) {
        this.separate = separate;
    }

    public void setFirstLaunch(long time) {
        this.firstLaunch = time;
    }

    public void setAdPriorityListener(AdPriorityListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onPriorityError(ERROR_NO_SERVER) on the main looper, never inside this call.
     */
    public void getAdPriorityData() {
        AdLogger.d(TAG, "no priority server, channel: " + channel + "/" + subChannel);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPriorityError(ERROR_NO_SERVER);
                }
            }
        });
    }

    /**
     * Null: no list is cached for any placement.
     */
    public List<String> getPriorityList(String placementKey) {
        return null;
    }
}
