/*
 * Holds server-driven settings, mostly for ads, in one lazily created instance whose fields start
 * at defaults and are overwritten each time a JSON response is applied. Creation applies the
 * response last saved in PreferenceStore if there is one; otherwise it starts a fetch through
 * ServerConfigUpdater, which is skipped while the last saved fetch is under two hours old. A
 * fetched response is applied first and saved with its timestamp only if the apply reached its
 * end, so a failed parse keeps the earlier saved text. Getters read the fields at call time, so
 * callers see new values as soon as an apply sets them.
 */
package com.fentedex.flashlight.callflash;

import android.text.TextUtils;

import com.fentedex.flashlight.ads.MopubConfigParser;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.InstallTimeUtil;
import com.fentedex.flashlight.util.JsonUtils;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.ServerConfigUpdater;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    // Config update interval: 2 hours
    private long configUpdateInterval = 2 * 60 * 60 * 1000L;
    /**
     * Volatile so the unsynchronized read in getInstance sees a fully constructed instance.
     */
    private static volatile RemoteConfig instance = null;
    /**
     * Reset to false at the start of every apply and set true only on its last step.
     * fetchServerConfig reads it right after the apply to decide whether to persist.
     */
    private boolean lastApplySucceeded = false;
    /**
     * Each atomic initializer equals the fallback passed for it in applyServerConfig, so getters
     * return these values before any apply. For example, splashAdEnabled true matches the
     * splash_page_advertisement fallback of 1.
     */
    private AtomicBoolean batteryInterstitialAdEnabled = new AtomicBoolean(true);
    private AtomicBoolean wallpaperInterstitialAdEnabled = new AtomicBoolean(true);
    private AtomicBoolean smartLockBigImgClickable = new AtomicBoolean(false);
    private AtomicBoolean adxEnabled = new AtomicBoolean(false);
    private AtomicBoolean splashAdEnabled = new AtomicBoolean(true);
    private AtomicLong commonAdRefreshInterval = new AtomicLong(120000L);
    private AtomicBoolean developedCountry = new AtomicBoolean(false);
    private AtomicInteger bannerAdBackgroundType = new AtomicInteger(1);
    private AtomicBoolean callEndShowAll = new AtomicBoolean(false);
    private AtomicBoolean luckyInterstitialEnabled = new AtomicBoolean(false);
    private AtomicBoolean keepSplashEnabled = new AtomicBoolean(false);
    private AtomicInteger keepSplashCountPerDay = new AtomicInteger(1);
    private AtomicInteger exitGuideIntervalDay = new AtomicInteger(1);
    private AtomicInteger callEndAdDayAfterInstall = new AtomicInteger(1);
    private AtomicInteger callEndAdMinIntervalHour = new AtomicInteger(2);
    private AtomicInteger callEndAdMaxCountPerDay = new AtomicInteger(3);
    private AtomicBoolean callEndAdEnabled = new AtomicBoolean(false);
    private AtomicInteger exitAdMinIntervalHour = new AtomicInteger(2);
    private AtomicInteger exitAdMaxCountPerDay = new AtomicInteger(3);
    private AtomicBoolean exitAdEnabled = new AtomicBoolean(false);
    private AtomicBoolean splashUseUniqueAdId = new AtomicBoolean(false);
    private AtomicBoolean instrAdColorLight = new AtomicBoolean(false);
    /**
     * Has no initializer, so adIdConfig() returns null until an apply assigns it; the apply's
     * fallback is "{}".
     */
    private String adIdConfig;
    private AtomicBoolean facebookWholeClickable = new AtomicBoolean(false);
    private AtomicBoolean hideLuckyBoxAfterClick = new AtomicBoolean(false);
    private AtomicLong chargingPageAdRefreshInterval = new AtomicLong(60000L);
    /**
     * JSON object text handed to MopubConfigParser at the end of each apply. The initializer
     * repeats the apply's fallback.
     */
    private String chargingMopubKey = "{\"0,100\": \"YOUR_MOPUB_AD_UNIT_ID\"}";
    private AtomicBoolean mopubFirstInChargingPage = new AtomicBoolean(false);
    private AtomicInteger mopubFirstInChargingPageInterval = new AtomicInteger(0);
    private AtomicLong chargingWaitMopubTime = new AtomicLong(0L);
    private AtomicLong chargingShowAdmobDelayTime = new AtomicLong(0L);
    private AtomicBoolean quickChargingAdEnabled = new AtomicBoolean(true);
    private AtomicBoolean localMagicCheck = new AtomicBoolean(true);
    private AtomicBoolean crazyMopubEnabled = new AtomicBoolean(false);
    private AtomicInteger crazyMopubIntervalMs = new AtomicInteger(10000);
    private AtomicInteger crazyMopubDailyCount = new AtomicInteger(0);
    private AtomicInteger crazyMopubLockCondition = new AtomicInteger(-1);
    private AtomicInteger crazyMopubDelayTime = new AtomicInteger(0);
    private String crazyMopubKeyMap = "{\"0,100\": \"YOUR_CRAZY_MOPUB_AD_UNIT_ID\"}";
    private AtomicBoolean crazyMopubType2Enabled = new AtomicBoolean(false);
    private AtomicInteger crazyMopubIntervalType2 = new AtomicInteger(10000);
    private AtomicInteger crazyMopubDailyCountType2 = new AtomicInteger(0);
    private AtomicInteger crazyMopubLockConditionType2 = new AtomicInteger(-1);
    private AtomicInteger crazyMopubDelayTimeType2 = new AtomicInteger(0);
    private AtomicBoolean keepAliveActivityEnabled = new AtomicBoolean(false);
    private AtomicBoolean allowTogether = new AtomicBoolean(false);
    private AtomicInteger particleNum = new AtomicInteger(1);
    private AtomicBoolean statCrazyEnabled = new AtomicBoolean(true);
    private String normalMopubKey = "{\"0,100\": \"YOUR_MOPUB_AD_UNIT_ID\"}";
    private AtomicBoolean genericFlag = new AtomicBoolean(false);
    private AtomicBoolean nmAdStyle = new AtomicBoolean(false);
    private AtomicLong powerLoadInterval = new AtomicLong(60000L);
    private AtomicBoolean powerLoadEnabled = new AtomicBoolean(false);
    private AtomicInteger powerLoadLimit = new AtomicInteger(0);
    private AtomicBoolean forceModeEnabled = new AtomicBoolean(false);
    private AtomicInteger forceModeLimit = new AtomicInteger(0);
    /**
     * Null until an apply assigns it; the apply's fallback is the JSON array text "[\"admob\"]".
     */
    private String instAdOrder;
    private AtomicBoolean popupAdEnabled = new AtomicBoolean(false);
    private AtomicInteger popupAdTorchCount = new AtomicInteger(4);
    private AtomicBoolean popupAdAllClickableFlag = new AtomicBoolean(false);
    /**
     * 3600000 is 60 * 60 * 1000, the same fallback the apply passes for popup_ad_interval.
     */
    private AtomicLong popupAdInterval = new AtomicLong(3600000L);
    private AtomicInteger popupAdCountToday = new AtomicInteger(3);
    /**
     * Null until an apply assigns it, like adClickableConfig below; both fall back to "{}" during
     * an apply.
     */
    private String adRegulateConfig;
    private AtomicBoolean guideToLockerProduct = new AtomicBoolean(false);
    private String adClickableConfig;
    private AtomicBoolean flashLockInitStatusFlag = new AtomicBoolean(false);
    private AtomicBoolean polyModeEnabled = new AtomicBoolean(false);
    private AtomicInteger polyModeDelayHour = new AtomicInteger(4);
    private AtomicInteger polyUpdateIntervalHour = new AtomicInteger(4);
    private AtomicBoolean polyUpdateIgnoreConcurrency = new AtomicBoolean(false);
    private AtomicInteger startSkinType = new AtomicInteger(0);
    private AtomicBoolean keepNotificationToolbarFlag = new AtomicBoolean(false);
    private AtomicBoolean tryCatchFBLoaderExceptionFlag = new AtomicBoolean(true);
    private AtomicBoolean callerIdEnabled = new AtomicBoolean(false);
    private AtomicBoolean forceShowDetailByCardFlag = new AtomicBoolean(false);
    private AtomicBoolean jobSchedulerEnabled = new AtomicBoolean(false);
    private AtomicInteger callDetailDelayHour = new AtomicInteger(2);

    /**
     * Runs once, under the lock in getInstance. With saved text it only re-applies that text and
     * does not fetch, so a newer copy arrives only through tryRefreshServerConfig. With nothing
     * saved it starts a fetch and returns with every field at its initializer.
     */
    private RemoteConfig() {
        String localData = PreferenceStore.getString("server_config_local_data", "");
        if (TextUtils.isEmpty(localData)) {
            fetchServerConfig();
        } else {
            applyServerConfig(localData);
        }
    }

    /**
     * Throttled by config_update_last_time. For example, with the last save at 1,000,000 ms and
     * now at 8,000,000 ms, the gap of 7,000,000 is under the 7,200,000 interval, so nothing is
     * sent. The timestamp is written only after a successful apply, so failed responses do not
     * restart the two-hour wait.
     */
    private void fetchServerConfig() {
        long now = System.currentTimeMillis();
        // The fallback of 0 makes the first fetch pass the check, since the current time in
        // milliseconds is far above 7,200,000.
        long lastUpdateTime = PreferenceStore.getLong("config_update_last_time", 0);
        if (now - lastUpdateTime >= configUpdateInterval) {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    ServerConfigUpdater.sendUpdateRequestPost(new ServerConfigUpdater.UpdateCallback() {
                        @Override
                        public void onDataUpdated(boolean hasException, String updateData) {
                            // When the updater reports an exception, the data is neither applied
                            // nor saved.
                            if (!hasException) {
                                // applyServerConfig catches its own JSONException, so the text and
                                // timestamp below are stored only when the apply completed. The
                                // constructor then re-applies that same stored text on the next
                                // creation.
                                applyServerConfig(updateData);
                                if (lastApplySucceeded) {
                                    PreferenceStore.setLong("config_update_last_time", System.currentTimeMillis());
                                    PreferenceStore.setString("server_config_local_data", updateData);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Expects a JSON object with a status object (millisecond, encrypt) and a data part. Any
     * JSONException is logged and swallowed; every field assigned before the throw keeps its new
     * value, and the rest stay unchanged.
     */
    private void applyServerConfig(String updateData) {
        lastApplySucceeded = false;
        try {
            // Text that is not a JSON object throws here, so the apply ends with only
            // lastApplySucceeded changed.
            JSONObject updateJson = new JSONObject(updateData);
            // A missing status object throws before any field or preference is written.
            JSONObject updateStatus = updateJson.getJSONObject("status");
            // update time
            long serverTime = JsonUtils.getLong(updateStatus, "millisecond", 0L);
            // Server time is recorded before data is read, so a response with a valid status but a
            // missing or unparsable data part still updates the time preferences.
            InstallTimeUtil.updateTime(serverTime);
            // SERVER_TIME_FIRST is kept once it holds a positive value, and later times go to
            // SERVER_TIME_LAST. A millisecond of 0 writes 0 to FIRST, so the next response is
            // still treated as the first.
            if (PreferenceStore.getLong("SERVER_TIME_FIRST", 0) > 0) {
                PreferenceStore.setLong("SERVER_TIME_LAST", serverTime);
            } else {
                PreferenceStore.setLong("SERVER_TIME_FIRST", serverTime);
            }

            // ad info encrypt status, 1 = encrypt
            int encryptStatus = JsonUtils.getInt(updateStatus, "encrypt", 0);
            JSONObject jsonConfig;
            // With encrypt equal to 1, data must be a string that AppNavigator.decrypt turns into
            // JSON object text. Any other encrypt value expects data to already be a JSON object.
            if (encryptStatus == 1) {
                String encodeResult = updateJson.getString("data");
                String decryptResult = AppNavigator.decrypt(encodeResult);
                jsonConfig = new JSONObject(decryptResult);
            } else {
                jsonConfig = updateJson.getJSONObject("data");
            }
            // apply config each by each
            batteryInterstitialAdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_battery_interstitial_ad", true));
            wallpaperInterstitialAdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_wallpaper_download_interstitial_ad", true));
            smartLockBigImgClickable.set(JsonUtils.getLionBoolean(jsonConfig, "smart_lock_big_img_clickable_for_adx", false));
            adxEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_adx", false));
            // Only the integer 1 enables the splash ad; 0 and 2 both disable it.
            splashAdEnabled.set(JsonUtils.getInt(jsonConfig, "splash_page_advertisement", 1) == 1);
            commonAdRefreshInterval.set(JsonUtils.getLong(jsonConfig, "common_ad_refresh_interval", 2 * 60 * 1000L));
            developedCountry.set(JsonUtils.getLionBoolean(jsonConfig, "is_developed_country", false));
            bannerAdBackgroundType.set(JsonUtils.getInt(jsonConfig, "banner_ad_background_type", 1));
            callEndShowAll.set(JsonUtils.getLionBoolean(jsonConfig, "call_end_show_all", false));
            luckyInterstitialEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_lucky_interstitial", false));
            keepSplashEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_keep_splash", false));
            keepSplashCountPerDay.set(JsonUtils.getInt(jsonConfig, "keep_splash_count_per_day", 1));
            exitGuideIntervalDay.set(JsonUtils.getInt(jsonConfig, "exit_guide_interval_day", 1));
            callEndAdDayAfterInstall.set(JsonUtils.getInt(jsonConfig, "call_end_ad_day_after_install", 1));
            callEndAdMinIntervalHour.set(JsonUtils.getInt(jsonConfig, "call_end_ad_min_interval_hour", 2));
            callEndAdMaxCountPerDay.set(JsonUtils.getInt(jsonConfig, "call_end_ad_max_count_per_day", 3));
            callEndAdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_call_end_ad", false));
            exitAdMinIntervalHour.set(JsonUtils.getInt(jsonConfig, "exit_ad_min_interval_hour", 2));
            exitAdMaxCountPerDay.set(JsonUtils.getInt(jsonConfig, "exit_ad_max_count_per_day", 3));
            exitAdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_exit_ad", false));
            splashUseUniqueAdId.set(JsonUtils.getLionBoolean(jsonConfig, "splash_use_unique_ad_id", false));
            instrAdColorLight.set(JsonUtils.getLionBoolean(jsonConfig, "enable_instr_ad_color_light", false));
            // Kept as raw JSON text. Unlike the three key strings below, nothing in this class
            // parses it.
            adIdConfig = JsonUtils.getString(jsonConfig, "new_ad_id_config", "{}");
            facebookWholeClickable.set(JsonUtils.getLionBoolean(jsonConfig, "enable_facebook_whole_clickable", false));
            hideLuckyBoxAfterClick.set(JsonUtils.getLionBoolean(jsonConfig, "enable_hide_lucky_box_after_click", false));
            chargingPageAdRefreshInterval.set(JsonUtils.getLong(jsonConfig, "charging_page_ad_refresh_interval", 1 * 60 * 1000L));
            chargingMopubKey = JsonUtils.getString(jsonConfig, "charging_mopub_key", "{\"0,100\": \"YOUR_MOPUB_AD_UNIT_ID\"}");
            mopubFirstInChargingPage.set(JsonUtils.getLionBoolean(jsonConfig, "mopub_first_in_charging_page", false));
            mopubFirstInChargingPageInterval.set(JsonUtils.getInt(jsonConfig, "mopub_first_in_charging_page_interval", 0));
            chargingWaitMopubTime.set(JsonUtils.getLong(jsonConfig, "charging_wait_mopub_time", 0L));
            chargingShowAdmobDelayTime.set(JsonUtils.getLong(jsonConfig, "charging_show_admob_delay_time", 0L));
            quickChargingAdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_quick_charging_ad", true));
            localMagicCheck.set(JsonUtils.getLionBoolean(jsonConfig, "local_magic_check", true));
            crazyMopubEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "crazy_mopub_enable", false));
            crazyMopubIntervalMs.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_interval", 10000));
            crazyMopubDailyCount.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_daily_count", 0));
            crazyMopubLockCondition.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_lock_condition", -1));
            crazyMopubDelayTime.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_delay_time", 0));
            crazyMopubKeyMap = JsonUtils.getString(jsonConfig, "c_m_key_map", "{\"0,100\": \"YOUR_CRAZY_MOPUB_AD_UNIT_ID\"}");
            crazyMopubType2Enabled.set(JsonUtils.getLionBoolean(jsonConfig, "crazy_mopub_type2", false));
            crazyMopubIntervalType2.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_interval_type2", 10000));
            crazyMopubDailyCountType2.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_daily_count_type2", 0));
            crazyMopubLockConditionType2.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_lock_condition_type2", -1));
            crazyMopubDelayTimeType2.set(JsonUtils.getInt(jsonConfig, "crazy_mopub_delay_time_type2", 0));
            keepAliveActivityEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_keep_alive_activity", false));
            allowTogether.set(JsonUtils.getLionBoolean(jsonConfig, "allow_together", false));
            particleNum.set(JsonUtils.getInt(jsonConfig, "particle_num", 1));
            statCrazyEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_stat_crazy", true));
            normalMopubKey = JsonUtils.getString(jsonConfig, "normal_mopub_key", "{\"0,100\": \"YOUR_MOPUB_AD_UNIT_ID\"}");
            genericFlag.set(JsonUtils.getLionBoolean(jsonConfig, "xxx_yyy_zzz", false));
            nmAdStyle.set(JsonUtils.getLionBoolean(jsonConfig, "nm_ad_style", false));
            powerLoadInterval.set(JsonUtils.getLong(jsonConfig, "power_load_interval", 60 * 1000));
            powerLoadEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "power_load_enable", false));
            powerLoadLimit.set(JsonUtils.getInt(jsonConfig, "power_load_limit", 0));
            forceModeEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "force_mode_enable", false));
            forceModeLimit.set(JsonUtils.getInt(jsonConfig, "force_mode_limit", 0));
            instAdOrder = JsonUtils.getString(jsonConfig, "inst_ad_order", "[\"admob\"]");

            // mopub config
            MopubConfigParser.parseMopubConfig(chargingMopubKey, MopubConfigParser.entriesOne);
            MopubConfigParser.parseMopubConfig(crazyMopubKeyMap, MopubConfigParser.entriesTwo);
            MopubConfigParser.parseMopubConfig(normalMopubKey, MopubConfigParser.entriesThree);

            // popup ad
            popupAdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "popup_ad_enable", false));
            popupAdTorchCount.set(JsonUtils.getInt(jsonConfig, "popup_ad_torch_count", 4));
            popupAdAllClickableFlag.set(JsonUtils.getLionBoolean(jsonConfig, "popup_ad_all_clickable", false));
            popupAdInterval.set(JsonUtils.getLong(jsonConfig, "popup_ad_interval", 60 * 60 * 1000));
            popupAdCountToday.set(JsonUtils.getInt(jsonConfig, "popup_ad_count_today", 3));

            adRegulateConfig = JsonUtils.getString(jsonConfig, "ad_regulate_config", "{}");
            guideToLockerProduct.set(JsonUtils.getLionBoolean(jsonConfig, "guide_to_locker_product", false));
            adClickableConfig = JsonUtils.getString(jsonConfig, "ad_clickable_config", "{}");
            // FeatureToggle reads this only once, at its class load, so a later apply does not
            // change the flash lock default it already holds.
            flashLockInitStatusFlag.set(JsonUtils.getLionBoolean(jsonConfig, "flash_lock_init_status", false));
            polyModeEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "poly_mode_enable", false));
            polyModeDelayHour.set(JsonUtils.getInt(jsonConfig, "poly_mode_delay_hour", 4));
            polyUpdateIntervalHour.set(JsonUtils.getInt(jsonConfig, "poly_update_interval_hour", 4));
            polyUpdateIgnoreConcurrency.set(JsonUtils.getLionBoolean(jsonConfig, "poly_update_ignore_concurrency", false));
            startSkinType.set(JsonUtils.getInt(jsonConfig, "start_skin_type", 0));
            keepNotificationToolbarFlag.set(JsonUtils.getLionBoolean(jsonConfig, "keep_notification_toolbar", false));
            tryCatchFBLoaderExceptionFlag.set(JsonUtils.getLionBoolean(jsonConfig, "try_catch_fb_loader_exception", true));
            callerIdEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_caller_id", false));
            forceShowDetailByCardFlag.set(JsonUtils.getLionBoolean(jsonConfig, "force_show_detail_by_card", false));
            jobSchedulerEnabled.set(JsonUtils.getLionBoolean(jsonConfig, "enable_job_scheduler", false));
            callDetailDelayHour.set(JsonUtils.getInt(jsonConfig, "call_detail_delay_hour", 2));

            // Marks POLY_CONCURRENCY_CHANGED only when the stored count differs. For example, a
            // stored 0 (the read fallback) and particle_num 1 writes 1 and sets the flag, while a
            // second apply with 1 changes neither. This class never clears the flag.
            if (PreferenceStore.getInt("POLY_CONCURRENCY_COUNT", 0) != particleNum.get()) {
                PreferenceStore.setInt("POLY_CONCURRENCY_COUNT", particleNum.get());
                PreferenceStore.setBoolean("POLY_CONCURRENCY_CHANGED", true);
            }
            // Reached only when every step above finished without a JSONException.
            lastApplySucceeded = true;

        } catch (JSONException e) {
            LogUtils.error(e);
        }
    }

    /**
     * The only public way to fetch after creation. It uses the same two-hour throttle, measured
     * from the last saved successful apply.
     */
    public void tryRefreshServerConfig() {
        fetchServerConfig();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static RemoteConfig getInstance() {
        if (instance == null) {
            // To ensure lazySingleton
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public boolean isBatteryInterstitialAdEnabled() {
        return batteryInterstitialAdEnabled.get();
    }

    public boolean isAdxEnable() {
        return adxEnabled.get();
    }

    public boolean isSplashAdEnable() {
        return splashAdEnabled.get();
    }

    /**
     * Returns 120000 (2 * 60 * 1000) until an apply sets common_ad_refresh_interval.
     */
    public long getCommonAdRefreshInterval() {
        return commonAdRefreshInterval.get();
    }

    public boolean enableCallEndShowAll() {
        return callEndShowAll.get();
    }

    public boolean enableLuckyInterstitial() {
        return luckyInterstitialEnabled.get();
    }

    public boolean enableKeepSplash() {
        return keepSplashEnabled.get();
    }

    public int keepSplashCountPerDay() {
        return keepSplashCountPerDay.get();
    }

    public int exitGuideIntervalDay() {
        return exitGuideIntervalDay.get();
    }

    public boolean enableInstrAdColorLight() {
        return instrAdColorLight.get();
    }

    public boolean enableHideLuckyBoxAfterClick() {
        return hideLuckyBoxAfterClick.get();
    }

    /**
     * Backed by crazyMopubIntervalMs, set from crazy_mopub_interval, with 10000 as both
     * initializer and fallback.
     */
    public int crazyMopubInterval() {
        return crazyMopubIntervalMs.get();
    }

    /**
     * Returns raw JSON text for the caller to parse, or null before any apply has reached
     * ad_clickable_config.
     */
    public String adClickableConfig() {
        return adClickableConfig;
    }

    public boolean popupAdAllClickable() {
        return popupAdAllClickableFlag.get();
    }

    /**
     * Backed by guideToLockerProduct, set from guide_to_locker_product.
     */
    public boolean sLGuideSwitch() {
        return guideToLockerProduct.get();
    }

    public String adRegulateConfig() {
        return adRegulateConfig;
    }

    public String adIdConfig() {
        return adIdConfig;
    }

    public String instAdOrder() {
        return instAdOrder;
    }

    public boolean flashLockInitStatus() {
        return flashLockInitStatusFlag.get();
    }

    /**
     * SkinHelper passes this as the default when reading SKIN_THEME.
     */
    public int startSkinType() {
        return startSkinType.get();
    }

    /**
     * FeatureToggle reads this once at class load, and not at all on the Huawei channel.
     */
    public boolean keepNotificationToolbar() {
        return keepNotificationToolbarFlag.get();
    }

    public boolean tryCatchFBLoaderException() {
        return tryCatchFBLoaderExceptionFlag.get();
    }

    /**
     * FeatureToggle calls this on every default lookup for id 11, so it follows each new apply.
     */
    public boolean enableCallerId() {
        return callerIdEnabled.get();
    }

    public boolean forceShowDetailByCard() {
        return forceShowDetailByCardFlag.get();
    }

    public boolean enableJobScheduler() {
        return jobSchedulerEnabled.get();
    }

    public int callDetailDelayHour() {
        return callDetailDelayHour.get();
    }
}
