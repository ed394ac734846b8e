package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.flashlight.activity.CallDetailActivity;
import com.fentedex.flashlight.activity.CallEndActivity;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.CallController;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.event.IncomingCallEvent;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class CallStateReceiver extends BroadcastReceiver {
	private TelephonyManager telephonyManager;
	private AtomicBoolean callActive = new AtomicBoolean(false);
	private String lastNumber;
	private int lastCallState;
	private int callStateBeforeOffhook = 0;
	private long offhookTime = 0;
	long callStartTime;

	@Override public void onReceive(Context context, Intent intent) {
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				TaskScheduler.schedule(1000, new Runnable() {
					@Override public final void run() {
						FlashlightController.getInstance().onOutgoingCall();
					}
				});
			} else if (CommonUtil.equalsWithoutNull(TelephonyManager.ACTION_PHONE_STATE_CHANGED, intent.getAction())) {
				int ringerStatus = telephonyManager.getCallState();
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				switch (ringerStatus) {
					case TelephonyManager.CALL_STATE_IDLE://空闲
						callActive.set(false);
						TaskScheduler.runOnUiThread(new Runnable() {
							@Override public final void run() {
								CallController.getInstance().hideFloatView();
							}
						});
						TaskScheduler.schedule(1000, new Runnable() {
							@Override public final void run() {
								if (CallController.getInstance().isCallLedFlashEnable()) {
									FlashlightController.getInstance().onIncomingCallEnd();
								}
							}
						});
						break;
					case TelephonyManager.CALL_STATE_RINGING://来电
						// The number is kept because a later IDLE broadcast may carry none. IDLE
						// falls back to this value.
						if (!TextUtils.isEmpty(incomingNumber) || !callActive.get()) {
							lastNumber = incomingNumber;
						}
						// A repeated RINGING returns here and skips the lastCallState update at
						// the end of the method.
						if (callActive.get()) {
							return;
						}
						callActive.set(true);
						if (CallController.getInstance().isCallFlashEnable()) {
							final String number = incomingNumber;
							TaskScheduler.runOnUiThread(new Runnable() {
								@Override public final void run() {
									CallController.getInstance().showFloatView(number);
								}
							});
						}
						// The LED setting is read again when the task runs 2 s later, so a change
						// made in between takes effect.
						TaskScheduler.schedule(2000, new Runnable() {
							@Override public final void run() {
								if (CallController.getInstance().isCallLedFlashEnable()) {
									FlashlightController.getInstance().onIncomingCall();
								}
							}
						});
						EventBus.getDefault().post(new IncomingCallEvent());
						callStartTime = System.currentTimeMillis();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK: //接通
						// Only the first OFFHOOK records the state before it. A repeated OFFHOOK
						// therefore can't overwrite RINGING with OFFHOOK.
						if (lastCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
							callStateBeforeOffhook = lastCallState;
						}
						callActive.set(false);
						if (CallController.getInstance().isCallFlashEnable()) {
							TaskScheduler.runOnUiThread(new Runnable() {
								@Override public final void run() {
									CallController.getInstance().hideFloatView();
								}
							});
						}
						TaskScheduler.schedule(1000, new Runnable() {
							@Override public final void run() {
								if (CallController.getInstance().isCallLedFlashEnable()) {
									FlashlightController.getInstance().onIncomingCallEnd();
								}
							}
						});
						// For an answered call, callStartTime becomes the answer time rather than
						// the ring time.
						callStartTime = System.currentTimeMillis();
						offhookTime = System.currentTimeMillis();
						break;
					default:
						break;
				}
				if (ringerStatus == TelephonyManager.CALL_STATE_IDLE) {
					final String number = TextUtils.isEmpty(incomingNumber) ? lastNumber : incomingNumber;
					// OFFHOOK reached from RINGING means an incoming call was answered. An
					// outgoing call goes IDLE to OFFHOOK, so it shows no screen here.
					if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK && callStateBeforeOffhook == TelephonyManager.CALL_STATE_RINGING) { //通话结束
						if (!TextUtils.isEmpty(number) && (RemoteConfig.getInstance().enableCallEndShowAll() || CallController.getInstance().isCallFlashEnable())) {
							// The duration runs from answer to this IDLE broadcast. It is taken
							// now, not 2.5 s later when the task runs.
							final long callDuration = System.currentTimeMillis() - offhookTime;
							TaskScheduler.scheduleTaskOnUiThread(2500, new Runnable() {
								@Override public final void run() {
									// The detail screen needs feature 11 on and
									// callDetailDelayHour hours since first install. For example,
									// 24 hours is 24 * 3600000 = 86400000 ms, and the L keeps the
									// product a long.
									if (FeatureToggle.isOn(11) && System.currentTimeMillis() - ChannelUtil.getFirstInstallTime() > RemoteConfig.getInstance().callDetailDelayHour() * 3600000L) {
										Intent intent = new Intent(ApplicationEx.getInstance(), CallDetailActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("call_status", 1);
										// callStartTime is a field read when the task runs, not
										// captured when it was scheduled.
										intent.putExtra("call_time", callStartTime);
										intent.putExtra("key_number", number);
										intent.putExtra("call_duration", callDuration);
										ApplicationEx.getInstance().startActivity(intent);
									} else {
										Intent intent = new Intent(ApplicationEx.getInstance(), CallEndActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("call_status", 1);
										intent.putExtra("call_time", callStartTime);
										intent.putExtra("key_number", number);
										intent.putExtra("call_duration", callDuration);
										ApplicationEx.getInstance().startActivity(intent);
									}
								}
							});
						}
					} else if (lastCallState == TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(number)) {
						if (RemoteConfig.getInstance().enableCallEndShowAll() || CallController.getInstance().isCallFlashEnable()) { //响铃结束
							TaskScheduler.scheduleTaskOnUiThread(2500, new Runnable() {
								@Override public final void run() {
									if (FeatureToggle.isOn(11) && System.currentTimeMillis() - ChannelUtil.getFirstInstallTime() > RemoteConfig.getInstance().callDetailDelayHour() * 3600000L) {
										Intent intent = new Intent(ApplicationEx.getInstance(), CallDetailActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("call_status", 2);
										intent.putExtra("call_time", callStartTime);
										intent.putExtra("key_number", number);
										ApplicationEx.getInstance().startActivity(intent);
									} else {
										Intent intent = new Intent(ApplicationEx.getInstance(), CallEndActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("call_status", 2);
										intent.putExtra("call_time", callStartTime);
										intent.putExtra("key_number", number);
										ApplicationEx.getInstance().startActivity(intent);
									}
								}
							});
						}
					}
				}
				// This runs for every state change except a repeated RINGING, which returns early.
				lastCallState = ringerStatus;
			}
		} catch (Exception e) {
			// All failures are only logged, including a broadcast with no action.
			LogUtils.error(e);
		}
	}
}
