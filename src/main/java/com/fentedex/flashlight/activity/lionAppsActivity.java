/*
 * Shows a full-screen promotional card for one of two companion apps, chosen by
 * LightState.getPremote_app() (1 or 2), and sends the user to that app's store page when the card
 * is tapped. onCreate inflates the ad layout into the native ad container and makes a tap on the
 * outer layout close the screen. onResume runs after onCreate and again on each return; it
 * restarts the leaf animation, fills in the card's title, body, action text and sized image, wires
 * up the touch area and logs a display event. Back returns to MainActivity, and onDestroy stops
 * the leaf animation.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.torch.LightState;
import com.fentedex.flashlight.util.GooglePlayUtils;
import com.fentedex.flashlightfk.R;

public class lionAppsActivity extends BaseActivity {
	private ImageView leafImage;
	private RelativeLayout bigLayout;
	private RelativeLayout refreshLayout;
	private RelativeLayout leafLayout;
	private long lastClickTime = 0;
	private ApplicationEx app;
	private ImageView unusedImage = null;
	private LinearLayout adContainer;
	/**
	 * Holds the result of inflating lionapp_ads into adContainer. Because a parent is passed to
	 * inflate, this is adContainer itself, so lookups on it search the attached ad views.
	 */
	private LinearLayout adView;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task, so that
		// instance is brought back instead of a new one being stacked; finish() then removes this
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationEx) getApplication();
		setContentView(R.layout.activity_lionapps);
		bigLayout =(RelativeLayout) findViewById(R.id.big_layout);
		leafImage = (ImageView) findViewById(R.id.leaf);
		refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout);
		leafLayout = (RelativeLayout) findViewById(R.id.leaf_layout);
		adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		adView = (LinearLayout) inflater.inflate(R.layout.lionapp_ads, adContainer);
		// A tap anywhere on the outer layout closes the card without opening the store.
		bigLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the leaf's alternating animations, whose end listeners otherwise keep starting
		// each other.
		leafImage.clearAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final View leafview = leafImage;
		final Animation anim = AnimationUtils.loadAnimation(this,R.anim.leaf_anim);
		final Animation toLeft = AnimationUtils.loadAnimation(this,R.anim.leaf_anim_raght);
		leafview.startAnimation(anim);
		// The two animations restart each other so the leaf keeps swinging
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				leafview.startAnimation(toLeft);

			}
		});
		toLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				leafview.startAnimation(anim);

			}
		});


		adContainer.setVisibility(View.VISIBLE);
		// The leaf is hidden right after its animation starts, so the ad card is what the user
		// sees.
		leafImage.setVisibility(View.GONE);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.nativeAdCallToAction);
		ImageView nativeAdMedia = (ImageView) adView.findViewById(R.id.oursAdMedia);
		nativeAdMedia.setVisibility(View.VISIBLE);
		final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Leaves a margin of 12 density-independent pixels: at density 3 and a width of 1080 px,
		// this gives 1044 px.
		int screenWidth = (int) (metrics.widthPixels - metrics.density * 12);
		int screenHeight = metrics.heightPixels;
		int remote_app = LightState.getPremote_app();
		Bitmap bmp = null;
		int parentImageViewHeight = 0;
		// The same code picks the image and strings here, the store package in the click handler,
		// and the event names below.
		switch (remote_app) {
		case 1:
			bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.lion_pc);
			nativeAdTitle.setText(getResources().getString(R.string.ad_pc_title));
			nativeAdBody.setText(getResources().getString(R.string.ad_pc_body));
			nativeAdCallToAction.setVisibility(View.VISIBLE);
			nativeAdCallToAction.setText(getResources().getString(R.string.ad_action));
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.lion_pb);
			nativeAdTitle.setText(getResources().getString(R.string.ad_pb_title));
			nativeAdBody.setText(getResources().getString(R.string.ad_pb_body));
			nativeAdCallToAction.setVisibility(View.VISIBLE);
			nativeAdCallToAction.setText(getResources().getString(R.string.ad_action));
			break;
		}

		int bitmapHeight = bmp.getHeight();
		int bitmapWidth = bmp.getWidth();
		// Scale the image to the screen width, capped at a third of the screen height
		parentImageViewHeight = (int) ((double) screenWidth / bitmapWidth * bitmapHeight);

		// Example: with screenWidth 1044 and a 720x400 bitmap, 1044/720*400 = 580; with a screen
		// height of 1920 the cap is 640, so the image is 1044x580.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, Math.min(parentImageViewHeight, screenHeight / 3));
		nativeAdMedia.setLayoutParams(lp);
		nativeAdMedia.setImageBitmap(bmp);
		
		
		View adTouch=(View) findViewById(R.id.adTouch);
		adTouch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads the code again at click time instead of reusing the value used for
				// display; any value other than 1 or 2 keeps the default package.
				int remote_app=LightState.getPremote_app();
				String packname="com.fentedex.powerclean";
				switch (remote_app) {
				case 1:
					packname="com.fentedex.powerclean";
					break;
				case 2:
					packname="com.fentedex.battery";
					break;
				}
				// Opens the store listing for the chosen package, then logs a click event for the
				// same code.
				GooglePlayUtils.JumptoGp(lionAppsActivity.this, packname, "");
				switch (remote_app) {
				case 1:
					FlurryAgent.logEvent("PC引导图点击");

					break;

				case 2:
					FlurryAgent.logEvent("PB引导图点击");

					break;

				}
			}
		});
		
		// Records that the card was shown, once per onResume.
		switch (remote_app) {
		case 1:
			FlurryAgent.logEvent("PC引导图显示");

			break;

		case 2:
			FlurryAgent.logEvent("PB引导图显示");

			break;

		}
	}
}
