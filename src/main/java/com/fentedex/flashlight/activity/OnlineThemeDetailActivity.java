/*
 * Previews an online call-flash theme passed in the intent, downloads its file, and lets the user
 * make it the active call theme or clear it. onCreate reads the OnlineTheme extra, shows a
 * progress bar and starts the download with a DownloadCallback. That callback updates progress,
 * and on success stores the file path, compares saved preferences to decide whether the bottom
 * button sets or cancels, and starts the flash preview. onClick writes the matching preferences,
 * posts ThemeChangedEvent and goes back; onPause/onResume stop and restart the answer-button
 * animation and save or restore video position for sub-type 2.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.util.VideoTypeUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.CircleImageView;
import com.fentedex.flashlight.view.ThemeFlashView;
import com.fentedex.flashlightfk.R;
import com.fentedex.onlinethemes.api.ThemeDownloadApi;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.onlinethemes.theme.OnlineTheme;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OnlineThemeDetailActivity extends BaseActivity implements View.OnClickListener {
    private OnlineTheme theme;
    private ThemeFlashView flashView;
    /**
     * Tracks whether the answer icon is animating so onResume starts it only when onPause (or
     * first launch) left it stopped.
     */
    private boolean answerAnimStarted;
    /**
     * Null until a download succeeds; onClick ignores the bottom button while it is null.
     */
    private String themePath;
    /**
     * True makes the bottom button set this theme; false makes it clear the active one.
     */
    private boolean canSetTheme;
    /**
     * Taken from the download URL; value 2 turns on video position save and restore in
     * onPause/onResume.
     */
    private int themeSubType;

    private final class DownloadCallback implements ThemeDownloadListener {

        @Override
        public void onDownloadFailed(String url) {
            // Only a toast is shown; the progress bar stays and the bottom button stays hidden.
            ToastUtil.showToast(R.string.theme_download_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onDownloadSuccess(String url, File file) {
            findViewById(R.id.progress_download).setVisibility(View.GONE);
            findViewById(TextView.class, R.id.tv_bottom).setVisibility(View.VISIBLE);
            themePath = file.getAbsolutePath();
            int flashType = PreferenceStore.getInt("call_flash_type", 8);
            // This local holds the saved preference path and shadows the field, so the downloaded
            // path is read as OnlineThemeDetailActivity.this.themePath.
            String themePath = PreferenceStore.getString("ONLINE_THEME_PATH", null);
            boolean flashOn = PreferenceStore.getBoolean("call_flash_on", false);
            // The theme counts as active when flash is on, type is 18 and the saved path equals
            // this file; defaults (off, type 8) always lead to the set branch.
            if (flashOn && flashType == 18 && CommonUtil.equalsWithoutNull(themePath, OnlineThemeDetailActivity.this.themePath)) {
                canSetTheme = false;
                findViewById(TextView.class, R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_cancel));
            } else {
                canSetTheme = true;
                findViewById(TextView.class, R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_set));
            }
            // The preview is started with the sub-type derived from the URL and the downloaded
            // file path.
            themeSubType = VideoTypeUtil.getSubTypeFromUrl(url);
            flashView.startFlashAnim(1, themeSubType, OnlineThemeDetailActivity.this.themePath);
        }

        @Override
        public void onDownloading(String url, int progress) {
            ((ProgressBar) findViewById(R.id.progress_download)).setProgress(progress);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_theme_detail);
        flashView = (ThemeFlashView) findViewById(R.id.layout_flash_View);
        findViewById(R.id.layout_bottom).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);

        Serializable data = getIntent().getSerializableExtra("DATA_SOURCE");
        // Any other extra leaves theme null, so nothing downloads and onDestroy skips
        // unregistering.
        if (data instanceof OnlineTheme) {
            theme = (OnlineTheme) data;
            flashView.setDownLoadingPlace(this, theme.img_v);
            findViewById(R.id.progress_download).setVisibility(View.VISIBLE);
            findViewById(TextView.class, R.id.tv_bottom).setVisibility(View.GONE);
            DownloadCallback callback = new DownloadCallback();
            // The listener is registered per URL and detached in onDestroy through
            // unregisterListener.
            ThemeDownloadApi.downloadFile(this, theme.url, callback);

            ((CircleImageView) findViewById(R.id.iv_call_photo)).setImageResource(OnlineThemeListFragment.getHeaderResId(theme));
            ((TextView) findViewById(R.id.tv_call_name)).setText(OnlineThemeListFragment.getContactName(theme));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (theme != null) {
            ThemeDownloadApi.unregisterListener(theme.url);
        }
        if (flashView != null) {
            flashView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the animation and resetting the flag lets onResume restart it.
        if (findViewById(ImageView.class, R.id.iv_call_answer) != null) {
            findViewById(ImageView.class, R.id.iv_call_answer).clearAnimation();
            answerAnimStarted = false;
        }
        if (flashView != null && themeSubType == 2) {
            flashView.saveVideoPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flashView != null && themeSubType == 2) {
            flashView.restoreVideoPlay();
        }
        if (!answerAnimStarted) {
            Animation answerAnimation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
            findViewById(ImageView.class, R.id.iv_call_answer).startAnimation(answerAnimation);
            answerAnimStarted = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom:
                // themePath stays null until a download succeeds, so clicks before then are
                // ignored.
                if (themePath == null) {
                    break;
                }
                // Writes type 18 and the path, the same values onDownloadSuccess compares against
                // to show the cancel label.
                if (canSetTheme) {
                    PreferenceStore.setBoolean("call_flash_on", true);
                    PreferenceStore.setInt("call_flash_type", 18);
                    PreferenceStore.setString("ONLINE_THEME_PATH", themePath);
                    PreferenceStore.setInt("ONLINE_THEME_SUBTYPE", themeSubType);
                    Map<String, String> param = new HashMap<>();
                    param.put("key", theme.id);
                    Analytics.logEvent("CALL_THEME_ONLINE - setting", param);
                } else {
                    // Cancel turns the flash off and blanks the path but leaves the stored type
                    // and sub-type unchanged.
                    PreferenceStore.setBoolean("call_flash_on", false);
                    PreferenceStore.setString("ONLINE_THEME_PATH", "");
                    Map<String, String> param = new HashMap<>();
                    param.put("key", theme.id);
                    Analytics.logEvent("CALL_THEME_ONLINE - cancel", param);
                }
                // Subscribers of the list fragment's event are told the active theme changed
                // before this screen closes.
                EventBus.getDefault().post(new OnlineThemeListFragment.ThemeChangedEvent());
                onBackPressed();
                break;
            case R.id.layout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
