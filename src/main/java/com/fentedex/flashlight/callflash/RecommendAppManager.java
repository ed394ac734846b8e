/*
 * Keeps a persisted list of package names recorded as installed through recommendations, and
 * fetches recommendation ads from AdManager by placement key. The constructor registers on
 * EventBus and as an app-close listener, then reloads the list from PreferenceStore. There, each
 * name is stored followed by "##". getAllAdDataWithSourceType reorders the results for two
 * placements so that already installed apps come last.
 */
package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.ads.core.AdManager;
import com.fentedex.ads.core.AppRecommendation;
import de.greenrobot.event.EventBus;
import com.fentedex.flashlight.event.SelectableItem;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecommendAppManager implements ApplicationEx.AppCloseListener {
    private static volatile RecommendAppManager instance = null;
    /**
     * Maps package names to drawable resource ids, filled by an instance initializer of an
     * anonymous HashMap subclass; get() on a package not listed returns null.
     */
    public Map<String, Integer> packageIconMap = new HashMap<String, Integer>() {
    {
            put("com.fentedex.battery", Integer.valueOf(R.drawable.bar_ff06c95b_round6dp));
        put("com.fentedex.netmaster", Integer.valueOf(R.drawable.bar_ff91c800_round6dp));
        put("com.fentedex.powerclean", Integer.valueOf(R.drawable.bar_ff5064ff_round6dp));
        put("com.lm.powersecurity", Integer.valueOf(R.drawable.bar_ff06c95b_round6dp));
    }
};
    private List<String> recommendedInstalledApps;

    private RecommendAppManager() {
        this.recommendedInstalledApps = new ArrayList<>();
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);
        // An empty stored string leaves the list empty. String.split drops trailing empty strings,
        // so "a##b##" loads as ["a", "b"].
        String string = PreferenceStore.getString("recommend_installed_app_list", "");
        if (!CommonUtil.isEmpty(string)) {
            String[] split = string.split("##");
            synchronized (this.recommendedInstalledApps) {
                for (String add : split) {
                    this.recommendedInstalledApps.add(add);
                }
            }
        }
    }

    public static RecommendAppManager getInstance() {
        if (instance == null) {
            synchronized (RecommendAppManager.class) {
                if (instance == null) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    public void onEventAsync(SelectableItem selectableItem) {
    }

    /**
     * A name already present is ignored. A new name is appended, and the whole list is
     * re-serialized and stored: ["a"] plus "b" stores "a##b##". The inner synchronized block uses
     * the same monitor and is re-entered without blocking.
     */
    public void addRecommendInstallApp(String pkgName){
        synchronized (this.recommendedInstalledApps) {
            if (!this.recommendedInstalledApps.contains(pkgName)) {
                this.recommendedInstalledApps.add(pkgName);
                StringBuilder str = new StringBuilder();
                synchronized (this.recommendedInstalledApps) {
                    Iterator<String> it = this.recommendedInstalledApps.iterator();
                    while (it.hasNext()) {
                        str.append(it.next());
                        str.append("##");
                    }
                }
                PreferenceStore.setString("recommend_installed_app_list", str.toString());
            }
        }
    }
    public void onAppClose() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns exactly what AdManager returns for the key, including null when there is no ad.
     */
    public AppRecommendation getAdDataWithSourceType(String placeKey) {
        AppRecommendation ad = AdManager.getInstance(ApplicationEx.getInstance()).getAd(placeKey);
        if (ad == null) {
            return null;
        }
        return ad;
    }

    /**
     * For PL_LION_FAMILY and PL_EXIT, installed apps are moved to the end while both groups keep
     * their relative order. The loop iterates over the original list and edits only the copy,
     * reCAts. Example: [A installed, B, C installed] becomes [B, A, C]. The list AdManager
     * returned is itself refilled and returned, so it is changed in place.
     */
    public List<AppRecommendation> getAllAdDataWithSourceType(String placeKey) {
        List<AppRecommendation> multiAds = AdManager.getInstance(ApplicationEx.getInstance()).getMultiAds(placeKey, false);
        if("PL_LION_FAMILY".equals(placeKey) || "PL_EXIT".equals(placeKey)){
            List<AppRecommendation> reCAts = new ArrayList<>();
            reCAts.addAll(multiAds);
            for (AppRecommendation appRecommendation : multiAds) {
                if(AppManagerUtil.isAppInstalled(appRecommendation.packageName)){
                    reCAts.remove(appRecommendation);
                    reCAts.add(appRecommendation);
                }
            }
            multiAds.clear();
            multiAds.addAll(reCAts);
        }
        return multiAds;
    }
}
