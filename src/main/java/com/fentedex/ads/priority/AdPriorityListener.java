package com.fentedex.ads.priority;

/**
 * Result of AdPriorityManager.getAdPriorityData. Both calls arrive on the main looper.
 */
public interface AdPriorityListener {
    void onPriorityError(int errorCode);

    void onPriorityLoaded();
}
