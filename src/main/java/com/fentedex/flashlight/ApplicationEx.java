/*
 * Application subclass that hands a two-process daemon configuration to DaemonClient and installs
 * MultiDex before anything else. Then, only in the main process, it initializes analytics, ad
 * loading and ad priority config, image loading, call and SMS receivers, monitors, a periodic job
 * and delayed service start-up. It exposes itself through a static instance and keeps post status
 * flags both in memory and in a private SharedPreferences file, where a missing entry reads as
 * success. Ad priority data is re-fetched through tryRefreshAdPriorityConfig against a timestamp
 * that the priority listener writes to PreferenceStore, and close listeners are notified from
 * onTerminate.
 */
package com.fentedex.flashlight;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.duapps.ad.base.DuAdNetwork;
import com.fentedex.ads.core.AdListener;
import com.fentedex.ads.core.AdManager;
import com.fentedex.ads.priority.AdPriorityListener;
import com.fentedex.ads.priority.AdPriorityManager;
import com.fentedex.flashlight.ads.AdPriorityConfig;
import com.fentedex.flashlight.bus.event.StatusEvent;
import com.fentedex.flashlight.cache.RemoteDataManager;
import com.fentedex.flashlight.callflash.AppEventHandler;
import com.fentedex.flashlight.callflash.CallController;
import com.fentedex.flashlight.callflash.CallStateManager;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ReceiverRegistry;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.ServiceStarter;
import com.fentedex.flashlight.callflash.SmsFlashManager;
import com.fentedex.flashlight.charging.ChargingMonitor;
import com.fentedex.flashlight.charging.ChargingStatusBroadcaster;
import com.fentedex.flashlight.charging.DeviceStateMonitor;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.init.DatabaseManager;
import com.fentedex.flashlight.service.JobSchedulerService;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.BatteryMonitor;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.InstallTimeUtil;
import com.fentedex.flashlight.util.LanguageManager;
import com.fentedex.flashlight.util.ProcessUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.analytics.StatReporter;
import com.third.marsdaemon.DaemonClient;
import com.third.marsdaemon.DaemonConfigurations;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import thirdparty.daemon.BaseRunReceiver;
import thirdparty.daemon.DaemonService;
import thirdparty.daemon.RemoteRunReceiver;
import thirdparty.daemon.RemoteService;

public class ApplicationEx extends Application {
    /**
     * Set at the start of onCreate in every process.
     */
    private static Context appContext;
    /**
     * Assigned in onCreate in every process; getInstance returns null before that.
     */
    private static ApplicationEx instance;

    /**
     * Time of the last applied priority config; starts at 0, so the first onPriorityLoaded always
     * passes the 5-minute check.
     */
    long lastPriorityConfigUpdate;
    /**
     * Created only in the main process and null elsewhere, which tryRefreshAdPriorityConfig checks
     * before fetching.
     */
    AdPriorityManager adPriorityManager;

    /**
     * Null outside the main process, which makes tryRefreshSelfAdData a no-op there.
     */
    private AdManager adManager;

    /**
     * Starts true, but onCreate sets it to false right away; after that only setServiceRunning
     * changes it.
     */
    private boolean serviceRunning = true;
    private long lastEventTime;
    private boolean postingData = false;

    /**
     * Defaults to true and is replaced by the isSupportCam result only in the main process.
     */
    private boolean supportCam = true;

    /**
     * A concurrent queue, so onTerminate can iterate it without ConcurrentModificationException
     * even if another thread adds a listener.
     */
    private ConcurrentLinkedQueue<AppCloseListener> appCloseListeners = new ConcurrentLinkedQueue<>();
    private boolean basePostingData = false;
    private boolean postFlag = false;

    private DaemonClient daemonClient;

    public static ApplicationEx getInstance() {
        return instance;
    }

