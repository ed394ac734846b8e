/*
 * Guide page with two buttons. The get button opens CallFlashShowActivity with the form_quit_guide
 * extra set to true and then closes the guide; the quit button only closes it.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

public class CallHangGuideActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout getButton, quitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_hang_guide);

        getButton = (LinearLayout) findViewById(R.id.layout_get);
        quitButton = (LinearLayout) findViewById(R.id.layout_quit);

        getButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Both ids end in finish(); only layout_get also logs an event and starts the call flash
        // page.
        switch (v.getId()) {
            case R.id.layout_get:
                Analytics.logEvent("电话闪屏-从电话挂断引导进入");
                Intent intent = new Intent(this,CallFlashShowActivity.class);
                intent.putExtra("form_quit_guide",true);
                startActivity(intent);
                // falls through: the guide closes after opening the call flash page
            case R.id.layout_quit:
                finish();
                break;
        }
    }
}
