/*
 * Base for screens built from a layout: the constructor inflates the root view, and initialization
 * is posted to the UI thread either at once or when initLazy is called. On that thread doInit runs
 * and then initialized is set. The public Pub methods let the host forward back, pause, resume,
 * visibility and destroy events, and each reaches the subclass hook only after doInit has run.
 * Attaching the root view to a window calls onShown, which registers the page with EventBus, and
 * pageOnDestroyPub unregisters it.
 */
package com.fentedex.flashlight.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.executor.TaskScheduler;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public abstract class Page {
    protected WeakReference<Activity> activityRef;
    /**
     * True while doInit is queued but has not yet run; together with initialized it keeps
     * initialization from being scheduled twice.
     */
    protected boolean initializing;
    protected boolean visible = false;
    boolean initialized;
    private int layoutId;
    private ViewGroup rootView;

    public Page(Activity activity, int layoutId, boolean inflate) {
        this.activityRef = new WeakReference(activity);
        this.layoutId = layoutId;
        // Inflated with no parent, so attach events fire only after the host adds getView() to its
        // own view hierarchy.
        this.rootView = (ViewGroup) ((LayoutInflater) ApplicationEx.getInstance().getSystemService("layout_inflater"))
                .inflate(this.layoutId, null);
        // When the flag is set, initialization is deferred until initLazy() is called
        if (!inflate) {
            scheduleInit();
        }
    }

    private void scheduleInit() {
        if (!this.initializing) {
            this.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public final void onViewAttachedToWindow(View view) {
                    Page.this.onShown();
                }

                public final void onViewDetachedFromWindow(View view) {
                    Page.this.onHide();
                }
            });
            // Set before posting, so a second call made before the task runs does nothing.
            this.initializing = true;
            TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
                public final void run() {
                    Page.this.doInit();
                    // initialized flips only after doInit returns, so the lifecycle forwarders
                    // stay off while the views are being set up.
                    Page.this.initialized = true;
                    Page.this.initializing = false;
                }
            });
        }
    }

    public final void becomeInVisiblePub() {
        // The flag is stored even before initialization, but the subclass is told only after
        // doInit has run.
        this.visible = false;
        if (didInit()) {
            onVisibleChanged(this.visible);
        }
    }

    public final void becomeVisiblePub() {
        this.visible = true;
        if (didInit()) {
            onVisibleChanged(this.visible);
        }
    }

    public void bindClick(int resId, View.OnClickListener listener) {
        findViewById(resId).setOnClickListener(listener);
    }

    public void bindClicks(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            bindClick(id, listener);
        }
    }

    public boolean didInit() {
        return this.initialized;
    }

    protected abstract void doInit();

    protected void finalize() throws Throwable {
        super.finalize();
    }

    public View findViewById(int id) {
        return this.rootView.findViewById(id);
    }

    protected <T extends View> T findViewById(Class<T> cls, int id) {
        View view = findViewById(id);
        // The cast is unchecked, so a wrong view type shows up as a ClassCastException where the
        // caller uses the result.
        return view == null ? null : (T) view;
    }

    public View getView() {
        return this.rootView;
    }

    public void initLazy() {
        if (!this.initialized && !this.initializing) {
            scheduleInit();
        }
    }

    protected boolean onBackPressed() {
        return false;
    }

    public final boolean onBackPressedPub() {
        // Reports the back press as unhandled until the page has been initialized.
        return didInit() ? onBackPressed() : false;
    }

    protected void onHide() {
    }

    protected void onShown() {
        // The check prevents a second registration when the view is attached again after a detach,
        // since onHide does not unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onVisibleChanged(boolean visible) {
    }

    protected void pageOnDestroy() {
    }

    public final void pageOnDestroyPub() {
        // Unregisters even if doInit never ran, because registration depends on the view being
        // attached, not on initialization.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (didInit()) {
            pageOnDestroy();
        }
    }

    protected void pageOnPause() {
    }

    public final void pageOnPausePub() {
        if (didInit()) {
            pageOnPause();
        }
    }

    protected void pageOnResume() {
    }

    public final void pageOnResumePub() {
        if (didInit()) {
            pageOnResume();
        }
    }
}