    /**
     * Configures the global image loader singleton with thread priority 3, one cached size per
     * image in memory, MD5-named disk files, a 52428800-byte (50 MiB) disk cache and
     * last-in-first-out task order.
     */
    public static void initImageLoader(final Context context) {
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(context);
        configuration.threadPriority(3);
        configuration.denyCacheImageMultipleSizesInMemory();
        configuration.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configuration.diskCacheSize(52428800);
        configuration.tasksProcessingOrder(QueueProcessingType.LIFO);
        configuration.writeDebugLogs();
        ImageLoader.getInstance().init(configuration.build());
    }

    /**
     * A listener already present by equals is skipped, so registering it twice still yields a
     * single onAppClose call.
     */
    public void addListener(final AppCloseListener listener) {
        if (!this.appCloseListeners.contains(listener)) {
            this.appCloseListeners.add(listener);
        }
    }

    /**
     * Builds one daemon configuration for the ":base" process and one for the ":daemon" process,
     * each pairing a service class name with a receiver class name, passes null as the third
     * entry, and gives them to DaemonClient with the base context. MultiDex.install comes after
     * super.attachBaseContext because it needs the attached base context.
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        String baseDaemonService = RemoteService.class.getCanonicalName();
        String baseDaemonReceiver = BaseRunReceiver.class.getCanonicalName();
        DaemonConfigurations.DaemonConfiguration baseDaemonConfig = new DaemonConfigurations.DaemonConfiguration("com.fentedex.flashlight:base", baseDaemonService, baseDaemonReceiver);

        String serviceName = DaemonService.class.getCanonicalName();
        String receiverName = RemoteRunReceiver.class.getCanonicalName();
        DaemonConfigurations.DaemonConfiguration service4Conf = new DaemonConfigurations.DaemonConfiguration("com.fentedex.flashlight:daemon", serviceName, receiverName);

        DaemonConfigurations configurations = new DaemonConfigurations(baseDaemonConfig, service4Conf,null);

        daemonClient = new DaemonClient(configurations);
        daemonClient.onAttachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Private preferences file that holds the base and main post status flags.
     */
    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com.flashlight_pref", MODE_PRIVATE);
    }

    public boolean getIsSupportCam() {
        return supportCam;
    }

    /**
     * True when the key is absent or stored as true; since setBasePostStatus(true) removes the key
     * and false stores false, this returns false only after a recorded failure.
     */
    public boolean isBasePostSuccess() {
        SharedPreferences mainPrefs = getGlobalSettingPreference();
        return !mainPrefs.contains("base_post_success") || mainPrefs.getBoolean("base_post_success", false);
    }

    public boolean isBasePostingData() {
        return basePostingData;
    }

    /**
     * Same rule as isBasePostSuccess, applied to the main_post_success key.
     */
    public boolean isMainPostSuccess() {
        SharedPreferences mainPrefs = getGlobalSettingPreference();

        return !mainPrefs.contains("main_post_success") || mainPrefs.getBoolean("main_post_success", false);
    }

    public boolean isPostingData() {
        return postingData;
    }

    public boolean isSupportCam(final Context context) {
        context.getPackageManager().getSystemAvailableFeatures();

        // Three device models named in Build.MODEL are rejected before any feature check.
        if (android.os.Build.MODEL.equals("Nexus 7") || android.os.Build.MODEL.equals("K-Touch T85+") || android.os.Build.MODEL.equals("MI PAD")) {
            return false;
        } else if (!context.getPackageManager().hasSystemFeature("android.hardware.camera") || !context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overwrites the locale in the current resource configuration with the one from
     * LanguageManager, so the app's chosen language is kept after system configuration changes.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Locale locale = LanguageManager.get().getLocale();
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        ApplicationEx.instance = this;
        // Reset here in every process, whatever the field initializer holds.
        this.serviceRunning = false;

        // Everything below runs only when ProcessUtil.isMainProcess returns true, so other
        // processes skip ads, receivers, jobs and delayed services.
        if (ProcessUtil.isMainProcess(this)) {
            Analytics.initStatisticSys();
            // Computed once at start-up; getIsSupportCam returns this cached value.
            supportCam = isSupportCam(this.getApplicationContext());

            AppEventHandler.getInstance();

            this.adManager = AdManager.getInstance(this);
            this.adManager.setListener(new AdListener() {
                @Override
                public void onAdError(final String error) {

                }

                @Override
                public void onAdLoaded() {

                }
            });

            // Must come after adManager is assigned, because tryRefreshSelfAdData does nothing
            // while it is null; force is false here.
            tryRefreshSelfAdData(false);

            // Channel, sub-channel, first sync time and separation flag are set before the cached
            // config is applied and before getAdPriorityData is requested.
            this.adPriorityManager = AdPriorityManager.getInstance(this);
            this.adPriorityManager.setChannel(ChannelUtil.getChannel(this));
            this.adPriorityManager.setSubChannel(ChannelUtil.getSubChannel());
            this.adPriorityManager.setFirstSynServerConfigTime(InstallTimeUtil.getFirstSyncTime());
            this.adPriorityManager.setIsSeparate(false);

            AdPriorityConfig.getInstance().initFromConfigCache(this.adPriorityManager);

            this.adPriorityManager.setFirstLaunch(ChannelUtil.getFirstInstallTime());

            // Registered before the getAdPriorityData call below, so the result of that request
            // reaches this listener.
            this.adPriorityManager.setAdPriorityListener(new AdPriorityListener() {
                @Override
                public void onPriorityError(final int errorCode) {

                }

                @Override
                public void onPriorityLoaded() {
                    // Apply a freshly loaded priority config at most once every 5 minutes
                    if (System.currentTimeMillis() - lastPriorityConfigUpdate < 300000) {
                        return;
                    }

                    lastPriorityConfigUpdate = System.currentTimeMillis();
                    AdPriorityConfig.getInstance().updateConfig(adPriorityManager);
                    // tryRefreshAdPriorityConfig compares this timestamp against its 30-minute
                    // window.
                    PreferenceStore.setLong("last_refresh_ad_priority_config_time", System.currentTimeMillis());
                }
            });

            this.adPriorityManager.getAdPriorityData();

            // getInstance returns this object, because instance was set above.
            initImageLoader(this.getInstance());

            CallController.getInstance().registerCallReceiver();
            SmsFlashManager.getInstance().registerMessageReceiver();

            BatteryMonitor.getInstance();
            ReceiverRegistry.getInstance();

            try {
                // Recorded only once, since later launches find the key and skip it. A reported
                // install time of 0 is replaced by the current time. Exceptions are ignored and
                // leave the key unset, so the next launch tries again.
                if (!PreferenceStore.contains("first_install_time")) {
                    long firstInstallTime = this.getInstance().getPackageManager()
                            .getPackageInfo(this.getInstance().getPackageName(), 0).firstInstallTime;
                    PreferenceStore.setLong("first_install_time", firstInstallTime);
                    if (0 == firstInstallTime) {
                        PreferenceStore.setLong("first_install_time", System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
            }

            try {
                // Stores the version code of the first launch once and logs it as an analytics
                // event, with the code under "key", inside its own session start and end.
                if (!PreferenceStore.contains("first_install_version_code")) {
                    int curVersionCode = ChannelUtil.getVersionCode(this);
                    PreferenceStore.setInt("first_install_version_code", curVersionCode);
                    Analytics.onStartSession(this);

                    Map<String, String> firstVersionCodeData = new HashMap<>();
                    firstVersionCodeData.put("key", String.valueOf(curVersionCode));
                    Analytics.logEvent("\u9996\u6b21\u5b89\u88c5\u7248\u672c\u53f7", firstVersionCodeData);
                    Analytics.onEndSession(this);
                }
            } catch (Exception e) {
            }

            CallStateManager.getInstance();

            // The ad SDK is initialized with JSON that AppNavigator reads from du_ad_config.json.
            DuAdNetwork.init(this, AppNavigator.getConfigJson(this, "du_ad_config.json"));

            DeviceStateMonitor.getInstance();

            DatabaseManager.getInstance().init();

            // Scheduled only when remote config enables it and the API level is 21 or higher,
            // where JobScheduler exists.
            if (RemoteConfig.getInstance().enableJobScheduler() && Build.VERSION.SDK_INT >= 21) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

                ComponentName jobService = new ComponentName(this.getPackageName(), JobSchedulerService.class.getName());
                // The job id is the class name's hashCode, so cancelling that id first replaces
                // any job left from an earlier launch; the period is 2*60*1000 = 120000 ms.
                // Scheduling errors are swallowed.
                JobInfo jobInfo = new JobInfo.Builder(JobSchedulerService.class.getName().hashCode(), jobService) .setPeriodic(2 * 60 * 1000).build();
                jobScheduler.cancel(JobSchedulerService.class.getName().hashCode());
                try {
                    jobScheduler.schedule(jobInfo);
                } catch (Exception e) {
                }
            }

            // Service start, retention reporting and the charging components are handed to
            // TaskScheduler with a 2000 delay argument rather than run inline.
            TaskScheduler.schedule(2000L, new Runnable() {
                @Override
                public void run() {
                    ServiceStarter.startAllServiceIfNeed(ApplicationEx.getInstance());
                    StatReporter.reportRetention();
                    ChargingMonitor.getInstance();
                    RemoteDataManager.getInstance();
                    ChargingStatusBroadcaster.getInstance().resetAndDeclareSelf();
                }
            });
        }
    }

    /**
     * Records the time the last StatusEvent was delivered to this method.
     */
    public void onEventMainThread(final StatusEvent event) {
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Each registered listener gets onAppClose once, then the queue is emptied, so a second call
     * notifies nobody.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        for (AppCloseListener listener : appCloseListeners) {
            listener.onAppClose();
        }
        appCloseListeners.clear();
    }

    /**
     * On success the key is removed rather than set to true, so isBasePostSuccess reads the
     * absence as success; commit writes synchronously and blocks the caller.
     */
    public void setBasePostStatus(boolean value) {
        SharedPreferences mainPrefs = getGlobalSettingPreference();

        // A missing entry counts as success, so success just clears the flag
        if (value) {
            mainPrefs.edit().remove("base_post_success").commit();
        } else {
            mainPrefs.edit().putBoolean("base_post_success", value).commit();
        }
    }

    /**
     * In-memory only: not persisted, so it is false again after the process restarts.
     */
    public void setBasePostingData(boolean value) {
        this.basePostingData = value;
    }

    /**
     * Same removal-or-false rule as setBasePostStatus, applied to main_post_success.
     */
    public void setMainPostStatus(boolean value) {
        SharedPreferences mainPrefs = getGlobalSettingPreference();

        // A missing entry counts as success, so success just clears the flag
        if (value) {
            mainPrefs.edit().remove("main_post_success").commit();
        } else {
            mainPrefs.edit().putBoolean("main_post_success", value).commit();
        }
    }

    /**
     * In-memory only, like basePostingData; a new process starts with false.
     */
    public void setPostingData(boolean value) {
        this.postingData = value;
    }

    public void setServiceRunning(boolean isRunning) {
        this.serviceRunning = isRunning;
    }

    /**
     * Fetches only after the main process has created adPriorityManager and more than 30*60*1000 =
     * 1800000 ms have passed since the stored time; a missing timestamp defaults to 0, so the
     * first call always fetches.
     */
    public void tryRefreshAdPriorityConfig() {
        if (null != adPriorityManager && System.currentTimeMillis() - PreferenceStore.getLong("last_refresh_ad_priority_config_time", 0L) > 30 * 60 * 1000) {
            adPriorityManager.getAdPriorityData();
        }
    }

    /**
     * The current language is set before initAdData so that the load uses it; force is passed
     * through unchanged.
     */
    public void tryRefreshSelfAdData(final boolean force) {
        if (null != adManager) {
            this.adManager.setLanguage(LanguageManager.get().getLanguage());
            this.adManager.initAdData(force);
        }
    }

    /**
     * Callback that onTerminate invokes once for each registered listener.
     */
    public interface AppCloseListener {
        void onAppClose();
    }
}
