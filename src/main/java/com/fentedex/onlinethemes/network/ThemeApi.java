/*
 * Builds a signed form POST that asks a remote server for themes of a given type.
 * requestThemeByTag gathers device, app and locale fields through buildCommonParams and its
 * helpers, adds the action and type, signs the JSON text with an MD5 hex digest, and passes both
 * to postRequest, which sends them asynchronously through OkHttp. Language, channel, sub-channel
 * and test flag are static state shared by every call and set only by initHttpConfig, so it must
 * run before any request or those fields go out null. Results reach the caller only through its
 * Callback.
 */
package com.fentedex.onlinethemes.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeApi {
    static String language;
    static String channel;
    static String subChannel;
    static boolean testMode;

    /**
     * @param method response callback
     */
    private static Call postRequest(String url, Map<String, Object> params, Callback method) {
        // 构造OKHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Each param value must be non-null because toString is called on it; a JSONObject value
        // becomes its compact JSON text.
        FormBody.Builder builder = new FormBody.Builder();
        // 向builder对象中加入表单的k,v值对
        for (String key : params.keySet()) {
            builder.add(key, params.get(key).toString());
        }

        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and OkHttp runs the callback on its own worker thread, so UI
        // work there has to be posted to the main thread.
        call.enqueue(method);
        return call;
    }

    private static String md5(String src) {
        String resultSTR;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] results = md5.digest(src.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte result : results) {
                // Masking with 0xFF maps negative bytes to 0–255, and single-digit values are
                // left-padded, e.g. 0x0A gives "a" then "0a", so the digest is always 32 lowercase
                // hex characters.
                String hex = Integer.toHexString(result & 0xFF);
                if (hex.length() == 1) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            resultSTR = hexString.toString();
            return resultSTR;

        } catch (NoSuchAlgorithmException e) {
            // Callers get null here if the platform lacks MD5.
            return null;
        }
    }

    private static JSONObject buildCommonParams(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", language);
            jsonObject.put("cid", getClientId(context));
            jsonObject.put("aid", getAndroidId(context));
            jsonObject.put("timezone", TimeZone.getDefault().getID());
            jsonObject.put("ver", getVersionCode(context));
            jsonObject.put("pkg_name", context.getApplicationInfo().packageName);
            jsonObject.put("os_ver", Build.VERSION.SDK_INT);
            jsonObject.put("model_code", Build.MODEL);
            jsonObject.put("ch", channel);
            jsonObject.put("sub_ch", subChannel);
            // The test key is added only in test mode; otherwise it is absent rather than set to
            // 0.
            if (testMode) {
                jsonObject.put("test", 1);
            }
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }

    private static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Any lookup failure yields an empty id instead of propagating.
            androidId = "";
        }

        return androidId;
    }

    private static String getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionCode = null;
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null if the app's own package cannot be found.
        return versionCode;
    }

    private static int getClientId(Context context) {
        int clientId = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A missing key makes getInt return 0, and a null metaData bundle throws into the
            // empty catch, so both cases report 0.
            clientId = bundle.getInt("FenteDexClientID");
        } catch (Exception e) {
        }
        return clientId;
    }

    public static void initHttpConfig(String lang, String cha, String subCha, boolean test) {
        language = lang;
        channel = cha;
        subChannel = subCha;
        testMode = test;
    }

    public static void requestThemeByTag(Context context, String url, int tag, Callback method) {
        JSONObject jsonObject = buildCommonParams(context);
        try {
            jsonObject.put("action", "get_show_type");
            jsonObject.put("type", String.valueOf(tag));
        } catch (JSONException ignored) {

        }

        // the signature is the MD5 of the salt followed by the JSON payload
        String key = "SIGNATURE_SALT_PLACEHOLDER";
        Map<String, Object> params = new HashMap<>();
        params.put("data", jsonObject);
        // The digest covers the same JSON text later sent as data, because postRequest stringifies
        // this unchanged object again.
        params.put("sig", md5(key + jsonObject.toString()));

        postRequest(url, params, method);
    }
}
