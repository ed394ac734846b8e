/*
 * Applies a loaded app list on the UI thread. An empty list skips the clean: the loading panel is
 * hidden and the result shows at once. Otherwise the list replaces cleanItems, the app count is
 * shown, items are sorted largest time first, and the screen switches to the list panel, enables
 * the save button and starts the countdown.
 */
package com.fentedex.flashlight.activity;

import android.view.View;

import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

import java.util.Collections;
import java.util.List;

final class BatterySaveLoadResultTask implements Runnable {
    final List items;
    final BatterySaveLoadTask loadTask;

    BatterySaveLoadResultTask(BatterySaveLoadTask batterySaveLoadTask, List list) {
        this.loadTask = batterySaveLoadTask;
        this.items = list;
    }

    @Override
    public void run() {
        if (this.items.size() == 0) {
            this.loadTask.activity.loadingLayout.setVisibility(View.GONE);
            this.loadTask.activity.showAnimResult();
            return;
        }
        this.loadTask.activity.cleanItems.clear();
        this.loadTask.activity.cleanItems.addAll(this.items);
        this.loadTask.activity.appCountText.setText(this.loadTask.activity.cleanItems.size() + " " + ResourceUtils.getString(R.string.apps_draining_battery));
        synchronized (this.loadTask.activity.cleanItems) {
            // Ascending sort, then reverse: times 5, 20, 10 become 5, 10, 20 and then 20, 10, 5.
            // Because the sort is stable, equal times end up in the reverse of their loaded order.
            Collections.sort(this.loadTask.activity.cleanItems, this.loadTask.activity.new ItemSizeComparator());
            Collections.reverse(this.loadTask.activity.cleanItems);
        }
        this.loadTask.activity.adapter.notifyDataSetChanged();
        this.loadTask.activity.bottomLayout.setEnabled(true);
        this.loadTask.activity.updateLayoutState(false);
        this.loadTask.activity.toggleCountdown(true);
    }
}
