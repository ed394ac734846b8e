/*
 * Shows a promotional screen for a storage-cleaning app: it measures used and total storage across
 * the data partition and the device's storage volumes, animates the used percentage in a circle
 * with a status message, and shows a grid of apps loaded in the background. onCreate calls
 * setTotalAndUsedSize synchronously, derives a clamped percentage, starts the circle, then
 * schedules the list load whose UI-thread part sorts the items, refreshes the grid adapter and
 * enables the action button. The circle's rate listener mirrors each animated value into a text
 * view and reveals a random optimisation figure once. The button opens the promoted app or its
 * market page and closes the screen.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.adapter.PcIconAdapter;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.model.VolumeLister;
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

public class PCLeadActivity extends BaseActivity {

    /**
     * Static recommendation shared across instances; setAdData replaces it and the click and
     * display code read it at the moment they run.
     */
    static AppRecommendation ad         = new AppRecommendation();
    Button                   action_button;
    TextView                 optimise_tv, used_rate_tv, StorageStatus;
    GridView                 gridview;
    PCCircleView             circle_view;
    PcIconAdapter            cleanAdapter;
    /**
     * The same list object is handed to PcIconAdapter and later cleared and refilled in place
     * before notifyDataSetChanged.
     */
    List<ConfigItem>         items         = new ArrayList<ConfigItem>();
    int                      percent       = 0;
    Animation            anim;
    String               sourceType;
    /**
     * Latch so the optimisation text is set up only the first time the circle reports completion.
     */
    boolean              hasALlowLead  = false;
    /**
     * Byte counts filled by setTotalAndUsedSize and read right after it in onCreate to compute
     * percent.
     */
    long                 totalSize, internalTotalSize, internalUsedSize, usedSize;

    public static void setAdData(AppRecommendation data) {
        ad = data;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (needBackToMain()) {
            Intent intentActivity = new Intent(this, MainActivity.class);
            startActivity(intentActivity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_lead);
        action_button = (Button) findViewById(R.id.pc_to_gp_btn);
        // Stays disabled until the background list load has filled the grid.
        action_button.setEnabled(false);
        if (AppManagerUtil.isAppInstalled("com.fentedex.powerclean")) {
            action_button.setText(R.string.btn_lead_pc_open);
        } else {
            action_button.setText(R.string.btn_lead_pc_download);
        }
        used_rate_tv = (TextView) findViewById(R.id.used_rate_tv);
        StorageStatus = (TextView) findViewById(R.id.storage_status_tv);
        circle_view = (PCCircleView) findViewById(R.id.pc_circleview);
        optimise_tv = (TextView) findViewById(R.id.pc_optimise_tv);
        optimise_tv.setVisibility(View.INVISIBLE);
        gridview = (GridView) findViewById(R.id.pc_gridview);
        cleanAdapter = new PcIconAdapter(this, items);
        gridview.setAdapter(cleanAdapter);

        // Loaded once and used by the first onAnimFinished call.
        anim = AnimationUtils.loadAnimation(this, R.anim.fade_up_show);

        circle_view.setTvRate(new PCCircleView.RateListener() {

            @Override
            public void setTvRate(int rate) {
                // Receives each intermediate value from the circle's animation, so the label
                // counts up along with it.
                used_rate_tv.setText(rate + "%");
            }

            @Override
            public void onAnimFinished() {
                if (!hasALlowLead) {
                    hasALlowLead = true;
                    optimise_tv.setAnimation(anim);
                    optimise_tv.setVisibility(View.VISIBLE);
                    Random r = new Random();
                    // The shown figure is (0..6 + 10) * 3, so one of 30, 33, 36, 39, 42, 45 or 48.
                    int value = (r.nextInt(7) + 10) * 3;
                    optimise_tv.setText(getString(R.string.optimise_junk, value));
                }
            }
        });

        action_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not installed: open the recommendation url, or a market url built from the fixed
                // package and source type when the recommendation has none, then log the click and
                // store its time, package and position. Installed: launch the recommended package,
                // or the fixed one when it has no package name.
                if (!AppManagerUtil.isAppInstalled("com.fentedex.powerclean")) {
                    if (ad.url != null) {
                        AppNavigator.gotoMarketUrl(ad.url);
                    } else {
                        AppNavigator.gotoMarketUrl(
                                StatsHelper.getMarketUrl("com.fentedex.powerclean", sourceType));
                    }

                    Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", "com.fentedex.powerclean", sourceType));
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", ad.packageName);
                    PreferenceStore.setString("last_self_ad_click_position", sourceType);
                } else {
                    if (!TextUtils.isEmpty(ad.packageName)) {
                        AppNavigator.goToApp(ad.packageName);
                    } else {
                        AppNavigator.goToApp("com.fentedex.powerclean");
                    }
                }
                finish();
            }
        });

        // Must run before percent is derived, since it resets and refills the four size fields.
        setTotalAndUsedSize();

        // Integer percentage in long arithmetic: 48,000,000,000 used of 64,000,000,000 gives 75; a
        // zero total gives 0, and the clamps below keep the value within 0..100.
        percent = totalSize > 0 ? (int) (usedSize * 100 / totalSize) : 0;

        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }

        circle_view.startRate(percent);
        // Bands: below 60 is enough space, 60 through 80 inclusive gives the middle message, and
        // above 80 is full; the 75 from the example lands in the middle band.
        if (percent < 60) {
            StorageStatus.setText(getString(R.string.storage_enough));
        } else if (percent <= 80) {
            StorageStatus.setText(getString(R.string.storage_to_much));
        } else {
            StorageStatus.setText(getString(R.string.full_storage));
        }

        // Background load: the cached battery-save list if it is loaded and non-empty, otherwise
        // the memory cleaner's list, handed back to the UI thread for sorting and display.
        TaskScheduler.schedule(0, new Runnable() {

            @Override
            public void run() {

                List<ConfigItem> list = new ArrayList<ConfigItem>();
                if (BatterySaveManager.getInstance().cleanListLoaded) {
                    list.addAll(BatterySaveManager.getInstance().cleanList);
                }
                if (list.size() == 0) {
                    list = MemoryCleaner.getInstance().getCanCleanList(true, true);
                }
                final List<ConfigItem> listfinal = list;
                TaskScheduler.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(listfinal);
                        // Ascending sort by time followed by reverse puts the largest time first.
                        synchronized (items) {
                            Comparator<ConfigItem> comparator = new PCLeadComparator();
                            Collections.sort(items, comparator);
                            Collections.reverse(items);
                        }
                        cleanAdapter.notifyDataSetChanged();
                        action_button.setEnabled(true);
                    }
                });

            }
        });
        // Set before any tap can be handled, since the button is only enabled later from a posted
        // runnable.
        sourceType = StatsHelper.getSourceType(4);
        if (ad != null && !TextUtils.isEmpty(ad.packageName)) {
            Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u663e\u793a-%1$s-%2$s", ad.packageName, sourceType));
        }
    }

    /**
     * Ascending order by time with 0 for ties; it compares rather than subtracts, so long values
     * cannot overflow the int result.
     */
    final class PCLeadComparator implements Comparator<ConfigItem> {

        @Override
        public int compare(ConfigItem ci1,
                ConfigItem ci2) {
            if (ci1.time != ci2.time) {
                return ci1.time > ci2.time ? 1 : -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sums used and total bytes across the data directory and, above API level 10, each listed
     * storage volume, skipping emulated volumes that duplicate the data partition. An exception
     * stops the summing at that point and keeps the partial totals, and the final correction still
     * runs.
     */
    public final void setTotalAndUsedSize() {
        // Reset first so a repeated call does not add onto earlier results.
        totalSize = 0;
        internalTotalSize = 0;
        internalUsedSize = 0;
        usedSize = 0;

        try {
            // 内置internal存储
            File privateInternalDir = Environment.getDataDirectory();
            internalTotalSize = StorageUtil2.getStorageSize(privateInternalDir.getPath());
            internalUsedSize = StorageUtil2.getUsedStorageSize(privateInternalDir.getPath());
            usedSize += internalUsedSize;
            totalSize += internalTotalSize;

            // API 10 以上，遍历多个存储区域
            if (Build.VERSION.SDK_INT > 10) {
                // 取存储列表
                VolumeLister storageVolumeLister = new VolumeLister(this);
                Object[] volumes = storageVolumeLister.getVolumeList();
                // With no volume list only the data partition counts, and this return also
                // bypasses the used-versus-total correction at the end of the method.
                if (null == volumes) {
                    return;
                }

                for (Object o : volumes) {
                    String mPath = StorageVolumeUtil.getStorageVolumePath(o);
                    long size = StorageUtil2.getStorageSize(mPath);

                    long availble = StorageUtil2.getUsedStorageSize(mPath);
                    boolean primary = StorageVolumeUtil.getStorageVolumeEmulated(o);
                    // An emulated volume is skipped when its used bytes equal the data
                    // partition's, or when its size is within 524,288,000 bytes of it: a
                    // 32,200,000,000-byte volume against a 32,000,000,000-byte partition differs
                    // by 200,000,000 and is skipped.
                    if (primary) {
                        // 忽略内置主存储，因已在内置internal存储计算
                        if (
                                (availble == internalUsedSize) ||
                                        // 与内置存储大小相差不超过500M时也跳过
                                        (Math.abs(size - internalTotalSize) <= 500 * 1024 * 1024)
                                ) {
                            continue;
                        }
                    } else {
                        StorageVolumeUtil.getStorageVolumeRemovable(o);
                    }

                    // Non-emulated volumes, and emulated ones that passed both checks, add to both
                    // totals.
                    totalSize += size;
                    usedSize += availble;
                }

                // Only the used count grows here; if that pushes used above total, the correction
                // at the end brings it back to 99% of total.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    // 小米机型加上系统分区已用空间
                    long sysStorageUsed = StorageUtil2.getUsedStorageSize("/system");
                    usedSize += sysStorageUsed;
                }
            } else {
                // 否则取旧的
                File mSdcardPath = Environment.getExternalStorageDirectory();

                String status = Environment.getExternalStorageState();
                // 判断外置存储设备的状态是否正常
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    // At API level 10 and below, mounted external storage overwrites the internal
                    // fields and is added to the totals.
                    internalTotalSize = StorageUtil2.getStorageSize(mSdcardPath.getPath());
                    internalUsedSize = StorageUtil2.getUsedStorageSize(mSdcardPath.getPath());
                    usedSize += internalUsedSize;
                    totalSize += internalTotalSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 修正已用空间大于总空间的情况
        if (totalSize < usedSize) {
            usedSize = totalSize - totalSize / 100L;
        }
    }
}
