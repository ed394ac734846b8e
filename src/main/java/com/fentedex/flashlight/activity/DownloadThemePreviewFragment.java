/*
 * Shows a preview of one call-flash theme and, for themes that must be fetched, the progress of
 * their gif download. onViewCreated reads the fragment arguments and picks one of three paths:
 * decode a gif from assets, show an already-downloaded local gif, or show a static icon while
 * GifManager downloads the remote gif. GifManager reports progress through update(), which hands
 * its view changes to the UI thread through TaskScheduler; a DownloadEvent on EventBus records
 * success or failure. Progress registration, keyed by downloadUrl, is dropped in onPause and
 * restored in onStart/onResume. The answer button pulses while resumed and asks the host
 * CallFlashShowActivity to switch the LED when tapped.
 */
package com.fentedex.flashlight.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.GifManager;
import com.fentedex.flashlight.event.DownloadEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlightfk.R;

import java.io.File;
import java.io.InputStream;

import de.greenrobot.event.EventBus;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Fragment of showing downloading process of custom theme.
 * Also has the function of showing preview of locked theme.
 */
public class DownloadThemePreviewFragment extends Fragment implements View.OnClickListener, GifManager.ProgressListener {

    private final String TAG = "DownloadThemePreviewActivity";
    /**
     * Set when onResume starts the answer-button animation and cleared in onPause, so each resume
     * restarts the animation exactly once.
     */
    private boolean isAnimating;
    private ImageView callAnswerButton;
    private String localGifPath;

    /**
     * Taken from the "is_unlocked" argument; when true onViewCreated hides the lock overlay.
     */
    private boolean isUnlocked;

    /**
     * Overwritten in onViewCreated from the "flash_type" argument (default -1); used as the key
     * into flashIconMap, passed to the host's refreshBottom, and 16 swaps in the Christmas lock
     * text.
     */
    private int flashType = 11;
    //自定义的gif资源id
    private int customGifIndex;
    //远程gif的下载url
    private String downloadUrl;

    //下载完成标志位
    private int downloadState = 0;

    /**
     * the state of download thread.
     */
    private final static int DOWNLOAD_FAIL = 1;
    /**
     * downloadState is reset to 0 when a PRO download path begins, then set to one of these by
     * onEventMainThread or by the done branch of update().
     */
    private final static int DOWNLOAD_SUCCESS = 2;

    /**
     * From "NEED_SHOW_PRO"; for a non-asset gif, true means show the static icon and download,
     * false means show the local gif straight away.
     */
    private boolean needShowPro;

    /**
     * Static icons shown in place of the gif while a PRO theme downloads; only flash types 13, 14,
     * 15 and 17 have an entry, and onViewCreated looks them up by flashType.
     */
    SparseArray<Integer> flashIconMap = new SparseArray<Integer>() {
        {
            put(13, R.drawable.ico_flash_wind);
            put(14, R.drawable.ico_flash_scope);
            put(15, R.drawable.ico_flash_melt);
            put(17, R.drawable.ico_flash_monkey);
        }
    };

    /**
     * show the local gif.
     */
    private void showGifPreview() {
        // Swaps the static icon and progress layout for the gif view before loading the file.
        getView().findViewById(R.id.iv_bg).setVisibility(View.GONE);
        getView().findViewById(R.id.flash_gif_view).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.layout_progress).setVisibility(View.GONE);

        // The path comes from customGifIndex through GifManager; it is the same path
        // onEventMainThread deletes after a failed download.
        localGifPath = GifManager.getInstance().getLocalGifPath(customGifIndex);
        File file = new File(localGifPath);
        // If the file is missing or can't be decoded, the exception is only logged and the gif
        // view keeps whatever it showed before.
        try {
            GifDrawable gifFromFile = new GifDrawable(file);
            ((GifImageView) getView().findViewById(R.id.flash_gif_view)).setImageDrawable(gifFromFile);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // The cast assumes the host is CallFlashShowActivity; any other host throws
        // ClassCastException here.
        CallFlashShowActivity activity = (CallFlashShowActivity) getActivity();
        activity.refreshBottom(flashType);
    }

