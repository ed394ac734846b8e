/*
 * Sends one configuration request at a time to the server and reports the outcome through
 * UpdateCallback. The updating flag is set before the request and cleared in both network
 * callbacks, so calls made while a request is pending return without doing anything. The body
 * holds the server-config parameters, tagged with type update_controller, plus a signature of
 * those parameters.
 */
package com.fentedex.flashlight.util;

import com.fentedex.flashlight.analytics.StatUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Requests updated configuration from the server.
 */
public final class ServerConfigUpdater {
    private static AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Send configuration update request; ignored while a request is in flight.
     */
    public static void sendUpdateRequestPost(final UpdateCallback callback) {
        if (updating.get()) {
            return;
        }
        updating.set(true);
        JSONObject param = NetworkUtils.getServerConfigRequestParam();
        try {
            param.put("type", "update_controller");
        } catch (Exception e) {
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("data", param);
        // The signature is computed after type is added, so it covers that field too.
        data.put("sig", NetworkUtils.createLionSignature(param));

        StatUtils.makeLionHttpRequest("https://config.example/return.php", data, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // A network failure reports failed=true with null content.
                    callback.onDataUpdated(true, null);
                }
                updating.set(false);
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                try {
                    // Only a 200 response passes its body on; any other code, for example 404,
                    // reports failure with null content.
                    if (HttpURLConnection.HTTP_OK == resp.code()) {
                        if (callback != null) {
                            callback.onDataUpdated(false, resp.body().string());
                        }
                    } else {
                        if (callback != null) {
                            callback.onDataUpdated(true, null);
                        }
                    }
                } finally {
                    // Runs in finally so the response is closed and the flag cleared even if the
                    // callback or body reading throws; otherwise every later request would be
                    // ignored.
                    resp.close();
                    updating.set(false);
                }
            }
        });
    }

    public interface UpdateCallback {
        /**
         * When failed is true, content is always null.
         */
        void onDataUpdated(boolean failed, String content);
    }

}
