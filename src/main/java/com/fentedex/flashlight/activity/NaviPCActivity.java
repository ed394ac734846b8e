/*
 * Shows how full the device storage is as an animated percentage ring, lists cleanable items, and
 * offers one button that opens or installs a separate cleaner app. onCreate sums storage through
 * setTotalAndUsedSize, turns it into a percent clamped to 0–100, and starts the ring; the ring's
 * listener copies each step into the percent text and reveals an optimise message once. A
 * scheduled task gathers the clean list and posts it to the UI thread, which fills the adapter's
 * shared list, sorts it and only then enables the button. A click either opens the market page
 * (recording the click in preferences) or launches the app, then finishes and advances the product
 * type.
 */
package com.fentedex.flashlight.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fentedex.flashlight.adapter.PcIconAdapter;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.model.VolumeLister;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.StorageUtil2;
import com.fentedex.flashlight.util.StorageVolumeUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.lead.PCCircleView;
import com.fentedex.flashlightfk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class NaviPCActivity extends BaseActivity {
    Button actionButton;
    TextView usedRateText;
    TextView storageStatusText;
    TextView optimiseText;
    PCCircleView circleView;
    GridView gridView;
    PcIconAdapter adapter;
    /**
     * The same list instance backs the adapter, so it is only refilled inside the UI-thread
     * runnable and must be followed by notifyDataSetChanged.
     */
    List<ConfigItem> cleanItems = new ArrayList<>();
    /**
     * Byte totals summed over the data partition plus any counted volumes; setTotalAndUsedSize
     * zeroes them first, so repeated calls do not accumulate.
     */
    long totalStorage;

    //data分区的大小
    long dataStorageTotal;
    long dataStorageUsed;
    long usedStorage;
    int usedPercent = 0;
    /**
     * Ensures the optimise message is revealed only on the first onAnimFinished callback.
     */
    boolean optimiseShown = false;
    Animation fadeAnimation;

    @Override
    protected int getSourceType() {
        return 7;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out starts the main screen when it is not already running.
        if (!MainActivity.isAlive) {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_lead);

        actionButton = (Button) findViewById(R.id.pc_to_gp_btn);
        // Stays disabled until the clean list has been loaded and sorted on the UI thread.
        actionButton.setEnabled(false);
        // The label reflects install state at creation; the click handler checks again, so it acts
        // on the state at click time.
        actionButton.setText(AppManagerUtil.isAppInstalled("com.fentedex.powerclean") ? R.string.btn_lead_pc_open
                : R.string.btn_lead_pc_download);
        usedRateText = (TextView) findViewById(R.id.used_rate_tv);
        storageStatusText = (TextView) findViewById(R.id.storage_status_tv);
        circleView = (PCCircleView) findViewById(R.id.pc_circleview);
        optimiseText = (TextView) findViewById(R.id.pc_optimise_tv);
        optimiseText.setVisibility(View.INVISIBLE);
        gridView = (GridView) findViewById(R.id.pc_gridview);
        adapter = new PcIconAdapter(this, cleanItems);
        gridView.setAdapter(adapter);

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_up_show);
        circleView.setTvRate(new PCCircleView.RateListener() {
            @Override
            public void setTvRate(int i) {
                usedRateText.setText(i + "%");
            }

            @Override
            public void onAnimFinished() {
                if (!optimiseShown) {
                    optimiseShown = true;
                    optimiseText.setAnimation(fadeAnimation);
                    optimiseText.setVisibility(View.VISIBLE);
                    // nextInt(7) yields 0..6, so the shown figure is 30..48 in steps of 3 (e.g. 4
                    // gives 42); it is random, not derived from storage.
                    int junk = (new Random().nextInt(7) + 10) * 3;
                    optimiseText.setText(getString(R.string.optimise_junk, junk));
                }
            }
        });


        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppManagerUtil.isAppInstalled("com.fentedex.powerclean")) {
                    AppNavigator.gotoMarketUrl(StatsHelper.getMarketUrl("com.fentedex.powerclean", "LOCAL_NAVI_PC"));
                    Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", "com.fentedex.powerclean", "LOCAL_NAVI_PC"));
                    // Click time, package and placement are stored under fixed keys so other code
                    // can later read the last promotion click.
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", "com.fentedex.powerclean");
                    PreferenceStore.setString("last_self_ad_click_position", "LOCAL_NAVI_PC");
                } else {
                    AppNavigator.goToApp("com.fentedex.powerclean");
                }
                finish();
                ProductTypeManager.getInstance().refreshNextType();
            }
        });

        setTotalAndUsedSize();
        // Division happens in long before the cast, and a zero total gives 0 instead of dividing
        // by zero; e.g. 48 GB used of 64 GB gives 75.
        usedPercent = totalStorage > 0 ? (int) (usedStorage * 100 / totalStorage) : 0;
        if (usedPercent > 100)
            usedPercent = 100;
        if (usedPercent < 0)
            usedPercent = 0;
        circleView.startRate(usedPercent);
        // Under 60 reads as enough, 60 to 80 inclusive as too much, above 80 as full; 75 lands in
        // the middle band.
        if (usedPercent < 60)
            storageStatusText.setText(getString(R.string.storage_enough));
        else if (usedPercent <= 80)
            storageStatusText.setText(getString(R.string.storage_to_much));
        else
            storageStatusText.setText(getString(R.string.full_storage));

        TaskScheduler.schedule(0L, new Runnable() {
            @Override
            public void run() {
                List<ConfigItem> items = new ArrayList<>();
                // The battery manager's list is copied only once loaded; if it is not loaded or
                // empty, the memory cleaner is asked instead.
                if (BatterySaveManager.getInstance().cleanListLoaded) {
                    items.addAll(BatterySaveManager.getInstance().cleanList);
                }
                if (items.size() == 0) {
                    items = MemoryCleaner.getInstance().getCanCleanList(true, true);
                }
                // A final reference is needed so the inner UI runnable can capture the chosen
                // list.
                final List<ConfigItem> finalItems = items;
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanItems.clear();
                        cleanItems.addAll(finalItems);
                        synchronized (cleanItems) {
                            RateComparator rateComparator = new RateComparator();
                            // The comparator orders by time ascending, so reversing leaves the
                            // newest-time items first.
                            Collections.sort(cleanItems, rateComparator);
                            Collections.reverse(cleanItems);
                        }
                        adapter.notifyDataSetChanged();
                        actionButton.setEnabled(true);
                    }
                });
            }
        });
        Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u663e\u793a-%1$s-%2$s", "com.fentedex.powerclean", "LOCAL_NAVI_PC"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the four storage fields from the data partition and, on newer SDKs, from each storage
     * volume, skipping emulated volumes that mirror the data partition.
     */
    public final void setTotalAndUsedSize() {
        totalStorage = 0;
        dataStorageTotal = 0;
        dataStorageUsed = 0;
        usedStorage = 0;
        try {
            File fileDir = Environment.getDataDirectory();
            dataStorageTotal = StorageUtil2.getStorageSize(fileDir.getPath());
            dataStorageUsed = StorageUtil2.getUsedStorageSize(fileDir.getPath());

            usedStorage += dataStorageUsed;
            totalStorage += dataStorageTotal;


            // Above SDK 10 volumes are enumerated; otherwise mounted external storage is added on
            // top of the data partition.
            if (Build.VERSION.SDK_INT > 10) {
                VolumeLister volumeLister = new VolumeLister(this);
                Object[] list = volumeLister.getVolumeList();
                long size;
                // A null volume list returns at once, keeping only the data partition figures and
                // skipping the final clamp.
                if (list == null)
                    return;
                for (Object volumeItem : list) {
                    String path = StorageVolumeUtil.getStorageVolumePath(volumeItem);
                    size = StorageUtil2.getStorageSize(path);
                    boolean isEmulated = StorageVolumeUtil.getStorageVolumeEmulated(volumeItem);
                    long used = StorageUtil2.getUsedStorageSize(path);
                    if (isEmulated) {
                        // an emulated volume matching the data partition is already counted
                        if (used == dataStorageUsed) {
                            continue;
                        }

                        // An emulated volume within 500 MiB (524,288,000 bytes) of the data size
                        // is treated as the same space; e.g. 64.0 GB against 63.8 GB differs by
                        // 0.2 GB and is skipped.
                        if (Math.abs(size - dataStorageTotal) <= 500 * 1024 * 1024) {
                            continue;
                        }
                    } else {
                        StorageVolumeUtil.getStorageVolumeRemovable(volumeItem);
                    }

                    // Reached by non-emulated volumes and by emulated ones that matched neither
                    // check.
                    totalStorage += size;
                    usedStorage += used;

                }
                // For the manufacturer string checked here, used space on /system is added to used
                // but not to total.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    usedStorage += StorageUtil2.getUsedStorageSize("/system");
                }
            } else {
                File fileDir2 = Environment.getExternalStorageDirectory();
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    dataStorageTotal = StorageUtil2.getStorageSize(fileDir2.getPath());
                    dataStorageUsed = StorageUtil2.getUsedStorageSize(fileDir2.getPath());

                    usedStorage += dataStorageUsed;
                    totalStorage += dataStorageTotal;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Keeps the ratio at 99%: a total of 1000 with used 1200 becomes used 990.
        if (totalStorage < usedStorage) {
            usedStorage = totalStorage - totalStorage / 100;
        }
    }

    /**
     * Compares items by their time field only, returning 0 when equal.
     */
    final class RateComparator implements Comparator<ConfigItem> {
        public RateComparator() {
        }

        @Override
        public int compare(ConfigItem configItem1, ConfigItem configItem2) {
            if (configItem1.time == configItem2.time) return 0;
            return configItem1.time > configItem2.time ? 1 : -1;
        }
    }
}
