/*
 * Runs the call-flash theme picker screen, which has a scrollable row of theme tiles, a mock
 * incoming-call preview, an on/off switch and a banner ad. The chosen theme is an integer type. It
 * is saved under "call_flash_type" in PreferenceStore and mirrored in the flashType field. The two
 * can differ while a locked theme is only being previewed. Each selection method sets the field,
 * hides the tagged preview fragments, toggles the preview views and usually finishes by calling
 * refreshThemeIcons. onCreate restores the saved type, onResume re-applies the custom theme, and
 * handleExit chooses between a one-time exit dialog and finishing. One GenericDialog field serves
 * two prompts, and dialogState tells the dialog callbacks which prompt is showing.
 */
package com.fentedex.flashlight.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdRefreshScheduler;
import com.fentedex.flashlight.ads.AdRegulator;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.ads.NativeAdLoader;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.callflash.CountryDetector;
import com.fentedex.flashlight.callflash.GifManager;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.InstallTimeUtil;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.view.ColorLightView;
import com.fentedex.flashlight.view.InCallHeartAnimLayout;
import com.fentedex.flashlight.view.SlowScrollView;
import com.fentedex.flashlight.view.dialog.GenericDialog;
import com.fentedex.flashlight.view.flashled.FlashLedView;
import com.fentedex.flashlightfk.R;
import com.mopub.test.manager.TestManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CallFlashShowActivity extends BaseActivity implements View.OnClickListener, GenericDialog.ButtonListener {
	/**
	 * Set to true by the onAdLoaded callback of either ad path built in onCreate. Nothing in this
	 * class resets it.
	 */
	public boolean adLoaded;
	private final String pandaGifName = "gif_panda.gif";
	private final String christmasGifName = "gif_christmas.gif";
	private final String flashRayGifName = "gif_flash_ray.gif";
	/**
	 * Named theme type codes. The other codes this screen handles (4, 8, 10 to 14, 16, 17, 18)
	 * appear as bare literals.
	 */
	private final int loveType = 5;
	private final int kissType = 6;
	private final int roseType = 7;
	private final int customType = 9;
    /**
     * Cached copy of "call_flash_on". refreshThemeIcons reloads it from preferences, and
     * switchFlashLed flips it and writes it back.
     */
    private boolean flashOn = false;
    private GenericDialog dialog;
    /**
     * dialogState takes one of these two values to record which prompt the shared dialog field
     * last showed. onBtnClicked and onCancel branch on it.
     */
    private int exitDialogState = 1;
    private int onlineDialogState = 2;
    private int dialogState;
    /**
     * Used only when AdRegulator does not regulate placement 1005. Otherwise regulatedAd is used.
     */
    AdManager adBanner;
    private FlashLedView flashLedView;
    private InCallHeartAnimLayout heartAnimLayout;
    /**
     * Theme shown on screen right now. It can be ahead of the saved type. For example, tapping
     * flash ray on a fresh install sets this to 10 but does not save 10.
     */
    private int flashType;
    private boolean fromToolbar;
    private boolean fromLocker;
    /**
     * Last tile the user tapped. refreshBottom saves a type only when it equals this value.
     */
    private int clickedType;
    /**
     * Rotating native-ad loader for the regulated path. It is null when that path is not taken.
     */
    private AdRefreshScheduler regulatedAd;
    /**
     * Set by a tap on the online tile. showOnlineThemeChangeDialog runs at most once per tap,
     * because it clears this flag.
     */
    private boolean onlineThemePending;
    /**
     * Set by festival and love-style selections. When it is set and call flash is on, handleExit
     * logs the chosen type.
     */
    private boolean typeChanged = false;
    SlowScrollView toolBarScroll;

    /**
     * Tells the user that their saved online theme has been replaced. It does nothing unless three
     * things hold: an online theme path is saved, call flash is on, and the online tile was tapped
     * since the last notice. Example: tap online, then panda, with a saved path and the switch on,
     * and the notice shows once. Tapping panda again returns early, because onlineThemePending is
     * now false.
     */
    private void showOnlineThemeChangeDialog() {
        String onlineThemePath = PreferenceStore.getString("ONLINE_THEME_PATH", "");
        boolean callShowOn = PreferenceStore.getBoolean("call_flash_on", false);
        if (TextUtils.isEmpty(onlineThemePath) || !callShowOn || !onlineThemePending) {
            return;
        }

        dialog = new GenericDialog(this);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        // Only the right button is shown. That is why onBtnClicked has nothing to do for a left
        // click on this prompt.
        dialog.hideLeftBtn();
        dialog.setTitle(getString(R.string.screen_flash_page_title));
        dialog.setRightBtnText(getString(R.string.text_confirm_upper));
        dialog.setContent(getString(R.string.toast_online_theme_change_text));

        dialog.setListener(this);
        dialog.show();
        // Setting dialogState here lets onBtnClicked and onCancel dismiss this prompt rather than
        // run the exit flow.
        dialogState = onlineDialogState;
        onlineThemePending = false;
        // Clearing the saved path makes the guard above fail on later calls, and stops the switch
        // handler from posting the event again. The event that follows lets the online list
        // fragment refresh its selection.
        PreferenceStore.setString("ONLINE_THEME_PATH", "");
        EventBus.getDefault().post(new OnlineThemeListFragment.ThemeChangedEvent());
    }

    /**
     * Previews the bundled flash-ray (10) or Christmas (16) GIF in a DownloadThemePreviewFragment.
     * Type 10 is saved only when isInstalledLongEnough is true. Type 16 is saved only when
     * TimeUtil.isChristBefore(last update time) is true. If the check fails, the preview is built
     * with "is_unlocked" false and the saved type stays unchanged. Any other value only hides the
     * fragments and refreshes the icons.
     */
    private void showLocalPreview(int flashType) {
        this.flashType = flashType;
        hidePreviewFragments();
        // hidePreviewFragments has just made the floating demo visible. It is hidden again so that
        // only the fragment shows, so this line must come after that call.
        findViewById(R.id.flash_led_float_demo).setVisibility(View.GONE);

        if (flashType == 10) {
            boolean needPro = isInstalledLongEnough();
            if (needPro) {
                PreferenceStore.setInt("call_flash_type", 10);
            }

            // A fragment already added under this tag is shown as it is. Its arguments were fixed
            // when it was first added.
            Fragment fragment = getFragmentManager().findFragmentByTag("flashRay");
            if (fragment != null) {
                getFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                DownloadThemePreviewFragment downloadPreviewFragment = new DownloadThemePreviewFragment();
                Bundle args = new Bundle();
                args.putBoolean("is_unlocked", needPro);
                args.putBoolean("gif_is_local", true);
                args.putInt("flash_type", flashType);
                args.putString("LOCAL_GIF_NAME", flashRayGifName);
                downloadPreviewFragment.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.container, downloadPreviewFragment, "flashRay").commit();
            }
        } else if (flashType == 16) {
            boolean needPro = TimeUtil.isChristBefore(InstallTimeUtil.getLastUpdateTime());
            if (needPro) {
                PreferenceStore.setInt("call_flash_type", 16);
            }

            Fragment fragment = getFragmentManager().findFragmentByTag("christ");
            if (fragment != null) {
                getFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                DownloadThemePreviewFragment downloadPreviewFragment = new DownloadThemePreviewFragment();
                Bundle args = new Bundle();
                args.putBoolean("is_unlocked", needPro);
                args.putBoolean("gif_is_local", true);
                args.putInt("flash_type", flashType);
                args.putString("LOCAL_GIF_NAME", christmasGifName);
                downloadPreviewFragment.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.container, downloadPreviewFragment, "christ").commit();
            }
        }
        refreshThemeIcons();
    }

    /**
     * Previews themes 13 and 14, which are downloadable GIFs identified by index, and theme 17, a
     * bundled video. needPro is true when the local GIF file for the index is missing. Type 13 is
     * saved only when the file exists and the install is old enough. Type 14 is saved whenever the
     * file exists. Type 17 is always saved, and the index is not used for it. Example: tapping
     * wind twelve hours or less after install, with the GIF present, gives needPro false and
     * unlockDeal false. Nothing is saved, and the fragment gets is_unlocked false and
     * NEED_SHOW_PRO false.
     */
    private void showCustomGifPreview(int flashType, int index) {
        this.flashType = flashType;
        boolean unlockDeal = isInstalledLongEnough();
        boolean needPro;
        hidePreviewFragments();
        findViewById(R.id.flash_led_float_demo).setVisibility(View.GONE);
        if (flashType == 13) {
            Fragment fragment = getFragmentManager().findFragmentByTag("wind");
            needPro = isLocalGifMissing(6);
            if (!needPro) {
                if (unlockDeal) {
                    PreferenceStore.setInt("call_flash_type", 13);
                }
            }
            if (fragment != null) {
                getFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                DownloadThemePreviewFragment downloadPreviewFragment = new DownloadThemePreviewFragment();
                Bundle args = new Bundle();
                args.putInt("custom_gif_index", index);
                args.putBoolean("is_unlocked", unlockDeal);
                args.putBoolean("NEED_SHOW_PRO", needPro);
                args.putInt("flash_type", flashType);
                downloadPreviewFragment.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.container, downloadPreviewFragment, "wind").commit();
            }
        } else if (flashType == 14) {
            Fragment fragment = getFragmentManager().findFragmentByTag("scope");
            needPro = isLocalGifMissing(7);
            if (!needPro) {
                PreferenceStore.setInt("call_flash_type", 14);
            }
            if (fragment != null) {
                getFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                DownloadThemePreviewFragment downloadPreviewFragment = new DownloadThemePreviewFragment();
                Bundle args = new Bundle();
                args.putInt("custom_gif_index", index);
                args.putBoolean("is_unlocked", true);
                args.putBoolean("NEED_SHOW_PRO", needPro);
                args.putInt("flash_type", flashType);
                downloadPreviewFragment.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.container, downloadPreviewFragment, "scope").commit();
            }
        } else if (flashType == 17) {
            Fragment fragment = getFragmentManager().findFragmentByTag("monkey");
            PreferenceStore.setInt("call_flash_type", 17);
            if (fragment != null) {
                getFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                VideoFragment videoFragment = new VideoFragment();
                Bundle args = new Bundle();
                // The video fragment receives the raw resource id of the clip to play, rather than
                // a GIF index.
                args.putInt("video_raw", R.raw.monkey);
                videoFragment.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.container, videoFragment, "monkey").commit();
            }
        }
        refreshThemeIcons();
    }

    /**
     * Loads the answer-button animation through the application context and starts it on the given
     * view. It is static, so it holds no reference to the activity.
     */
    private static void startAnswerAnimation(View view) {
        Animation answerButtonAnimation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(),
				R.anim.answer_button_anim);
		view.startAnimation(answerButtonAnimation);
	}
	/**
	 * Decides whether leaving the screen shows the one-time exit dialog. The dialog appears only
	 * when the intro has never been shown, call flash is off, and the saved type is neither 18 nor
	 * custom. Example: the first exit with the switch off and type 8 shows the dialog and sets the
	 * intro flag, so every later exit finishes directly. In all other cases the activity finishes,
	 * and this method logs analytics and may restart the main screen.
	 */
	private void handleExit() {
		boolean valid = true;
		boolean first = !PreferenceStore.getBoolean("call_flash_show_exit_intro", false);
		boolean showChanged = PreferenceStore.getBoolean("call_flash_on", false);
		if (first && !showChanged) {
			int flashType = PreferenceStore.getInt("call_flash_type", 8);
			if (flashType == 18 || flashType == customType) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            valid = false;
        }
        if (valid) {
            dialog = new GenericDialog(this);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.screen_flash_page_title));
            dialog.setLeftBtnText(getString(R.string.text_cancel_upper));
            dialog.setRightBtnText(getString(R.string.text_open_upper));
            dialog.setContent(getString(R.string.text_call_flash_exit_dialog_content));
            dialog.setListener(this);
            dialog.show();
            dialogState = exitDialogState;
            PreferenceStore.setBoolean("call_flash_show_exit_intro", true);
            // This flag is only written here. Nothing in this class reads it.
            PreferenceStore.setBoolean("call_flash_just_show_exit_intro", true);
            Analytics.logEvent("SHOW_LEAVE_DIALOG - show");
        } else {
            // finish() only schedules the close, so the statements below still run in this call.
            finish();

            if (typeChanged && PreferenceStore.getBoolean("call_flash_on", false)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", "" + flashType);
                Analytics.logEvent("电话闪屏-选择类型", params);
			}
            // flagEnabled is inherited. onCreate sets it when the screen was opened from the
            // call-show notification. The main screen is started only if it is not already alive.
            if ((flagEnabled || needBackToMain()) && !MainActivity.isAlive) {
				startMainActivity();
			}
            // Logs the switch state on leave once per install, guarded by a persisted flag.
            if (!PreferenceStore.getBoolean("EVER_STAT_CALL_FLASH_SHOW_LEAVE_STATE", false)) {
				Analytics.logEvent(PreferenceStore.getBoolean("call_flash_on", false) ? "SHOW_LEAVE - state - on"
						: "SHOW_LEAVE - state - off");
				PreferenceStore.setBoolean("EVER_STAT_CALL_FLASH_SHOW_LEAVE_STATE", true);
			}
		}
	}
	/**
	 * Selects the festival theme (4), and is also the fallback for any saved type onCreate does
	 * not recognise. The type is saved straight away, unlike the preview methods. The GIF, heart
	 * animation, colour light and fragments are hidden at once. The LED view appears only in the
	 * delayed task below.
	 */
	private void selectFestivalTheme(final int flashType) {
		this.flashType = flashType;
		ImageView imgFestival = (ImageView) findViewById(R.id.flash_gif_view);
		if (imgFestival.getVisibility() == View.VISIBLE) {
            imgFestival.setVisibility(View.GONE);
        }
		updateThemeViews();
		PreferenceStore.setInt("call_flash_type", this.flashType);
		if (flashType == 4) {
			PreferenceStore.setBoolean("call_flash_festival_ever_select", true);
		}
		heartAnimLayout.stopAnim();
		findViewById(R.id.flash_color_light_view).setVisibility(View.GONE);
		hidePreviewFragments();
		// After 500 ms the LED view is shown and icons are refreshed. The runnable does nothing
		// if another theme was selected within that delay, or if the type is custom.
		TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
			@Override
			public void run() {
				if (CallFlashShowActivity.this.flashType != flashType || flashType == customType) {
					return;
				}
				heartAnimLayout.setVisibility(View.INVISIBLE);
				flashLedView.setVisibility(View.VISIBLE);
				flashLedView.setFlashType(CallFlashShowActivity.this.flashType);
				flashLedView.stopAnim();
				flashLedView.startAnim();
				refreshThemeIcons();
			}
		});
        // This is set at once, even if the delayed task later returns early.
        typeChanged = true;
	}
	/**
	 * Null-safe, so callers can pass the result of findViewById directly.
	 */
	private static void clearViewAnimation(View view) {
		if (view != null)
			view.clearAnimation();
	}

    /**
     * Lays out the mock call preview for the current flashType. Panda (8) shows its own layout
     * with only the hang-up and answer buttons. Custom shows the caller info and buttons only once
     * a custom path is saved. With no path it hides them and clears the answer animation. Every
     * other type shows the full mock call. The answer animation restarts whenever the answer
     * button ends up visible.
     */
    private void updateThemeViews() {
        if (flashType == 8) {
            findViewById(R.id.layout_custom_theme).setVisibility(View.GONE);
            findViewById(R.id.layout_panda).setVisibility(View.VISIBLE);

            findViewById(R.id.rl_portrait).setVisibility(View.GONE);
            findViewById(R.id.tv_call_number).setVisibility(View.GONE);
            findViewById(R.id.tv_call_name).setVisibility(View.GONE);
            findViewById(R.id.iv_call_hang).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_call_answer).setVisibility(View.VISIBLE);
            startAnswerAnimation(findViewById(ImageView.class, R.id.iv_call_answer));
        } else if (flashType == customType) {
            findViewById(R.id.layout_custom_theme).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_panda).setVisibility(View.GONE);
            if (TextUtils.isEmpty(PreferenceStore.getString("CUSTOM_THEME_PATH", null))) {
                findViewById(R.id.rl_portrait).setVisibility(View.GONE);
                findViewById(R.id.tv_call_number).setVisibility(View.GONE);
                findViewById(R.id.tv_call_name).setVisibility(View.GONE);
                findViewById(R.id.iv_call_hang).setVisibility(View.GONE);
                clearViewAnimation(findViewById(ImageView.class, R.id.iv_call_answer));
                findViewById(R.id.iv_call_answer).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_portrait).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_call_number).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_call_name).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_call_hang).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_call_answer).setVisibility(View.VISIBLE);
                startAnswerAnimation(findViewById(ImageView.class, R.id.iv_call_answer));
            }
        } else {
            findViewById(R.id.layout_custom_theme).setVisibility(View.GONE);
            findViewById(R.id.layout_panda).setVisibility(View.GONE);
            findViewById(R.id.rl_portrait).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_call_number).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_call_name).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_call_hang).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_call_answer).setVisibility(View.VISIBLE);
            startAnswerAnimation(findViewById(ImageView.class, R.id.iv_call_answer));
        }
    }

    /**
     * Always saves customType, whatever argument it gets, and then shows the saved custom image. A
     * path ending in ".gif" is decoded into a GifDrawable from the file. Any other path is loaded
     * with Glide into the still-image view. With no saved path, the "add" prompt replaces the
     * "replace" button. onResume calls this again so that a path picked in CustomGalleryActivity
     * appears on return.
     */
    private void selectCustomTheme(int flashType) {
        this.flashType = flashType;
        PreferenceStore.setInt("call_flash_type", customType);
        heartAnimLayout.stopAnim();
        flashLedView.stopAnim();
        flashLedView.setVisibility(View.INVISIBLE);
        heartAnimLayout.setVisibility(View.INVISIBLE);
        updateThemeViews();
        String path = PreferenceStore.getString("CUSTOM_THEME_PATH", null);
        if (!TextUtils.isEmpty(path)) {
            findViewById(R.id.layout_custom_add).setVisibility(View.GONE);
            findViewById(R.id.iv_custom_replace).setVisibility(View.VISIBLE);
            boolean isGif;
            // Reads the same preference as path above, so it matches the non-empty value already
            // checked.
            isGif = PreferenceStore.getString("CUSTOM_THEME_PATH", null).endsWith(".gif");
            if (isGif) {
                findViewById(R.id.flash_gif_custom).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_custom_display).setVisibility(View.GONE);
                File file = new File(path);
                GifDrawable gifDrawable;
                try {
                    gifDrawable = new GifDrawable(file);
                    findViewById(GifImageView.class, R.id.flash_gif_custom).setImageDrawable(gifDrawable);
                } catch (Exception e) {
                    // If decoding fails, the error is only logged and the GIF view keeps its
                    // previous drawable.
                    LogUtils.error(e);
                }
            } else {
                findViewById(R.id.flash_gif_custom).setVisibility(View.GONE);
                findViewById(R.id.iv_custom_display).setVisibility(View.VISIBLE);
                Glide.with(ApplicationEx.getInstance())
                        .load(path)
                        .crossFade()
                        .into(findViewById(ImageView.class, R.id.iv_custom_display));
            }
        } else {
            findViewById(R.id.layout_custom_add).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_custom_replace).setVisibility(View.GONE);
        }
        hidePreviewFragments();
        findViewById(R.id.flash_color_light_view).setVisibility(View.GONE);
        refreshThemeIcons();
    }

    /**
     * Redraws the switch and tile states. Tile icons follow the saved type, but tile backgrounds
     * and the festival call-button art follow the flashType field. They can disagree. Example: tap
     * flash ray on a fresh install and the field is 10 while the saved type is still 8. The
     * flash-ray tile gets the highlighted background, but the panda icon stays in its "on" form.
     * flashOn is also reloaded here, which keeps switchFlashLed's toggle in sync.
     */
    private void refreshThemeIcons() {
        int flashType = getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE).getInt("call_flash_type", 8);
        flashOn = getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE).getBoolean("call_flash_on", false);
        ((ImageView) findViewById(R.id.iv_switch))
                .setImageResource((flashOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off));
        // This uses the field, not the local copy of the saved type declared above.
        if (this.flashType == 4) {
            findViewById(ImageView.class, R.id.iv_call_hang).setImageResource(R.drawable.ic_call_hang_festival);
            findViewById(ImageView.class, R.id.iv_call_answer).setImageResource(R.drawable.ic_call_answer_festival);
        } else {
            findViewById(ImageView.class, R.id.iv_call_hang).setImageResource(R.drawable.ic_call_hang);
            findViewById(ImageView.class, R.id.iv_call_answer).setImageResource(R.drawable.ic_call_answer);
        }
        ((ImageView) findViewById(R.id.iv_panda))
                .setImageResource((flashType == 8 ? R.drawable.ic_panda_on : R.drawable.ic_panda_off));
        ((ImageView) findViewById(R.id.iv_festival))
                .setImageResource((flashType == 4 ? R.drawable.ic_festival_on : R.drawable.ic_festival_off));
        ((ImageView) findViewById(R.id.iv_love))
                .setImageResource((flashType == loveType ? R.drawable.ic_love_on : R.drawable.ic_love_off));
        ((ImageView) findViewById(R.id.iv_kiss))
                .setImageResource((flashType == kissType ? R.drawable.ic_kiss_on : R.drawable.ic_kiss_off));
        ((ImageView) findViewById(R.id.iv_rose))
                .setImageResource((flashType == roseType ? R.drawable.ic_rose_on : R.drawable.ic_rose_off));
        ((ImageView) findViewById(R.id.iv_custom))
                .setImageResource((flashType == customType ? R.drawable.ico_custom_on : R.drawable.ico_custom_off));
        ((ImageView) findViewById(R.id.iv_flash_ray))
                .setImageResource((flashType == 10 ? R.drawable.ic_flash_ray_on : R.drawable.ic_flash_ray_off));
        ((ImageView) findViewById(R.id.iv_rotate_circle))
                .setImageResource((flashType == 11 ? R.drawable.ic_rotate_circle_on : R.drawable.ic_rotate_circle_off));
        ((ImageView) findViewById(R.id.iv_wind))
                .setImageResource((flashType == 13 ? R.drawable.ic_wind_on : R.drawable.ic_wind_off));
        ((ImageView) findViewById(R.id.iv_scope))
                .setImageResource((flashType == 14 ? R.drawable.ic_scope_on : R.drawable.ic_scope_off));
        ((ImageView) findViewById(R.id.iv_online))
                .setImageResource((flashType == 18 ? R.drawable.ico_online_on : R.drawable.ico_online_off));
        ((ImageView) findViewById(R.id.iv_christ))
                .setImageResource((flashType == 16 ? R.drawable.ic_shengdan_on : R.drawable.ic_shengdan_off));
        ((ImageView) findViewById(R.id.iv_monkey))
                .setImageResource((flashType == 17 ? R.drawable.ic_monkey_on : R.drawable.ic_monkey_off));
		
		// The highlighted background follows what is on screen, even when that type has not been
		// saved.
		findViewById(R.id.ll_festival).setBackgroundResource(this.flashType == 4 ? R.color.color_FF2B2B2B : R.color.black);
		findViewById(R.id.ll_love).setBackgroundResource(this.flashType == loveType ? R.color.color_FF2B2B2B : R.color.black);
		findViewById(R.id.ll_rose).setBackgroundResource(this.flashType == roseType ? R.color.color_FF2B2B2B : R.color.black);
		findViewById(R.id.ll_kiss).setBackgroundResource(this.flashType == kissType ? R.color.color_FF2B2B2B : R.color.black);
		findViewById(R.id.ll_panda).setBackgroundResource(this.flashType == 8 ? R.color.color_FF2B2B2B : R.color.black);
		findViewById(R.id.ll_custom).setBackgroundResource(this.flashType == customType ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_flash_ray).setBackgroundResource(this.flashType == 10 ? R.color.color_FF2B2B2B : R.color.black);
		findViewById(R.id.ll_rotate_circle).setBackgroundResource(this.flashType == 11 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_wind).setBackgroundResource(this.flashType == 13 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_scope).setBackgroundResource(this.flashType == 14 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_online).setBackgroundResource(this.flashType == 18 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_christ).setBackgroundResource(this.flashType == 16 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_monkey).setBackgroundResource(this.flashType == 17 ? R.color.color_FF2B2B2B : R.color.black);
	}
	/**
	 * Returns true when the GIF that GifManager maps to this index is not on disk.
	 * showCustomGifPreview treats that as needing the download or pro path. It uses index 6 for
	 * type 13 and index 7 for type 14.
	 */
	private static boolean isLocalGifMissing(int index) {
		GifManager manager = GifManager.getInstance();
		String gifPath = manager.getLocalGifPath(index);
		File file = new File(gifPath);
        return !file.exists();
    }
	/**
	 * Hides every preview fragment found under the tags this class uses, each in its own
	 * transaction, and then shows the floating LED demo again. Callers that go on to show a
	 * fragment must hide the demo afterwards.
	 */
	private void hidePreviewFragments() {
		Fragment fragmentFlashRay = getFragmentManager().findFragmentByTag("flashRay");
		if (fragmentFlashRay != null) {
            getFragmentManager().beginTransaction().hide(fragmentFlashRay).commit();
        }
		Fragment fragmentRotateCircle = getFragmentManager().findFragmentByTag("rotateCircle");
		if (fragmentRotateCircle != null) {
            getFragmentManager().beginTransaction().hide(fragmentRotateCircle).commit();
        }
        Fragment fragmentWind = getFragmentManager().findFragmentByTag("wind");
        if (fragmentWind != null) {
            getFragmentManager().beginTransaction().hide(fragmentWind).commit();
        }
        Fragment fragmentScope = getFragmentManager().findFragmentByTag("scope");
        if (fragmentScope != null) {
            getFragmentManager().beginTransaction().hide(fragmentScope).commit();
        }
        Fragment fragmentOnline = getFragmentManager().findFragmentByTag("online");
        if (fragmentOnline != null) {
            getFragmentManager().beginTransaction().hide(fragmentOnline).commit();
        }
        Fragment fragmentChrist = getFragmentManager().findFragmentByTag("christ");
        if (fragmentChrist != null) {
            getFragmentManager().beginTransaction().hide(fragmentChrist).commit();
        }
        Fragment fragmentMonkey = getFragmentManager().findFragmentByTag("monkey");
        if (fragmentMonkey != null) {
            getFragmentManager().beginTransaction().hide(fragmentMonkey).commit();
        }
		findViewById(R.id.flash_led_float_demo).setVisibility(View.VISIBLE);
	}

    /**
     * Saves type 18 straight away and shows the online theme list. The list is created with its
     * endpoint in the "url" argument the first time, and reused by tag after that.
     */
    private void selectOnlineTheme(int flashType) {
        this.flashType = flashType;
        hidePreviewFragments();
        findViewById(R.id.flash_led_float_demo).setVisibility(View.GONE);
        PreferenceStore.setInt("call_flash_type", 18);
        Fragment fragment = getFragmentManager().findFragmentByTag("online");
        if (fragment != null) {
            getFragmentManager().beginTransaction().show(fragment).commit();
        } else {
            OnlineThemeListFragment onlineThemeListFragment = new OnlineThemeListFragment();
            Bundle args = new Bundle();
            args.putString("url", "https://themes.example/api.php");
            onlineThemeListFragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.container, onlineThemeListFragment, "online").commit();
        }
        refreshThemeIcons();
    }

    /**
     * Handles love, kiss and rose. All three show the heart animation layout, each with its own
     * drawable. Any other value keeps the layout's previous drawable. The "love ever selected"
     * flag is set for all three types.
     */
    private void selectLoveTheme(int flashType) {
        this.flashType = flashType;
        PreferenceStore.setInt("call_flash_type", this.flashType);
        PreferenceStore.setBoolean("call_flash_love_ever_select", true);
        flashLedView.setVisibility(View.INVISIBLE);
        flashLedView.stopAnim();
        // The LED view is stopped and hidden but still given the type. It is not shown again in
        // this flow.
        flashLedView.setFlashType(this.flashType);
        ImageView imgFestival = (ImageView) findViewById(R.id.flash_gif_view);
        if (imgFestival.getVisibility() == View.VISIBLE) {
            imgFestival.setVisibility(View.GONE);
        }
        updateThemeViews();
        heartAnimLayout.setVisibility(View.VISIBLE);
        if (flashType == loveType) {
            heartAnimLayout.setAnimView(R.drawable.ico_anim_heart);
        } else if (flashType == kissType) {
            heartAnimLayout.setAnimView(R.drawable.ic_anim_kiss);
        } else if (flashType == roseType) {
            heartAnimLayout.setAnimView(R.drawable.ic_anim_rose);
        }
        heartAnimLayout.startAnim();
        refreshThemeIcons();
        findViewById(R.id.flash_color_light_view).setVisibility(View.GONE);
        hidePreviewFragments();

        typeChanged = true;
    }

    // More than twelve hours since install
    private static boolean isInstalledLongEnough() {
        return InstallTimeUtil.timeAfterInstall() > 12 * 3600 * 1000L;
    }

    /**
     * Shows the bundled panda GIF from assets. Only type 8 sets an asset name. For any other value
     * gifPath stays empty, and any load error is caught and logged, leaving the previous drawable
     * in place.
     */
    private void selectPandaTheme(int flashType) {
        this.flashType = flashType;
        PreferenceStore.setInt("call_flash_type", this.flashType);
		flashLedView.setVisibility(View.INVISIBLE);
		heartAnimLayout.setVisibility(View.INVISIBLE);
		flashLedView.stopAnim();
		heartAnimLayout.stopAnim();
		findViewById(GifImageView.class, R.id.flash_gif_view).setVisibility(View.VISIBLE);
		updateThemeViews();
		GifDrawable gifDrawable;
        String gifPath = "";
        if (flashType == 8) {
            gifPath = pandaGifName;
        }
        try {
            InputStream inputStream = getAssets().open(gifPath);
            gifDrawable = new GifDrawable(inputStream);
            findViewById(GifImageView.class, R.id.flash_gif_view).setImageDrawable(gifDrawable);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        findViewById(R.id.flash_color_light_view).setVisibility(View.GONE);
        hidePreviewFragments();
        refreshThemeIcons();
    }

    /**
     * Returns the combined height of the toolbar and ad container in pixels. Before layout both
     * heights are 0.
     */
    public int adjustForAdGetHeight() {
		return findViewById(R.id.layout_tool_bar).getHeight() + findViewById(R.id.layout_ad_view).getHeight();
	}

    @Override
	protected int getSourceType() {
		return fromToolbar ? 41 : fromLocker ? 102 : 40;
	}
	@Override
	public void onBackPressed() {
        if (getIntent().getBooleanExtra("form_quit_guide", false)) {
			if (!MainActivity.isAlive) {
                startMainActivity();
            }
        }
		handleExit();
	}
	@Override
	public void onBtnClicked(boolean leftBtn) {
		if (leftBtn) {
			if (dialogState == exitDialogState) {
				handleExit();
				Analytics.logEvent("SHOW_LEAVE_DIALOG - click - cancel");
			} else if (dialogState == onlineDialogState) {
			}
		} else {
			if (dialogState == exitDialogState) {
				switchFlashLed();
				handleExit();
				Analytics.logEvent("SHOW_LEAVE_DIALOG  - click - open");
                Intent resultIntent = new Intent(this, CommonResultActivity.class);
                resultIntent.putExtra("KEY_RESULT_TYPE", 1);
				resultIntent.putExtra("KEY_FEATURE_TEXT", ResourceUtils.getString(R.string.call_show));
				resultIntent.putExtra("KEY_RESULT_TEXT", ResourceUtils.getString(R.string.text_succeed_to_apply));
				startActivity(resultIntent);
			} else if (dialogState == onlineDialogState) {
				dialog.dismiss();
			}
		}
		dialog = null;
	}
	@Override
	public void onCancel() {
		if (dialogState == exitDialogState) {
			handleExit();
		} else if (dialogState == onlineDialogState) {
			dialog.dismiss();
		}
		dialog = null;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgReturn:      //退回按钮
				handleExit();
                break;
            case R.id.iv_switch:      // 开关按钮
				switchFlashLed();
				// After toggling, a saved online path prompts the list fragment to refresh.
				// Switching on with type 18 and no saved path shows a toast instead.
				String path = PreferenceStore.getString("ONLINE_THEME_PATH", "");
				if (!TextUtils.isEmpty(path)) {
                    EventBus.getDefault().post(new OnlineThemeListFragment.ThemeChangedEvent());
				}
				int flashType = PreferenceStore.getInt("call_flash_type", 8);
				boolean flagOn = PreferenceStore.getBoolean("call_flash_on", false);
				if (flagOn && flashType == 18 && TextUtils.isEmpty(path)) {
					ToastUtil.showToast(R.string.toast_online_theme_select_none, Toast.LENGTH_SHORT);
				}
                break;
            case R.id.ll_panda:
                clickedType = 8;
                selectPandaTheme(8);
				showOnlineThemeChangeDialog();
                break;
            case R.id.ll_monkey:
                clickedType = 17;
                showCustomGifPreview(17, 9);
  				showOnlineThemeChangeDialog();
                break;
            case R.id.ll_wind:
                clickedType = 13;
                showCustomGifPreview(13, 6);
                break;
            case R.id.ll_love:
                clickedType = loveType;
                selectLoveTheme(loveType);
				showOnlineThemeChangeDialog();
                break;
            case R.id.ll_scope:
                clickedType = 14;
                showCustomGifPreview(14, 7);
                break;
            case R.id.ll_christ:
                clickedType = 16;
                showLocalPreview(16);
                break;
            case R.id.ll_flash_ray:
                clickedType = 10;
                showLocalPreview(10);
                boolean unlockDeal = isInstalledLongEnough();
                if (unlockDeal) {
                    showOnlineThemeChangeDialog();
                }
                break;
            case R.id.ll_festival:
                clickedType = 4;
                selectFestivalTheme(4);
				showOnlineThemeChangeDialog();
                break;
            case R.id.ll_kiss:
                clickedType = kissType;
                selectLoveTheme(kissType);
				showOnlineThemeChangeDialog();
                break;
            case R.id.ll_rose:
                clickedType = roseType;
                selectLoveTheme(roseType);
				showOnlineThemeChangeDialog();
                break;
            case R.id.ll_online:
                // The flag is set before switching to the online list. The notice itself appears
                // on a later tile tap.
                onlineThemePending = true;
                clickedType = 18;
                selectOnlineTheme(18);
                break;
            case R.id.ll_custom:
                clickedType = customType;
                selectCustomTheme(customType);
                Analytics.logEvent("CUSTOM_THEME - navi");
                showOnlineThemeChangeDialog();
                break;
            case R.id.iv_call_answer:
                switchFlashLed();
                break;
            case R.id.layout_custom_add:
                Intent intent = new Intent(this, CustomGalleryActivity.class);
				intent.putExtra("custom_view_gif", false);
				startActivity(intent);
				Analytics.logEvent("CUSTOM_THEME - add");
                break;
            case R.id.iv_custom_replace:
                intent = new Intent(this, CustomGalleryActivity.class);
				intent.putExtra("custom_view_gif", false);
				startActivity(intent);
				Analytics.logEvent("CUSTOM_THEME - renew");
                break;
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_flash_show);
		fromLocker = getIntent().getBooleanExtra("FROM_LOCKER", false);
        typeChanged = false;
        toolBarScroll = (SlowScrollView) findViewById(R.id.layout_tool_bar);
        flashType = getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE).getInt("call_flash_type", 8);
		// Scroll offsets by type: festival 180 dp, kiss 270, rose 360, online and custom 450.
		// Every other type stays at 0. The scroll is posted so that it runs after the toolbar is
		// laid out.
		int x = 0;
		if (flashType == 4) {
            x = DisplayUtils.dp2Px(180);
        } else if(flashType == kissType) {
            x = DisplayUtils.dp2Px(270);
        } else if(flashType == roseType) {
            x = DisplayUtils.dp2Px(360);
        } else if(flashType == 18) {
            x = DisplayUtils.dp2Px(450);
        } else if (flashType == customType) {
			x = DisplayUtils.dp2Px(450);
		}
		final int finalX = x;
		toolBarScroll.post(new Runnable() {
			@Override
			public void run() {
				toolBarScroll.smoothScrollToSlow(finalX, 0, 1500);
			}
		});

		// These views must be bound before the routing below, because every selection method uses
		// them.
		flashLedView = (FlashLedView) findViewById(R.id.flash_led_view);
		heartAnimLayout = (InCallHeartAnimLayout) findViewById(R.id.flash_heart_view);
		if (flashType == loveType    || flashType == roseType || flashType == kissType) {
			selectLoveTheme(flashType);
        } else if (flashType == 8) {
            selectPandaTheme(flashType);
        } else if (flashType == 10) {
            showLocalPreview(flashType);
        } else if (flashType == 12) {
			this.flashType = flashType;
			PreferenceStore.setInt("call_flash_type", this.flashType);
			flashLedView.setVisibility(View.INVISIBLE);
			heartAnimLayout.setVisibility(View.INVISIBLE);
			flashLedView.stopAnim();
			heartAnimLayout.stopAnim();
			findViewById(GifImageView.class, R.id.flash_gif_view).setVisibility(View.GONE);
			updateThemeViews();
			ColorLightView colorLightView = (ColorLightView) findViewById(R.id.flash_color_light_view);
			colorLightView.setFrameAnimType(5);
			colorLightView.startAnim();
			colorLightView.setIsHideMode(true);
			colorLightView.switchCenterViewStatus();
			colorLightView.setVisibility(View.VISIBLE);

			hidePreviewFragments();
            refreshThemeIcons();
        } else if (flashType == 13) {
            showCustomGifPreview(flashType, 6);
        } else if (flashType == 14) {
            showCustomGifPreview(flashType, 7);
        } else if (flashType == 18) {
            selectOnlineTheme(flashType);
        } else if (flashType == 16) {
            showLocalPreview(16);
        } else if (flashType == 17) {
            showCustomGifPreview(17, 9);
        } else {
			selectFestivalTheme(flashType);
		}
		// Re-applies the call preview for the final flashType after routing. Some branches, such
		// as the online list, do not call it themselves.
		updateThemeViews();
		// The festival tile is removed when CountryDetector.isMuslimCountry() returns true.
		if (CountryDetector.getInstance().isMuslimCountry()) {
            findViewById(R.id.ll_festival).setVisibility(View.GONE);
        }

        // The entry source is logged as -1 when the intent has no "ENTER_TYPE" extra.
        int SOURCE_TYPE = getIntent().getIntExtra("ENTER_TYPE", -1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", String.valueOf(SOURCE_TYPE));
        Analytics.logEvent("CALL_FLASH - enter - source_type", params);

        // Regulated path: a native-ad loader is refreshed by AdRefreshScheduler using the interval
        // and count that AdRegulator gives for placement 1005. Otherwise a banner AdManager is
        // used, with click-to-refresh turned off. Either way, a loaded ad asks the online list
        // fragment, if present, to make room for it on the UI thread.
        if (AdRegulator.getInstance().needRegulate(1005)) {
			final NativeAdLoader loader = new NativeAdLoader(this,
					getWindow().getDecorView(),
					R.id.layout_ad_view,
					R.layout.layout_fb_loader_ad_banner,
					AdUnitIds.getInstance().getFacebookId(1005), true);
			regulatedAd = new AdRefreshScheduler(loader,
					AdRegulator.getInstance().regulateInterval(1005),
					AdRegulator.getInstance().regulateCount(1005), new AdRefreshScheduler.RefreshListener() {
				@Override
				public void onAdLoaded() {
                    adLoaded = true;
                    TaskScheduler.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							OnlineThemeListFragment fragment1 = (OnlineThemeListFragment) getFragmentManager().findFragmentByTag("online");
							if (fragment1 != null) {
								fragment1.adjustViewForAd();
							}
						}
					});
				}
			});
            regulatedAd.start();
		} else {
			if (adBanner == null) {
				String adId = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("CALL_FLASH_SHOW_BANNER");
				adBanner = new AdManager(new CallFlashBannerAd(getWindow().getDecorView(),
						AdUnitIds.getInstance().getFacebookId(1005),
						AdUnitIds.getInstance().getAdmobId(1005), 2, adId,
						adId, AdUnitIds.getInstance().getBaiduId(1005),
						AdUnitIds.getInstance().getMopubNativeId(1005), "", true));
				adBanner.setRefreshWhenClicked(false);
			}
			adBanner.refreshAD(true);
		}

        findViewById(R.id.iv_switch).setOnClickListener(this);
        findViewById(R.id.ll_festival).setOnClickListener(this);
        findViewById(R.id.ll_love).setOnClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.ll_kiss).setOnClickListener(this);
		findViewById(R.id.ll_rose).setOnClickListener(this);
		findViewById(R.id.ll_panda).setOnClickListener(this);
		findViewById(R.id.ll_flash_ray).setOnClickListener(this);
		findViewById(R.id.ll_rotate_circle).setOnClickListener(this);
        findViewById(R.id.ll_custom).setOnClickListener(this);
        findViewById(R.id.layout_custom_add).setOnClickListener(this);
        findViewById(R.id.iv_custom_replace).setOnClickListener(this);
        findViewById(R.id.iv_call_answer).setOnClickListener(this);
		findViewById(R.id.ll_wind).setOnClickListener(this);
		findViewById(R.id.ll_scope).setOnClickListener(this);
		findViewById(R.id.ll_online).setOnClickListener(this);
        findViewById(R.id.ll_christ).setOnClickListener(this);
        findViewById(R.id.ll_monkey).setOnClickListener(this);
        findViewById(R.id.layout_ad_view).setOnClickListener(this);

        // Records that this screen has been opened.
        PreferenceStore.setBoolean("call_flash_show", true);
        if (CommonUtil.equalsWithoutNull(getIntent().getStringExtra("KEY_CALL_FROM"), "NOTIFY_CALL_SHOW")) {
			Analytics.logEvent("NOTIFY_CLICK - call show");
            // flagEnabled is inherited, and handleExit uses it to send the user back to the main
            // screen.
            flagEnabled = true;
        }
        if (callFrom("TOOLBAR - CALL_SCREEN - click")) {
			fromToolbar = true;
			Analytics.logEvent("TOOLBAR - CALL_SCREEN - click");
		}
        TimeMarkers.markTime("USE_CALL_SHOW_TIME");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        if (flashLedView != null) {
            flashLedView.stopAnim();
        }
		if (heartAnimLayout != null) {
            heartAnimLayout.stopAnim();
        }
		((ColorLightView) findViewById(R.id.flash_color_light_view)).stopAnim();
		clearViewAnimation(findViewById(ImageView.class, R.id.iv_call_answer));
		if (adBanner != null && !adBanner.isClosed()) {
            adBanner.close();
        }
		if (AdRegulator.getInstance().needRegulate(1005) && regulatedAd != null) {
            regulatedAd.stop();
        }
	}
	@Override
	public void onPause() {
		super.onPause();
		if (AdRegulator.getInstance().needRegulate(1005) && regulatedAd != null) {
            regulatedAd.pause();
        }
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshThemeIcons();
		if (PreferenceStore.getInt("call_flash_type", 8) == customType) {
            selectCustomTheme(PreferenceStore.getInt("call_flash_type", 8));
        }
		if (AdRegulator.getInstance().needRegulate(1005) && regulatedAd != null && regulatedAd.paused()) {
            regulatedAd.resume();
        }
	}

    /**
     * Saves a type only when it is the tile the user last tapped and its unlock check passes. For
     * 13 the check is install age, and for 16 it is the last-update date check. Every other type
     * skips the check and is saved whenever it matches clickedType. Example: tap wind, then call
     * refreshBottom(13) more than twelve hours after install, and 13 is saved and the icons are
     * redrawn. If scope was tapped in between, nothing changes.
     */
    public void refreshBottom(int type) {
        boolean needPro = true;
        if (type == 13) {
            needPro = isInstalledLongEnough();
        } else if (type == 16) {
            needPro = TimeUtil.isChristBefore(InstallTimeUtil.getLastUpdateTime());
        }
        if (clickedType == type && needPro) {
            PreferenceStore.setInt("call_flash_type", type);
            refreshThemeIcons();
        }
    }

    /**
     * Flips the cached flashOn value rather than rereading the preference, so it relies on
     * refreshThemeIcons having synced it. The new state is saved and logged. Turning the switch on
     * also records that call flash was enabled at least once.
     */
    public void switchFlashLed() {
        flashOn = !flashOn;
        ((ImageView) findViewById(R.id.iv_switch))
                .setImageResource((flashOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off));
        PreferenceStore.setBoolean("call_flash_on", flashOn);
        if (flashOn) {
            PreferenceStore.setBoolean("callflash_open_before", true);
            FlurryAgent.logEvent("电话闪屏-开启");
        } else {
            FlurryAgent.logEvent("电话闪屏-关闭");
        }
    }

    /**
     * Binds the banner ad for placement 1005 under the tag "CALL_FLASH_SHOW_BANNER". It supplies a
     * layout for each ad source, and which parts of the ad react to clicks comes from
     * AdClickConfig.
     */
    private final class CallFlashBannerAd extends AdViewBinding {
		public CallFlashBannerAd(View contentView, String facebookId, String admobId, int admobType, String mopubId,
								 String mopubFallId, int baiduPosition, String mopubNativeId, String giuAppId, boolean isBanner) {
			super(contentView, facebookId, admobId, admobType, mopubId, mopubFallId, baiduPosition, mopubNativeId, giuAppId, isBanner,
					"CALL_FLASH_SHOW_BANNER");
		}

        @Override
        public int getAdmobViewRes(int size, boolean isBanner) {
            // The layout is chosen by the size flag passed to this method, whereas getFbViewRes
            // below uses the inherited banner field.
            return isBanner ? R.layout.layout_admob_banner_app_install_for_call_flash : R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public int getFbViewRes() {
            return banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
        }

        @Override
		public int getDuViewRes() {
			return R.layout.layout_baidu_ad_banner;
		}

        @Override
        public boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1005);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1005);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1005);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1005);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            CallFlashShowActivity.this.adLoaded = true;
            TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnlineThemeListFragment fragment1 = (OnlineThemeListFragment) CallFlashShowActivity.this.getFragmentManager().findFragmentByTag("online");
					if (fragment1 != null) {
						fragment1.adjustViewForAd();
					}
				}
			});
		}
	}

}
