/*
 * Shows an incoming-message screen: doInit fills in name, text and time from the SmsFlashManager
 * singleton, starts an LED flash animation of the type saved in shared preferences, starts an
 * animation on the reply button, and schedules both to stop five seconds later. The buttons close
 * the host activity, open the message through CallFlashWindow before closing, or show a popup
 * whose disable action closes the activity and turns message flashing off in PreferenceStore. The
 * activity is reached through Page's weak reference.
 */
package com.fentedex.flashlight.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.CallFlashWindow;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.SmsFlashManager;
import com.fentedex.flashlight.event.model.BusEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.view.flashled.FlashLedView;
import com.fentedex.flashlightfk.R;

public final class MessagePage extends Page implements View.OnClickListener {
    FlashLedView ledView;
    ImageView replyButton;
    private LinearLayout titleLayout;
    private ImageView moreButton;
    private TextView nameView;
    private TextView contentView;
    private TextView timeView;
    private ImageView closeButton;

    public MessagePage(Activity activity, int layoutId, boolean inflate) {
        super(activity, layoutId, inflate);
    }

    protected final void doInit() {
        this.titleLayout = (LinearLayout) findViewById(R.id.layout_title);
        this.titleLayout.setVisibility(View.VISIBLE);
        this.ledView = (FlashLedView) findViewById(R.id.flash_led_view);
        this.moreButton = (ImageView) findViewById(R.id.iv_more);
        this.nameView = (TextView) findViewById(R.id.tv_name);
        this.contentView = (TextView) findViewById(R.id.tv_content);
        this.timeView = (TextView) findViewById(R.id.tv_current_time);
        this.contentView.setText(SmsFlashManager.getInstance().getMessageContent());
        this.nameView.setText(SmsFlashManager.getInstance().getmMessageContactName());
        this.timeView.setText(SmsFlashManager.getInstance().getmTimeStamp());
        this.closeButton = (ImageView) findViewById(R.id.iv_message_close);
        this.replyButton = (ImageView) findViewById(R.id.iv_message_reply);
        Animation reply_anim = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.reply_button_anim);
        this.replyButton.startAnimation(reply_anim);

        // Reads message_flash_type from the private com.flashlight_pref file and falls back to
        // type 1 when no value has been saved.
        int currentFlashType = ApplicationEx.getInstance().getSharedPreferences("com.flashlight_pref",
                Context.MODE_PRIVATE).getInt("message_flash_type", 1);
        this.ledView.setFlashType(currentFlashType);
        this.ledView.startAnim();
        // Stop the flashing and the reply button animation after five seconds
        TaskScheduler.scheduleTaskOnUiThread(5000, new Runnable() {
            @Override
            public void run() {
                // Posted through TaskScheduler, so it runs on the UI thread, where views may be
                // changed.
                MessagePage.this.ledView.stopAnim();
                if (MessagePage.this.replyButton != null) {
                    MessagePage.this.replyButton.clearAnimation();
                }
            }
        });
        this.moreButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.replyButton.setOnClickListener(this);
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                try {
                    // Inflated from the application context with no parent; the PopupWindow then
                    // serves as its container.
                    View contentView = LayoutInflater.from(ApplicationEx.getInstance())
                            .inflate(R.layout.layout_disable_smartlock, null);
                    // -2 is WRAP_CONTENT for both width and height, and the last argument makes
                    // the popup focusable, which setFocusable then repeats.
                    final PopupWindow window = new PopupWindow(contentView, -2, -2, true);
                    window.setFocusable(true);
                    window.setTouchable(true);
                    window.setOutsideTouchable(true);
                    // Returning false consumes no touch, so touches go on to the popup's own views
                    // and its normal handling of outside touches.
                    window.setTouchInterceptor(new View.OnTouchListener() {
                        public final boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    TextView btnDisableSmartLock = (TextView) contentView.findViewById(R.id.txt_disable);

                    btnDisableSmartLock.setText(ResourceUtils.getString(R.string.disable));
                    btnDisableSmartLock.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            window.dismiss();
                            ((Activity) MessagePage.this.activityRef.get()).finish();
                            PreferenceStore.setBoolean("message_flash_on", false);
                        }
                    });

                    // The window gets an empty BitmapDrawable as its background; on older Android
                    // versions a PopupWindow closes on outside taps only when it has a background.
                    window.setBackgroundDrawable(new BitmapDrawable(ApplicationEx.getInstance().getResources(),
                            (Bitmap) null));
                    // Anchors the popup below the tapped more button, shifted 10 px left and 10 px
                    // down.
                    window.showAsDropDown(view, -10, 10);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case R.id.iv_message_close:
                ((Activity) this.activityRef.get()).finish();
                break;
            case R.id.iv_message_reply:
                // Hands off to CallFlashWindow to show the message, then closes this screen.
                CallFlashWindow.getInstance().ViewMessage();
                ((Activity) this.activityRef.get()).finish();
                break;
        }
    }

    /**
     * Page.onShown registers this page with EventBus when its view is attached; this handler
     * receives BusEvents on a background thread and ignores them.
     */
    public final void onEventAsync(BusEvent dummy) {
    }
}
