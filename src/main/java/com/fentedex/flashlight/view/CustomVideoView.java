/*
 * VideoView that reports playback errors with a short toast and measures itself to fill the space
 * its parent offers, without keeping the video's aspect ratio.
 */
package com.fentedex.flashlight.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;
import android.widget.VideoView;

import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlightfk.R;

public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context) {
        super(context);
        setupErrorListener();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupErrorListener();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupErrorListener();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupErrorListener();
    }

    /**
     * Every constructor installs this listener. Returning true marks the error as handled, so
     * VideoView does not show its own error dialog.
     */
    private void setupErrorListener() {
        this.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToast(R.string.error_occurred_open_video, Toast.LENGTH_SHORT);
                return true;
            }
        });
    }

    /**
     * Replaces the size VideoView computed from the video. getDefaultSize with a minimum of 0
     * returns the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED, so the video stretches
     * to the offered bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //计算自己的宽高
        int width = getDefaultSize(0, widthMeasureSpec);//包含控件本身和padding
        int height = getDefaultSize(0, heightMeasureSpec);//包含控件本身和padding
        setMeasuredDimension(width, height);
    }


}
