/*
 * Holds, for each placement name, the ordered list of ad networks to try. Each known placement
 * starts with facebook then admob, and updateConfig replaces these lists with lists from an
 * AdPriorityManager. updateConfig keeps only allowed network names, or only "none" when the server
 * list contains it. isAdEnabled reads that "none" marker as turning the placement off.
 * getAdPriority and isAdEnabled share the lock on the map. isFacebookEnable separately checks
 * whether any of the listed Facebook-family apps is installed.
 */
package com.fentedex.flashlight.ads;

import com.fentedex.ads.priority.AdPriorityManager;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.AppManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdPriorityConfig {
    private static volatile AdPriorityConfig instance = null;
    /**
     * When true, getAdPriority returns the default order and isFacebookEnable returns false;
     * isAdEnabled does not check it.
     */
    public static boolean disabled = false;
    /**
     * Network names outside this set are dropped from server lists in updateConfig.
     */
    private static final Set<String> allowedNetworks = new HashSet<String>() {{
        add("facebook");
        add("admob");
        add("du");
        add("mopub");
        add("mopub_50");
        add("mopub_native");
    }};
    private static int counter = 0;
    private ArrayList<String> defaultPriority = new ArrayList<String>() {{
        add("facebook");
        add("admob");
    }};
    private ArrayList<String> facebookPriority = new ArrayList<String>() {{
        add("facebook");
    }};
    private ArrayList<String> admobPriority = new ArrayList<String>() {{
        add("admob");
    }};
    private Map<String, List<String>> priorityByPlacement = new HashMap<String, List<String>>() {{
        // Each placement gets its own clone, so the clear and addAll in updateConfig change only
        // that placement's list.
        put("MAIN_BOTTOM_BANNER", (ArrayList<String>) defaultPriority.clone());
        put("CALL_FLASH_SHOW_BANNER", (ArrayList<String>) defaultPriority.clone());
        put("CALL_END_DETAIL_NATIVE", (ArrayList<String>) defaultPriority.clone());
        put("BATTERY_SAVE_RESULT", (ArrayList<String>) defaultPriority.clone());
        put("SPLASH_PAGE", (ArrayList<String>) defaultPriority.clone());
        put("COMPASS_PAGE", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_COLOR_LIGHT", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_EXIT_GUIDE", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_QR_CODE", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_COMMON_RESULT", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_QUICK_CHARGING", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_INST_BATTERY_SAVE", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_INST_CALL_DETAIL", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_SHORTCUT_BOOST", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_LUCKY_PAGE", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_MESSAGE_FLASH_BANNER", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_MAGNIFIER_BANNER", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_WALLPAPER_SHOW_BANNER", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_LED_SCROLL", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_LIGHT_CLOCK_BANNER", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_SKIN_SELECT", (ArrayList<String>) defaultPriority.clone());
        put("SERVER_KEY_NIGHT_CLOCK_SETTING", (ArrayList<String>) defaultPriority.clone());
    }};

    public static AdPriorityConfig getInstance() {
        if (instance == null) {
            synchronized (AdPriorityConfig.class) {
                if (instance == null) {
                    instance = new AdPriorityConfig();
                }
            }
        }
        return instance;
    }

    public static boolean isFacebookEnable() {
        if (disabled) return false;

        return AppManagerUtil.isAppInstalled("com.facebook.katana")
                || AppManagerUtil.isAppInstalled("com.facebook.lite")
                || AppManagerUtil.isAppInstalled("com.instagram.android")
                || AppManagerUtil.isAppInstalled("com.facebook.mlite")
                || AppManagerUtil.isAppInstalled("com.facebook.orca");
    }

    public List<String> getAdPriority(String placementId) {
        synchronized (priorityByPlacement) {
            if (disabled || !priorityByPlacement.containsKey(placementId)) {
                // Returns a copy, so callers may change it freely. The else branch returns the
                // stored list itself, which updateConfig later clears and refills in place.
                return (List<String>) defaultPriority.clone();
            } else {
                return priorityByPlacement.get(placementId);
            }
        }
    }

    public void initFromConfigCache(AdPriorityManager manager) {
        // MAIN_BOTTOM_BANNER is used as a probe for whether the manager holds any config before
        // all placements are updated.
        if (manager.getPriorityList("MAIN_BOTTOM_BANNER") != null) {
            updateConfig(manager);
        }
    }

    public boolean isAdEnabled(String placementId) {
        synchronized (priorityByPlacement) {
            if (!priorityByPlacement.containsKey(placementId)) {
                return true;
            } else {
                List<String> priority = priorityByPlacement.get(placementId);
                return !priority.isEmpty() && !priority.get(0).equals("none");
            }
        }
    }

    public void updateConfig(AdPriorityManager manager) {
        // Keys are never added or removed after construction, so taking the iterator before
        // entering the lock does not see key changes.
        Iterator<String> it = priorityByPlacement.keySet().iterator();
        synchronized (priorityByPlacement) {
            while (it.hasNext()) {
                String key = it.next();
                List<String> list = manager.getPriorityList(key);
                if (list == null || list.size() == 0) {
                    // A null or empty server list leaves that placement's current order unchanged.
                    continue;
                }
                List<String> target = priorityByPlacement.get(key);
                target.clear();

                // A "none" anywhere in the list replaces the order with "none" alone, which
                // isAdEnabled reports as disabled.
                if (list.contains("none")) {
                    target.add("none");
                    continue;
                }

                // Iterates backwards so that removing by index does not skip the element that
                // shifts down; this edits the manager's list. Example: [admob, foo, facebook]
                // becomes [admob, facebook].
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (!allowedNetworks.contains(list.get(i))) {
                        list.remove(i);
                    }
                }
                if (!RemoteConfig.getInstance().isAdxEnable()) {
                    list.remove("adx");
                }

                target.addAll(list);
            }
        }
    }

}
