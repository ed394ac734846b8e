package com.fentedex.flashlight.view.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's navigation drawer. Its listener type is DrawerStateListener, which is the
 * support DrawerListener under the name the main screen implements.
 */
public class CustomDurationDrawerLayout extends DrawerLayout {

    public CustomDurationDrawerLayout(Context context) {
        super(context);
    }

    public CustomDurationDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawerStateListener extends DrawerLayout.DrawerListener {
    }
}
