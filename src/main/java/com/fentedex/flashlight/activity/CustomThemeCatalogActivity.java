/*
 * Shows a catalog of five downloadable online call-flash themes plus an entry to the device's
 * local image gallery. Each online slot becomes clickable and shows its thumbnail only once two
 * files are on disk for that slot: a thumbnail from CustomThumbManager and a placeholder image
 * from PlaceHolderDownloader. Until then a flower icon spins over the slot. onCreate either starts
 * every download, on the first visit, or checks which files already exist and fetches only the
 * missing ones. The two EventBus handlers then set the per-slot ready flags and redraw the slot.
 * Tapping a slot opens CustomThemePreviewActivity. Tapping the gallery entry opens
 * CustomGalleryActivity with the scanned image list.
 */
package com.fentedex.flashlight.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.CountryDetector;
import com.fentedex.flashlight.callflash.CustomThumbManager;
import com.fentedex.flashlight.callflash.GifManager;
import com.fentedex.flashlight.callflash.ImageScanner;
import com.fentedex.flashlight.callflash.PlaceHolderDownloader;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.KeyedTime;
import com.fentedex.flashlight.event.PlaceHolderReadyEvent;
import com.fentedex.flashlight.event.ThumbReadyEvent;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomThemeCatalogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only on the UI thread, from the background scan started in onCreate. It is passed
     * whole to the gallery screen; the cast to Serializable in onClick relies on its runtime type
     * being ArrayList.
     */
    List<KeyedTime> imageDataList = new ArrayList<>();

    /**
     * Holds every infinite spin animator started by startSpin, so onDestroy can cancel them all.
     */
    private final List<ValueAnimator> spinAnimators = new ArrayList<>();

    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    private final int twoIndex = 2;
    private final int threeIndex = 3;
    private final int fourIndex = 4;
    private final int thumbCount = 4;

    private final int firstIndex = 0;
    private final int secondIndex = 1;

    /**
     * Per-slot flag, keyed by slot 0 to 4: 1 once the thumbnail file is known to exist, 0 before
     * that. All five keys are filled up front, so get() never returns null for a valid slot when
     * the value is unboxed in a comparison.
     */
    SparseArray<Integer> thumbReady = new SparseArray<Integer>() {{
        put(zeroIndex, 0);
        put(oneIndex, 0);
        put(twoIndex, 0);
        put(threeIndex, 0);
        put(fourIndex, 0);
    }};
    /**
     * Same 0/1 scheme as thumbReady, but for the placeholder file. A slot is drawn only when both
     * flags are 1.
     */
    SparseArray<Integer> placeHolderReady = new SparseArray<Integer>() {{
        put(zeroIndex, 0);
        put(oneIndex, 0);
        put(twoIndex, 0);
        put(threeIndex, 0);
        put(fourIndex, 0);
    }};

    /**
     * These four arrays run in parallel and are indexed by slot number. For example, slot 2 uses
     * layout_load_thumb3, iv_catalog_thumb3, iv_download_tag3 and iv_flower3.
     */
    int[] loadLayoutIds = new int[]{R.id.layout_load_thumb1, R.id.layout_load_thumb2, R.id.layout_load_thumb3, R.id.layout_load_thumb4, R.id.layout_load_thumb5};
    int[] thumbViewIds = new int[]{R.id.iv_catalog_thumb1, R.id.iv_catalog_thumb2, R.id.iv_catalog_thumb3, R.id.iv_catalog_thumb4, R.id.iv_catalog_thumb5};
    int[] downloadTagIds = new int[]{R.id.iv_download_tag1, R.id.iv_download_tag2, R.id.iv_download_tag3, R.id.iv_download_tag4, R.id.iv_download_tag5};
    int[] flowerViewIds = new int[]{R.id.iv_flower1, R.id.iv_flower2, R.id.iv_flower3, R.id.iv_flower4, R.id.iv_flower5};

    /**
     * Does nothing until the slot's thumbnail is ready. It does not check placeHolderReady, so a
     * slot can open before its placeholder arrives.
     */
    private void openPreview(int index) {
        if (thumbReady.get(index) == 1) {
            String placeHolderPath = PlaceHolderDownloader.getInstance().getPlaceHolderFilePath(index);
            Intent intent = new Intent(CustomThemeCatalogActivity.this, CustomThemePreviewActivity.class);
            intent.putExtra("custom_view_gif", true);
            intent.putExtra("custom_gif_index", index);
            // The data path is added only when the placeholder path is non-empty. Otherwise the
            // preview screen reads a null custom_data_path.
            if (!TextUtils.isEmpty(placeHolderPath)) {
                intent.putExtra("custom_data_path", placeHolderPath);
            }
            startActivity(intent);
        }
    }

    /**
     * Both ready events call this. The slot is drawn only when the second of its two files
     * arrives, so the first event has no visible effect. The image loaded is the thumbnail path
     * passed by the caller. An index outside 0 to 4 matches no case.
     */
    private void showLoadedThumb(int index, String thumbPath) {
        switch (index) {
            case zeroIndex:
                if (thumbReady.get(zeroIndex) == 1 && placeHolderReady.get(zeroIndex) == 1) {
                    Glide.with(ApplicationEx.getInstance()).
                            load(thumbPath).
                            crossFade().into(findViewById(ImageView.class, R.id.iv_catalog_thumb1));
                    findViewById(R.id.iv_flower1).clearAnimation();
                    findViewById(R.id.layout_load_thumb1).setVisibility(View.GONE);
                }
                break;
            case oneIndex:
                if (thumbReady.get(oneIndex) == 1 && placeHolderReady.get(oneIndex) == 1) {
                    Glide.with(ApplicationEx.getInstance()).
                            load(thumbPath).
                            crossFade().into(findViewById(ImageView.class, R.id.iv_catalog_thumb2));
                    findViewById(R.id.iv_flower2).clearAnimation();
                    findViewById(R.id.layout_load_thumb2).setVisibility(View.GONE);
                }
                break;
            case twoIndex:
                if (thumbReady.get(twoIndex) == 1 && placeHolderReady.get(twoIndex) == 1) {
                    Glide.with(ApplicationEx.getInstance()).
                            load(thumbPath).
                            crossFade().into(findViewById(ImageView.class, R.id.iv_catalog_thumb3));
                    findViewById(R.id.iv_flower3).clearAnimation();
                    findViewById(R.id.layout_load_thumb3).setVisibility(View.GONE);
                }
                break;
            case threeIndex:
                if (thumbReady.get(threeIndex) == 1 && placeHolderReady.get(threeIndex) == 1) {
                    Glide.with(ApplicationEx.getInstance()).
                            load(thumbPath).
                            crossFade().into(findViewById(ImageView.class, R.id.iv_catalog_thumb4));
                    findViewById(R.id.iv_flower4).clearAnimation();
                    findViewById(R.id.layout_load_thumb4).setVisibility(View.GONE);
                }
                break;
            case fourIndex:
                if (thumbReady.get(fourIndex) == 1 && placeHolderReady.get(fourIndex) == 1) {
                    Glide.with(ApplicationEx.getInstance()).
                            load(thumbPath).
                            crossFade().into(findViewById(ImageView.class, R.id.iv_catalog_thumb5));
                    findViewById(R.id.iv_flower5).clearAnimation();
                    findViewById(R.id.layout_load_thumb5).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Turns the view at a constant 180 degrees per second (0 to 360 over 2000 ms with a linear
     * interpolator), restarting forever. It runs until it is cancelled in onDestroy.
     */
    private void startSpin(final View view) {
        ValueAnimator rotate = ValueAnimator.ofFloat(0f, 360f);
        rotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float degree = (Float) animation.getAnimatedValue();
                view.setRotation(degree);
            }
        });

        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(ValueAnimator.RESTART);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimators.add(rotate);
        rotate.start();
    }

    @Override
    public void onClick(View v) {
        // Layout ids map to slot numbers here, so layout_online_theme1 opens slot 0 and
        // layout_online_theme5 opens slot 4. Each tap is logged to Analytics whether or not the
        // preview actually opens.
        switch (v.getId()) {
            //第一个网络主题
            case R.id.layout_online_theme1:
                openPreview(zeroIndex);
                Analytics.logEvent("CUSTOM_THEME - ONLINE - A");
                break;
            //第二个
            case R.id.layout_online_theme2:
                openPreview(oneIndex);
                Analytics.logEvent("CUSTOM_THEME - ONLINE - B");
                break;
            //第三个
            case R.id.layout_online_theme3:
                openPreview(twoIndex);
                Analytics.logEvent("CUSTOM_THEME - ONLINE - C");
                break;
            //第四个
            case R.id.layout_online_theme4:
                openPreview(threeIndex);
                Analytics.logEvent("CUSTOM_THEME - ONLINE - D");
                break;
            //第五个
            case R.id.layout_online_theme5:
                openPreview(fourIndex);
                Analytics.logEvent("CUSTOM_THEME _ ONLINE _ E");
                break;
            //相册
            case R.id.layout_local_gallery:
                Intent intent = new Intent(CustomThemeCatalogActivity.this, CustomGalleryActivity.class);
                intent.putExtra("CUSTOM_DATA_LIST", (Serializable) imageDataList);
                intent.putExtra("custom_view_gif", false);
                startActivity(intent);
                Analytics.logEvent("CUSTOM_THEME - LOCAL");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_theme_catalog);
        // The isRegistered guard prevents a second register call for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findViewById(R.id.layout_local_gallery).setOnClickListener(this);
        findViewById(R.id.layout_online_theme1).setOnClickListener(this);
        findViewById(R.id.layout_online_theme2).setOnClickListener(this);
        findViewById(R.id.layout_online_theme3).setOnClickListener(this);
        findViewById(R.id.layout_online_theme4).setOnClickListener(this);
        findViewById(R.id.layout_online_theme5).setOnClickListener(this);
        // The image scan runs off the UI thread. Its result is handed back through runOnUiThread
        // because both the list and the views may only be touched there.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                final List<KeyedTime> scannedImages = ImageScanner.getInstance().getImageDataList();
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageDataList.addAll(scannedImages);
                        if (imageDataList.size() != 0) {
                            findViewById(R.id.layout_local_gallery).setVisibility(View.VISIBLE);
                            TextView thumbView = findViewById(TextView.class, R.id.tv_num);
                            // With 12 scanned images, the count text is filled with "12", and the
                            // key of the first entry is loaded as the gallery cover. If nothing is
                            // found, the gallery entry is hidden.
                            thumbView.setText(getString(R.string.custom_local_gallery_num, "" + imageDataList.size()));
                            Glide.with(ApplicationEx.getInstance()).
                                    load(imageDataList.get(0).key).
                                    crossFade().into(findViewById(ImageView.class, R.id.iv_local_first));
                        } else {
                            findViewById(R.id.layout_local_gallery).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // When CountryDetector reports true, the fifth online slot is made INVISIBLE. It is hidden
        // but still takes up its space in the layout.
        boolean isMuslim = CountryDetector.getInstance().isMuslimCountry();
        if (isMuslim) {
            getView(R.id.layout_online_theme5).setVisibility(View.INVISIBLE);
        }
        // The preference is false until the end of the first visit sets it. So the first branch
        // below runs once, and every later visit takes the per-file check.
        boolean isFirstAppear = PreferenceStore.getBoolean("FIRST_ENTER_CUSTOM_CATALOG", false);
        if (!isFirstAppear) {
            // First visit: all five flowers spin and both managers are asked to download every
            // file. Slots are drawn later, only from the ready events.
            for (int i = 0; i <= 4; i++) {
                startSpin(findViewById(ImageView.class, flowerViewIds[i]));
            }
            CustomThumbManager.getInstance().downloadThumbs();
            PlaceHolderDownloader.getInstance().downloadPlaceHolder();
            PreferenceStore.setBoolean("FIRST_ENTER_CUSTOM_CATALOG", true);
        } else {
            // Later visits: each slot is checked on disk. Only the URL for a missing file is
            // downloaded, and the ready flag is set for a file that is already present.
            for (int i = 0; i <= 4; i++) {
                String thumbPath = CustomThumbManager.getInstance().getCustomThumbFilePath(i);
                String placeHolderPath = PlaceHolderDownloader.getInstance().getPlaceHolderFilePath(i);
                File thumbFile = new File(thumbPath);
                if (!thumbFile.exists()) {
                    String thumbUrl = CustomThumbManager.getInstance().getThumbUrlForIndex(i);
                    CustomThumbManager.getInstance().downloadThumbs(thumbUrl);
                } else {
                    thumbReady.put(i, 1);
                }
                File placeHolderFile = new File(placeHolderPath);
                if (!placeHolderFile.exists()) {
                    String placeUrl = PlaceHolderDownloader.getInstance().getPlaceHolderUrlForIndex(i);
                    PlaceHolderDownloader.getInstance().downloadPlaceHolder(placeUrl);
                } else {
                    placeHolderReady.put(i, 1);
                }
                // Example: the thumbnail exists but the placeholder does not. Then thumbReady is
                // 1, the placeholder download starts, and the flower spins until a
                // PlaceHolderReadyEvent sets the second flag.
                if (!placeHolderFile.exists() || !thumbFile.exists()) {
                    startSpin(findViewById(ImageView.class, flowerViewIds[i]));
                }
                // The download tag is shown while the slot's full GIF is not yet on disk.
                String gifPath = GifManager.getInstance().getLocalGifPath(i);
                File gifFile = new File(gifPath);
                if (gifFile.exists()) {
                    findViewById(downloadTagIds[i]).setVisibility(View.GONE);
                } else {
                    findViewById(downloadTagIds[i]).setVisibility(View.VISIBLE);
                }
                // Only a slot whose two files were both already present is drawn here. Any other
                // slot waits for the event handlers.
                if (placeHolderReady.get(i) == 1 && thumbReady.get(i) == 1) {
                    Glide.with(ApplicationEx.getInstance()).
                            load(thumbPath).
                            crossFade().into(findViewById(ImageView.class, thumbViewIds[i]));
                    findViewById(loadLayoutIds[i]).setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the infinite animators stops them from updating the rotation of views after
        // the screen is gone.
        for (ValueAnimator animator : spinAnimators) {
            animator.cancel();
        }
        spinAnimators.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlaceHolderReadyEvent event) {
        // The event's url is mapped back to a slot. On success the placeholder flag is set and the
        // slot is redrawn with its thumbnail path. Failure events leave the flag at 0, so the
        // flower keeps spinning.
        int index = PlaceHolderDownloader.getInstance().getThumbIndex(event.url);
        if (event.state == PlaceHolderReadyEvent.STATE_SUCCESS) {
            placeHolderReady.put(index, 1);
            showLoadedThumb(index, CustomThumbManager.getInstance().getCustomThumbFilePath(index));
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ThumbReadyEvent event) {
        // Mirror of the placeholder handler. Only a successful thumbnail download sets thumbReady,
        // and the slot is drawn only if its placeholder flag is already 1.
        int index = CustomThumbManager.getInstance().getThumbIndex(event.url);
        String thumbPath = CustomThumbManager.getInstance().getCustomThumbFilePath(index);
        if (event.state == ThumbReadyEvent.STATE_SUCCESS) {
            thumbReady.put(index, 1);
            showLoadedThumb(index, thumbPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The download tags are re-checked on every return to this screen. A GIF fetched
        // meanwhile, for example by the preview screen, then hides its tag.
        for (int i = 0; i <= 4; i++) {
            String gifPath = GifManager.getInstance().getLocalGifPath(i);
            File gifFile = new File(gifPath);
            if (gifFile.exists()) {
                findViewById(downloadTagIds[i]).setVisibility(View.GONE);
            } else {
                findViewById(downloadTagIds[i]).setVisibility(View.VISIBLE);
            }
        }
    }
}
