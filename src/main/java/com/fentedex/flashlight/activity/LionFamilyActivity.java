/*
 * Shows recommended apps for the "PL_LION_FAMILY" source, with one app on a large main card and
 * the rest in a grid. onCreate splits the recommendation list into selectedAd and the ads list.
 * onResume binds the main card from selectedAd, and LionFamilyAdapter draws ads into the grid.
 * Tapping an app that is not installed sends the user to the store and records the click in
 * PreferenceStore, Analytics and AdManager; tapping an installed app opens it. A show-begin report
 * in onCreate is paired with a show-success report in onDestroy, and each is made only when a main
 * app exists.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.ads.core.AdManager;
import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.RecommendAppManager;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.util.ActivityLauncher;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.MyGridView;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.List;

public class LionFamilyActivity extends BaseActivity {

    /**
     * Grid for every recommended app except the main one; its adapter reads ads.
     */
    private MyGridView           gridView;
    private LionFamilyAdapter    adapter;
    /**
     * Recommendations minus selectedAd, used as the backing list for LionFamilyAdapter. It is
     * filled once in onCreate and not changed anywhere else in this class.
     */
    private ArrayList<AppRecommendation> ads = new ArrayList<>();
    /**
     * The app on the main card. It is null only when the manager returned no recommendations,
     * which also leaves ads empty and makes onResume show the error page.
     */
    AppRecommendation selectedAd;

    @Override
    public void doBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Back presses, from the key or from doBack, go through onFinish so the second-page-dead
        // report runs before finish.
        onFinish(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lion_family);

        List<AppRecommendation> recommendations = RecommendAppManager.getInstance()
            .getAllAdDataWithSourceType("PL_LION_FAMILY");
        if (recommendations != null && recommendations.size() > 0) {
            // focus_app picks the main card by package name. For example, with apps A, B and C and
            // focus_app equal to B's package, B becomes the main card and the grid shows A and C.
            String focusApp = getIntent().getStringExtra("focus_app");
            if (!CommonUtil.isEmpty(focusApp)) {
                for (AppRecommendation ad : recommendations) {
                    if (focusApp.equals(ad.packageName)) {
                        selectedAd = ad;
                        break;
                    }
                }
            }
            // With no focus_app, or no package that matches it, the first recommendation becomes
            // the main card: A is main and the grid shows B and C.
            if (selectedAd == null) {
                selectedAd = recommendations.get(0);
            }
            // the selected app gets the main card, the rest go to the grid
            recommendations.remove(selectedAd);
            ads.addAll(recommendations);
        }

        findViewById(TextView.class, R.id.tv_title).setText(R.string.promote_apps);
        findViewById(TextView.class, R.id.tv_title).setTextColor(ResourceUtils.getColor(R.color.white));
        findViewById(R.id.layout_back_root).setBackgroundColor(ResourceUtils.getColor(R.color.color_FF1F232E));

        gridView = (MyGridView) findViewById(R.id.layout_gridview);
        adapter = new LionFamilyAdapter();
        gridView.setAdapter(adapter);

        // Paired with reportSecondPageDead in onFinish.
        ActivityLauncher.reportSecondPageAlive();
        Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u663e\u793a-%1$s-%2$s", "",
            "PL_LION_FAMILY"));

        // The multi-ad show is begun only when a main card exists, and onDestroy reports success
        // under the same condition, so the two calls stay matched.
        if(selectedAd != null) {
            AdManager.getInstance(this).onMultiAdsShowBegin("PL_LION_FAMILY");
        }
        PreferenceStore.setBoolean("should_show_family_hot_dot", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(selectedAd != null) {
            AdManager.getInstance(this).onMultiAdsShowSuccess("PL_LION_FAMILY");
        }
    }

    /**
     * Reports the second page as gone and then closes; back presses reach here through
     * onBackPressed.
     */
    protected void onFinish(boolean finishToMain) {
        ActivityLauncher.reportSecondPageDead();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No main app also means an empty grid, so only the error page is shown and nothing is
        // bound.
        if(selectedAd == null) {
            findViewById(R.id.layout_error_page).setVisibility(View.VISIBLE);
            return;
        }
        // Binding runs in onResume rather than onCreate, so the install state behind the action
        // label and the click branch is checked again each time the user returns, for example from
        // the store after installing.
        Glide.with(ApplicationEx.getInstance()).load(selectedAd.bannerUrl).crossFade().into(
            findViewById(ImageView.class, R.id.iv_family_main_pic));
        Glide.with(ApplicationEx.getInstance()).load(selectedAd.logoUrl).crossFade().into(
            findViewById(ImageView.class, R.id.iv_family_main_icon));

        findViewById(TextView.class, R.id.tv_family_main_name).setText(selectedAd.title);
        findViewById(TextView.class, R.id.iv_family_main_des).setText(selectedAd.description);
        findViewById(TextView.class, R.id.tv_family_main_price).setText(ResourceUtils.getString(R.string.free));
        findViewById(TextView.class, R.id.iv_family_main_comment_num).setText(" " + selectedAd.reviewCount);
        findViewById(TextView.class, R.id.tv_upload_action)
            .setText(AppManagerUtil.isAppInstalled(selectedAd.packageName) ? R.string.use
                                                                           : R.string.download);
        // The card and the banner image below get the same handler, and both read selectedAd at
        // tap time.
        findViewById(LinearLayout.class, R.id.layout_family_main_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRecommendation data = selectedAd;
                // For an app that is not installed: log the click, open the store page from
                // data.url, and store the click time, package and placement in PreferenceStore.
                // The placement recorded is "PL_MAIN_BOTTOM", not this page's source type.
                if (!AppManagerUtil.isAppInstalled(data.packageName)) {
                    Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", data.packageName,
                        "PL_MAIN_BOTTOM"));
                    AppNavigator.gotoMarket(data.url);
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", data.packageName);
                    PreferenceStore.setString("last_self_ad_click_position", "PL_MAIN_BOTTOM");
                    AdManager.getInstance(LionFamilyActivity.this).onClickAd("PL_MAIN_BOTTOM", data);
                } else {
                    AppNavigator.goToApp(data.packageName);
                }
            }
        });
        // Same handling as the card above, so tapping the banner behaves exactly like tapping the
        // card.
        findViewById(ImageView.class, R.id.iv_family_main_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRecommendation data = selectedAd;
                if (!AppManagerUtil.isAppInstalled(data.packageName)) {
                    Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", data.packageName,
                        "PL_MAIN_BOTTOM"));
                    AppNavigator.gotoMarket(data.url);
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", data.packageName);
                    PreferenceStore.setString("last_self_ad_click_position", "PL_MAIN_BOTTOM");
                    AdManager.getInstance(LionFamilyActivity.this).onClickAd("PL_MAIN_BOTTOM", data);
                } else {
                    AppNavigator.goToApp(data.packageName);
                }
            }
        });
        // Redraws the grid cells so their Use or Download labels reflect the current install
        // state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over ads: each position is an index into ads, and getItemId returns the position
     * itself.
     */
    final private class LionFamilyAdapter extends BaseAdapter {

        public final int getCount() {
            return ads.size();
        }

        public final Object getItem(int position) {
            return ads.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // A listener is attached only when a cell is first inflated. It finds its app through
            // the container's tag, which getView resets on every bind, so a recycled cell always
            // acts on the app it currently shows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_lion_family_subcard, null);
                ((LinearLayout) ViewHolder.get(convertView, R.id.layout_container)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppRecommendation data = (AppRecommendation) v.getTag();
                        if (!AppManagerUtil.isAppInstalled(data.packageName)) {
                            Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s",
                                data.packageName, "PL_MAIN_BOTTOM"));
                            AppNavigator.gotoMarket(data.url);
                            PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                            PreferenceStore.setString("last_self_ad_click_info", data.packageName);
                            PreferenceStore.setString("last_self_ad_click_position", "PL_MAIN_BOTTOM");
                            AdManager.getInstance(LionFamilyActivity.this)
                                .onClickAd("PL_MAIN_BOTTOM", data);
                        } else {
                            AppNavigator.goToApp(data.packageName);
                        }
                    }
                });
            }
            Glide.with(ApplicationEx.getInstance()).load(ads.get(position).logoUrl).crossFade().into(
                (ImageView) ViewHolder.get(convertView, R.id.iv_family_icon));
            ((TextView) ViewHolder.get(convertView, R.id.tv_family_name)).setText(ads.get(position).title);
            ((TextView) ViewHolder.get(convertView, R.id.tv_family_price)).setText(ResourceUtils.getString(R.string.free));
            ((LinearLayout) ViewHolder.get(convertView, R.id.layout_container)).setTag(ads.get(position));

            ((TextView) ViewHolder.get(convertView, R.id.tv_action)).setText(
                AppManagerUtil.isAppInstalled(ads.get(position).packageName) ? R.string.use
                                                                             : R.string.download);

            return convertView;
        }
    }
}
