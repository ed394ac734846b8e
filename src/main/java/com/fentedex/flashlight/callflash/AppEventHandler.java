/*
 * Listens on the default EventBus for three event types and reacts with app-level work: crediting
 * an app install to a recent self-ad click, refreshing remote configuration and stats on a refresh
 * event, and posting a low-battery notification. The single instance registers itself with
 * EventBus and with the application's close listeners when getInstance first builds it. It
 * unregisters from EventBus when the app closes. Click data is read from PreferenceStore values
 * saved for the last self-ad click.
 */
package com.fentedex.flashlight.callflash;

import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.cache.RemoteDataManager;
import com.fentedex.flashlight.event.BatteryInfo;
import com.fentedex.flashlight.model.event.RefreshEvent;
import com.fentedex.flashlight.event.ToggleItem;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.analytics.StatReporter;

import de.greenrobot.event.EventBus;

public class AppEventHandler implements ApplicationEx.AppCloseListener {

    /**
     * volatile lets the unsynchronized first null check in getInstance see only a fully built
     * instance, which double-checked locking depends on.
     */
    private static volatile AppEventHandler instance = null;


    private AppEventHandler() {
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);
    }

    public static AppEventHandler getInstance() {
        if (instance == null) {
            synchronized (AppEventHandler.class) {
                if (instance == null) {
                    instance = new AppEventHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAppClose() {
        // instance is not cleared here, so a later getInstance returns this same object, and
        // events are no longer delivered to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理广告点击后app安装事件
     */
    @SuppressWarnings("unused")
    public void onEventAsync(ToggleItem evnet) {
        if(!TextUtils.isEmpty(evnet.title)) {
            final String packageName = evnet.title;
            String lastSelfAdClickInfo = PreferenceStore.getString("last_self_ad_click_info", "");
            // 点击广告后10分钟内安装才计入
            if(!CommonUtil.isEmpty(lastSelfAdClickInfo) && lastSelfAdClickInfo.equals(packageName)
                    && (System.currentTimeMillis() - PreferenceStore.getLong("last_self_ad_click_time", 0L))
                        <= 600000L) {
                // The stored click time defaults to 0, so with no recorded time the elapsed value
                // is the whole current epoch time and the 600000 ms window fails, while a click
                // nine minutes earlier passes.
                RecommendAppManager.getInstance().addRecommendInstallApp(packageName);
                
                Analytics.onStartSession(ApplicationEx.getInstance());
                Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u5b89\u88c5-%1$s-%2$s", packageName,
                        PreferenceStore.getString("last_self_ad_click_position", "")));
                RecommendAppManager.getInstance().addRecommendInstallApp(packageName);
                Analytics.onEndSession(ApplicationEx.getInstance());
            }
            
        }
    }


    /****
     * 尝试更新 自家广告 配置文件
     */
    @SuppressWarnings("unused")
    public void onEventAsync(RefreshEvent refreshEvent) {
        // 尝试更新 admob 和 自家广告 优先级策略配置文件
        ApplicationEx.getInstance().tryRefreshAdPriorityConfig();
        ApplicationEx.getInstance().tryRefreshSelfAdData(false);

        // 尝试更新 服务器 的配置文件
        RemoteConfig.getInstance().tryRefreshServerConfig();

        // 上报留存值
        StatReporter.reportRetention();
        
        NotificationPolicy.getInstance().notifyCallShow();

        RemoteDataManager.getInstance().tryRefreshRemoteData();

    }




    @SuppressWarnings("unused")
    public void onEventMainThread(BatteryInfo batteryInfo) {
        // The check is strictly below 15, so a reading of exactly 15 percent sends nothing;
        // EventBus delivers this method on the main thread.
        if (batteryInfo.batteryPercent() < 15) {
        	NotificationPolicy.getInstance().notifyLowBattery();
        }
    }

}
