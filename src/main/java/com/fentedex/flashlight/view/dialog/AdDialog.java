/*
 * Presents one recommended app as a dialog, filling the title, description and banner image from
 * an AppRecommendation. setAdInfo has to be called before the dialog is first shown, because
 * onCreate reads adInfo's fields while building the view. The download button passes the
 * recommendation's url to AppNavigator.gotoMarket and then dismisses. The close button only
 * dismisses, and a cancel by back key or outside touch goes through onCancel, which also
 * dismisses.
 */
package com.fentedex.flashlight.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlightfk.R;

public final class AdDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private AppRecommendation adInfo;

    public AdDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_download:
                // The url is handed over before dismiss, so every download click opens the target
                // as well as closing the dialog.
                AppNavigator.gotoMarket(adInfo.url);
                dismiss();
                break;

        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_applock_with_google);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_download).setOnClickListener(this);
        setOnCancelListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText(adInfo.title);
        ((TextView) findViewById(R.id.tv_content)).setText(adInfo.description);
        // Glide is given the application context, so the image request is not bound to the
        // dialog's own context; crossFade fades the banner in once it has loaded.
        Glide.with(ApplicationEx.getInstance()).load(adInfo.bannerUrl).crossFade().into((ImageView) findViewById(R.id.iv_content));
    }

    public final void setAdInfo(AppRecommendation adInfo) {
        this.adInfo = adInfo;
    }


}
