package com.fentedex.flashlight.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.adapter.BatteryAppAdapter;
import com.fentedex.flashlight.model.SizedName;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.view.BatteryChargeProgressBar;
import com.fentedex.flashlight.view.ListViewForScrollView;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows up to three running non-system apps ranked by memory, the current battery level, and an
 * estimated extra usage figure.
 */
public class BatteryLPPageActivity extends BaseActivity {
    private ListViewForScrollView appListView;
    private BatteryChargeProgressBar batteryProgress;
    private View loadingView;

    private TextView percentText;
    private TextView countText;
    private TextView extendText;

    private View actionTitle;
    private View batteryLayout;
    private View solutionLayout;
    private View listLayout;

    private Button saveButton;

    private ApplicationEx application;
    private BatteryAppAdapter appAdapter;
    private List<SizedName> runningApps;
    private List<SizedName> topApps;
    private AppManagerUtil presenter;

    private Handler handler;
    private int batteryLevel = 0;
    private SizedName lastApp;
    private ObjectAnimator rotateAnimator;

    /**
     * Rebuilds runningApps from the running services, with one entry per package. System packages
     * and names containing "fentedex" are skipped. If a package has several services, its size
     * comes from the pid of the first one seen. Returns the same list it stores in the field.
     */
    private List<SizedName> loadRunningApps() {
        this.runningApps = new ArrayList<SizedName>();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<String> appEntries = new ArrayList<String>();
            PackageManager pm = getPackageManager();
            List<ActivityManager.RunningServiceInfo> list = am
                    .getRunningServices(Integer.MAX_VALUE);
            if (list != null) {
                for (ActivityManager.RunningServiceInfo mem : list) {
                    SizedName sizeName = new SizedName();
                    int pid = mem.pid;
                    String mPackageName = mem.service.getPackageName();

                    PackageInfo packageinfo;
                    try {
                        packageinfo = pm.getPackageInfo(mPackageName,
                                PackageManager.GET_SIGNATURES);
                        if (AppManagerUtil.isThisASystemPackage(pm, packageinfo)
                                || mPackageName.toLowerCase().contains("fentedex")) {
                            continue;
                        } else if (appEntries.contains(mPackageName)) {
                            continue;
                        } else {
                            // Acts only as an existence check: a package that cannot be looked up
                            // throws, and the catch below drops it from the list.
                            pm.getApplicationInfo(mPackageName, 0);
                            sizeName.name = mPackageName;
                            sizeName.size = AppManagerUtil
                                    .getMemorySizebyPid(this, pid);
                            appEntries.add(mPackageName);
                            this.runningApps.add(sizeName);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return this.runningApps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_lp);

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right away.
        // Delivery happens on the main thread after onCreate returns, by which time percentText
        // and batteryProgress are assigned.
        this.registerReceiver(batteryReceiver, batteryFilter);
        presenter = new AppManagerUtil(this);
        this.appListView = (ListViewForScrollView) findViewById(R.id.activity_battery_lp_list);
        this.batteryProgress = (BatteryChargeProgressBar) findViewById(R.id.lp_battery_progress_activity_charge);
        this.batteryProgress.setBatteryColor(Color.rgb(135, 200, 55));
        this.extendText = (TextView) findViewById(R.id.lp_battery_extend);
        this.percentText = (TextView) findViewById(R.id.text_current_lp_battery);

        loadingView = findViewById(R.id.lp_battery_loading_layout);
        this.batteryLayout = findViewById(R.id.lin_lp_battery);
        this.listLayout = findViewById(R.id.list_layout_lp_battery);
        // The list, the solution area and the save button all start the same action with source
        // "battery_lp".
        this.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onPowerBattery("battery_lp");
                }
            }
        });

        this.solutionLayout = findViewById(R.id.lp_battery_solution_layout);
        this.solutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onPowerBattery("battery_lp");
                }
            }
        });


        this.saveButton = (Button) findViewById(R.id.lp_battery_save_btn);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onPowerBattery("battery_lp");
                }
            }
        });

        this.countText = (TextView) findViewById(R.id.lp_battery_count_text);
        this.actionTitle = (View) findViewById(R.id.lp_battery_action_title);
        this.actionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Spinner shown while the app list loads: one full turn per second, repeating until the
        // layout is swapped in.
        rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 359);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();

        // Created on the main thread, so message 1 updates the views on the UI thread even though
        // the worker thread sends it.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        appListView.setAdapter(appAdapter);
                        appAdapter.notifyDataSetChanged();
                        countText.setText(runningApps.size() + " "
                                + getResources().getString(R.string.apps_draining_battery));
                        rotateAnimator.cancel();
                        loadingView.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        batteryLayout.setVisibility(View.VISIBLE);
                        solutionLayout.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Scans services off the UI thread, because collecting per-pid memory for every running
        // service can take a while.
        new Thread(new Runnable() {
            @Override
            public void run() {
                application = (ApplicationEx) getApplication();
                loadRunningApps();
                List<SizedName> sizeNames = new ArrayList<SizedName>();
                new SizedName();
                // Largest memory users first
                Collections.sort(runningApps, new Comparator<SizedName>() {
                    @Override
                    public int compare(SizedName o1, SizedName o2) {
                        // Larger size sorts first, so the first three entries are the heaviest
                        // apps.
                        return (o1.size > o2.size) ? -1 : ((o1.size < o2.size) ? 1 : 0);
                    }
                });
                // Takes at most three apps, or fewer when fewer are running.
                for (int i = 0; i < runningApps.size() && i < 3; i++) {
                    sizeNames.add(runningApps.get(i));
                }
                topApps = sizeNames;
                // With no apps found, lastApp is shown instead when it is set.
                if (topApps.size() == 0) {
                    if (lastApp != null) {
                        topApps.add(lastApp);
                    }
                }
                appAdapter = new BatteryAppAdapter(BatteryLPPageActivity.this, topApps);

                // Reveals the counts and layouts only once the list has been built.
                handler.sendEmptyMessage(1);
            }
        }).start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (this.batteryReceiver != null) {
            getBaseContext().unregisterReceiver(this.batteryReceiver);
        }
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // 电池最大容量
                int vScale = intent.getIntExtra("scale", 0);
                // 电池当前电量
                int vLevel = intent.getIntExtra("level", 100);
                // 计算手机当前电量
                batteryLevel = (vLevel * 100) / vScale;

                // Example: level 45 on scale 50 gives batteryLevel 90.
                percentText.setText(String.valueOf(batteryLevel));
                batteryProgress.setProgress(batteryLevel);

                // Estimate is 20% of the level, truncated, with a floor of 1. For example, 90
                // gives 18, and 4 gives 0.8, which truncates to 0 and is raised to 1.
                int extendTime = (int) (batteryLevel * 0.2);
                if (extendTime <= 1) {
                    extendTime = 1;
                }
                String content = getString(R.string.extend__battery_use_time,
                        String.valueOf(extendTime) + "%");
                extendText.setText(Html.fromHtml(content));

            }
        }
    };
}
