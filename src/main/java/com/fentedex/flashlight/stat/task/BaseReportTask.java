/*
 * Sends a baseline retention report. It gathers the Android ID, the current and first-seen
 * channel, referrer, version and device details into JSON, signs it, and passes data and signature
 * to StatUtils.makeLionHttpRequest with a callback. A "0" reply stores today's day number as
 * RETENTION_DAY, and the optional callback gets the outcome. Exceptions while building the request
 * are swallowed, so the callback is never called.
 */
package com.fentedex.flashlight.stat.task;

import android.provider.Settings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.analytics.StatUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BaseReportTask extends DelayedTask {

    private BaseReportCallback callback;

    @Override
    public final void run() {
        ApplicationEx application = ApplicationEx.getInstance();
        JSONObject reportData = new JSONObject();
        // JSONObject.put with a null value removes the key, so if the ID is null the aid field is
        // left out.
        String uid = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            reportData.put("aid", uid);
            String channel = ChannelUtil.getChannel(application);
            // sub_ch comes from preferences here rather than ChannelUtil, and defaults to empty.
            String subCh = PreferenceStore.getString("sub_ch", "");
            reportData.put("sub_ch", subCh);
            String referrer = PreferenceStore.getString("referrer", "");
            reportData.put("ch", channel);
            // "from" keeps the first channel ever reported: it is saved when empty, then sent
            // unchanged on later runs even if the channel changes.
            String firstChannel = PreferenceStore.getString("from", "");
            if (CommonUtil.isEmpty(firstChannel)) {
                firstChannel = channel;
                PreferenceStore.setString("from", firstChannel);
            }
            reportData.put("from", firstChannel);
            if (!CommonUtil.isEmpty(referrer)) {
                reportData.put("referrer", referrer);
            }
            reportData.put("type", "aid_sig_base");
            reportData.put("client", 6);
            try {
                // versionCode is left out when the package lookup fails.
                reportData.put("ver", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
            } catch (Exception ignored) {
            }
            reportData.put("model", DisplayUtils.getDeviceModel());
            reportData.put("osver", DisplayUtils.getOSVersion());
            Map<String, Object> params = new HashMap<>();
            // data holds the JSONObject itself; makeLionHttpRequest decides how it is serialised.
            params.put("data", reportData);
            // The signature is taken over the same object sent as data.
            String sig = StatUtils.signatureForStat(reportData);
            params.put("sig", sig);
            // Stored only the first time, as in AidReportTask.
            if (CommonUtil.isEmpty(PreferenceStore.getString("LAST_REPORT_CHANNEL_INFO", ""))) {
                PreferenceStore.setString("LAST_REPORT_CHANNEL_INFO", channel);
            }
            StatUtils.makeLionHttpRequest("https://stats.example/api.php", params, new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    if (callback != null)
                        callback.postFinish(false);
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    // A 200 response notifies the callback with true even when the body is not
                    // "0"; any other status notifies it with false. RETENTION_DAY is stored only
                    // for exactly "0".
                    if (HttpURLConnection.HTTP_OK == response.code()) {
                        String s = response.body().string();
                        if (s.equals("0")) {
                            PreferenceStore.setInt("RETENTION_DAY", TimeUtil.getTodayDayInYear());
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
     * Returns this so it can be chained before startDelay.
     */
    public final BaseReportTask setCallback(BaseReportCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface BaseReportCallback {

        void postFinish(boolean success);
    }

}
