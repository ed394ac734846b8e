/*
 * Closes itself right after BaseActivity's onCreate runs, so it shows no content of its own.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;

public class MainAliveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
