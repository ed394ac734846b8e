package com.fentedex.flashlight.ads;

import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad positions (1001 and up, 2048) mapped to their server key and to each network's unit id.
 * The ids are placeholders; RemoteConfig.adIdConfig() overrides any of them with a JSON object
 * keyed "<NETWORK>_<posName>", e.g. "FACEBOOK_NATIVE_MAIN_BOTTOM_BANNER".
 */
public class AdUnitIds {
    private static volatile AdUnitIds instance = null;

    /**
     * Server key of each position. AdClickConfig and AdRegulator build their remote keys as
     * "<PREFIX>_<posName>", and getPriorList looks the key up in AdPriorityConfig.
     */
    public final Map<Integer, String> posNames = new HashMap<Integer, String>() {{
        put(1001, "SPLASH_PAGE");
        put(1002, "MAIN_BOTTOM_BANNER");
        put(1003, "BATTERY_SAVE_RESULT");
        put(1004, "CALL_END_DETAIL_NATIVE");
        put(1005, "CALL_FLASH_SHOW_BANNER");
        put(1006, "SERVER_KEY_COLOR_LIGHT");
        put(1007, "SERVER_KEY_COMMON_RESULT");
        put(1008, "COMPASS_PAGE");
        put(1009, "SERVER_KEY_EXIT_GUIDE");
        put(1011, "SERVER_KEY_LED_SCROLL");
        put(1012, "SERVER_KEY_LUCKY_PAGE");
        put(1013, "SERVER_KEY_MESSAGE_FLASH_BANNER");
        put(1016, "SERVER_KEY_MAGNIFIER_BANNER");
        put(1017, "SERVER_KEY_VOICE_LIGHT");
        put(1020, "SERVER_KEY_SHORTCUT_BOOST");
        put(1022, "SERVER_KEY_INST_BEDSIDE_CLOCK");
        put(1023, "SERVER_KEY_SKIN_SELECT");
        put(1024, "SERVER_KEY_NIGHT_CLOCK_SETTING");
        // Click configuration of the regulated NativeAdLoader banners.
        put(2048, "SERVER_KEY_FB_NATIVE_LOADER");
    }};

    private AdUnitIds() {
    }

    public static AdUnitIds getInstance() {
        if (instance == null) {
            synchronized (AdUnitIds.class) {
                if (instance == null) {
                    instance = new AdUnitIds();
                }
            }
        }
        return instance;
    }

    /**
     * The server's id overrides. A missing or bad config gives an empty object: no overrides.
     */
    private JSONObject idConfig() {
        String config = RemoteConfig.getInstance().adIdConfig();
        try {
            return new JSONObject(config != null ? config : "{}");
        } catch (Exception e) {
            LogUtils.error(e);
            return new JSONObject();
        }
    }

    private String unitId(String network, int position, String placeholder) {
        return idConfig().optString(network + "_" + posNames.get(position), placeholder + position);
    }

    public String getFacebookId(int position) {
        return unitId("FACEBOOK_NATIVE", position, "YOUR_FACEBOOK_PLACEMENT_ID_");
    }

    public String getAdmobId(int position) {
        return unitId("ADMOB_NATIVE", position, "YOUR_ADMOB_NATIVE_UNIT_ID_");
    }

    /**
     * The DU placement id is a number; 0 (no placement) unless the server sets one.
     */
    public int getBaiduId(int position) {
        return idConfig().optInt("DU_NATIVE_" + posNames.get(position), 0);
    }

    public String getMopubNativeId(int position) {
        return unitId("MOPUB_NATIVE", position, "YOUR_MOPUB_NATIVE_UNIT_ID_");
    }

    public String getGoogleInstId(int position) {
        return unitId("ADMOB_INST", position, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_");
    }

    public String getFacebookInstId(int position) {
        return unitId("FACEBOOK_INST", position, "YOUR_FACEBOOK_INTERSTITIAL_ID_");
    }

    /**
     * The interstitial network order from RemoteConfig's instAdOrder, a JSON array such as
     * ["facebook","admob"], the same for every position. Before the config is applied or when it
     * can't be parsed, the key's default ["admob"] is used.
     */
    public List<String> instAdOrderList(int position) {
        List<String> order = new ArrayList<>();
        String config = RemoteConfig.getInstance().instAdOrder();
        try {
            JSONArray array = new JSONArray(config != null ? config : "[\"admob\"]");
            for (int i = 0; i < array.length(); i++) {
                order.add(array.getString(i));
            }
        } catch (Exception e) {
            LogUtils.error(e);
            order.clear();
            order.add("admob");
        }
        return order;
    }

    public List<String> getPriorList(int position) {
        return AdPriorityConfig.getInstance().getAdPriority(posNames.get(position));
    }
}
