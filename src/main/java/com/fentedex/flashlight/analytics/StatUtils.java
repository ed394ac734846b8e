/*
 * Supplies device and app values for stat reports and sends them. makeLionHttpRequest posts a map
 * as a form body asynchronously, and signatureForStat hashes a JSON body placed between fixed
 * marker strings.
 */
package com.fentedex.flashlight.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fentedex.flashlight.util.CommonUtil;

import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public final class StatUtils {


    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode is returned as a string, for example 57 becomes "57".
            code = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package manager cannot resolve this app's own package name.
        return code;
    }

    public static Call makeLionHttpRequest(String url, Map<String, Object> map, Callback callback) {
        // A new client is built on every call, with 30-second connect and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        FormBody.Builder builder = new FormBody.Builder();
        Set<String> set = map.keySet();
        for (String key : set) {
            // Each value is sent through toString(), so a null value in the map throws a
            // NullPointerException before any request is made.
            builder.add(key, map.get(key).toString());
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue runs the request off the calling thread and reports to the callback; the
        // returned Call lets the caller cancel it.
        call.enqueue(callback);
        return call;
    }


    public static String signatureForStat(JSONObject body) {
        // The hash covers JSONObject.toString(), so the same data serialized with a different key
        // order produces a different signature.
        String bodyFor = "fentedex" + body.toString() + "powerclean";
        return CommonUtil.MD5Encode(bodyFor);
    }

}
