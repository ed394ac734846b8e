/*
 * Runs the flashlight main screen: it picks one of four skin layouts from the stored SKIN_THEME
 * value, wires the speed wheel, drawer, navigation buttons and guide overlays, and mirrors the
 * torch state that FlashlightController reports back through the light and speed callbacks. The
 * skin index read in onCreate is kept in skinTheme, and every later visual update branches on it.
 * Changing skin stores the new index and calls recreate(), so the whole screen is rebuilt rather
 * than patched in place. Callbacks and the EventBus subscription are registered in onCreate and
 * removed in onDestroy. The bottom ad uses either a refresh scheduler or an AdManager banner;
 * onPause and onResume pause and resume the scheduler.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdRefreshScheduler;
import com.fentedex.flashlight.ads.AdRegulator;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.ads.GoogleAdCache;
import com.fentedex.flashlight.ads.NativeAdLoader;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.CompassSensor;
import com.fentedex.flashlight.callflash.ExitGuideManager;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.SkinHelper;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.torch.SoundPlayer;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.event.CloseAppEvent;
import com.fentedex.flashlight.event.IntBox;
import com.fentedex.flashlight.event.ProductTypeChangedEvent;
import com.fentedex.flashlight.model.event.ReloadEvent;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.ShortcutUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.analytics.StatReporter;
import com.fentedex.flashlight.util.AnimationHelper.AnimationListenerAdapter;
import com.fentedex.flashlight.util.AnimationHelper.AnimatorEndAdapter;
import com.fentedex.flashlight.view.dialog.ChangeSkinDialog;
import com.fentedex.flashlight.view.drawer.CustomDurationDrawerLayout;
import com.fentedex.flashlight.view.spinnerwheel.AbstractWheel;
import com.fentedex.flashlight.view.spinnerwheel.WheelChangeListener;
import com.fentedex.flashlight.view.spinnerwheel.WheelHorizontalView;
import com.fentedex.flashlight.view.spinnerwheel.WheelScrollListener;
import com.fentedex.flashlight.view.spinnerwheel.adapter.WheelTextAdapter;
import com.fentedex.flashlightfk.R;
import com.mopub.test.manager.TestManager;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The activity registers itself as the click handler, torch light and speed listener, drawer
 * listener and wheel change and scroll listener, so each interface method here is driven by a
 * different source.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, FlashlightController.LightListener, FlashlightController.SpeedListener,
        CustomDurationDrawerLayout.DrawerStateListener, WheelChangeListener, WheelScrollListener {
    /**
     * Static flag set true in onCreate and false in onDestroy; CallFlashAdBanner.getFbViewRes
     * reads it to choose a layout.
     */
    public static boolean isAlive = false;
    private final String tag;
    private RelativeLayout leftContainer;
    private CompassSensor compassHelper;
    /**
     * Time of the last back press that only showed the quit hint; a second press within 2000 ms of
     * it exits.
     */
    private long lastBackPressTime;
    private WheelHorizontalView speedWheel;
    private CustomDurationDrawerLayout drawerLayout;
    private WheelTextAdapter wheelAdapter;
    /**
     * Used only when AdRegulator does not regulate id 1002; it is created once and then refreshed
     * on each loadBottomAd call.
     */
    private AdManager bottomAd;
    /**
     * Time of the previous tap on layout_switch, used to drop taps that come less than 400 ms
     * apart.
     */
    private long lastSwitchClickTime;
    /**
     * Skin index fixed at onCreate (0 to 3, any other stored value falls back to the default
     * layout); a skin change goes through recreate(), so it does not change during this instance's
     * life.
     */
    private int skinTheme;
    /**
     * Makes animateYellowOut swap the switch icon only once per fade-out; it is reset when that
     * animation ends.
     */
    private boolean switchFlagShown;
    /**
     * Set only on the regulated-ad path of loadBottomAd; it stays null otherwise, which is why
     * every use checks for null.
     */
    private AdRefreshScheduler adScheduler;

    public MainActivity() {
        tag = "MainActivity";
    }

    /**
     * Makes the top area as wide as the screen and half as tall; for a 1080 px wide screen the top
     * area becomes 1080 x 540. Only skins 1 and 2 call it.
     */
    private void resizeTopLayout() {
        int width = DisplayUtils.getScreenWidth();
        int height = width / 2;

        // The params object is changed in place and then set back on the view, so the view
        // re-measures with the new size.
        RelativeLayout layout = findViewById(RelativeLayout.class, R.id.layout_top);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = width;
        params.height = height;

        findViewById(RelativeLayout.class, R.id.layout_top).setLayoutParams(params);
    }

    /**
     * Posts the lucky-box wobble and the pulsing call-show circle to the UI thread after the given
     * delay; onResume passes 0 and dismissGuide passes 1000 so the animations start after the
     * guide is gone.
     */
    private void scheduleAnimations(long delay) {
        TaskScheduler.scheduleTaskOnUiThread(delay, new Runnable() {
            @Override
            public void run() {
                showLuckyAnimation();
                // The circle animation gets its own 1500 ms start delay, so it begins after the
                // lucky-box wobble (1400 ms in total) has about finished.
                showCallShowAnimation(1500);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored skin wins; the remote config value only supplies the default when nothing has
        // been stored yet.
        skinTheme = PreferenceStore.getInt("SKIN_THEME",
                RemoteConfig.getInstance().startSkinType());
        // Skins 1 and 2 also resize the top area to a 2:1 box; an unknown index falls back to the
        // plain main layout.
        switch (skinTheme) {
            case 0:
                setContentView(R.layout.activity_main);
                break;
            case 1:
                setContentView(R.layout.activity_main_bat);
                resizeTopLayout();
                break;
            case 2:
                setContentView(R.layout.activity_main_beacon);
                resizeTopLayout();
                break;
            case 3:
                setContentView(R.layout.activity_main_city);
                break;
            default:
                setContentView(R.layout.activity_main);
                break;
        }

        // Each child of skin_container is one skin option whose first child is a marker image;
        // only the marker at the index equal to skinTheme stays visible, so the child order must
        // match the skin numbers.
        final ViewGroup container = (ViewGroup) findViewById(R.id.skin_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View image = ((ViewGroup) container.getChildAt(i)).getChildAt(0);
            if (skinTheme == i)
                image.setVisibility(View.VISIBLE);
            else
                image.setVisibility(View.GONE);
        }

        // Set here, before the bottom ad is built, so the banner's layout choice sees the activity
        // as alive.
        isAlive = true;
        drawerLayout = findViewById(
                CustomDurationDrawerLayout.class, R.id.simple_navigation_drawer);
        drawerLayout.setDrawerListener(this);
        leftContainer = findViewById(RelativeLayout.class,
                R.id.layout_LeftContainer);
        // The drawer panel takes 70 % of the screen width; for 1080 px that is (int) 756.0 = 756
        // px.
        leftContainer.getLayoutParams().width = (int) (DisplayUtils
                .getScreenWidth() * 0.7);

        // The compass view is given to the helper here but the sensor only runs between onResume
        // and onPause.
        compassHelper = new CompassSensor(this);
        compassHelper.compassView = getView(ImageView.class, R.id.iv_compass);
        speedWheel = (WheelHorizontalView) findViewById(
                R.id.layout_select_scale);

        // Skin 3 uses a smaller centered item layout for the wheel text; the other skins use the
        // adapter's default layout.
        if (PreferenceStore.getInt("SKIN_THEME",
                RemoteConfig.getInstance().startSkinType()) == 3) {
            wheelAdapter = new WheelTextAdapter(this,
                    R.layout.wheel_text_centered_small);
        } else wheelAdapter = new WheelTextAdapter(this);

        int skin = PreferenceStore.getInt("SKIN_THEME",
                RemoteConfig.getInstance().startSkinType());
        // Only skins 1 and 2 let the wheel items change size.
        if (skin == 1 || skin == 2)
            wheelAdapter.setSizeCanChanged(true);
        else
            wheelAdapter.setSizeCanChanged(false);

        speedWheel.setViewAdapter(wheelAdapter);
        speedWheel.addChangingListener(this);
        speedWheel.addScrollingListener(this);
        // Index 3 is the same start position that resetSpeed restores.
        speedWheel.setCurrentItem(3);

        updateFlashStatusText();

        findViewById(ImageView.class, R.id.iv_lucky_box).setImageResource(R.drawable.ic_lucky_box);
        findViewById(R.id.iv_lucky_box).setVisibility(View.VISIBLE);

        // All these ids share the onClick switch below; ids that have no case there fall through
        // to default and do nothing.
        bindClickListener(new int[]{R.id.iv_lucky_box, R.id.layout_menu, R.id.layout_compass, R.id.layout_navi_screen,
                        R.id.layout_navi_magnifier, R.id.layout_navi_show, R.id.layout_navi_product,
                        R.id.layout_drawer_settings, R.id.layout_drawer_color_light,
                        R.id.layout_drawer_call_flash, R.id.layout_drawer_qr, R.id.layout_night_clock,
                        R.id.layout_drawer_led_scroller, R.id.layout_drawer_about,
                        R.id.layout_smart_lock_intro, R.id.layout_smart_lock_card,
                        R.id.layout_top_right_intro, R.id.tv_top_right_intro_text,
                        R.id.layout_qrcode_intro, R.id.layout_qrcode_intro_card, R.id.layout_drawer_light_clock,
                        R.id.layout_drawer_skin, R.id.layout_top}
                , this
        );
        // Skin 0 uses the torch image itself as the switch, the other skins use layout_switch;
        // only the layout_switch case in onClick filters out fast double taps.
        if (skinTheme == 0)
            findViewById(R.id.iv_torch_switch).setOnClickListener(this);
        else if (skinTheme == 1)
            findViewById(R.id.layout_switch).setOnClickListener(this);
        else if (skinTheme == 2)
            findViewById(R.id.layout_switch).setOnClickListener(this);
        else if (skinTheme == 3)
            findViewById(R.id.layout_switch).setOnClickListener(this);

        // Each skin option passes its position in the container to setSkin, so the position is the
        // skin number; setSkin ignores the current skin and recreates the activity for any other
        // one.
        for (int i = 0; i < container.getChildCount(); i++)
            container.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = container.indexOfChild(v);
                    setSkin(index);

                    if (index == 0)
                        Analytics.logEvent("SKIN - DRAWER - black_type");
                    else if (index == 2)
                        Analytics.logEvent("SKIN - DRAWER - lamp_type");
                    else if (index == 1)
                        Analytics.logEvent("SKIN - DRAWER - bat_type");
                }
            });

        // Returns early while the intro overlay is visible; dismissGuide calls it again once the
        // guide is closed.
        loadBottomAd();
        // Registers for light callbacks; onDestroy removes this same instance.
        FlashlightController.getInstance().addCallback(this);

        // Makes this activity the speed listener so updateSpeed and resetSpeed move the wheel;
        // onDestroy clears it only if it still points here.
        FlashlightController.getInstance().setMainAdapter(this);
        StatReporter.reportActivity();

        // Guarded so a recreated or repeated onCreate does not register the same subscriber twice
        // with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        FlashlightController.getInstance().notifyShowToolbar();

        if (callFrom("TOOLBAR - TORCH - click")) {
            Analytics.logEvent("TOOLBAR - TORCH - click");
        }

        // tryFinish compares against this time and only offers the rate page after more than two
        // minutes on this screen.
        PreferenceStore.setLong("ENTER_MAIN_ACTIVITY_TIME",
                System.currentTimeMillis());

        // Brings the skin visuals in line with a torch that may already be on when the screen
        // opens.
        updateLightSkin(FlashlightController.getInstance().getLightStatus());

        // A missing extra is logged as the string "-1".
        int mainCountType = getIntent().getIntExtra("MAIN_COUNT_TYPE", -1);
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("key", String.valueOf(mainCountType));
        Analytics.logEvent("MAIN_PAGE - from", eventMap);
        // The first_enter event is logged once per calendar day; storing the current time after
        // logging makes later entries on the same day skip it. A stored 0 counts as not today.
        long lastTime = PreferenceStore.getLong("MAIN_ENTER_LAST_TIME", 0L);
        if (!TimeUtil.isToday(lastTime)) {
            int timePeriod = TimeUtil.getTimePeriod();
            Map<String, String> eventMap2 = new HashMap<>();
            eventMap2.put("key", String.valueOf(timePeriod));
            Analytics.logEvent("MAIN_PAGE - first_enter", eventMap2);

            PreferenceStore.setLong("MAIN_ENTER_LAST_TIME", System.currentTimeMillis());
        }

        // Logged on every onCreate, including the ones caused by recreate() after a skin change or
        // reload.
        int timePeriod = TimeUtil.getTimePeriod();
        Map<String, String> eventMap3 = new HashMap<>();
        eventMap3.put("key", String.valueOf(timePeriod));
        Analytics.logEvent("MAIN_PAGE - every_enter", eventMap3);
    }

    @Override
    protected void onDestroy() {
        // Cleanup undoes each registration made in onCreate: wheel listeners, EventBus, the light
        // callback, the speed listener and the ad.
        super.onDestroy();
        // Cleared so the banner's Facebook layout choice switches to the big result layout once
        // this screen is gone.
        isAlive = false;
        FlashlightController.getInstance().onAppExit();

        // speedWheel is null-checked in case the activity is destroyed before onCreate assigned
        // it.
        if (speedWheel != null) {
            speedWheel.removeChangingListener(this);
            speedWheel.removeScrollingListener(this);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        FlashlightController.getInstance().removeCallback(this);
        // The controller's speed listener is cleared only while it still refers to this activity,
        // so a listener set by another instance is left in place.
        if (FlashlightController.getInstance().speedListener == this) {
            FlashlightController.getInstance().setMainAdapter(null);
        }

        // Closes the banner only if it exists and is still open; bottomAd is null when the
        // regulated path was used.
        if (bottomAd != null && !bottomAd.isClosed()) {
            bottomAd.close();
        }

        // Stops the scheduler only on the regulated path, the only path that creates it.
        if (AdRegulator.getInstance().needRegulate(1002)
                && adScheduler != null)
            adScheduler.stop();

        Analytics.logEvent("MAIN_PAGE - exit");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every id here was registered in onCreate through
        // bindClickListener or the skin-specific switch listener.
        switch (v.getId()) {
            case R.id.layout_menu:
                // The drawer is not opened while the guide overlay is showing; opening it records
                // MAIN_SETTING_GUIDE so onResume stops showing the menu hint views hidden below.
                if (!findViewById(R.id.layout_guide).isShown()) {
                    drawerLayout.openDrawer(leftContainer);
                    PreferenceStore.setBoolean("MAIN_SETTING_GUIDE", true);
                    findViewById(R.id.iv_intro_circle).setVisibility(View.GONE);
                    findViewById(R.id.iv_intro_arrow).setVisibility(View.GONE);
                    findViewById(R.id.tv_intro_text).setVisibility(View.GONE);
                    findViewById(R.id.rl_intro).setVisibility(View.GONE);
                }
                break;
            // Opens the lucky page with the center of the box in screen coordinates, switches the
            // icon to the open box and then fades it out.
            case R.id.iv_lucky_box: {
                View view = findViewById(R.id.iv_lucky_box);
                int[] point = new int[2];
                view.getLocationOnScreen(point);

                // The center is the top-left position plus half the size; a box at (100, 200)
                // sized 60 x 80 gives TARGET_X 130 and TARGET_Y 240.
                int topX = point[0], topY = point[1];
                int w = v.getWidth(), h = v.getHeight();

                Intent intent = new Intent(MainActivity.this, LuckyActivity.class);
                intent.putExtra("TARGET_X", topX + (int) (w / 2.0));
                intent.putExtra("TARGET_Y", topY + (int) (h / 2.0));
                startActivity(intent);

                // The open-box image is shown at once; the fade below starts 500 ms later, lasts
                // 1000 ms and ends with the box hidden.
                findViewById(ImageView.class, R.id.iv_lucky_box).setImageResource(R.drawable.ico_box_open);

                // fade the opened box out shortly after the lucky page starts
                TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
                    @Override
                    public void run() {

                        ValueAnimator animator2 = ValueAnimator.ofFloat(1.0f, 0.0f);
                        animator2.setDuration(1000);
                        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                findViewById(ImageView.class, R.id.iv_lucky_box).setAlpha(value);
                            }
                        });
                        animator2.addListener(new AnimatorEndAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                findViewById(ImageView.class, R.id.iv_lucky_box).setVisibility(View.GONE);
                            }
                        });

                        animator2.start();

                    }
                });

                Analytics.logEvent("MAIN_BUTTON - click - lucky");

                // The interstitial for id 1012 is loaded only when remote config enables it and
                // the cache cannot already show one, so repeated taps do not queue duplicate
                // loads.
                if (RemoteConfig.getInstance().enableLuckyInterstitial() && !GoogleAdCache.getInstance().canShow(AdUnitIds.getInstance().getGoogleInstId(1012))) {
                    GoogleAdCache.getInstance().loadAd(this, AdUnitIds.getInstance().getGoogleInstId(1012));
                }

                // The optional hide animation runs at the same time as the delayed fade above;
                // either one hides the box when it ends.
                if (RemoteConfig.getInstance().enableHideLuckyBoxAfterClick()) {
                    Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_lucky_box);
                    hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getView(R.id.iv_lucky_box).setVisibility(View.GONE);
                        }
                    });

                    getView(R.id.iv_lucky_box).startAnimation(hideAnimation);
                }
                break;
            }
            case R.id.layout_compass:
                // For skin 3 this button opens the skin picker instead of the compass.
                if (SkinHelper.getSkin() == 3) {
                    startActivity(new Intent(this, SkinSelectActivity.class));
                    Analytics.logEvent("MAIN_BUTTON - click - skin");
                } else {
                    Analytics.logEvent("MAIN_BUTTON - click - compass");
                    startActivity(new Intent(this, CompassActivity.class));
                }
                break;
            case R.id.iv_torch_switch:
                // Skin 0 switch: the logged key is the state being switched to (1 for on, -1 for
                // off), read before switchLightMain flips it.
                boolean opSwitch = !FlashlightController.getInstance().getLightStatus();

                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("key", String.valueOf(opSwitch ? 1 : -1));
                Analytics.logEvent("MAIN_BUTTON - click - switch", eventMap);
                FlashlightController.getInstance().switchLightMain();

                showLuckyAnimation();
                break;
            case R.id.layout_navi_screen:
                startActivity(new Intent(this, ColorLightActivity.class));

                PreferenceStore.setBoolean("COLOR_LIGHT_EVER_ENTER", true);
                Analytics.logEvent("MAIN_BUTTON - click - color light");
                break;
            case R.id.layout_navi_magnifier:
                // If the torch is on when the magnifier opens, the extra asks that screen to
                // restore the light status.
                Intent magnifierIntent = new Intent(this, GlassLightActivity.class);

                if (FlashlightController.getInstance().getLightStatus()) {
                    magnifierIntent.putExtra("RESTORE_LIGHT_STATUS", true);
                }

                magnifierIntent.putExtra("ENTER_TYPE", 12);
                startActivity(magnifierIntent);
                Analytics.logEvent("MAIN_BUTTON - click - magnifier");
                break;
            case R.id.layout_navi_show: {
                Intent intent2 = new Intent(this, CallFlashShowActivity.class);
                intent2.putExtra("ENTER_TYPE", 12);
                startActivity(intent2);

                Analytics.logEvent("电话闪屏-从主页进入");
                Analytics.logEvent("MAIN_BUTTON - click - show");
                break;
            }
            case R.id.layout_navi_product:
                // The product button opens a different screen for types 2, 1 and 4; any other type
                // goes to NaviNMActivity.
                if (ProductTypeManager.getInstance().getType() == 2) {
                    startActivity(new Intent(this, NaviPCActivity.class));
                } else if (ProductTypeManager.getInstance().getType() == 1) {
                    BatterySaveManager.getInstance().startBatterySavePage(this, "call_from_main_page");
                } else if (ProductTypeManager.getInstance().getType() == 4) {
                    startActivity(new Intent(this, NaviPSActivity.class));
                } else {
                    startActivity(new Intent(this, NaviNMActivity.class));
                }

                Analytics.logEvent("MAIN_BUTTON - click - feature");
                break;
            case R.id.layout_top_right_intro:
                hideTopRightIntro();
                break;
            case R.id.tv_top_right_intro_text:
                startActivity(new Intent(this, GlassLightActivity.class));
                hideTopRightIntro();

                Analytics.logEvent("FEATURE_INTRO - magnifier - click");
                break;
            case R.id.layout_smart_lock_intro:
                getView(R.id.layout_smart_lock_intro).setVisibility(View.GONE);
                break;
            case R.id.layout_qrcode_intro:
                hideQrcodeIntro();
                break;
            case R.id.layout_qrcode_intro_card:
                drawerLayout.openDrawer(leftContainer);
                getView(R.id.iv_qr_hot).setVisibility(View.VISIBLE);

                hideQrcodeIntro();
                Analytics.logEvent("FEATURE_INTRO - qrcode- click");
                break;
            case R.id.layout_switch:
                // The interval is stored before the check, so ignored taps also move the window:
                // taps at 0, 300 and 600 ms accept only the first, because each later one is 300
                // ms after the one before it. The first tap is accepted because
                // lastSwitchClickTime starts at 0.
                long currentClickTime = System.currentTimeMillis();
                long clickInterval = currentClickTime - lastSwitchClickTime;
                lastSwitchClickTime = currentClickTime;

                // ignore rapid repeated taps
                if (clickInterval < 400) return;

                // Same logging and toggle as the skin 0 switch above, but only after the debounce
                // check.
                boolean opSwitch2 = !FlashlightController.getInstance().getLightStatus();

                Map<String, String> eventMap2 = new HashMap<>();
                eventMap2.put("key", String.valueOf(opSwitch2 ? 1 : -1));
                Analytics.logEvent("MAIN_BUTTON - click - switch", eventMap2);
                FlashlightController.getInstance().switchLightMain();

                showLuckyAnimation();
                break;

            case R.id.layout_drawer_settings:
                Analytics.logEvent("DRAWER - SETTING - click");
                startActivity(new Intent(this, SettingActivity.class));
                // Closes the drawer one second later, after the new activity has started over it.
                closeDrawerDelayed();
                break;

            case R.id.layout_drawer_call_flash: {
                Analytics.logEvent("DRAWER - CALL_SCREEN - click");
                Analytics.logEvent("电话闪屏-从设置项进入");
                Intent intent = new Intent(this, CallFlashShowActivity.class);
                // The call-flash screen gets ENTER_TYPE 16 from the drawer and 12 from the main
                // button.
                intent.putExtra("ENTER_TYPE", 16);
                startActivity(intent);
                closeDrawerDelayed();
                break;
            }

            case R.id.layout_drawer_color_light:
                Analytics.logEvent("DRAWER - COLOR_LIGHT - click");
                startActivity(new Intent(this, ColorLightActivity.class));
                closeDrawerDelayed();
                break;

            case R.id.layout_night_clock:
                Analytics.logEvent("DRAWER - NIGHT_CLOCK - click");
                startActivity(new Intent(this, BedsideClockActivity.class));
                closeDrawerDelayed();
                break;

            case R.id.layout_drawer_led_scroller: {
                Analytics.logEvent("DRAWER - LED_SCROLLER - click");
                // Opening the LED scroller clears its highlight dot in the drawer.
                findViewById(R.id.iv_scroller_hot).setVisibility(View.GONE);
                Intent intent2 = new Intent(MainActivity.this, LedScrollerSettingActivity.class);
                intent2.putExtra("KEY_CALL_FROM", "FROM_DRAWER");
                startActivity(intent2);
                closeDrawerDelayed();
                break;
            }
            case R.id.layout_drawer_light_clock:
                startActivity(new Intent(this, LightClockMainActivity.class));
                break;
            case R.id.layout_drawer_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                closeDrawerDelayed();
                break;

            // Also marks EVER_SELECT_SKIN, which stops onResume from showing the skin dialog.
            case R.id.layout_drawer_skin:
                Analytics.logEvent("DRAWER - skin - click");
                startActivity(new Intent(this, SkinSelectActivity.class));
                closeDrawerDelayed();

                PreferenceStore.setBoolean("EVER_SELECT_SKIN", true);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls these onEventMainThread handlers on the main thread; an IntBox carries the
     * skin index to apply.
     */
    public void onEventMainThread(IntBox event) {
        setSkin(event.value);
    }

    /**
     * A close request goes through exitApp, so the exit time and new-user stats are recorded as
     * for a normal exit.
     */
    public void onEventMainThread(CloseAppEvent event) {
        exitApp();
    }

    public void onEventMainThread(ProductTypeChangedEvent event) {
        updateProductNav();
    }

    /**
     * Refreshes the app's own ad data and then rebuilds the whole screen.
     */
    public void onEventMainThread(ReloadEvent event) {
        ApplicationEx.getInstance().tryRefreshSelfAdData(true);
        recreate();
    }

    @Override
    public void onFlashlightOn(final boolean lightOn) {
        // Reads skinTheme into a final local so the posted Runnable can use it.
        final int skinType = skinTheme;

        // Skin 0 has no extra visuals for this callback; its switch images are handled by
        // updateLightSkin.
        if (skinType == 0) return;

        // runOnUiThread runs the block at once on the UI thread or posts it there otherwise, so
        // view changes are safe whichever thread the controller calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skinType == 2) {
                    findViewById(R.id.top_bg_cover).setVisibility(lightOn ? View.VISIBLE : View.GONE);
                } else if (skinType == 1) {
                    if (lightOn) {
                        findViewById(R.id.iv_bat_light).setVisibility(View.VISIBLE);
                        findViewById(ImageView.class, R.id.iv_bat_logo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.iv_bat_light).setVisibility(View.GONE);
                        findViewById(ImageView.class, R.id.iv_bat_logo).setImageResource(R.drawable.circle_aaab64_round62dp);
                        findViewById(ImageView.class, R.id.iv_bat_logo).setVisibility(View.VISIBLE);
                    }
                } else if (skinType == 3) {
                    if (lightOn) {
                        ((ImageView) findViewById(R.id.top_bg_cover)).setImageResource(R.drawable.ic_skin_city_moon_on);
                        findViewById(R.id.top_bg_cover_shadow).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) findViewById(R.id.top_bg_cover)).setImageResource(R.drawable.ic_skin_city_moon_off);
                        findViewById(R.id.top_bg_cover_shadow).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onLightWorking(boolean on) {
        // Keeps the switch and background images in step with each change the controller reports.
        updateLightSkin(on);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: the screen may turn off again, the compass sensor stops and the ad
        // scheduler pauses.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        compassHelper.stop();
        PreferenceStore.setBoolean("MAIN_ACTIVITY_EVER_PAUSED", true);

        // Paired with the resume at the end of onResume, which only resumes a scheduler that
        // reports itself paused.
        if (AdRegulator.getInstance().needRegulate(1002)
                && adScheduler != null)
            adScheduler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is kept on only while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts the lucky-box and call-show animations with no delay every time the screen comes
        // back.
        scheduleAnimations(0);

        compassHelper.setCompassMode(true);
        compassHelper.start();

        // The battery red dot shows only if battery saving is not optimal, the screen-light flag
        // is off and the product type is not 2, 4 or 8; updateProductNav runs right after and, for
        // type 1, sets the dot again from isOptimal alone.
        if (!BatterySaveManager.getInstance().isOptimal()
                && !PreferenceStore.getBoolean("CURRENT_SCREEN_LIGHT_ON", false)
                && ProductTypeManager.getInstance().getType() != 2
                && ProductTypeManager.getInstance().getType() != 4
                && ProductTypeManager.getInstance().getType() != 8) {
            getView(R.id.iv_battery_red_dot).setVisibility(View.VISIBLE);
        } else getView(R.id.iv_battery_red_dot).setVisibility(View.GONE);

        updateProductNav();
        // The color light icon shows the new badge until that screen has been opened once.
        if (!PreferenceStore.getBoolean("COLOR_LIGHT_EVER_ENTER", false))
            getView(ImageView.class, R.id.iv_navi_screen).setImageResource(R.drawable.ic_color_light_new);
        else getView(ImageView.class, R.id.iv_navi_screen).setImageResource(R.drawable.ic_color_light);

        updateFlashStatusText();

        // The menu hint views show until the menu has been opened; if the call-flash guide has
        // already been finished, dismissGuide also runs.
        if (!PreferenceStore.getBoolean("MAIN_SETTING_GUIDE", false)) {
            findViewById(R.id.rl_intro).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_intro_circle).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_intro_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_intro_text).setVisibility(View.VISIBLE);

            if (PreferenceStore.getBoolean("call_flash_finish_intro", false)) {
                dismissGuide();
            }
        }

        // The clock intro is logged once, only after a first exit, when the light clock has never
        // been used, no intro overlay is visible and a skin has been chosen.
        if (PreferenceStore.getBoolean("APP_EVER_EXIT", false)
                && !TimeMarkers.everHappens("USE_LIGHT_CLOCK_TIME")
                && !PreferenceStore.getBoolean("ALARM_CLOCK_INTRO_EVER_SHOW", false)
                && getView(R.id.rl_intro).getVisibility() != View.VISIBLE
                && PreferenceStore.getBoolean("EVER_SELECT_SKIN", false)) {
            PreferenceStore.setBoolean("ALARM_CLOCK_INTRO_EVER_SHOW", true);
            Analytics.logEvent("FEATURE_INTRO - clock - show");
        }

        // On the first resume the call-flash guide is shown and the flag is set at once, so it is
        // not shown by this branch again.
        if (!PreferenceStore.getBoolean("call_flash_finish_intro", false)) {
            showIntroGuide();
            PreferenceStore.setBoolean("call_flash_finish_intro", true);
        } else {
            // The skin dialog appears once, only when no guide is showing; the flag is set right
            // after so later resumes skip it.
            if (!getView(R.id.layout_guide).isShown() && !PreferenceStore.getBoolean("EVER_SELECT_SKIN", false)) {
                new ChangeSkinDialog().show(getFragmentManager(), "skin");
                Analytics.logEvent("SKIN - INTRO - show");

                PreferenceStore.setBoolean("EVER_SELECT_SKIN", true);
            }

            if (!PreferenceStore.getBoolean("callflash_open_before", false) && !PreferenceStore.getBoolean("call_flash_on", false)) {
                // Without a stored repeat time the install time is used, so the first repeat comes
                // a week after install; if the install time is also missing it is 0 and the guide
                // repeats at once.
                if (!PreferenceStore.contains("repeat_act_callflash_intro")) {
                    PreferenceStore.setLong("repeat_act_callflash_intro", PreferenceStore.getLong(
                            "first_install_time", 0L));
                }

                long laskRepeatIntro = PreferenceStore.getLong(
                        "repeat_act_callflash_intro", 0L);
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int; the guide
                // repeats only while call flash is neither on nor was ever turned on.
                long now = System.currentTimeMillis();

                // repeat the call flash guide once a week
                if (now - laskRepeatIntro > 7 * 24 * 60 * 60 * 1000) {
                    Analytics.logEvent("电话闪屏--展示重复引导");
                    showIntroGuide();

                    PreferenceStore.setLong("repeat_act_callflash_intro", System.currentTimeMillis());
                }
            }
        }

        // Resumes the scheduler paused in onPause; a newly started scheduler is left alone because
        // it is not paused.
        if (AdRegulator.getInstance().needRegulate(1002)
                && adScheduler != null && adScheduler.paused())
            adScheduler.resume();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Analytics.logEvent("DRAWER - open");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Skin 0 only swaps the scale mark and switch images; skins 1 to 3 run the yellow glow
     * animation and swap the top or root background to the on or off image.
     */
    private void updateLightSkin(boolean on) {
        final int skinType = skinTheme;

        if (on) {
            if (skinType == 0) {
                getView(ImageView.class, R.id.iv_scale_mark).setImageResource(R.drawable.ic_scale_mark_on);
                getView(ImageView.class, R.id.iv_torch_switch).setImageResource(R.drawable.ic_torch_switch_on);
            } else if (skinType == 1) {
                animateYellowIn();
                getView(RelativeLayout.class, R.id.layout_top).setBackgroundResource(R.drawable.ico_top_light_on);
                getView(ImageView.class, R.id.iv_bat_light).setVisibility(View.VISIBLE);
                getView(ImageView.class, R.id.iv_bat_logo).setVisibility(View.GONE);
            } else if (skinType == 2) {
                animateYellowIn();
                findViewById(R.id.layout_top).setBackgroundResource(R.drawable.bg_skin_beacon_on);
            } else if (skinType == 3) {
                animateYellowIn();
                findViewById(R.id.root).setBackgroundResource(R.drawable.bg_skin_city_on);
            }
        } else {
            if (skinType == 0) {
                getView(ImageView.class, R.id.iv_scale_mark).setImageResource(R.drawable.ic_scale_mark_off);
                getView(ImageView.class, R.id.iv_torch_switch).setImageResource(R.drawable.ic_torch_switch_off);
            } else if (skinType == 1) {
                animateYellowOut();
                getView(RelativeLayout.class, R.id.layout_top).setBackgroundResource(R.drawable.ico_top_light_off);
                findViewById(ImageView.class, R.id.iv_bat_logo).setImageResource(R.drawable.circle_aaab64_round62dp);
                getView(ImageView.class, R.id.iv_bat_light).setVisibility(View.GONE);
            } else if (skinType == 2) {
                animateYellowOut();
                findViewById(R.id.layout_top).setBackgroundResource(R.drawable.bg_skin_beacon_off);
            } else if (skinType == 3) {
                animateYellowOut();
                findViewById(R.id.root).setBackgroundResource(R.drawable.bg_skin_city_off);
            }
        }
    }

    /**
     * The label shows upper-case on or off from the stored call_flash_on flag; it is updated in
     * onCreate and on each onResume.
     */
    private void updateFlashStatusText() {
        if (PreferenceStore.getBoolean("call_flash_on", false)) {
            findViewById(TextView.class, R.id.tv_flash_led_status).setText(getString(R.string.text_on_upper));
        } else {
            findViewById(TextView.class, R.id.tv_flash_led_status).setText(getString(R.string.text_off_upper));
        }
    }

    @Override
    public void updateSpeed(int speed) {
        // The controller's speed is three times the wheel's speed; 9 becomes 3 before it is turned
        // into a wheel index. Zero and negative values are passed on unchanged.
        if (speed > 0) speed /= 3;

        if (speedWheel != null) {
            speedWheel.setCurrentItem(AbstractWheel.speed2index(speed));
        }
    }

    @Override
    public void resetSpeed() {
        // Puts the wheel back on index 3, the same position onCreate starts with.
        if (speedWheel != null) {
            speedWheel.setCurrentItem(3);
        }
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {

    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        // The reverse of updateSpeed: a wheel speed of 3 is sent as 9, while 0 or negative values
        // go through unchanged. The speed is sent only when scrolling stops, not on every step.
        int currentSpeed = wheel.getCurrentSpeed();

        int speed = currentSpeed;
        if (currentSpeed > 0) speed *= 3;

        FlashlightController.getInstance().changeLightSpeed(speed);
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        // Marks the centered item's text as selected in the adapter and plays the move sound for
        // each step.
        String currentText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
        wheelAdapter.setCurrentSelect(currentText);

        int index = wheelAdapter.getQueryMap().get(currentText);
        SoundPlayer.getInstance().playMove();
    }

    private void hideQrcodeIntro() {
        getView(R.id.layout_qrcode_intro).setVisibility(View.GONE);
    }

    private void closeDrawerDelayed() {
        // Waits 1000 ms before closing, and returns if either field is still null.
        TaskScheduler.scheduleTaskOnUiThread(1 * 1000, new Runnable() {
            @Override
            public void run() {
                if (null == drawerLayout || null == leftContainer) return;
                drawerLayout.closeDrawer(leftContainer);
            }
        });
    }

    private void hideTopRightIntro() {
        getView(R.id.iv_top_right_intro_circle).setVisibility(View.GONE);
        getView(R.id.layout_top_right_intro).setVisibility(View.GONE);
    }

    public void setSkin(int skin) {
        int tmp = skin;

        // Indexes outside 0 to 3 are ignored.
        if (skin < 0 || skin > 3) return;

        // Choosing the current skin does nothing, so the activity is not recreated for no change.
        if (PreferenceStore.getInt("SKIN_THEME",
                RemoteConfig.getInstance().startSkinType()) == tmp) return;

        int pa = PreferenceStore.getInt("SKIN_THEME",
                RemoteConfig.getInstance().startSkinType());
        // The logged key is the old index followed by the new one; going from 0 to 2 logs "02".
        String key = "" + pa + tmp;
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        Analytics.logEvent("SKIN - change", map);

        PreferenceStore.setInt("SKIN_THEME", tmp);
        PreferenceStore.setBoolean("EVER_SELECT_SKIN", true);

        // recreate() runs onCreate again, which reads the new SKIN_THEME and loads that skin's
        // layout.
        recreate();
    }

    /**
     * Shows the call-flash guide overlay; the confirm button, the enable area and the close icon
     * all end in dismissGuide.
     */
    private void showIntroGuide() {
        getView(R.id.iv_intro_circle).setVisibility(View.VISIBLE);
        getView(R.id.rl_intro).setVisibility(View.VISIBLE);
        getView(R.id.layout_guide).setVisibility(View.VISIBLE);
        // Returning true consumes every touch on rl_intro, so the views under the overlay cannot
        // be touched until dismissGuide or the back key removes this listener.
        findViewById(R.id.rl_intro).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        getView(R.id.ll_intro_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("电话闪屏-从新手引导进入");

                long laskRepeatIntro = PreferenceStore.getLong(
                        "repeat_act_callflash_intro", 0L);
                long firstInstall = PreferenceStore.getLong(
                        "first_install_time", 0L);
                // The repeat-guide event is logged only if the repeat time has moved on from its
                // seed, meaning the guide was repeated after the first week; a stored 0 is treated
                // as never repeated.
                if (laskRepeatIntro != 0 && laskRepeatIntro != firstInstall) {
                    Analytics.logEvent("电话闪屏--进入重复引导");
                }
                startActivity(new Intent(MainActivity.this, CallFlashShowActivity.class));
                dismissGuide();
            }
        });

        getView(R.id.layout_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("电话闪屏-从新手引导进入");

                long laskRepeatIntro = PreferenceStore.getLong(
                        "repeat_act_callflash_intro", 0L);
                long firstInstall = PreferenceStore.getLong(
                        "first_install_time", 0L);
                if (laskRepeatIntro != 0 && laskRepeatIntro != firstInstall) {
                    Analytics.logEvent("电话闪屏--进入重复引导");
                }
                startActivity(new Intent(MainActivity.this, CallFlashShowActivity.class));
                dismissGuide();
            }
        });

        getView(R.id.iv_flash_intro_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGuide();
            }
        });

        Analytics.logEvent("NEW_GUIDE - show");
    }

    /**
     * Hides the guide, frees touches on rl_intro, records the guide as shown for the exit guide,
     * then tries the bottom ad and restarts the animations after one second.
     */
    private void dismissGuide() {
        findViewById(R.id.layout_guide).setVisibility(View.GONE);
        findViewById(R.id.rl_intro).setOnTouchListener(null);
        ExitGuideManager.getInstance().setNewUserGuideShowStatus(true);
        loadBottomAd();
        scheduleAnimations(1000);
    }

    private void loadBottomAd() {
        // No ad is loaded while the intro overlay is visible.
        if (getView(R.id.rl_intro).getVisibility() == View.VISIBLE) return;

        // Regulated ads rotate through a native loader that the scheduler refreshes using the
        // interval and count the regulator gives for id 1002.
        if (AdRegulator.getInstance().needRegulate(1002)) {
            NativeAdLoader nativeAdLoader = new NativeAdLoader(
                    this,
                    getWindow().getDecorView(),
                    R.id.layout_ad_view,
                    R.layout.layout_fb_loader_ad_banner,
                    AdUnitIds.getInstance().getFacebookId(1002),
                    true);
            // Each call on this path builds a new loader and scheduler and starts it at once.
            adScheduler =
                    new AdRefreshScheduler(nativeAdLoader,
                            AdRegulator.getInstance().regulateInterval(1002),
                            AdRegulator.getInstance().regulateCount(1002));
            adScheduler.start();
        } else {
            // The banner is built only once; later calls reuse it and just refresh it.
            if (bottomAd == null) {
                String mopubPlacementId = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("MAIN_BOTTOM_BANNER");
                bottomAd = new AdManager(new CallFlashAdBanner(
                        getWindow().getDecorView(),
                        AdUnitIds.getInstance().getFacebookId(1002),
                        AdUnitIds.getInstance().getAdmobId(1002),
                        2,
                        mopubPlacementId, mopubPlacementId,
                        AdUnitIds.getInstance().getBaiduId(1002),
                        AdUnitIds.getInstance().getMopubNativeId(1002),
                        "", true
                ));
                bottomAd.setRefreshWhenClicked(true);
            }

            // The argument to refreshAD is always true here.
            bottomAd.refreshAD(true);
        }
    }

    @Override
    public void onBackPressed() {
        // While the guide is shown, back only closes it and clears the touch blocker, without
        // touching the exit timer.
        if (findViewById(R.id.layout_guide).isShown()) {
            findViewById(R.id.layout_guide).setVisibility(View.GONE);
            findViewById(R.id.rl_intro).setOnTouchListener(null);
        } else {
            long now = System.currentTimeMillis();
            // Two presses within 2000 ms exit: a press at 0 ms shows the toast, a second at 1500
            // ms calls tryFinish, a second at 2500 ms just shows the toast again.
            if (now - lastBackPressTime < 2000) {
                long lastDoubleClickTime = PreferenceStore.getLong("double_click_exit_last_time", 0L);
                // The daily count starts at 1 when there is no earlier double press or the last
                // one was on another day, and otherwise grows by one.
                if (lastDoubleClickTime == 0 || !TimeUtil.isToday(
                        lastDoubleClickTime)) {
                    PreferenceStore.setInt("double_click_exit_count_today", 1);
                } else {
                    PreferenceStore.getAndIncrease("double_click_exit_count_today");
                }
                PreferenceStore.setLong("double_click_exit_last_time", System.currentTimeMillis());

                tryFinish();
            } else {
                lastBackPressTime = now;
                if (!isFinishing()) {
                    ToastUtil.showToast(R.string.quithint, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Adds the tools shortcut once, then either shows the rate page, the exit guide or exits.
     */
    protected void tryFinish() {
        if (!PreferenceStore.getBoolean("LEAD_SHORTCUT_EVER_CREATE", false)) {
            ShortcutUtils.addShortcut(this, ResourceUtils.getString(R.string.text_tools), R.mipmap.ic_shortcut, LeadGridActivity.class);
            PreferenceStore.setBoolean("LEAD_SHORTCUT_EVER_CREATE", true);
        }

        long firstInstallTime = PreferenceStore.getLong("FIRST_INSTALL_TIME", 0L);
        // The rate page is shown once, not on the install day, and only after more than 120,000 ms
        // (two minutes) since this screen was last created; in that case the app does not exit.
        if (!PreferenceStore.getBoolean("EVER_SHOW_RATE_US_GUIDE", false)
                && !TimeUtil.isToday(firstInstallTime)
                && System.currentTimeMillis() - PreferenceStore.getLong("ENTER_MAIN_ACTIVITY_TIME", 0L) > 2 * 60 * 1000) {
            startActivity(new Intent(this, RateUsActivity.class));

            PreferenceStore.setBoolean("EVER_SHOW_RATE_US_GUIDE", true);
        } else {
            if (ExitGuideManager.getInstance().needShowExitGuide()) {
                // If any intro overlay is still visible, the exit guide is skipped and the app
                // exits directly.
                boolean newUserGuideShown = getView(R.id.rl_intro).getVisibility() == View.VISIBLE;
                boolean smartLockGuideShown = getView(R.id.layout_smart_lock_intro).getVisibility() == View.VISIBLE;
                boolean toplRightGuideShown = getView(R.id.layout_top_right_intro).getVisibility() == View.VISIBLE;

                if (newUserGuideShown || smartLockGuideShown || toplRightGuideShown) {
                    exitApp();
                    return;
                }

                ExitGuideManager.getInstance().showExitGuide();
            } else {
                exitApp();
            }
        }
    }

    /**
     * Records the exit time, counts new-user duration once, then finishes the activity.
     */
    private void exitApp() {
        TimeMarkers.markTime("APP_EXIT_LAST_TIME");

        // APP_EVER_EXIT is set right after the stat, so the duration is reported only on the first
        // exit and only for users ChannelUtil does not mark as old.
        if (!ChannelUtil.isOldUser() && !PreferenceStore.getBoolean("APP_EVER_EXIT", false)) {
            TimeMarkers.statNewUserDuration();
            PreferenceStore.setBoolean("APP_EVER_EXIT", true);
        }
        finish();
    }

    /**
     * Sets the product button icon and text for types 1, 2, 4 and 8; any other type leaves them
     * unchanged.
     */
    private void updateProductNav() {
        if (ProductTypeManager.getInstance().getType() == 1) {
            findViewById(TextView.class, R.id.tv_navi_prodcut).setText(R.string.button_text_battery);
            // For type 1 the red dot follows isOptimal: hidden when optimal, shown otherwise.
            if (BatterySaveManager.getInstance().isOptimal()) {
                getView(ImageView.class, R.id.iv_product).setImageResource(R.drawable.ic_battery_white_ad);
                getView(R.id.iv_battery_red_dot).setVisibility(View.GONE);
            } else {
                getView(ImageView.class, R.id.iv_product).setImageResource(R.drawable.ic_battery_white);

                getView(R.id.iv_battery_red_dot).setVisibility(View.VISIBLE);
            }
        } else if (ProductTypeManager.getInstance().getType() == 2) {
            getView(ImageView.class, R.id.iv_product).setImageResource(R.drawable.ic_clean_white);
            getView(R.id.iv_battery_red_dot).setVisibility(View.GONE);
            findViewById(TextView.class, R.id.tv_navi_prodcut).setText(R.string.text_clean);
        } else if (ProductTypeManager.getInstance().getType() == 4) {
            getView(ImageView.class, R.id.iv_product).setImageResource(R.drawable.ic_ps_white);
            getView(R.id.iv_battery_red_dot).setVisibility(View.GONE);
            findViewById(TextView.class, R.id.tv_navi_prodcut).setText(R.string.text_security);
        } else if (ProductTypeManager.getInstance().getType() == 8) {
            getView(ImageView.class, R.id.iv_product).setImageResource(R.drawable.ic_nm_white);
            findViewById(TextView.class, R.id.tv_navi_prodcut).setText(R.string.text_network);
        }
    }

    /**
     * Pulses the call-show circle: it grows from 0.1 to 1.8 times its size, is invisible until the
     * delayed start and is hidden again when the run ends.
     */
    public void showCallShowAnimation(long delay) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 1.8f);

        findViewById(R.id.iv_call_show_circle).setVisibility(View.INVISIBLE);

        findViewById(R.id.iv_call_show_circle).setScaleX(.1f);
        findViewById(R.id.iv_call_show_circle).setScaleY(.1f);

        valueAnimator.setDuration(1500);
        // A repeat count of 3 gives four 1500 ms runs, 6000 ms in all after the start delay.
        valueAnimator.setRepeatCount(3);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                findViewById(R.id.iv_call_show_circle).setScaleY(value);
                findViewById(R.id.iv_call_show_circle).setScaleX(value);

                // The animated fraction restarts each run, so alpha stays at 0.3 for the first 70
                // % of each run and then falls toward 0; at fraction 0.8 it is 0.2.
                float alpha = Math.min(1 - animation.getAnimatedFraction(), 0.3f);
                findViewById(R.id.iv_call_show_circle).setAlpha(alpha);
            }
        });

        // Only start and end change visibility; cancel and repeat need no action.
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.iv_call_show_circle).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.iv_call_show_circle).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.setStartDelay(delay);
        valueAnimator.start();
    }

    /**
     * Wobbles the lucky box only while it is visible, so it stays still once it has been hidden
     * after a click.
     */
    public void showLuckyAnimation() {
        if (getView(R.id.iv_lucky_box).getVisibility() == View.VISIBLE) {
            RotateAnimation animation = new RotateAnimation(
                    15, -5,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setRepeatMode(RotateAnimation.REVERSE);
            animation.setFillAfter(false);
            // Six repeats in reverse mode make seven 200 ms swings between 15 and -5 degrees
            // around the center, 1400 ms in all; since fill-after is off, the box returns to its
            // normal angle at the end.
            animation.setRepeatCount(6);
            getView(R.id.iv_lucky_box).startAnimation(animation);
        }
    }

    /**
     * Grows the yellow glow from 0 to full scale over 200 ms; updateLightSkin calls it for skins 1
     * to 3 when the light turns on.
     */
    private void animateYellowIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                findViewById(R.id.iv_yellow).setScaleX(alpha);
                findViewById(R.id.iv_yellow).setScaleY(alpha);
            }
        });
        animator.addListener(new AnimatorEndAdapter() {
            // Scale is set to 0 before the view is made visible, so no full-size frame shows
            // first; the switch icon turns white at the start.
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.iv_yellow).setScaleX(0.0f);
                findViewById(R.id.iv_yellow).setScaleY(0.0f);
                findViewById(R.id.iv_yellow).setVisibility(View.VISIBLE);

                findViewById(ImageView.class, R.id.iv_switch_flag).setImageResource(R.drawable.ico_switch_white);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Shrinks the glow over 200 ms; the switch icon turns yellow once the scale drops below 0.2.
     */
    private void animateYellowOut() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                findViewById(R.id.iv_yellow).setScaleX(alpha);
                findViewById(R.id.iv_yellow).setScaleY(alpha);

                // The flag keeps the image from being set again on each later frame below 0.2.
                if (alpha < 0.2f && !switchFlagShown) {
                    findViewById(ImageView.class, R.id.iv_switch_flag).setImageResource(R.drawable.ico_switch_yellow);
                    switchFlagShown = true;
                }
            }
        });

        animator.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset at the end so the next fade-out can swap the icon again.
                switchFlagShown = false;
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Gives the shared ad binding this screen's layouts and click settings; the binding itself
     * loads and shows the ad.
     */
    private final class CallFlashAdBanner extends AdViewBinding {

        public CallFlashAdBanner(View targetView, String fbPlacementId, String admobKey, int admobType,
                                 String mopubId, String mopubFallbackId,
                                 int baiduId, String mopubNativeId, String baiduPlacementId, boolean bigImage) {
            // Every banner built here passes the fixed tag "MAIN_BOTTOM_BANNER", the same key used
            // to look up the placement id in loadBottomAd.
            super(targetView, fbPlacementId, admobKey, admobType, mopubId, mopubFallbackId,
                    baiduId, mopubNativeId, baiduPlacementId, bigImage, "MAIN_BOTTOM_BANNER");
        }

        /**
         * App-install ads and content ads get different banner layouts; admobType is not used in
         * the choice.
         */
        @Override
        public final int getAdmobViewRes(int admobType, boolean appInstallAd) {
            return appInstallAd ? R.layout.layout_admob_banner_app_install_for_call_flash
                    : R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public final int getDuViewRes() {
            return R.layout.layout_baidu_ad_banner;
        }

        @Override
        public final int getFbViewRes() {
            // isAlive is true from onCreate to onDestroy, so the banner layout is used
            // while this activity exists and the big result layout after it is destroyed.
            return isAlive ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
        }

        /**
         * Each clickable area is looked up in AdClickConfig under the same id 1002 used for the ad
         * unit ids.
         */
        @Override
        public final boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1002);
        }

        @Override
        public final boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1002);
        }

        @Override
        public final boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1002);
        }

        @Override
        public final boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1002);
        }

        /**
         * Adds no behaviour of its own and only hands on to the base class.
         */
        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
        }
    }
}
