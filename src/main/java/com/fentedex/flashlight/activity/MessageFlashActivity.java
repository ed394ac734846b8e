/*
 * Shows a two-page swipeable screen over the lock screen, with an empty page at position 0 and the
 * message flash page at position 1. The window flags let it appear above the keyguard and wake the
 * display, and the pager opens on the message page. Swiping to position 0 finishes the activity,
 * as does a finish-lock-screen broadcast. The receiver for that broadcast is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.fentedex.flashlight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.flashlight.page.BasePage;
import com.fentedex.flashlight.page.MessagePage;
import com.fentedex.flashlight.page.Page;
import com.fentedex.flashlight.view.LazyPagerAdapter;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;

public class MessageFlashActivity extends BaseActivity {
    private MessagePage flashPage;
    private FinishLockScreenReceiver finishReceiver = new FinishLockScreenReceiver();
    private int currentPosition;
    private LazyPagerAdapter pageAdapter;
    private ArrayList<Page> pages = new ArrayList<Page>();

    private ViewPager viewPager;

    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sticky immersive mode keeps the system bars hidden until the user swipes them in, and
        // they hide again afterwards.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setAttributes(params);

        viewPager = (ViewPager) findViewById(R.id.sms_viewpager);
        // List order is pager position, so index 0 must stay the empty page because selecting
        // position 0 closes the screen.
        pages = new ArrayList<Page>();
        BasePage emptyPage = new BasePage(this, R.layout.layout_empty_page, false);
        pages.add(emptyPage);
        flashPage = new MessagePage(this, R.layout.layout_flash_message_float, false);
        pages.add(flashPage);

        // The page count is 2 on API 18 and above and 1 below it. The provider reads the pages
        // field at call time and returns each page's view by position.
        pageAdapter = new LazyPagerAdapter(Build.VERSION.SDK_INT >= 18 ? 2 : 1, new LazyPagerAdapter.PageProvider() {

            @Override
            public View getViewPage(int position) {
                return pages.get(position).getView();
            }

        });
        viewPager.setAdapter(pageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Swiping to the empty first page closes the screen
                switch (position) {
                case 0:
                    finish();
                    break;
                }
            }

        });

        // The listener is attached before this call, so starting on the message page is recorded
        // in currentPosition. A later move back to position 0 fires onPageSelected and finishes.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sms_activity);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_lock_screen");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Finishes the activity on any intent it receives; only the action_finish_lock_screen filter
     * from onCreate routes intents here.
     */
    final class FinishLockScreenReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
