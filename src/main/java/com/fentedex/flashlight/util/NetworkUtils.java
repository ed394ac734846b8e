package com.fentedex.flashlight.util;

import android.os.Build;
import android.provider.Settings;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.analytics.StatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body and signature for the config server. The requests themselves go through
 * StatUtils.makeLionHttpRequest.
 */
public final class NetworkUtils {

    /**
     * The device and app fields every config request carries. The caller adds the "type" it asks
     * for.
     */
    public static JSONObject getServerConfigRequestParam() {
        JSONObject param = new JSONObject();
        try {
            param.put("app_type", "android");
            param.put("cid", 6);
            param.put("aid", Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
            param.put("ver", StatUtils.getVersionCode(ApplicationEx.getInstance()));
            param.put("os_ver", Build.VERSION.SDK_INT);
            param.put("timezone", StatUtils.getTimeZoneId());
            param.put("model_code", Build.MODEL);
            param.put("pkg_name", ApplicationEx.getInstance().getApplicationInfo().packageName);
            param.put("ch", ChannelUtil.getChannel());
            param.put("sub_ch", ChannelUtil.getSubChannel());
        } catch (JSONException e) {
        }
        return param;
    }

    /**
     * Signs the body the way the stat requests are signed.
     */
    public static String createLionSignature(JSONObject body) {
        return StatUtils.signatureForStat(body);
    }
}
