package com.fentedex.flashlight.util;

import com.fentedex.flashlight.analytics.StatUtils;
import com.fentedex.flashlight.cache.RemoteDataManager;

import org.json.JSONObject;

/**
 * Request body and signature for the config server. The requests themselves go through
 * StatUtils.makeLionHttpRequest.
 */
public final class NetworkUtils {

    /**
     * The device and app fields every config request carries, as the package-list request builds
     * them, without its action. The caller adds the "type" it asks for.
     */
    public static JSONObject getServerConfigRequestParam() {
        JSONObject param = RemoteDataManager.getRequestParam();
        param.remove("action");
        return param;
    }

    /**
     * Signs the body the way the stat requests are signed.
     */
    public static String createLionSignature(JSONObject body) {
        return StatUtils.signatureForStat(body);
    }
}
