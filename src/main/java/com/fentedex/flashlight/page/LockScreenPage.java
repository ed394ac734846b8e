/*
 * A lock-screen page showing the clock, the torch state and shortcut buttons. Every constructor
 * reads an interval from RemoteConfig, inflates the layout and runs doInit. doInit binds the views
 * and registers the page with EventBus, the flashlight controller and a time-tick receiver. Clicks
 * launch feature activities in a new task and unlock the screen, toggle the torch, or open a small
 * menu driven by a feature flag. onDetachedFromWindow undoes each of doInit's registrations and
 * closes the ad when one is set.
 */
package com.fentedex.flashlight.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.activity.BedsideClockActivity;
import com.fentedex.flashlight.activity.CallFlashShowActivity;
import com.fentedex.flashlight.activity.FlashLightLockerSettingActivity;
import com.fentedex.flashlight.activity.GlassLightActivity;
import com.fentedex.flashlight.activity.LockScreenManager;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.event.CheckState;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.PowerBoostProgressBar;
import com.fentedex.flashlight.view.wave.WaveView;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LockScreenPage extends LinearLayout implements View.OnClickListener, FlashlightController.LightListener {
    private AtomicInteger counter = new AtomicInteger(0);
    /**
     * Only read in this class; getAdId and onDetachedFromWindow both allow for it being null.
     */
    private AdManager adView;

    private TextView leftTimeText;
    private TextView statusText;
    private TextView leftDescText;
    private TextView chargingFinishText;
    private PowerBoostProgressBar batteryProgress;
    private TextView batteryPercentText;
    private ScreenReceiver receiver;
    private WaveView waveView;
    /**
     * Timestamp taken at the start of doInit.
     */
    private long createTime;
    /**
     * Read from RemoteConfig in every constructor, before initView runs.
     */
    private int mopubInterval;
    private TextView timeText;
    private TextView dateText;
    private TextView weekText;
    private TextView ampmText;

    public LockScreenPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mopubInterval = RemoteConfig.getInstance().crazyMopubInterval();
        initView();
    }

    public LockScreenPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mopubInterval = RemoteConfig.getInstance().crazyMopubInterval();
        initView();
    }

    public LockScreenPage(Context context) {
        super(context);
        mopubInterval = RemoteConfig.getInstance().crazyMopubInterval();
        initView();
    }

    private void initView() {
        // The layout is attached into this view before doInit runs, so doInit's findViewById
        // lookups can find the children.
        LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_lockscreen_page, this, true);
        doInit();
    }

    /**
     * Chooses the on or off drawable. It is called at init with the controller's current status
     * and later from onLightWorking.
     */
    private void updateTorchIcon(boolean lightStatus) {
        if (lightStatus) {
            ((ImageView) findViewById(R.id.torch)).setImageResource(R.drawable.ic_torch_locker_on);
        } else {
            ((ImageView) findViewById(R.id.torch)).setImageResource(R.drawable.ic_torch_locker_torch_off);
        }
    }

    private void setClickListeners() {
        findViewById(R.id.layout_quick_charging_more).setOnClickListener(this);
        findViewById(R.id.btn_wallpaper).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.torch).setOnClickListener(this);
        findViewById(R.id.magnifier).setOnClickListener(this);
        findViewById(R.id.bedside_light).setOnClickListener(this);
        findViewById(R.id.caller_screen).setOnClickListener(this);
    }
    /**
     * Refreshes the clock texts. It is called once from doInit and then on each minute tick from
     * ScreenReceiver.
     */
    private void updateTime() {
    	// "hh" is the 12-hour clock, so AM or PM is shown in a separate view.
    	timeText.setText(TimeUtil.formatTimeWithStyle(System.currentTimeMillis(), "hh:mm"));
    	weekText = (TextView) findViewById(R.id.week_text);
    	weekText.setText(TimeUtil.getWeekString());
    	dateText = (TextView) findViewById(R.id.date_text);
    	dateText.setText(TimeUtil.formatTimeWithStyle(System.currentTimeMillis(), "MM/dd"));
    	// The hour comes from a separate 24-hour format: 0 to 11 shows AM and 12 to 23 shows PM.
    	// For example, 13:05 displays as 01:05 with PM.
    	int hour = Integer.valueOf((new SimpleDateFormat("HH", Locale.getDefault())).format(new Date()));
    	if (hour <= 11) {
    	    ampmText.setText("AM");
    	} else {
    	    ampmText.setText("PM");
    	}
    }

    /**
     * Must run after inflation, because it looks up the children. Each registration here is paired
     * with a removal in onDetachedFromWindow.
     */
    protected void doInit() {
        createTime = System.currentTimeMillis();
        // The check prevents registering twice, which makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        batteryProgress = (PowerBoostProgressBar) findViewById(R.id.progress_battery);
        batteryPercentText = (TextView) findViewById(R.id.tv_battery_percent);
        leftTimeText = (TextView) findViewById(R.id.tv_left_time);
        leftDescText = (TextView) findViewById(R.id.tv_left_desc);
        chargingFinishText = (TextView) findViewById(R.id.tv_charging_finish);
        statusText = (TextView) findViewById(R.id.tv_status);
        timeText = (TextView) findViewById(R.id.tv_currentTime);
        dateText = (TextView) findViewById(R.id.date_text);
        weekText = (TextView) findViewById(R.id.week_text);
    	ampmText = (TextView) findViewById(R.id.ampm);
        // The text views must be bound before this call, because updateTime writes to timeText and
        // ampmText directly.
        updateTime();

        updateTorchIcon(FlashlightController.getInstance().getLightStatus());
        
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK is only delivered to receivers registered in code, which is why the
        // filter is built here instead of in the manifest.
        filter.addAction(Intent.ACTION_TIME_TICK);
        receiver = new ScreenReceiver();
        // Registered on the application context, so it must be unregistered from the same context
        // when the view detaches.
        ApplicationEx.getInstance().getApplicationContext().registerReceiver(receiver, filter);

        // Adds this view as a LightListener so onLightWorking keeps the torch icon in sync.
        FlashlightController.getInstance().addCallback(this);
        setClickListeners();
    }

    /**
     * Returns 0 when no ad is attached.
     */
    public long getAdId() {
        return adView != null ? adView.getAdId() : 0l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.layout_quick_charging_more:
		        final ViewGroup layout = (ViewGroup) findViewById(R.id.layout_disable);
		        // The first tap shows the menu; a second tap on the same button hides it again.
		        if (layout.getVisibility() == View.VISIBLE) {
		            layout.setVisibility(View.GONE);
		            return;
		        }
		        layout.setVisibility(View.VISIBLE);
		        ((View) layout.getParent()).setOnClickListener(new OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		layout.setVisibility(View.GONE);
		        	}
		        });
		        TextView txtDisable = (TextView) findViewById(R.id.txt_disable);
		        // The state of flag 10 is captured when the menu opens. If it is on, the button
		        // opens the locker settings; if it is off, tapping just turns the flag on.
		        final boolean on = FeatureToggle.isOn(10);
		        if (on) {
		            txtDisable.setText(ResourceUtils.getString(R.string.call_flash_show_left_menu_desc1));
		        } else {
		            txtDisable.setText(ResourceUtils.getString(R.string.enable));
		        }
		        txtDisable.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                layout.setVisibility(View.GONE);
		                if (on) {
		                    Intent intent = new Intent(ApplicationEx.getInstance(), FlashLightLockerSettingActivity.class);
		                    // Starting from the application context requires
		                    // FLAG_ACTIVITY_NEW_TASK. The screen is then unlocked so the activity
		                    // can be seen.
		                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    intent.putExtra("need_back_to_main", true);
		                    ApplicationEx.getInstance().startActivity(intent);
		                    LockScreenManager.getInstance().unlockScreen();
		                    Analytics.logEvent("TORCH_LOCKER - close");
		                } else {
		                    FeatureToggle.setOn(10);
		                }
		            }
		        });
            	break;
            case R.id.torch:
                FlashlightController.getInstance().switchLightOutside();
                // The status is read after the switch call: true gives key -1 and false gives key
                // 1.
                int key = FlashlightController.getInstance().getLightStatus() ? -1 : 1;
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", String.valueOf(key));
                Analytics.logEvent("TORCH_LOCKER - torch - switch", params);
                break;
            case R.id.magnifier:
                // The magnifier, caller-screen and bedside shortcuts all build the same kind of
                // intent: a new task, need_back_to_main, FROM_LOCKER and ENTER_TYPE 13. Each then
                // unlocks the screen and logs its own event.
                Intent intent = new Intent(ApplicationEx.getInstance(), GlassLightActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("need_back_to_main", true);
                intent.putExtra("FROM_LOCKER", true);
				intent.putExtra("ENTER_TYPE", 13);
                ApplicationEx.getInstance().startActivity(intent);
                LockScreenManager.getInstance().unlockScreen();
                Analytics.logEvent("TORCH_LOCKER - magnifier");
                break;
            case R.id.caller_screen:
	            Intent intent1 = new Intent(ApplicationEx.getInstance(), CallFlashShowActivity.class);
	            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent1.putExtra("need_back_to_main", true);
	            intent1.putExtra("FROM_LOCKER", true);
	            intent1.putExtra("ENTER_TYPE", 13);
	            ApplicationEx.getInstance().startActivity(intent1);
	            LockScreenManager.getInstance().unlockScreen();
                Analytics.logEvent("TORCH_LOCKER - caller_screen");
                break;
            case R.id.bedside_light:
                Intent bedsideClockIntent = new Intent(ApplicationEx.getInstance(), BedsideClockActivity.class);
                bedsideClockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bedsideClockIntent.putExtra("need_back_to_main", true);
                bedsideClockIntent.putExtra("FROM_LOCKER", true);
				bedsideClockIntent.putExtra("ENTER_TYPE", 13);
                ApplicationEx.getInstance().startActivity(bedsideClockIntent);
                LockScreenManager.getInstance().unlockScreen();
                Analytics.logEvent("TORCH_LOCKER - bedside_light");
                break;
            case R.id.btn_camera:
                Intent intent3 = new Intent();
                // Opens whatever camera handles the still-image action; this button logs no
                // analytics event.
                intent3.setAction("android.media.action.STILL_IMAGE_CAMERA");
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationEx.getInstance().startActivity(intent3);
                LockScreenManager.getInstance().unlockScreen();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears down what doInit registered, so the bus, the receiver and the controller no longer
        // hold a reference to the detached page.
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example on a second detach; the empty catch absorbs it.
        try {
            ApplicationEx.getInstance().getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        FlashlightController.getInstance().removeCallback(this);
        // The ad's adapter is closed first, then the ad itself.
        if (adView != null) {
           ((AdViewBinding) adView.getAdapter()).close();
            adView.close();
        }
    }

    /**
     * Receives the broadcasts matched by the filter built in doInit, which contains only
     * ACTION_TIME_TICK.
     */
    final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Receivers registered without a handler are called on the main thread, so the views
            // can be updated directly in this method.
            if (context == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // The fill fraction is level divided by scale, for example 45 of 100 gives 0.45.
                waveView.setFillPercent((float)level / scale);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            	updateTime();
            }
        }
    }

    /**
     * Runs on the main thread for each CheckState event and does nothing.
     */
    public void onEventMainThread(CheckState state) {
    }

    @Override
    public void onFlashlightOn(boolean on) {

    }

    @Override
    public void onLightWorking(boolean on) {
        // Updates the icon with the state reported by the controller.
        updateTorchIcon(on);
    }
}
