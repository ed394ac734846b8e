package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

/**
 * Screen showing the upper-case app name with the installed version, plus links that open the
 * privacy policy and terms of use pages in WebBrowserActivity.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;

        // Only the three views registered in onCreate route clicks here; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.layout_privacy:
                mIntent = new Intent(this, WebBrowserActivity.class);
                // The extra keys "mUrl" and "default_title" have to match the keys
                // WebBrowserActivity reads, or it gets no URL or title.
                mIntent.putExtra("mUrl", "http://www.app-vendor.example/powerlight/privacypolicy.html");
                mIntent.putExtra("default_title", ResourceUtils.getString(R.string.about_us_privacy_policy));
                startActivity(mIntent);
                break;
            case R.id.layout_terms_of_use:
                mIntent = new Intent(this, WebBrowserActivity.class);
                mIntent.putExtra("mUrl", "http://www.app-vendor.example/pl_termofuse.html");
                mIntent.putExtra("default_title", ResourceUtils.getString(R.string.about_us_terms_of_use));
                startActivity(mIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Label is the upper-case app name, one space, then the version of this package as
        // AppManagerUtil reports it.
        String mVisionMessage = ResourceUtils.getString(R.string.app_name_upper) + " " + AppManagerUtil.getAppVersion(this, getPackageName());
        findViewById(TextView.class, R.id.tv_app_version).setText(mVisionMessage);
        findViewById(R.id.layout_privacy).setOnClickListener(this);
        findViewById(R.id.layout_terms_of_use).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
    }
}
