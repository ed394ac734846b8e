/*
 * Shows a settings screen with one toggle row whose check icon mirrors feature 11 of
 * FeatureToggle. onCreate paints the icon from isOn, and each tap on the row calls switchState and
 * repaints the icon from the boolean it returns.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

public class CallSettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Only the call row's id is handled; clicks from any other view fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.layout_call_id:
                // The icon follows the value returned by switchState rather than a fresh isOn
                // read.
                if (FeatureToggle.switchState(11)) {
                    findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico_yellow_check_on);
                } else {
                    findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico_white_check_off);

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_setting);
        getView(TextView.class,R.id.tv_title).setText(ResourceUtils.getString(R.string.text_call_setting));
        findViewById(R.id.layout_call_id).setOnClickListener(this);
        // The initial icon comes from isOn, so opening the screen shows the current state without
        // changing it.
        if (FeatureToggle.isOn(11)) {
            findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico_yellow_check_on);
        } else {
            findViewById(ImageView.class, R.id.iv_checked).setImageResource(R.drawable.ico_white_check_off);

        }

    }
}
