/*
 * Shows a promotional screen that estimates remaining battery time, animates the charge level and
 * lists apps ordered by their time value, with one button that opens the promoted app or its
 * market page. onCreate wires the views, registers a battery receiver whose first delivery fills
 * the hour and minute fields and starts the circle animation, and schedules a background load of
 * the app list that is sorted and published on the UI thread. The circle's animation-finished
 * callback reveals a randomized optimisation figure. The action button stays disabled until the
 * list load has completed, and onDestroy unregisters the receiver.
 */
package com.fentedex.flashlight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.util.AppIconCache;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.BatteryUtils;
import com.fentedex.flashlight.util.FileSizeFormatter;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.BatteryProgressBar;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlight.view.lead.PBCircleView;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class PBLeadActivity extends BaseActivity {

    /**
     * Shared by every instance of this screen; setAdData replaces it, and the click handler and
     * the display event read its url and packageName when they run, not when the activity was
     * created.
     */
    static AppRecommendation ad = new AppRecommendation();
    Button                   action_button;
    PBCircleView             circle_view;
    PBLeadAdapter            cleanAdapter;
    TextView                 hour_tv, min_tv, app_count_tv, optimise_tv;
    ListView                 list;
    String                   sourceType;
    /**
     * Backing list of the adapter; it is cleared, refilled and sorted only inside the UI-thread
     * runnable, which then calls notifyDataSetChanged.
     */
    ArrayList<ConfigItem>    items            = new ArrayList<ConfigItem>();
    /**
     * Charge level as a percentage, computed from the first battery broadcast.
     */
    int                      batteryVal       = 0;
    /**
     * Latch so only the first battery broadcast updates the text and starts the animation;
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers one at once and later level
     * changes are ignored.
     */
    boolean                  hasGetBatteryImg = false;
    Handler                  handler          = new Handler();
    BroadcastReceiver        batteryReceiver  = new BroadcastReceiver() {
                                                  @Override
                                                  public void onReceive(Context context, Intent i) {
                                                      if (!hasGetBatteryImg) {
                                                          hasGetBatteryImg = true;
                                                          if (i.getAction()
                                                                  .equals(Intent.ACTION_BATTERY_CHANGED)) {
                                                              // Scale is the full-charge value and level the
                                                              // current one; level 45 on scale 100 gives
                                                              // batteryVal 45, and level 90 on scale 200 also
                                                              // gives 45.
                                                              int total = i.getIntExtra(
                                                                      BatteryManager.EXTRA_SCALE,
                                                                      0);
                                                              int power = i.getIntExtra(
                                                                      BatteryManager.EXTRA_LEVEL,
                                                                      100);
                                                              batteryVal = (power * 100) / total;
                                                              // The per-percent discharge time is treated as
                                                              // milliseconds: 72000 ms per percent at 50% gives
                                                              // 3,600,000 ms, which splits into hour 1 and min 0.
                                                              long time = BatteryUtils
                                                                      .getDisChargingTimeForOnePercent(
                                                                              context);
                                                              long estimatedTime = time * batteryVal;
                                                              int hour = (int) (estimatedTime / ONE_HOUR_MILLIS);
                                                              // Minutes are the remainder after whole hours, so
                                                              // for a non-negative estimate min stays below 60.
                                                              int min = (int) ((estimatedTime - hour * ONE_HOUR_MILLIS) / ONE_MINUTE_MILLIS);

                                                              // Only the hour field is capped; min keeps the value
                                                              // derived from the uncapped hour count.
                                                              if (hour > 99) {
                                                                  hour = 99;
                                                              }
                                                              hour_tv.setText("" + hour);
                                                              min_tv.setText("" + min);
                                                              circle_view.startRate(batteryVal);
                                                          }
                                                      }
                                                  }

                                              };

    /**
     * Call before launching this activity so the button and the display event use the given
     * recommendation; the static field keeps it for later instances too.
     */
    public static void setAdData(AppRecommendation data) {
        ad = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pb_lead);

        app_count_tv = (TextView) findViewById(R.id.tv_app_count);

        circle_view = (PBCircleView) findViewById(R.id.pb_circleview);
        hour_tv = (TextView) findViewById(R.id.pb_lead_hour);
        min_tv = (TextView) findViewById(R.id.pb_lead_min);
        action_button = (Button) findViewById(R.id.pb_lead_btn);
        // Re-enabled by the UI-thread part of the background load, once items has been filled and
        // the adapter notified.
        action_button.setEnabled(false);

        // The label is chosen once at creation, while the click handler checks installation again
        // at tap time, so an install in between changes the action but not the label.
        if (AppManagerUtil.isAppInstalled("com.fentedex.battery")) {
            action_button.setText(ResourceUtils.getString(R.string.text_open_upper));
        } else {
            action_button.setText(R.string.download);
        }
        list = (ListView) findViewById(R.id.battery_list);
        optimise_tv = (TextView) findViewById(R.id.pb_optimise_tv);
        optimise_tv.setVisibility(View.INVISIBLE);
        cleanAdapter = new PBLeadAdapter();
        list.setAdapter(cleanAdapter);

        IntentFilter batteryInfo = new IntentFilter();
        batteryInfo.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(batteryReceiver, batteryInfo);

        action_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not installed: open the recommendation's market url if it has one, then log a
                // click event and store the click time, package and source position; with no url
                // nothing opens but the click is still logged and stored. Installed: launch the
                // recommended package, or the fixed package name when the recommendation has none.
                if (!AppManagerUtil.isAppInstalled("com.fentedex.battery")) {
                    if (ad.url != null) {
                        AppNavigator.gotoMarketUrl(ad.url);
                    }
                    Analytics.logEvent(StatsHelper.completeProductEvent(
                            "\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", "com.fentedex.battery",
                            sourceType));
                    PreferenceStore.setLong("last_self_ad_click_time",
                            System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", ad.packageName);
                    PreferenceStore.setString("last_self_ad_click_position",
                            sourceType);
                } else {
                    if (!TextUtils.isEmpty(ad.packageName)) {
                        AppNavigator.goToApp(ad.packageName);
                    } else {
                        AppNavigator.goToApp("com.fentedex.battery");
                    }
                }
                // Both branches close this screen after acting.
                finish();
            }
        });

        circle_view.setPbAnimListener(new PBCircleView.AnimListener() {

            @Override
            public void animFinished() {
                // Posted to the main-thread Handler so the view changes run on the UI thread
                // whichever thread calls animFinished.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(PBLeadActivity.this,
                                R.anim.fade_up_show);
                        optimise_tv.setAnimation(animation);
                        optimise_tv.setVisibility(View.VISIBLE);
                        Random r = new Random();
                        int value = r.nextInt(6);
                        // The displayed figure is (0..5 + 10) * 3, so one of 30, 33, 36, 39, 42 or
                        // 45, formatted into the optimise_battery string.
                        value = (r.nextInt(6) + 10) * 3;
                        optimise_tv.setText(getString(R.string.optimise_battery, value));
                    }
                });
            }
        });

        // Runs with no delay, then posts its result back with runOnUiThread: it uses the
        // battery-save manager's cached list when loaded and non-empty, and otherwise asks the
        // memory cleaner for its cleanable list.
        TaskScheduler.schedule(0, new Runnable() {

            @Override
            public void run() {
                List<ConfigItem> list = new ArrayList<ConfigItem>();
                if (BatterySaveManager.getInstance().cleanListLoaded) {
                    // Copied into a new list so the later clear and sort act on this screen's
                    // items, not on the manager's list.
                    list.addAll(BatterySaveManager.getInstance().cleanList);
                }
                if (list.size() == 0) {
                    list = MemoryCleaner.getInstance().getCanCleanList(true, true);
                }
                // A separate final variable is needed because list is reassigned above and the
                // inner runnable can only capture an effectively final local.
                final List<ConfigItem> listfinal = list;
                TaskScheduler.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(listfinal);
                        // The count is set before sorting, which does not change it.
                        app_count_tv.setText(items.size() + " "
                                + ResourceUtils.getString(R.string.apps_draining_battery));

                        // Ascending sort by time followed by reverse gives descending time, so the
                        // largest values head the list; equal times end up in the reverse of their
                        // stable sorted order.
                        synchronized (items) {
                            Comparator<ConfigItem> comparator = new PBLeadComparator();
                            Collections.sort(items, comparator);
                            Collections.reverse(items);
                        }
                        cleanAdapter.notifyDataSetChanged();
                        // Enabled once the load has finished, even when the resulting list is
                        // empty.
                        action_button.setEnabled(true);
                    }
                });

            }
        });

        // Assigned synchronously in onCreate, so it is set before any tap is handled, since the
        // button is only enabled by a runnable posted back to the UI thread.
        sourceType = StatsHelper.getSourceType(4);
        // The display event is logged only when a recommendation with a package name is set; its
        // format string takes the package and the source type.
        if (ad != null && !TextUtils.isEmpty(ad.packageName)) {
            Analytics.logEvent(
                    StatsHelper.completeProductEvent("\u5e26\u91cf\u663e\u793a-%1$s-%2$s",
                            ad.packageName, sourceType));
        }
    }

    /**
     * Orders items by ascending time and returns 0 for equal times; used with reverse to get a
     * descending list.
     */
    final class PBLeadComparator implements Comparator<ConfigItem> {

        @Override
        public int compare(ConfigItem ci1,
                ConfigItem ci2) {
            if (ci1.time != ci2.time) {
                // Compares with > instead of subtracting, so large long differences cannot
                // overflow the int result.
                return ci1.time > ci2.time ? 1 : -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Adapter reading the activity's items list directly, so it reflects the refilled list after
     * notifyDataSetChanged.
     */
    final class PBLeadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView supplies one and inflates a new row
            // otherwise.
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_battery_save_item, null);
            }

            // item.name is used as a package name both for the label lookup and for the icon.
            ConfigItem item = (ConfigItem) getItem(position);
            ((TextView) ViewHolder.get(view, R.id.tv_name)).setText(AppManagerUtil
                    .getNameByPackage(item.name));
            ((TextView) ViewHolder.get(view, R.id.tv_name)).setTextColor(ResourceUtils
                    .getColor(R.color.pb_tv_bg));
            AppIconCache.setAppIcon(item.name, (ImageView) ViewHolder.get(view, R.id.iv_app_icon));

            // Percentage of item.time against available memory, using float division: time 200
            // against 1000 available gives 0.2 * 100 = 20 after rounding; the value reaches the
            // bar and the label uncapped.
            double percent = Math
                    .round((float) item.time / AppNavigator.getAvailMemory(ApplicationEx.getInstance())
                            * 1.0 * 100);


            int percentInt = (int) percent;
            ((BatteryProgressBar) ViewHolder.get(view, R.id.progress_battery))
                    .setProgressColor(Color.rgb(135, 200, 55));
            ((BatteryProgressBar) ViewHolder.get(view, R.id.progress_battery))
                    .setProgress(percentInt);

            // Formats the same integer through the locale formatter into the percent string, so
            // the label matches the bar.
            String slotsUsed = String.format(
                    ResourceUtils.getString(R.string.format_percent),
                    FileSizeFormatter.formatLocaleInteger(percentInt));
            ((TextView) ViewHolder.get(view, R.id.tv_percent))
                    .setText(slotsUsed);
            ((LinearLayout) ViewHolder.get(view, R.id.layout_item))
                    .setTag(Integer.valueOf(position));
            return view;
        }
    }

    /**
     * Millisecond units used to split the battery estimate into hours and minutes; ONE_HOUR_MILLIS
     * is 3,600,000.
     */
    final static long ONE_MINUTE_MILLIS    = 60000;
    final static long ONE_HOUR_MILLIS      = ONE_MINUTE_MILLIS * 60;

}
