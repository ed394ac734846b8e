package com.fentedex.flashlight.cache;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.NetworkUtils;
import com.fentedex.flashlight.analytics.StatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataManager {
    private static RemoteDataManager instance;
    private static AtomicBoolean requesting = new AtomicBoolean(false);
    private static List<String> cachedData = new ArrayList<>();

    private RemoteDataManager() {
        String remoteData = PreferenceStore.getString("REMOTE_DATA_LIST", "");
        if (TextUtils.isEmpty(remoteData)) {
            fetchIfStale();
            return;
        }

        parseRemoteData(remoteData);
    }

    private void fetchIfStale() {
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = PreferenceStore.getLong("REMOTE_DATA_UPDATE_STAMP", 0L);

        if (currentTime - lastUpdateTime >= 86400000L) {
            TaskScheduler.run(new Runnable() {
                @Override
                public final void run() {
                    sendUpdateRequestPost(new RemoteDataCallback() {
                        @Override
                        public final void onDataUpdated(boolean hasEmpty, String data) {
                            if (!hasEmpty) {
                                parseRemoteData(data);
                                PreferenceStore.setLong("REMOTE_DATA_UPDATE_STAMP", System.currentTimeMillis());
                                PreferenceStore.setString("REMOTE_DATA_LIST", data);
                            }
                        }
                    });
                }
            });
        }
    }

    private static void parseRemoteData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            AppNavigator.decrypt(jsonObject.getString("data"));
            cachedData.clear();
            JSONArray jsonArray = new JSONArray(AppNavigator.decrypt(jsonObject.getString("data")));

            for (int i = 0; i < jsonArray.length(); i++) {
                String pkg = jsonArray.getString(i);
                cachedData.add(pkg);
            }
        } catch (Exception e) {
        }
    }

    public static RemoteDataManager getInstance() {
        synchronized (RemoteDataManager.class) {
            if (instance == null) instance = new RemoteDataManager();
        }
        return instance;
    }

    public static JSONObject getRequestParam() {
        JSONObject param = new JSONObject();

        try {
            String aid = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), "android_id");
            String timeZoneId = StatUtils.getTimeZoneId();
            String versionCode = StatUtils.getVersionCode(ApplicationEx.getInstance());
            param.put("app_type", "android");
            param.put("action", "get_package");
            param.put("cid", 6);
            param.put("aid", aid);
            param.put("ver", versionCode);
            param.put("os_ver", Build.VERSION.SDK_INT);
            param.put("timezone", timeZoneId);
            param.put("model_code", Build.MODEL);
            param.put("pkg_name", ApplicationEx.getInstance().getApplicationInfo().packageName);
            param.put("ch", ChannelUtil.getChannel());
            param.put("sub_ch", ChannelUtil.getSubChannel());
        } catch (JSONException e) {
        }

        return param;
    }

    public static void sendUpdateRequestPost(final RemoteDataCallback callback) {
        if (!requesting.get()) {
            requesting.set(true);
            JSONObject jsonParam = getRequestParam();
            Map<String, Object> params = new HashMap<>();
            params.put("data", jsonParam);
            params.put("sig", NetworkUtils.createLionSignature(jsonParam));

            StatUtils.makeLionHttpRequest("https://parameter.appvendor.example/api.php", params, new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    if (callback != null) callback.onDataUpdated(true, null);

                    requesting.set(false);
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (200 == response.code()) {
                            String responseData = response.body().string();
                            if (callback != null) callback.onDataUpdated(false, responseData);
                        } else {
                            if (callback != null) callback.onDataUpdated(true, null);
                        }
                    } finally {
                        response.close();
                        requesting.set(false);
                    }
                }
            });
        }
    }

    public List<String> getRemoteDataList() {
        List<String> list = new ArrayList<>();
        list.addAll(cachedData);
        return list;
    }

    public void tryRefreshRemoteData() {
        fetchIfStale();
    }

    public interface RemoteDataCallback {
        void onDataUpdated(boolean hasEmpty, String data);
    }
}
