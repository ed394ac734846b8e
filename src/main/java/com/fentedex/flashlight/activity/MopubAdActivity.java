/*
 * Test screen where four buttons each load a MoPub banner into the single R.id.layout_mopub slot.
 * The unit id is one of three fixed ids, or an id fetched from TestManager for CALL_DETAIL. Each
 * load swaps in a new MoPubView, turns auto-refresh off and loads once. reloadTask reloads every
 * holder's view with a fourth id in timed rounds. onDestroy destroys the slot banner and all
 * holder views.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlightfk.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MopubAdActivity extends BaseActivity implements View.OnClickListener {

	private final int maxAdCount=100;
	int initCount=0;
	int roundCount=0;
	int loadedCount=0;//加载数目
	MoPubView mopubView;
	int maxRounds=1;
	private final String adUnitIdFirst = "YOUR_MOPUB_BANNER_UNIT_ID_1";
	private final String adUnitIdSecond = "YOUR_MOPUB_BANNER_UNIT_ID_2";
	private final String adUnitIdThird = "YOUR_MOPUB_BANNER_UNIT_ID_3";
	private List<AdHolder> holders=new ArrayList<>();
	
	private Runnable reloadTask=new Runnable() {
		
		@Override
		public void run() {
			for(AdHolder holder:holders){
				// holder.activity.new builds the inner listener bound to that holder's activity
				// instance rather than to this one.
				holder.view.setBannerAdListener(holder.activity.new BannerEventListener());
				holder.view.setAdUnitId("YOUR_MOPUB_BANNER_UNIT_ID_4");
				holder.view.loadAd();
				// Counts load requests, not successful loads.
				loadedCount++;
			}
			// After the first run roundCount goes from 0 to 1, so with maxRounds at 1 the check
			// fails and the task does not reschedule itself.
			roundCount++;
			if(roundCount<maxRounds)
				TaskScheduler.schedule(10000, reloadTask);
		}
	};
	
	private final class BannerEventListener implements MoPubView.BannerAdListener{

		@Override
		public void onBannerClicked(MoPubView arg0) {
			
			
		}

		@Override
		public void onBannerCollapsed(MoPubView arg0) {
			
			
		}

		@Override
		public void onBannerExpanded(MoPubView arg0) {
			
			
		}

		@Override
		public void onBannerFailed(MoPubView arg0, MoPubErrorCode arg1) {

			
		}

		@Override
		public void onBannerLoaded(MoPubView arg0) {

			
		}
		
	}
	
	private void loadMopub(String adId){
		// The first load uses the banner from the layout. Later loads replace it, so no earlier
		// view or listener stays in the slot.
		if(mopubView!=null){
			mopubView=replaceBanner(mopubView);
		}else{
			mopubView=getView(MoPubView.class, R.id.layout_mopub);
		}
		mopubView.setBannerAdListener(new BannerEventListener());
        LogUtils.v("mopub", "loadMopub: id: " + adId);
		mopubView.setAdUnitId(adId);
		// With auto-refresh off, each banner loads once per click.
		mopubView.setAutorefreshEnabled(false);
		mopubView.loadAd();
	}
	
	/**
	 * Destroys the given banner and puts a new one in its place in the layout.
	 */
	private MoPubView replaceBanner(MoPubView old){
		ViewGroup parent=(ViewGroup)old.getParent();
		// The old banner must already sit in a ViewGroup. Reusing its child index, layout params
		// and id keeps the new banner in the same place and findable by getView.
		int index=parent.indexOfChild(old);
		ViewGroup.LayoutParams params=old.getLayoutParams();
		parent.removeView(old);
		old.destroy();
		MoPubView fresh=new MoPubView(this);
		fresh.setId(R.id.layout_mopub);
		parent.addView(fresh, index, params);
		return fresh;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ad1:
			loadMopub(adUnitIdFirst);
			break;
		case R.id.tv_ad2:
			loadMopub(adUnitIdSecond);
			break;
		case R.id.tv_ad3:
			loadMopub(adUnitIdThird);
			break;
		// Same steps as loadMopub, but the unit id is fetched from TestManager at click time.
		case R.id.tv_ad4:
			if(mopubView!=null){
				mopubView=replaceBanner(mopubView);
			}else{
				mopubView=getView(MoPubView.class, R.id.layout_mopub);
			}
			mopubView.setBannerAdListener(new BannerEventListener());
			String id = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("CALL_DETAIL");
            LogUtils.v("mopub", "loadMopub: id: " + id);
			mopubView.setAdUnitId(id);
			mopubView.setAutorefreshEnabled(false);
			mopubView.loadAd();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mopub_ad);
		bindClickListener(new int[]{R.id.tv_ad1,R.id.tv_ad2,R.id.tv_ad3,R.id.tv_ad4}, this);
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		if(mopubView!=null){
			mopubView.destroy();
			mopubView=null;
		}
		for (int i = 0; i < holders.size(); i++) {
			MoPubView view=holders.get(i).view;
			view.destroy();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	private final class AdHolder{
		MopubAdActivity activity;
		MoPubView view;
	}
}
