/*
 * Hosts five screen-light pages in a pager with a row of five navigation icons, and keeps the
 * pager position, page visibility callbacks and icon states in step through selectPage. The pages
 * are built up front, but their views are set up only when the adapter first asks for them. Swipes
 * and icon taps both end in selectPage, which tells the old page it became invisible and the new
 * one that it became visible. The activity also loads a banner ad into layout_ad, marks the usage
 * time, asks InstrAdManager to load ad slot 1 and forwards lifecycle events to its pages.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.ads.InstrAdManager;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.page.ColorLightPage;
import com.fentedex.flashlight.page.DeactivatedViewPager;
import com.fentedex.flashlight.page.Page;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.LazyPagerAdapter;
import com.fentedex.flashlightfk.R;
import com.mopub.test.manager.TestManager;

import java.util.ArrayList;
import java.util.List;

public class ColorLightActivity extends BaseActivity implements View.OnClickListener {
	private final int pageLight = 0;
	private final int pageDisco = 1;
	private final int pageLamp = 2;
	private final int pageRainbow = 3;
	private final int pageFire = 4;
	private final int pageNone = 0;
	List<Page> pages = new ArrayList<Page>();
	AdManager adManager;
	DeactivatedViewPager viewPager;
	/**
	 * Index of the visible page; it stays -1 until the first selectPage call in onCreate.
	 */
	int currentPage = -1;
	/**
	 * Page that was visible before the last selection; becomeInVisiblePub is sent to it.
	 */
	int previousPage = 0;
	
	boolean fromToolbar;

	/**
	 * Ignores a repeat of the current index. currentPage is updated before setCurrentItem, so the
	 * onPageSelected callback that setCurrentItem may fire re-enters with an equal index and
	 * returns at once. On the first call, selectPage(0) also sets previousPage to 0, so page 0
	 * gets becomeInVisiblePub and then becomeVisiblePub. The icon for the chosen index is then
	 * switched to its on image and the other four to off.
	 */
	final void selectPage(int pageIndex) {
		if (currentPage == pageIndex) return;
		
		if (currentPage == -1) {
			previousPage = 0;
		} else {
			previousPage = currentPage;
		}
		currentPage = pageIndex;
		
		viewPager.setCurrentItem(currentPage);
		
		pages.get(previousPage).becomeInVisiblePub();
		pages.get(currentPage).becomeVisiblePub();
		
		if (currentPage == pageLight) { // light
			findViewById(ImageView.class, R.id.iv_navi_light_0).setImageResource(R.drawable.ico_color_cursor_light_on);
			findViewById(ImageView.class, R.id.iv_navi_light_1).setImageResource(R.drawable.ico_color_cursor_disco_off);
			findViewById(ImageView.class, R.id.iv_navi_light_2).setImageResource(R.drawable.ico_color_cursor_lamp_off);
			findViewById(ImageView.class, R.id.iv_navi_light_3).setImageResource(R.drawable.ico_color_cursor_rainbow_off);
			findViewById(ImageView.class, R.id.iv_navi_light_4).setImageResource(R.drawable.ico_color_cursor_fire_off);
		} else if (currentPage == pageDisco) { // disco
			findViewById(ImageView.class, R.id.iv_navi_light_0).setImageResource(R.drawable.ico_color_screen_cursor_off);
			findViewById(ImageView.class, R.id.iv_navi_light_1).setImageResource(R.drawable.ico_color_cursor_disco_on);
			findViewById(ImageView.class, R.id.iv_navi_light_2).setImageResource(R.drawable.ico_color_cursor_lamp_off);
			findViewById(ImageView.class, R.id.iv_navi_light_3).setImageResource(R.drawable.ico_color_cursor_rainbow_off);
			findViewById(ImageView.class, R.id.iv_navi_light_4).setImageResource(R.drawable.ico_color_cursor_fire_off);
		} else if (currentPage == pageLamp) { // lamp
			findViewById(ImageView.class, R.id.iv_navi_light_0).setImageResource(R.drawable.ico_color_screen_cursor_off);
			findViewById(ImageView.class, R.id.iv_navi_light_1).setImageResource(R.drawable.ico_color_cursor_disco_off);
			findViewById(ImageView.class, R.id.iv_navi_light_2).setImageResource(R.drawable.ico_color_cursor_lamp_on);
			findViewById(ImageView.class, R.id.iv_navi_light_3).setImageResource(R.drawable.ico_color_cursor_rainbow_off);
			findViewById(ImageView.class, R.id.iv_navi_light_4).setImageResource(R.drawable.ico_color_cursor_fire_off);
		} else if (currentPage == pageRainbow) { // rainbow
			findViewById(ImageView.class, R.id.iv_navi_light_0).setImageResource(R.drawable.ico_color_screen_cursor_off);
			findViewById(ImageView.class, R.id.iv_navi_light_1).setImageResource(R.drawable.ico_color_cursor_disco_off);
			findViewById(ImageView.class, R.id.iv_navi_light_2).setImageResource(R.drawable.ico_color_cursor_lamp_off);
			findViewById(ImageView.class, R.id.iv_navi_light_3).setImageResource(R.drawable.ico_color_cursor_rainbow_on);
			findViewById(ImageView.class, R.id.iv_navi_light_4).setImageResource(R.drawable.ico_color_cursor_fire_off);
		} else if (currentPage == pageFire) { // fire
			findViewById(ImageView.class, R.id.iv_navi_light_0).setImageResource(R.drawable.ico_color_screen_cursor_off);
			findViewById(ImageView.class, R.id.iv_navi_light_1).setImageResource(R.drawable.ico_color_cursor_disco_off);
			findViewById(ImageView.class, R.id.iv_navi_light_2).setImageResource(R.drawable.ico_color_cursor_lamp_off);
			findViewById(ImageView.class, R.id.iv_navi_light_3).setImageResource(R.drawable.ico_color_cursor_rainbow_off);
			findViewById(ImageView.class, R.id.iv_navi_light_4).setImageResource(R.drawable.ico_color_cursor_fire_on);
		}

	}
	
	@Override
	protected int getSourceType() {
		// Returned to BaseActivity: 31 when opened from the toolbar, otherwise 30.
		return fromToolbar ? 31 : 30;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, and relies on currentPage already having been set by
		// selectPage(0) in onCreate.
		pages.get(currentPage).onBackPressedPub();
		if (needBackToMain() && !MainActivity.isAlive) {
			startMainActivity();
		}
	}

	@Override
	public void onClick(View v) {
		// Navigation layout k selects page k; selectPage ignores a tap on the page already shown.
		switch (v.getId()) {
		case R.id.layout_navi_light_0:
			selectPage(0);
			break;
		case R.id.layout_navi_light_1:
			selectPage(1);
			break;
		case R.id.layout_navi_light_2:
			selectPage(2);
			break;
		case R.id.layout_navi_light_3:
			selectPage(3);
			break;
		case R.id.layout_navi_light_4:
			selectPage(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_light);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 255;
		getWindow().setAttributes(lp);

		viewPager = findViewById(DeactivatedViewPager.class, R.id.view_pager);
		
		// Positions 0 to 4 match the navigation icons light, disco, lamp, rainbow and fire. The
		// position in this list, not the last constructor argument, decides which icon lights up.
		pages.add(new ColorLightPage(this, R.layout.layout_color_light_page, true, 1));
		pages.add(new ColorLightPage(this, R.layout.layout_color_light_page, true, 2));
		pages.add(new ColorLightPage(this, R.layout.layout_color_light_page, true, 4));
		pages.add(new ColorLightPage(this, R.layout.layout_color_light_page, true, 5));
		pages.add(new ColorLightPage(this, R.layout.layout_color_light_page, true, 3));
		
		// Each page's view is set up through initLazy only the first time the pager requests that
		// position.
		viewPager.setAdapter(new LazyPagerAdapter(pages.size(), new LazyPagerAdapter.PageProvider() {
			@Override
			public View getViewPage(int pos) {
				Page page = pages.get(pos);
				if (!page.didInit()) {
					page.initLazy();
				}
				return page.getView();
			}
		}));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int curPage) {
				// Swipes go through selectPage, so the icons and visibility callbacks follow the
				// pager.
				selectPage(curPage);
			}
		});

		bindClickListener(new int[] { R.id.layout_navi_light_0,
				R.id.layout_navi_light_1, 
				R.id.layout_navi_light_2, 
				R.id.layout_navi_light_3, 
				R.id.layout_navi_light_4 }, this);

		// Must run before onPause and onResume, which index pages by currentPage and would fail on
		// -1.
		selectPage(0);
		
		// The null guard builds the ad manager only once. Its banner binding uses the ids for slot
		// 1006 and the server key SERVER_KEY_COLOR_LIGHT.
		if (adManager == null) {
	        TestManager mTestManager = TestManager.getInstance(ApplicationEx.getInstance());
	        String bottomeId = mTestManager.getMopubId("SERVER_KEY_COLOR_LIGHT");
			// The MoPub id from TestManager is passed as both the MoPub id and its fallback.
			adManager = new AdManager(new ColorLightAdBanner(getWindow().getDecorView(),
					AdUnitIds.getInstance().getFacebookId(1006),
					AdUnitIds.getInstance().getAdmobId(1006),
					2,
					bottomeId,
			    	bottomeId,
					AdUnitIds.getInstance().getBaiduId(1006),
					AdUnitIds.getInstance().getMopubNativeId(1006),
					"", true));
			adManager.setRefreshWhenClicked(true);
		}
		adManager.refreshAD(true);
		
        TimeMarkers.markTime("USE_COLOR_LIGHT_TIME");
		// Loads ad slot 1, the slot that ColorLightFullScreenActivity shows in its onDestroy.
		InstrAdManager.getInstance().tryLoadAd(this, 1);
		
		// fromToolbar is set only here, so getSourceType returns 31 only after this line has run.
		if (callFrom("TOOLBAR - COLOR_LIGHT - click")) {
			fromToolbar = true;
			Analytics.logEvent("TOOLBAR - COLOR_LIGHT - click");
		}
	}
	
	/**
	 * Binds this screen's ad views; each clickability check reads AdClickConfig for slot 1006.
	 */
	private final class ColorLightAdBanner extends AdViewBinding {
		public ColorLightAdBanner(View view, String facebookId, String admobId, int admobAdType, String mopubId, String mopubFallback, int duAdAppSid, String mopubNativeId, String mopubNativeFb, boolean banner) {
			super(view, facebookId, admobId, admobAdType, mopubId, mopubFallback, duAdAppSid, mopubNativeId, mopubNativeFb, banner, "SERVER_KEY_COLOR_LIGHT");
		}

		@Override
		public int getDuViewRes() {
			return R.layout.layout_baidu_ad_banner;
		}

		@Override
		public int getFbViewRes() {
			// This binding is constructed with banner true, so the banner layout is the one used.
			return banner ? R.layout.layout_facebook_ad_banner_color_light : R.layout.layout_facebook_ad_big_result;
		}

		@Override
		public int getAdmobViewRes(int type, boolean appInstall) {
			return appInstall ? R.layout.layout_admob_banner_app_install_for_call_flash : R.layout.layout_admob_banner_content_for_call_flash;
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// The ad container is made visible only once an ad has loaded.
			ColorLightActivity.this.getView(R.id.layout_ad).setVisibility(View.VISIBLE);
		}

		@Override
		public boolean isFacebookIconClickable() {
			return AdClickConfig.getInstance().isIconClickable(1006);
		}

		@Override
		public boolean isFacebookBlankClickable() {
			return AdClickConfig.getInstance().isBlankClickable(1006);
		}

		@Override
		public boolean isFacebookButtonClickable() {
			return AdClickConfig.getInstance().isButtonClickable(1006);
		}

		@Override
		public boolean isFacebookTextClickable() {
			return AdClickConfig.getInstance().isTextClickable(1006);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every page is destroyed, including pages the lazy adapter never initialised.
		for (Page page : pages) {
			page.pageOnDestroyPub();
		}
		if (adManager != null) {
			adManager.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the current page is paused and hidden, whereas onResume resumes all the pages and
		// then shows the current one again.
		pages.get(currentPage).pageOnPausePub();
		pages.get(currentPage).becomeInVisiblePub();
	}

	@Override
	public void onResume() {
		super.onResume();
		for (Page page : pages) {
			page.pageOnResumePub();
		}
		pages.get(currentPage).becomeVisiblePub();
	}
}
