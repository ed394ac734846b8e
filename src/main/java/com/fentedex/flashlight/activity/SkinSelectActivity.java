/*
 * Shows the available skins in a cover-flow carousel, lets the user apply one, and hosts a banner
 * ad. onCreate sets up the adapter and a selection listener that restyles the apply button, then
 * schedules a delayed scroll to the saved skin. onClick posts the chosen skin type on the default
 * EventBus as an IntBox and logs it. Positions and skin types are translated through SkinAdapter's
 * two static maps, so those maps must cover every position and type used here. The ad loader is
 * created in onCreate and closed in onDestroy.
 */
package com.fentedex.flashlight.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.adapter.SkinAdapter;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.SkinHelper;
import com.fentedex.flashlight.event.IntBox;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.view.recycler.coverflow.CoverFlowListeners;
import com.fentedex.flashlight.view.recycler.coverflow.RecyclerCoverFlow;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SkinSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created once in onCreate and closed in onDestroy unless it is already closed.
	 */
	private AdManager adLoader;
	RecyclerCoverFlow coverFlow;

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_close_page:{
			this.finish();
			break;
		}
		case R.id.layout_button:{
			int selectedPos = coverFlow.getSelectedPos();
			int selectedSkinType = SkinAdapter.positionToSkinType.get(selectedPos);
			// The chosen type reaches any IntBox subscriber on the default bus; this activity does
			// not store the skin itself.
			EventBus.getDefault().post(new IntBox(selectedSkinType));
			this.finish();
			// finish() only schedules teardown, so this logging still runs after it.
			Map<String,String> params = new HashMap<>();
			params.put("key", String.valueOf(selectedSkinType));
			Analytics.logEventForce("SKIN - apply", params);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_skin_select);

		coverFlow = (RecyclerCoverFlow)this.findViewById(R.id.list);
		SkinAdapter adapter = new SkinAdapter(this);
		coverFlow.setAdapter(adapter);
		coverFlow.setOnItemSelectedListener(new CoverFlowListeners.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				// The carousel reports an adapter position, so it is translated to a skin type
				// before being compared with the active skin from SkinHelper.
				int skinType = SkinAdapter.positionToSkinType.get(position);
				int currentSkin = SkinHelper.getSkin();
				View layoutButton = getView(R.id.layout_button);
				ImageView logoImage = getView(ImageView.class,R.id.iv_button_logo);
				TextView buttonText = getView(TextView.class,R.id.tv_button_apply);
				// When the centred skin is already active, the button is disabled and labelled as
				// the current skin, so applying cannot re-post the same type.
				if (skinType == currentSkin){
					buttonText.setText(R.string.skin_current_skin);
					buttonText.setTextColor(ResourceUtils.getColor(R.color.color_A8FFFFFF));
					layoutButton.setEnabled(false);
					layoutButton.setBackgroundResource(R.drawable.btn_selector_33ffffff_100dp);
				}else {
					buttonText.setText(R.string.skin_apply);
					buttonText.setTextColor(ResourceUtils.getColor(R.color.white));
					layoutButton.setBackgroundResource(R.drawable.btn_selector_ff2aae99_100dp);
					layoutButton.setEnabled(true);
				}

				// Only skin types 0 to 3 have a logo; any other type leaves the previous image in
				// place.
				switch (skinType){
					case 0:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_classic);
						break;
					}
					case 1:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_bat);
						break;
					}
					case 2:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_beacon);
						break;
					}
					case 3:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_city);
						break;
					}
				}
			}
		});
		// Adds the dimension item_offset as horizontal spacing around every carousel item.
		OffsetDecoration decoration = new OffsetDecoration(this,R.dimen.item_offset);
		coverFlow.addItemDecoration(decoration);

		// After 500 ms on the UI thread, this scrolls to the saved skin and sets the button state
		// directly from the target position, rather than waiting for the selection listener.
		TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
			@Override
			public void run() {
				// Uses the saved SKIN_THEME value, falling back to the remote config's starting
				// skin type when nothing is saved.
				int defaultSkin = PreferenceStore.getInt("SKIN_THEME",RemoteConfig.getInstance().startSkinType());
				int position = SkinAdapter.skinTypeToPosition.get(defaultSkin);
				coverFlow.smoothScrollToPosition(position);
				// With consistent maps, this round trip returns defaultSkin. For example, type 2
				// maps to some position p, and p maps back to 2.
				int skinType = SkinAdapter.positionToSkinType.get(position);
				int currentSkin = SkinHelper.getSkin();
				View layoutButton = getView(R.id.layout_button);
				ImageView logoImage = getView(ImageView.class,R.id.iv_button_logo);
				TextView buttonText = getView(TextView.class,R.id.tv_button_apply);
				if (skinType == currentSkin){
					buttonText.setText(R.string.skin_current_skin);
					buttonText.setTextColor(ResourceUtils.getColor(R.color.color_A8FFFFFF));
					layoutButton.setEnabled(false);
					layoutButton.setBackgroundResource(R.drawable.btn_selector_33ffffff_100dp);
				}else {
					buttonText.setText(R.string.skin_apply);
					buttonText.setTextColor(ResourceUtils.getColor(R.color.white));
					layoutButton.setBackgroundResource(R.drawable.btn_selector_ff2aae99_100dp);
					layoutButton.setEnabled(true);
				}
				switch (skinType){
					case 0:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_classic);
						break;
					}
					case 1:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_bat);
						break;
					}
					case 2:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_beacon);
						break;
					}
					case 3:{
						logoImage.setImageResource(R.drawable.ic_skin_logo_city);
						break;
					}
				}
			}
		});

		// Both the close icon and the apply button are routed to onClick.
		bindClickListener(new int[]{R.id.iv_close_page,R.id.layout_button},this);

		if(adLoader == null){
			// Every network's ad id comes from slot 1023, the same slot AdClickConfig reads below.
			// The trailing true selects the banner layouts.
			adLoader = new AdManager(new SkinSelectAdBanner(getWindow().getDecorView(),
					AdUnitIds.getInstance().getFacebookId(1023),
					AdUnitIds.getInstance().getAdmobId(1023),
					2, "", "",
					AdUnitIds.getInstance().getBaiduId(1023),
					AdUnitIds.getInstance().getMopubNativeId(1023),"",true));
			// Clicking the ad does not trigger a reload.
			adLoader.setRefreshWhenClicked(false);
		}
		adLoader.refreshAD(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the loader only if it is not already closed.
		if (adLoader != null && !adLoader.isClosed()){
			adLoader.close();
		}
	}

	/**
	 * Inflates the ad views for this screen under the server key SERVER_KEY_SKIN_SELECT, taking
	 * its clickable regions from AdClickConfig slot 1023.
	 */
	private final class SkinSelectAdBanner extends AdViewBinding{


		public SkinSelectAdBanner(View parent, String facebookId,
				String admobId, int admobType, String baiduNativeId,
				String baiduInstlId, int duAdId, String mopubNativeId,
				String mopubInstlId, boolean banner) {
			super(parent, facebookId, admobId, admobType, baiduNativeId, baiduInstlId, duAdId,
					mopubNativeId, mopubInstlId, banner, "SERVER_KEY_SKIN_SELECT");
		}

		@Override
		public final boolean isFacebookBlankClickable(){return AdClickConfig.getInstance().isBlankClickable(1023);}
		@Override
		public final boolean isFacebookTextClickable() {return AdClickConfig.getInstance().isTextClickable(1023);}
		@Override
		public final boolean isFacebookButtonClickable() {return AdClickConfig.getInstance().isButtonClickable(1023);}
		@Override
		public final boolean isFacebookIconClickable() {return AdClickConfig.getInstance().isIconClickable(1023);}
		@Override
		public final int getFbViewRes() {
			// The banner flag picks the Facebook layout; this screen passes true, so the banner
			// layout is used.
			return banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
		}

		@Override
		public final int getAdmobViewRes(int typeInfo, boolean appInstall) {
			// Only appInstall decides the AdMob layout; typeInfo is not consulted.
			return appInstall ? R.layout.layout_admob_banner_app_install_for_call_flash : R.layout.layout_admob_banner_content_for_call_flash;
		}

		@Override
		public final int getDuViewRes() {
			return R.layout.layout_baidu_ad_banner;
		}

		@Override
		public final void onAdLoaded(){
			super.onAdLoaded();
		}
	}


	/**
	 * 设置简单的recyclerView的条目的间距
	 */
	public final class OffsetDecoration extends RecyclerView.ItemDecoration {

		/**
		 * Horizontal spacing in pixels, applied on each side of an item.
		 */
		private int offset;
		public OffsetDecoration(int offset) {
			super();
			this.offset = offset;
		}

		public OffsetDecoration( Context context, int resId) {
			// Resolves the dimension resource to whole pixels before delegating to the pixel
			// constructor.
			this(context.getResources().getDimensionPixelSize(resId));
		}

		@Override
		public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// The offset goes on both the left and right of every item, so neighbours are 2 ×
			// offset apart. For example, 8 px gives a 16 px gap, with no vertical spacing.
			outRect.set(offset, 0, offset, 0);
		}

	}

}
