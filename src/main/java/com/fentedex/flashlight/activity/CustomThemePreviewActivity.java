/*
 * Previews one custom call-flash theme and lets the user apply it. The theme is either a
 * downloaded GIF for a slot index or a still image given as a data path in the intent. If the GIF
 * is not on disk, the screen starts its download, animates a progress bar for 15 seconds, and
 * records the result from DownloadEvent. It decides what to show only when a scheduled timeout
 * task fires. Applying the theme stores its type and path in PreferenceStore, turns call flash on,
 * and opens CallFlashShowActivity. The answer-button zoom animation is stopped in onPause and
 * restarted in onResume.
 */
package com.fentedex.flashlight.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.GifManager;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.event.DownloadEvent;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CustomThemePreviewActivity extends BaseActivity implements View.OnClickListener {
    private String customDataPath;
    private String downloadFilePath;
    private final String logTag = "CustomThemePreviewActivity";
    /**
     * 0 means waiting, 1 means a failure event arrived, and 2 means a success event arrived. It is
     * only read when timeoutTask runs.
     */
    private int downloadState;
    private boolean isGifTheme;
    private int gifIndex;
    private String localGifPath;
    private ImageView answerView;
    /**
     * Tracks whether the answer-button zoom is running, so onResume starts it only once per
     * pause/resume cycle.
     */
    private boolean animating;

    /**
     * Runs 15000 ms after a download starts, whatever the download state is at that point. Any
     * state other than 2, including no event at all, counts as failure.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            findViewById(ProgressBar.class, R.id.progress_download).setProgress(100);
            findViewById(R.id.layout_progress).setVisibility(View.GONE);
            // Example: the download succeeds after 4 seconds. downloadState becomes 2 then, but
            // the GIF appears only when this task fires at 15 seconds.
            if (downloadState == 2) {
                showLocalGif();
            } else {
                findViewById(R.id.layout_progress).setVisibility(View.GONE);
                ToastUtil.showToast(R.string.custom_theme_download_fail_prompt, Toast.LENGTH_SHORT);
                // On failure the local GIF file is deleted, so the next visit sees it as missing
                // and downloads it again.
                String localPath = GifManager.getInstance().getLocalGifPath(gifIndex);
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    };

    /**
     * Re-reads the path for gifIndex and decodes the file with GifDrawable. Decoding errors are
     * only logged, and the apply button is shown either way.
     */
    private void showLocalGif() {
        localGifPath = GifManager.getInstance().getLocalGifPath(gifIndex);
        File file = new File(localGifPath);
        try {
            GifDrawable gifDrawable = new GifDrawable(file);
            findViewById(GifImageView.class, R.id.flash_gif_view).setVisibility(View.VISIBLE);
            findViewById(GifImageView.class, R.id.flash_gif_view).setImageDrawable(gifDrawable);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom:
                // Stores flash type 9 together with the theme path. onCreate uses this same pair
                // to detect that the previewed theme is already applied.
                PreferenceStore.setInt("call_flash_type", 9);
                if (isGifTheme) {
                    PreferenceStore.setString("CUSTOM_THEME_PATH", localGifPath);
                    Map<String, String> params = new HashMap<>();
                    params.put("key", "" + gifIndex);
                    Analytics.logEvent("CUSTOM_THEME - APPLY", params);
                } else {
                    PreferenceStore.setString("CUSTOM_THEME_PATH", customDataPath);
                    Map<String, String> params = new HashMap<>();
                    // Analytics logs the slot index for GIF themes and the fixed key "2048" for
                    // image themes.
                    params.put("key", "2048");
                    Analytics.logEvent("CUSTOM_THEME - APPLY", params);
                }
                PreferenceStore.setBoolean("call_flash_on", true);
                startActivity(new Intent(this, CallFlashShowActivity.class));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_preview);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isGifTheme = getIntent().getBooleanExtra("custom_view_gif", false);
        customDataPath = getIntent().getStringExtra("custom_data_path");
        // Defaults to -1 when the extra is missing.
        gifIndex = getIntent().getIntExtra("custom_gif_index", -1);
        if (isGifTheme) {
            localGifPath = GifManager.getInstance().getLocalGifPath(gifIndex);
            File localFile = new File(localGifPath);
            // A missing GIF triggers a download. An existing GIF is shown at once, with the
            // progress layout hidden.
            boolean needReload = !localFile.exists();
            if (needReload) {
                findViewById(R.id.iv_custom).setVisibility(View.VISIBLE);
                findViewById(R.id.flash_gif_view).setVisibility(View.GONE);
                downloadState = 0;
                GifManager.getInstance().startDownLoadGifForIndex(gifIndex);
                // This animator only drives the progress bar from 0 to 100 over the same 15000 ms
                // as the timeout. It is not tied to the real download progress.
                ValueAnimator animator = ValueAnimator.ofInt(0, 100);
                animator.setDuration(15000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (int) animation.getAnimatedValue();
                        findViewById(ProgressBar.class, R.id.progress_download).setProgress(val);
                    }
                });
                animator.start();
                // The task is removed in onDestroy, so it does not run against a destroyed screen.
                TaskScheduler.scheduleTaskOnUiThread(15000, timeoutTask);
            } else {
                findViewById(R.id.iv_custom).setVisibility(View.GONE);
                findViewById(R.id.flash_gif_view).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_progress).setVisibility(View.GONE);
                showLocalGif();
            }
        } else {
            findViewById(R.id.iv_custom).setVisibility(View.VISIBLE);
            findViewById(R.id.flash_gif_view).setVisibility(View.GONE);
            findViewById(R.id.layout_progress).setVisibility(View.GONE);
            findViewById(LinearLayout.class, R.id.layout_bottom).setVisibility(View.VISIBLE);
        }
        // The default type 8 never equals 9, so with no saved type the theme is never treated as
        // already selected.
        int flashType = PreferenceStore.getInt("call_flash_type", 8);
        String customThemePath = PreferenceStore.getString("CUSTOM_THEME_PATH", null);
        boolean isSelectSameTheme = false;
        if (flashType == 9) {
            if (isGifTheme) {
                isSelectSameTheme = CommonUtil.equalsWithoutNull(customThemePath, localGifPath);
            } else {
                isSelectSameTheme = CommonUtil.equalsWithoutNull(customThemePath, customDataPath);
            }
        }
        int textStringId;
        // If the previewed theme is the one already applied, the apply button is disabled and
        // shows a different label.
        if (isSelectSameTheme) {
            findViewById(LinearLayout.class, R.id.layout_bottom).setEnabled(false);
            textStringId = R.string.custom_preview_bottom_desc1;
            findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(textStringId));
        } else {
            findViewById(LinearLayout.class, R.id.layout_bottom).setEnabled(true);
            textStringId = R.string.call_theme_button_text_set;
            findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(textStringId));
        }
        // The still image is loaded whenever a data path was passed, including in GIF mode, where
        // it serves as the image shown behind the download.
        if (customDataPath != null) {
            Glide.with(ApplicationEx.getInstance()).load(customDataPath).crossFade().into(findViewById(ImageView.class, R.id.iv_custom));
        }
        answerView = (ImageView) findViewById(R.id.iv_call_answer);
        findViewById(R.id.layout_bottom).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TaskScheduler.removeScheduledTaskOnUiThread(timeoutTask);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadEvent event) {
        // Only the latest event's state is kept. The path is saved for failures only.
        if (event.state == DownloadEvent.STATE_SUCCESS) {
            downloadState = 2;
        } else {
            downloadFilePath = event.path;
            downloadState = 1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (answerView != null) {
            answerView.clearAnimation();
            animating = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // answerView is set in onCreate, which always runs before the first onResume.
        if (!animating) {
            Animation zoomAnimation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
            answerView.startAnimation(zoomAnimation);
            animating = true;
        }
    }
}
