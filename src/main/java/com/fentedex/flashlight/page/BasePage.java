/*
 * Gives Page's lifecycle hooks empty default bodies, so subclasses override only what they need;
 * onShown still defers to Page, which registers the page with EventBus.
 */
package com.fentedex.flashlight.page;

import android.app.Activity;

import com.fentedex.flashlight.event.model.BusEvent;

public class BasePage extends Page {
    public BasePage(Activity activity, int layoutId, boolean inflate) {
        super(activity, layoutId, inflate);
    }

    protected void doInit() {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * EventBus delivers posted BusEvents here on a background thread, and this handler ignores
     * them.
     */
    public void onEventAsync(BusEvent p) {
    }

    @Override
    protected void onShown() {
        super.onShown();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    @Override
    protected void pageOnDestroy() {
    }

    @Override
    protected void pageOnPause() {
    }

    @Override
    protected void pageOnResume() {
    }
}
