/*
 * Shows how full the device's storage is and promotes installing or opening a cleaning app.
 * onCreate first measures storage with setTotalAndUsedSize and turns it into a clamped percentage.
 * That percentage drives the PCCircleView animation and a status message. A background task then
 * gathers cleanable items, which the UI thread sorts newest-first into the list the grid adapter
 * shows, and only then is the action button enabled. The ad record adData, resolved at the end of
 * onCreate, decides where a button click leads and whether ad show and click events are reported
 * to AdManager.
 */
package com.fentedex.flashlight.activity;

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

import com.fentedex.ads.core.AdManager;
import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.adapter.PcIconAdapter;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.model.VolumeLister;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.StorageUtil2;
import com.fentedex.flashlight.util.StorageVolumeUtil;
import com.fentedex.flashlight.view.lead.PCCircleView;
import com.fentedex.flashlightfk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class PCLeadToolbarActivity extends BaseActivity {

    /**
     * Stored percentage is clamped to 0–100 in onCreate before it reaches the circle view and the
     * status thresholds.
     */
    int    usedPercent      = 0;
    long   totalSize;
    /**
     * Figures for the data partition alone, kept separately so setTotalAndUsedSize can spot
     * emulated volumes that only mirror it.
     */
    long   dataSize;
    long   dataUsedSize;
    TextView usedRateText, storageStatusText, optimiseText;
    PCCircleView circleView;
    GridView     gridView;
    Button       actionButton;
    //icon adpater
    PcIconAdapter adapter;
    /**
     * Same list instance handed to the adapter, so it is only cleared and refilled on the UI
     * thread, followed by notifyDataSetChanged.
     */
    List<ConfigItem> items = new ArrayList<ConfigItem>();
    long          usedSize;
    Animation     fadeUpAnimation;
    AppRecommendation adData;
    /**
     * Makes the optimise text fade in only the first time the circle animation reports it has
     * finished.
     */
    boolean       animationPlayed = false;
    String        sourceType;
    String powerCleanPackage;

    @Override
    protected int getSourceType() {
        return 21;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (needBackToMain()) {
            startMainActivity();
        }
    }

    /**
     * Orders items by ascending time; equal times compare as 0. The loader reverses the sorted
     * list to get newest first.
     */
    final class CleanItemComparator implements Comparator<ConfigItem> {
        @Override
        public final int compare(ConfigItem cleanItem1, ConfigItem cleanItem2) {
            if (cleanItem1.time != cleanItem2.time) {
                return cleanItem1.time > cleanItem2.time ? 1 : -1;
            }
            return 0;
        }
    }

    /**
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_lead);
        actionButton = (Button) findViewById(R.id.pc_to_gp_btn);
        // Stays disabled until the cleanable list has been loaded and shown.
        actionButton.setEnabled(false);
        boolean isOpen = AppManagerUtil.isAppInstalled("com.fentedex.powerclean");
        // The label reflects install status when the screen opens; the click handler checks
        // install status again at click time.
        actionButton.setText(isOpen ? R.string.btn_lead_pc_open :  R.string.btn_lead_pc_download);

        usedRateText = (TextView) findViewById(R.id.used_rate_tv);
        storageStatusText = (TextView) findViewById(R.id.storage_status_tv);
        circleView = (PCCircleView) findViewById(R.id.pc_circleview);
        optimiseText = (TextView) findViewById(R.id.pc_optimise_tv);
        optimiseText.setVisibility(View.INVISIBLE);
        gridView = (GridView) findViewById(R.id.pc_gridview);
        adapter = new PcIconAdapter(this,items);
        gridView.setAdapter(adapter);
        fadeUpAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_up_show);
        circleView.setTvRate(new PCCircleView.RateListener() {
            @Override
            public void setTvRate(int rate) {
                usedRateText.setText(rate+"%");
            }

            @Override
            public void onAnimFinished() {
                if (!animationPlayed) {
                    animationPlayed = true;
                    optimiseText.setAnimation(fadeUpAnimation);
                    optimiseText.setVisibility(View.VISIBLE);
                    // nextInt(7) gives 0–6, so junkPer is 10–16 and the shown size is 30–48; for
                    // example 4 gives 14, then 42. The figure is random, not measured.
                    int junkPer = new Random().nextInt(7)+10;
                    int junkSize = junkPer * 3;
                    optimiseText.setText(getString(R.string.optimise_junk, junkSize));
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the app is missing, the store opens at adData.url or a built market URL.
                // When it is installed, adData.packageName is launched, or the fixed package if
                // that name is empty. A real ad (productId > 0) is then reported as clicked, and
                // the screen closes.
                if (!AppManagerUtil.isAppInstalled(powerCleanPackage)) {
                    if (adData.url != null) {
                        AppNavigator.gotoMarketUrl(adData.url);
                    } else {
                        AppNavigator.gotoMarketUrl(StatsHelper.getMarketUrl(powerCleanPackage,sourceType));
                    }
                } else {
                    if(!TextUtils.isEmpty(adData.packageName)){
                        AppNavigator.goToApp(adData.packageName);
                    }else{
                        AppNavigator.goToApp(powerCleanPackage);
                    }
                }
                if (adData != null && adData.productId > 0) {
                    AdManager.getInstance(PCLeadToolbarActivity.this).onClickAd(sourceType, adData);
                }
                finish();
            }
        });

        // Must run before the percentage below, which reads totalSize and usedSize.
        setTotalAndUsedSize();

        // Multiplying before dividing keeps long precision: used 48 of total 64 gives 4800 / 64 =
        // 75. A zero total gives 0.
        usedPercent = totalSize > 0 ? (int) (usedSize * 100 / totalSize) : 0;
        if (usedPercent > 100)
            usedPercent = 100;
        if (usedPercent < 0)
            usedPercent = 0;
        circleView.startRate(usedPercent);

        // Below 60 is enough space, 60–80 inclusive is too much used, and anything above 80 is
        // full; 75 therefore shows the too-much message.
        if (usedPercent < 60) {
            storageStatusText.setText(getString(R.string.storage_enough));
        } else if (usedPercent <= 80) {
            storageStatusText.setText(getString(R.string.storage_to_much));
        } else {
            storageStatusText.setText(getString(R.string.full_storage));
        }
        TaskScheduler.schedule(0, new Runnable() {
            @Override
            public void run() {
                // Prefers the battery saver's list when it is loaded and non-empty, and otherwise
                // asks MemoryCleaner for its cleanable list. The items are copied into a fresh
                // list either way.
                List<ConfigItem> toClean = new ArrayList<>();
                if (BatterySaveManager.getInstance().cleanListLoaded) {
                    toClean.addAll(BatterySaveManager.getInstance().cleanList);
                }
                if (0 == toClean.size()) {
                    toClean = MemoryCleaner.getInstance().getCanCleanList(true, true);
                }
                // The copy is final so the UI-thread runnable can capture it.
                final List<ConfigItem> finalToClean = toClean;
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(finalToClean);
                        synchronized(items) {
                            CleanItemComparator comparator = new CleanItemComparator();
                            // Ascending sort followed by a reverse gives descending time: times 5,
                            // 9, 2 become 2, 5, 9 and then 9, 5, 2.
                            Collections.sort(items, comparator);
                            Collections.reverse(items);
                        }
                        adapter.notifyDataSetChanged();
                        actionButton.setEnabled(true);
                    }
                });
            }
        });

        sourceType = StatsHelper.getSourceType(6);
        powerCleanPackage = "com.fentedex.powerclean";
        adData = AdManager.getInstance(ApplicationEx.getInstance()).getAd(sourceType);
        // Without a served ad, a placeholder with productId 0 supplies the package and market URL
        // the click handler needs. Because productId is 0, no ad show or click events are sent for
        // it.
        if (adData == null) {
            adData = new AppRecommendation();
            adData.productId = 0;
            adData.packageName = powerCleanPackage;
            adData.url = StatsHelper.getMarketUrl(powerCleanPackage, sourceType);
        }
        // Show-begin is sent only for real ads; onDestroy sends the matching show-success.
        if (adData != null && adData.productId > 0) {
            AdManager.getInstance(this).onAdShowBegin(sourceType, adData.productId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adData != null && adData.productId > 0) {
            AdManager.getInstance(PCLeadToolbarActivity.this).onAdShowSuccess(sourceType, adData);
        }
    }

    /**
     * Resets all four sums, then adds the data partition. On APIs above GINGERBREAD_MR1 it also
     * adds each storage volume; on older ones it uses the external storage directory instead. Any
     * exception is printed and leaves whatever had been summed so far.
     */
    public final void setTotalAndUsedSize() {
        totalSize = 0;
        dataSize = 0;
        dataUsedSize = 0;
        usedSize = 0;
        try {
            //internal storage
            File dataFile = Environment.getDataDirectory();
            dataSize  = StorageUtil2.getStorageSize(dataFile.getPath ());
            dataUsedSize = StorageUtil2.getUsedStorageSize(dataFile.getPath());
            usedSize += dataUsedSize;
            totalSize += dataSize;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                Object[] storageVolumes = new VolumeLister(this).getVolumeList();
                // A null volume list returns from the whole method, so only the data partition is
                // counted and the used-versus-total cap at the end is not applied.
                if (storageVolumes == null)  return;
                for (Object storageVolumeObj : storageVolumes) {
                    String path = StorageVolumeUtil.getStorageVolumePath(storageVolumeObj);
                    long size = StorageUtil2.getStorageSize(path);
                    long usedSize1 = StorageUtil2.getUsedStorageSize(path);
                    boolean emulated =  StorageVolumeUtil.getStorageVolumeEmulated(storageVolumeObj);
                    // An emulated volume counts as a mirror when its used size equals the data
                    // partition's, or when its size is within 500 MiB of it. For example, data at
                    // 64 GB and a volume at 64.2 GB means the volume is skipped.
                    if (emulated) {
                        //is internal storage
                        // skip when it mirrors the data partition
                        if (usedSize1 == dataUsedSize || Math.abs(size - dataSize) <= 500 * 1024 * 1024) continue;
                    } else {
                        StorageVolumeUtil.getStorageVolumeRemovable(storageVolumeObj);
                    }
                    // Non-emulated volumes, and emulated ones that differ from the data partition,
                    // add both their size and their used space.
                    this.totalSize += size;
                    this.usedSize += usedSize1;
                }
                // For this manufacturer the used space of /system is added to usedSize only, not
                // to totalSize.
                if(Build.MANUFACTURER.equals("Xiaomi")) {
                    //小米系统的system分区的大小
                    usedSize += StorageUtil2.getUsedStorageSize("/system");
                }
            } else {
                // On these older APIs the mounted external storage overwrites dataSize and
                // dataUsedSize and is added to both sums.
                File externalFile = Environment.getExternalStorageDirectory();
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    dataSize  = StorageUtil2.getStorageSize(externalFile.getPath());
                    dataUsedSize = StorageUtil2.getUsedStorageSize(externalFile.getPath());
                    usedSize += dataUsedSize;
                    totalSize += dataSize;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // If used exceeds total, used is set to 99% of total: total 1000 and used 1200 give 1000 -
        // 10 = 990.
        if (totalSize < usedSize) {
            usedSize = totalSize - totalSize / 100;
        }
    }

}
