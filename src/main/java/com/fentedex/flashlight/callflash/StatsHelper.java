/*
 * Static helpers for tracking: they build event keys whose result depends on network state, and
 * they build store links and source tags that change with the channel reported by ChannelUtil.
 */
package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public final class StatsHelper {

    /**
     * When online, returns eventTag formatted with the two arguments and logs nothing. When
     * offline, returns an empty string and logs the formatted key under a separate event inside
     * its own session start and end. For example, "%s_%s" with "A" and "B" online returns "A_B".
     */
    public static String completeProductEvent(String eventTag, String firstArg, String secondArg) {
        String key = "";
        if (!NetworkUtil.isConnected(ApplicationEx.getInstance())) {
            Analytics.onStartSession(ApplicationEx.getInstance());
            Map<String, String> map = new HashMap<>();
            map.put("key", String.format(eventTag, firstArg, secondArg));
            Analytics.logEvent("网络不通忽略掉的带量事件", map);
            Analytics.onEndSession(ApplicationEx.getInstance());
        } else {
            key = String.format(eventTag, firstArg, secondArg);
        }
        return key;
    }

    public static String getMarketUrl(String pkg, String channel) {
        // The referrer part is already percent-encoded, so channel and sub_ch travel as one
        // referrer value; pkg and channel are appended without encoding.
        if (ChannelUtil.isHuaweiChannel()) {
            return "https://wap2.hispace.hicloud.com/appInfo/share?pkgName=" + pkg + "&referrer=channel%3Dpower_flashlight%26sub_ch%3D" + channel;
        } else {
            return "market://details?id=" + pkg + "&referrer=channel%3Dpower_flashlight%26sub_ch%3D" + channel;
        }
    }

    /**
     * Types 3 to 6 map to tags, and the channel check decides which of the two tags each type
     * gets; any other type returns an empty string.
     */
    public static String getSourceType(int type) {
        String tag = "";
        switch (type) {
            case 3:
                tag = ChannelUtil.isHuaweiChannel() ? "HUAWEI_BATTERY_SAVE" : "PL_BATTERY_RESULT";
                break;
            case 4:
                tag = ChannelUtil.isHuaweiChannel() ? "HUAWEI_SHORTCUT" : "PL_SHORTCUT";
                break;
            case 5:
                tag = ChannelUtil.isHuaweiChannel() ? "HUAWEI_LUCKY" : "PL_LUCKY";
                break;
            case 6:
                tag = ChannelUtil.isHuaweiChannel() ? "HUAWEI_TOOLBAR" : "PL_TOOLBAR";
                break;
        }
        return tag;
    }
}
