/*
 * Shows a full-screen grid of recommended apps over a backdrop cut from the device's static
 * wallpaper, and closes on a tap on the backdrop, on the back key, or as soon as it is stopped.
 * onCreate measures the real screen size and, when the wallpaper is static and at least as large
 * as the screen, center-crops it to that size and sets it as the background. A helper thread then
 * posts message 1, and the handler sets the same bitmap again on the UI thread. The grid is filled
 * from the recommendation manager's PL_SHORTCUT entries.
 */
package com.fentedex.flashlight.activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.adapter.LeadAdapter;
import com.fentedex.flashlight.callflash.RecommendAppManager;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.List;

public class LeadGridActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridView;
	private LeadAdapter adapter;
	private RelativeLayout gridBackground;
	private int screenWidth;
	private int screenHeight;
	private Bitmap wallpaperBitmap;
	private final String TAG = "LeadGridActivity";

	/**
	 * Replaced in onCreate by the recommendation manager's list, which is then handed to the
	 * adapter.
	 */
	private List<AppRecommendation> adDataList = new ArrayList<AppRecommendation>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grid_background:
			// Setting the backdrop to full transparency hides it right away, before the finish.
			gridBackground.setAlpha(0);
			LeadGridActivity.this.finish();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lead_view_appgrid);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);

		// On API 17 and later, getRealMetrics includes the system bars, so the crop matches the
		// whole physical screen; older devices keep the size of the app area.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			display.getRealMetrics(outMetrics);
		}

		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		gridView = (GridView) findViewById(R.id.gridview);
		gridBackground = (RelativeLayout) findViewById(R.id.grid_background);
		gridBackground.setOnClickListener(this);

		try {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

			// check if it is a live wallpaper or not
			if (wallpaperInfo == null) {

				// The cast assumes the static wallpaper is a BitmapDrawable; any other drawable,
				// or any other failure, goes to the catch and leaves the layout's own background.
				Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				BitmapDrawable w = (BitmapDrawable) wallpaperDrawable;
				wallpaperBitmap = w.getBitmap();

				if (wallpaperBitmap != null && wallpaperBitmap.getWidth() >= screenWidth
						&& wallpaperBitmap.getHeight() >= screenHeight) {

					// Center crop: a 1440x2560 wallpaper on a 1080x1920 screen is cut starting at
					// offsets (180, 320). A wallpaper smaller than the screen in either dimension
					// is not used.
					wallpaperBitmap = Bitmap.createBitmap(wallpaperBitmap, (wallpaperBitmap.getWidth() - screenWidth) / 2,
							(wallpaperBitmap.getHeight() - screenHeight) / 2, screenWidth, screenHeight);

					if (android.os.Build.VERSION.SDK_INT >= 16) {
						gridBackground.setBackground(new BitmapDrawable(getResources(), wallpaperBitmap));
					} else {
						gridBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), wallpaperBitmap));
					}

					final Thread wallpaperThread = new Thread(new Runnable() {

						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					});

					wallpaperThread.start();
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}

		adDataList = RecommendAppManager.getInstance().getAllAdDataWithSourceType("PL_SHORTCUT");

		adapter = new LeadAdapter(this, adDataList);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			gridBackground.setAlpha(0);
			finish();
			// The super call is skipped for back, so the default back handling does not run on top
			// of this finish.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created during construction on the UI thread, so it handles messages on the main looper;
	 * message 1 sets the cropped wallpaper as the backdrop.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				if (android.os.Build.VERSION.SDK_INT >= 16) {
					gridBackground.setBackground(new BitmapDrawable(getResources(), wallpaperBitmap));
				} else {
					gridBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), wallpaperBitmap));
				}

				break;

			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Finishing on every stop means that leaving the screen, for example by pressing home,
		// closes it instead of keeping it in the back stack.
		finish();
	}
}
