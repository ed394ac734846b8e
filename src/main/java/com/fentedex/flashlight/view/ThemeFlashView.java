package com.fentedex.flashlight.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.util.LogUtils;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Plays a downloaded call-flash theme. While the file downloads, the theme's cover is shown as a
 * placeholder. Then the file is shown by kind: subType 1 GIF, 2 looping MP4, 3 still image.
 */
public class ThemeFlashView extends FrameLayout {

    private ImageView imageView;
    private GifImageView gifView;
    private CustomVideoView videoView;
    private GifDrawable gifDrawable;
    private int videoPosition;

    public ThemeFlashView(Context context) {
        super(context);
        init(context);
    }

    public ThemeFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView = new CustomVideoView(context);
        videoView.setVisibility(View.GONE);
        addView(videoView, params);

        gifView = new GifImageView(context);
        gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gifView.setVisibility(View.GONE);
        addView(gifView, new LayoutParams(params));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(params));
    }

    /**
     * Shows the theme's cover image from imageUrl as the placeholder.
     */
    public void setDownLoadingPlace(Context context, String imageUrl) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context).load(imageUrl).into(imageView);
    }

    /**
     * Plays the local file. type is the theme kind (1 = online theme); subType picks the player.
     * A subType with no player keeps the placeholder.
     */
    public void startFlashAnim(int type, int subType, String localPath) {
        if (subType == 1) {
            try {
                gifDrawable = new GifDrawable(new File(localPath));
                gifView.setImageDrawable(gifDrawable);
                gifView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } else if (subType == 2) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    // The placeholder stays until the first frame can be shown.
                    imageView.setVisibility(View.GONE);
                }
            });
            videoView.setVideoPath(localPath);
            videoView.start();
        } else if (subType == 3) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(new File(localPath)).into(imageView);
        }
    }

    public void saveVideoPosition() {
        videoPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void restoreVideoPlay() {
        videoView.seekTo(videoPosition);
        videoView.start();
    }

    /**
     * Stops the video and frees the GIF's decoder.
     */
    public void release() {
        videoView.stopPlayback();
        if (gifDrawable != null) {
            gifView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }
}
