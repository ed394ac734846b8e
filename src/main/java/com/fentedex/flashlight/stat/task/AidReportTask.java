/*
 * Reports device, channel and advertising-id details when the task runs. It builds a JSON object,
 * signs it with StatUtils, and posts data and signature as form fields on OkHttp's asynchronous
 * queue. A body of "0" marks the new-user report as sent, records the day and clears the stored
 * referrer, and the optional callback learns success or failure. Any exception while building the
 * request is swallowed, and the callback is then never called.
 */
package com.fentedex.flashlight.stat.task;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.analytics.AdvertisingHelper;
import com.fentedex.flashlight.analytics.StatUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AidReportTask extends DelayedTask {

    /**
     * Optional; it is called on OkHttp's callback thread, not the main thread.
     */
    private ReportCallback callback;

    @Override
    public final void run() {
        ApplicationEx application = ApplicationEx.getInstance();
        JSONObject reportData = new JSONObject();
        String aid = AppNavigator.getAndroidId();
        try {
            OkHttpClient httpClient = null;
            FormBody formBody = null;
            reportData.put("aid", aid);
            String curCh = ChannelUtil.getChannel();
            String subCh = ChannelUtil.getSubChannel();

            reportData.put("sub_ch", subCh);
            String referrer = PreferenceStore.getString("referrer", "");
            reportData.put("ch", curCh);
            // The referrer is sent only while non-empty, and a reply of "0" clears it, so it keeps
            // going out until the server accepts it.
            if (!CommonUtil.isEmpty(referrer)) {
                reportData.put("referrer", referrer);
            }
            try {
                AdvertisingHelper.AdvertisingIdInfo idInfo = AdvertisingHelper.getAdvertisingIdInfo(application);

                // With limit-ad-tracking on, the id is withheld and gaid is sent empty; any
                // failure reading it has the same result.
                boolean trackingEnabled = !idInfo.isLimitAdTrackingEnabled();

                //广告跟踪ID无效，则用户禁止分配广告ID
                reportData.put("gaid", trackingEnabled ? idInfo.getId() : "");
                reportData.put("ad_tracking", trackingEnabled);
            } catch (Exception e) {
                reportData.put("gaid", "");
                reportData.put("ad_tracking", false);
            }
            reportData.put("type", "aid_sig");
            reportData.put("client", 6);
            try {
                // versionCode is left out if the package lookup fails, and the report still goes
                // out.
                reportData.put("ver", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                LogUtils.error(e);
            }

            // new_user is 1 only if no report has been accepted yet and the install is under 24
            // hours old. With no stored install time the difference is huge, so 0 is sent.
            boolean hasReportedBefore = PreferenceStore.getBoolean("HAS_REPORTED_NEW_USER", false);
            //视为新用户
            if (!hasReportedBefore &&
                    (System.currentTimeMillis() - PreferenceStore.getLong("FIRST_INSTALL_TIME", 0)) < 86400000L) {
                reportData.put("new_user", 1);
            } else {
                reportData.put("new_user", 0);
            }
            reportData.put("model", DisplayUtils.getDeviceModel());
            reportData.put("osver", DisplayUtils.getOSVersion());
            // Stores the channel of the first report only; later calls leave it unchanged.
            if (CommonUtil.isEmpty(PreferenceStore.getString("LAST_REPORT_CHANNEL_INFO", ""))) {
                PreferenceStore.setString("LAST_REPORT_CHANNEL_INFO", curCh);
            }
            httpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
            // The signature covers the same JSON sent as data, so reportData must not change after
            // this point.
            formBody = new FormBody.Builder()
                    .add("data", reportData.toString())
                    .add("sig", StatUtils.signatureForStat(reportData))
                    .build();
            httpClient.newCall(new Request.Builder().url("https://stats.example/api.php").post(formBody).build()).enqueue(new Callback() {
                    @Override
                    public final void onFailure(Call call, IOException e) {
                        if (callback != null)
                            callback.postFinish(false);
                    }

                    @Override
                    public final void onResponse(Call call, Response response) throws IOException {
                        // Responses other than 200 are closed and reported to the callback as a
                        // failure.
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            // string() reads and closes the body. Only an exact "0" updates
                            // preferences, but any 200 body counts as success for the callback.
                            String s = response.body().string();
                            if (s.equals("0")) {
                                PreferenceStore.setBoolean("HAS_REPORTED_NEW_USER", true);
                                PreferenceStore.setInt("ACTIVITY_DAY", TimeUtil.getTodayDayInYear());
                                PreferenceStore.setString("referrer", "");
                            }
                            if (callback != null)
                                callback.postFinish(true);
                        } else {
                            response.close();
                            if (callback != null)
                                callback.postFinish(false);
                        }
                    }
                });
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns this so calls can be chained, as in new
     * AidReportTask().setCallback(cb).startDelay(ms).
     */
    public final AidReportTask setCallback(ReportCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface ReportCallback {

        void postFinish(boolean success);
    }
}