    @Override
    public void onClick(View view) {
        // Only the answer button is handled; a tap asks the host activity to toggle the LED.
        switch (view.getId()) {
            case R.id.iv_call_answer:
                CallFlashShowActivity activity = (CallFlashShowActivity) getActivity();
                activity.switchFlashLed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second register call from failing, since EventBus refuses to register
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.activity_download_preview, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * event bus callback. updates the download state and cleans up on failure.
     */
    public void onEventMainThread(DownloadEvent event) {
        // Events for other downloads are ignored by comparing the event url with the url
        // GifManager lists for this fragment's customGifIndex.
        if (event.url.equals(GifManager.getInstance().urls.get(customGifIndex))) {
            if (event.status == DownloadEvent.STATUS_SUCCESS) {
                this.downloadState = DOWNLOAD_SUCCESS;
            } else {
                this.downloadState = DOWNLOAD_FAIL;
            }
            // On failure the progress layout is hidden, a toast is shown, and whatever file sits
            // at the local gif path is removed so a later preview won't load it.
            if (this.downloadState == DOWNLOAD_FAIL) {
                getView().findViewById(R.id.layout_progress).setVisibility(View.GONE);
                ToastUtil.showToast(R.string.custom_theme_download_fail_prompt,Toast.LENGTH_SHORT);
                String dstPath = GifManager.getInstance().getLocalGifPath(customGifIndex);
                File file = new File(dstPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops GifManager progress callbacks while paused, and onResume registers again. An empty
        // url means no remote gif, so there is nothing to unregister.
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Unregisters only what is registered; onStart/onResume add the registration back.
            if (GifManager.getInstance().isRegister(downloadUrl)) {
                GifManager.getInstance().unregister(downloadUrl);
            }
        }
        // Clearing the flag lets onResume start the pulse again.
        if (callAnswerButton != null) {
            callAnswerButton.clearAnimation();
            isAnimating = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores progress callbacks dropped in onPause; onStart runs the same isUnRegister
        // check.
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (GifManager.getInstance().isUnRegister(downloadUrl)) {
                GifManager.getInstance().register(downloadUrl, this);
            }
        }
        // callAnswerButton is set in onViewCreated, which runs before the first onResume.
        if (!isAnimating) {
            Animation anim = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
            this.callAnswerButton.startAnimation(anim);
            isAnimating = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(downloadUrl)) {
            //之前取消注册了，继续在远端的时候注册回来
            if (GifManager.getInstance().isUnRegister(downloadUrl)) {
                GifManager.getInstance().register(downloadUrl, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An index of -1 (argument absent) leaves downloadUrl null, and the TextUtils.isEmpty
        // checks in the lifecycle methods then skip all GifManager registration.
        customGifIndex = getArguments().getInt("custom_gif_index",-1);
        isUnlocked = getArguments().getBoolean("is_unlocked",false);
        flashType = getArguments().getInt("flash_type",-1);
        needShowPro = getArguments().getBoolean("NEED_SHOW_PRO",false);


        if(customGifIndex!=-1)
            downloadUrl = GifManager.getInstance().getUrlByIndex(customGifIndex);

        // An empty name makes the asset branch below skip decoding and just hide the progress
        // layout.
        String gifAssetName = getArguments().getString("LOCAL_GIF_NAME", "");

        getView().findViewById(R.id.iv_call_answer).setOnClickListener(this);
        this.callAnswerButton = (ImageView) view.findViewById(R.id.iv_call_answer);

        // Unlocked themes hide the lock overlay; locked ones keep it, and flash type 16 also gets
        // its own description.
        if (isUnlocked) {
            view.findViewById(R.id.layout_unlock_theme).setVisibility(View.GONE);
        }else{
            // 圣诞主题
            if (flashType == 16) {
                ((TextView) view.findViewById(R.id.tv_desc)).setText(ResourceUtils.getString(R.string.christmas_lock_desc));
            }
        }

        //如果是assets里的资源，直接设置，无需下载
        if (getArguments().getBoolean("gif_is_local")) {
            // Asset gifs need no download; a decode failure is only logged and the progress layout
            // is hidden either way.
            try {
                if (!TextUtils.isEmpty(gifAssetName)) {
                    InputStream is = getActivity().getAssets().open(gifAssetName);
                    GifDrawable gifFromStream = new GifDrawable(is);
                    ((GifImageView) getView().findViewById(R.id.flash_gif_view)).setImageDrawable(gifFromStream);
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
            getView().findViewById(R.id.layout_progress).setVisibility(View.GONE);
        } else {
            //如果这个主题需要升级到PR版，首先检查sd卡上有无临时gif文件缓存再判定显示预览图的下一步处理
            if (needShowPro) {
                getView().findViewById(R.id.iv_bg).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.iv_bg)).setImageResource(flashIconMap.get(flashType));
                view.findViewById(R.id.flash_gif_view).setVisibility(View.GONE);

                // A temp file for this index means a download was already begun, so only the
                // progress registration is restored; otherwise a new download starts with this
                // fragment as listener.
                String tempPath = GifManager.getInstance().getTempGifPath(customGifIndex);
                File tempFile = new File(tempPath);
                boolean isTempExist = tempFile.exists();
                // Clears any earlier outcome before this download reports.
                downloadState = 0;
                //如果存在则接着上次的进度下载
                if (isTempExist) {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        //之前取消注册了，继续在远端的时候注册回来
                        if (GifManager.getInstance().isUnRegister(downloadUrl)) {
                            GifManager.getInstance().register(downloadUrl, this);
                        }
                    }
                }else {
                    GifManager.getInstance().startDownLoadGifForIndex(customGifIndex, this);
                }
            } else {
                //无需升级pro，直接显示gif
                showGifPreview();
                getView().findViewById(R.id.layout_progress).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void update(final long progress, final long total, final boolean done, final String url) {
        // Progress is drawn only while GifManager still lists the url as registered, and only if
        // the view still exists. Example: progress 512 of total 2048 gives 100 * 512 / 2048 = 25;
        // multiplying before dividing keeps long division from truncating to 0.
        if (!done) {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GifManager.getInstance().isUnRegister(url)) {
                        LogUtils.d("real_progress", "progress_register");
                        if (getView() != null) {
                            getView().findViewById(R.id.progress_download).setVisibility(View.VISIBLE);
                            ((ProgressBar) getView().findViewById(R.id.progress_download)).setProgress((int) (100 * progress / total));
                            LogUtils.d("real_progress", "ui_refresh");
                        }
                    }

                }
            });
        } else {
            // Completion is not gated on registration: it hides the bar, marks success and loads
            // the downloaded gif through showGifPreview.
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().findViewById(R.id.progress_download).setVisibility(View.GONE);
                        downloadState = DOWNLOAD_SUCCESS;
                        showGifPreview();
                    }
                }
            });
        }
    }
}
