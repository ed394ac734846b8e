/*
 * Shows a lead-in screen for the network app "com.fentedex.netmaster": a gauge whose pointer runs
 * through a fixed series of sweeps, a list of per-app download and upload speeds, and a button
 * that opens a market link or launches the app. Message 4 starts the sweeps. Each phase starts a
 * worker thread that moves pointerAngle in 50 steps and posts message 3 per step, then requests
 * the next phase with a delayed message that a gate holds until the earlier steps are drawn. Two
 * final fades reveal the texts, then set dataReady, which fills the list and enables the button.
 * AppListSummary events from EventBus refill items throughout, and analytics always use the fixed
 * package and the "LOCAL_NAVI_NM" tag.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.flashlight.callflash.MonitorManager;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.event.AppListSummary;
import com.fentedex.flashlight.model.FileItem;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.util.SpeedUtil;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppIconCache;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlight.view.lead.NmView;
import com.fentedex.flashlightfk.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Random;

/**
 * onCreate registers this listener only on boostButton, so onClick acts only on that id.
 */
public class NaviNMActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The gauge. Message 3 sets its pointer angle, and messages 1 and 2 set its red and white
     * progress.
     */
    private NmView          boardView;
    /**
     * speedText carries the randomized percentage set in onCreate and fades in at message 9.
     * speedTextUp fades in at message 8, 600 ms before that.
     */
    private TextView        speedText,
                            speedTextUp;
    /**
     * Disabled in onCreate and enabled only at message 9.
     */
    private Button          boostButton;
    // Filled from event bus results
    public ArrayList<FileItem> items = new ArrayList<FileItem>();
    /**
     * Public, unlike the other fields. onEventMainThread replaces its contents and the adapter
     * reads them.
     */
    private ListView        listView;

    /**
     * 速度列表适配器
     */
    public final class NaviSpeedAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Zero until dataReady is set, so the list stays empty during the gauge animation even
            // when items already holds entries. For example, 8 received entries show as 0 rows,
            // then 8 after message 9.
            return dataReady ? items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            // The list asks only for positions below getCount, which equals items.size() once rows
            // are shown.
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Rows have no stable ids, so the position is returned as the id.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list supplies one, and a new row is inflated only
            // otherwise. Inflating with a null root skips parent layout parameters.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_network_speed_item, null);
            }

            FileItem item = (FileItem) getItem(position);

            // item.name is used as a package name for both the icon and the label. size fills the
            // download column and modified the upload column, each formatted by
            // SpeedUtil.speedToString.
            AppIconCache.setAppIcon(item.name, (ImageView) ViewHolder.get(convertView, R.id.id_netspeed_icon));
            ((TextView) ViewHolder.get(convertView, R.id.id_netspeed_title)).setText(AppManagerUtil.getNameByPackage(item.name));
            ((TextView) ViewHolder.get(convertView, R.id.id_netspeed_down_speed)).setText(SpeedUtil.speedToString(item.size));
            ((TextView) ViewHolder.get(convertView, R.id.id_netspeed_up_speed)).setText(SpeedUtil.speedToString(item.modified));

            return convertView;
        }
    }

    /**
     * Created once in onCreate and notified by events once dataReady is set, and once by message
     * 9.
     */
    private NaviSpeedAdapter adapter;
    /**
     * False until message 9. While false, getCount returns 0 and events do not notify the adapter.
     */
    private boolean          dataReady;
    /**
     * One Animation instance that message 8 runs on speedTextUp and message 9 then runs on
     * speedText.
     */
    private Animation        fadeAnimation;

    // Create for speed data
    private Random           random;
    /**
     * Text such as "70%", computed once in onCreate.
     */
    private String           speedPercent;

    /**
     * Reports 9 as this screen's source type through the method BaseActivity declares.
     */
    @Override
    protected int getSourceType() {
        return 9;
    }

    @Override
    public void onBackPressed() {
        // super closes the screen first. startMainActivity then opens the main screen when
        // MainActivity.isAlive says it is not running, so pressing back does not simply leave the
        // app.
        super.onBackPressed();
        // 主页未启动时返回到主页
        if (!MainActivity.isAlive) {
            startMainActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than boost_button reach default and are ignored.
        switch (view.getId()) {
            case R.id.boost_button:
                // 去下载
                if (!AppManagerUtil.isAppInstalled("com.fentedex.netmaster")) {
                    // The market URL is built by StatsHelper from the fixed package and the
                    // "LOCAL_NAVI_NM" tag. That tag is also logged below and saved as the click
                    // position.
                    AppNavigator.gotoMarketUrl(StatsHelper.getMarketUrl("com.fentedex.netmaster", "LOCAL_NAVI_NM"));
                    Analytics.logEvent(StatsHelper.completeProductEvent("带量点击-%1$s-%2$s", "com.fentedex.netmaster",
                            "LOCAL_NAVI_NM"));

                    // 保存的数据
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    // Together with the time saved above, these keys record the latest click: the
                    // fixed package and this screen's tag.
                    PreferenceStore.setString("last_self_ad_click_info", "com.fentedex.netmaster");
                    PreferenceStore.setString("last_self_ad_click_position", "LOCAL_NAVI_NM");

                } else {
                    // 跳转到应用
                    AppNavigator.goToApp("com.fentedex.netmaster");
                }
                // finish only asks for the screen to close, so the call below still runs on both
                // branches.
                finish();
                // Runs after every boost_button click, whether the market page opened or the
                // installed app launched.
                ProductTypeManager.getInstance().refreshNextType();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The findViewById calls below depend on this layout being set first.
        setContentView(R.layout.activity_nm_lead);

        // Skips registration if this instance is already subscribed. onDestroy unregisters with
        // the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Started here and stopped in onDestroy, so the monitor's lifetime matches this screen.
        MonitorManager.instance().startMonitor();
        boardView = (NmView) findViewById(R.id.board_view);

        speedText = (TextView) findViewById(R.id.boost_speed_text);

        speedTextUp = (TextView) findViewById(R.id.boost_speed_text_up);

        boostButton = (Button) findViewById(R.id.boost_button);
        boostButton.setOnClickListener(this);
        // Stays disabled through the whole animation until message 9.
        boostButton.setEnabled(false);

        // The label reflects the install state at creation. onClick checks the state again when
        // clicked, so the action follows the current state even if the label is stale.
        boostButton.setText(AppManagerUtil.isAppInstalled("com.fentedex.netmaster") ? R.string.btn_lead_nm_open
                : R.string.btn_lead_nm_download);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new NaviSpeedAdapter();
        listView.setAdapter(adapter);

        // Loaded once here for both fade-ins, messages 8 and 9.
        fadeAnimation = AnimationUtils.loadAnimation(NaviNMActivity.this, R.anim.fade_up_show);

        random = new Random();
        // 50 - 80
        int percent = (random.nextInt(7) + 10) * 5;
        // nextInt(7) returns 0 to 6, so percent is 50, 55, ..., 80 in steps of 5. For example, 4
        // gives (4 + 10) * 5 = 70, stored as "70%".
        speedPercent = percent + "%";
        // A font tag wraps the percentage, so Html.fromHtml shows it in the tag's color between
        // the two string resources.
        String speedTextViewpackText =
                getString(R.string.improve_speed) + " <font color='#E78B12' size='20'>"
                        + speedPercent + "</font>" + getString(R.string.improve_speed2);
        speedText.setText(Html.fromHtml(speedTextViewpackText));

        // This screen makes the ad flag visible. NMLeadActivity uses the same layout,
        // activity_nm_lead, and does not change this view.
        findViewById(R.id.iv_ad_flag).setVisibility(View.VISIBLE);

        // Queues phase 4. The main looper runs it after onCreate returns, so the display event
        // below is logged first.
        handler.sendEmptyMessage(4);

        // 显示埋点
        Analytics.logEvent(StatsHelper.completeProductEvent("带量显示-%1$s-%2$s", "com.fentedex.netmaster",
                "LOCAL_NAVI_NM"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard matches the one in onCreate, so a screen that never registered is not
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Stops the monitor started in onCreate.
        MonitorManager.instance().stopMonitor();

        // Worker threads can keep posting message 3 after this point. handleMessage drops those
        // messages once the flag is set.
        destroyed = true;
        // Removes pending messages and the delayed runnables that would request later phases or
        // message 9, so no view is updated after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * EventBus calls this on the main thread for each AppListSummary. items is cleared and
     * refilled from event.entries, so only the latest event counts and an empty one empties the
     * list.
     */
    public void onEventMainThread(AppListSummary event) {
        items.clear();
        items.addAll(event.entries);
        // Before message 9, new contents are stored without a refresh.
        if (dataReady) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * redProgress and whiteProgress are never changed in this class, so messages 1 and 2 always
     * pass 0.
     */
    private float        redProgress   = 0;
    private float        whiteProgress = 0;
    /**
     * The pointer starts at 66. Worker threads update it, and the main thread reads it to draw
     * each step and to size each new phase.
     */
    float                pointerAngle  = 66;

    /**
     * Set in onDestroy and tested first in handleMessage.
     */
    private boolean      destroyed;
    /**
     * Total message 3 steps drawn across all phases. It reaches 50 after phase 4, 100 after phase
     * 5, 150 after phase 6 and 200 after phase 7.
     */
    private int          pointerSteps;
    /**
     * Holds a phase that arrived before its predecessor's steps were all drawn, or 0 when none is
     * waiting.
     */
    private int          pendingPhase;

    /**
     * The no-argument constructor binds the handler to the looper of the thread creating the
     * activity, the main thread, so every case below runs there.
     */
    Handler              handler       = new Handler() {
                                           @Override
                                           public final void handleMessage(Message msg) {
                                               if (destroyed) {
                                                   return;
                                               }
                                               // A phase n from 5 to 8 needs 50 * (n - 4) drawn
                                               // steps first; phase 7, for example, needs 150. Each
                                               // worker posts its step after updating the angle, so
                                               // passing the gate means the previous sweep's angle
                                               // is complete before the next step size is computed.
                                               // An early phase is parked and resent later.
                                               if (msg.what >= 5 && msg.what <= 8
                                                       && pointerSteps < 50 * (msg.what - 4)) {
                                                   // Only one phase can be parked at a time, because
                                                   // each phase requests just its successor.
                                                   pendingPhase = msg.what;
                                                   return;
                                               }
                                               switch (msg.what) {
                                                   case 1:
                                                       boardView
                                                               .setProgress_red(redProgress);
                                                       break;
                                                   case 2:
                                                       boardView
                                                               .setProgress_white(whiteProgress);
                                                       break;
                                                   case 3:
                                                       // Draws the latest angle from the worker, then
                                                       // counts the step.
                                                       boardView.setPointer(pointerAngle);
                                                       pointerSteps++;
                                                       // Once the parked phase's threshold is reached, it
                                                       // is sent again and passes the gate. For example,
                                                       // phase 5 parked early is resent when step 50 is
                                                       // drawn.
                                                       if (pendingPhase != 0 && pointerSteps == 50 * (pendingPhase - 4)) {
                                                           handler.sendEmptyMessage(pendingPhase);
                                                           pendingPhase = 0;
                                                       }
                                                       break;
                                                   case 4:
                                                       // Phase 4 sweeps toward 7 over about 1200 ms. The
                                                       // branch depends on which side of 7 the pointer
                                                       // starts.
                                                       if (pointerAngle < 7) {
                                                           final float ad = (7 - pointerAngle)
                                                                   / 50;
                                                           // The 50 sleeps run off the main thread. Each step
                                                           // asks the handler to draw through message 3.
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           // Integer division gives 24 ms per step.
                                                                           Thread.sleep(1200 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           // An interrupt only ends a wait early, and the loop
                                                                           // still runs all 50 steps.
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               + ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       } else {
                                                           // The path taken from the start angle. From 66, ad =
                                                           // (66 - 7) / 50 = 1.18 is subtracted each step,
                                                           // leaving the pointer near 7.
                                                           final float ad = (pointerAngle - 7)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(1200 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               - ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       }
                                                       // Requests phase 5 after 1200 ms. The gate delays it
                                                       // if fewer than 50 steps have been drawn by then.
                                                       handler.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               handler.sendEmptyMessage(5);
                                                           }
                                                       }, 1200);
                                                       break;
                                                   case 5:
                                                       // Phase 5 rises toward 16 in 50 steps of 8 ms. From
                                                       // about 7, ad = (16 - 7) / 50 = 0.18 is added each
                                                       // step.
                                                       if (pointerAngle < 16) {
                                                           final float ad = (16 - pointerAngle)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(400 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               + ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       } else {
                                                           // Taken only if the angle is already at least 16
                                                           // when phase 5 begins.
                                                           final float ad = (pointerAngle - 16)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(400 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               - ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       }
                                                       // Requests phase 6, which runs only after 100 steps
                                                       // have been drawn.
                                                       handler.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               handler.sendEmptyMessage(6);
                                                           }
                                                       }, 400);
                                                       break;
                                                   case 6:
                                                       // Phase 6 drops toward 9 in 50 steps of 6 ms. From
                                                       // about 16, the else branch subtracts (16 - 9) / 50
                                                       // = 0.14 per step.
                                                       if (pointerAngle < 9) {
                                                           final float ad = (9 - pointerAngle)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(300 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               + ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       } else {
                                                           final float ad = (pointerAngle - 9)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(300 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               - ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       }
                                                       // Requests phase 7, which is gated at 150 steps.
                                                       handler.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               handler.sendEmptyMessage(7);
                                                           }
                                                       }, 300);
                                                       break;
                                                   case 7:
                                                       // Phase 7 lifts the pointer from about 9 to its
                                                       // resting angle of 11, adding 0.04 per step over 50
                                                       // steps of 4 ms.
                                                       if (pointerAngle < 11) {
                                                           final float ad = (11 - pointerAngle)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(200 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               + ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       } else {
                                                           final float ad = (pointerAngle - 11)
                                                                   / 50;
                                                           new Thread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   for (int i = 0; i < 50; i++) {
                                                                       try {
                                                                           Thread.sleep(200 / 50);
                                                                       } catch (InterruptedException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                       pointerAngle = pointerAngle
                                                                               - ad;
                                                                       handler.sendEmptyMessage(3);
                                                                   }

                                                               }
                                                           }).start();
                                                       }
                                                       // Requests phase 8, which is gated at 200 steps,
                                                       // after all four sweeps.
                                                       handler.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               handler.sendEmptyMessage(8);
                                                           }
                                                       }, 200);
                                                       break;
                                                   case 8:
                                                       // Fades in speedTextUp and makes it visible.
                                                       speedTextUp.startAnimation(fadeAnimation);
                                                       speedTextUp.setVisibility(View.VISIBLE);
                                                       // After 600 ms, the shared animation is cleared from
                                                       // speedTextUp, and message 9 then starts it on
                                                       // speedText.
                                                       handler.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               speedTextUp.clearAnimation();
                                                               handler.sendEmptyMessage(9);
                                                           }
                                                       }, 600);
                                                       break;
                                                   case 9:
                                                       // The same Animation object now runs on speedText,
                                                       // which becomes visible.
                                                       speedText.startAnimation(fadeAnimation);
                                                       speedText.setVisibility(View.VISIBLE);
                                                       // After dataReady is set, each event refreshes at
                                                       // once. This first refresh picks up any items
                                                       // gathered during the animation.
                                                       dataReady = true;
                                                       adapter.notifyDataSetChanged();
                                                       // Enabling the button is the final step, so a click
                                                       // always follows the full animation.
                                                       boostButton.setEnabled(true);
                                                       break;
                                               }
                                           }

                                       };
}
