/*
 * Builds a settings screen where each row either flips a stored on/off flag and redraws its switch
 * icon, or opens another screen. onCreate calls initView, initData and listen in that order, and
 * onResume rereads every flag from storage and repaints the switches. The language dialog saves
 * the chosen code, finishes this activity and starts a fresh copy with a "langchanged" extra, then
 * posts a LanguageChangedEvent. The static visible flag is true from onCreate until onDestroy.
 */
package com.fentedex.flashlight.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.event.LanguageChangedEvent;
import com.fentedex.flashlight.event.NotificationState;
import com.fentedex.flashlight.model.LanguageInfo;
import com.fentedex.flashlight.util.LanguageManager;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
	/**
	 * Cached switch states; each click handler and onResume rereads them from storage before use,
	 * so they only hold the last value read.
	 */
	private boolean notificationOn;
	private ImageView notificationSwitch;
	private ImageView callLedSwitch;
	private FrameLayout backButton;
	private TextView languageView;
	private ListView languageList;
	private List<LanguageInfo> languages = new ArrayList<LanguageInfo>();
	private LanguageManager languageManager;
	private FrameLayout notificationRow;
	private LinearLayout longLiveRow;
	private FrameLayout voiceRow;
	private TextView flashLedStatus;
	private TextView messageFlashStatus;
	private boolean voiceOn = true;
	private ImageView voiceSwitch;
	private boolean callLedOn;
	private boolean messageFlashOn;
	private LinearLayout messageFlashRow;
	private LinearLayout smartLockRow;
	private ImageView smartLockSwitch;
	private LinearLayout lightClockRow;
	/**
	 * Static, so other classes can tell whether a settings screen exists; set in onCreate and
	 * cleared in onDestroy.
	 */
	public static boolean visible = false;

	/**
	 * True only when this instance was started by the language dialog, which adds the
	 * "langchanged" extra.
	 */
	protected boolean languageChanged = false;

	@Override
	protected int getSourceType() {
		return 2;
	}

	/**
	 * Feeds the language dialog one row per entry of languages, and getItemId is simply the
	 * position.
	 */
	class LanguageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so a row never
			// keeps a tick from an earlier language and no else branch is needed to clear it.
			final View contentView = View.inflate(SettingActivity.this, R.layout.item_list_language, null);
			TextView countryName = (TextView) contentView.findViewById(R.id.tv_country);
			ImageView checked = (ImageView) contentView.findViewById(R.id.iv_checked);
			countryName.setText(languages.get(position).getLanguageName());

			String language = languageManager.getLanguage();
			String currentLangName = getResources().getConfiguration().locale.getLanguage().toLowerCase();

			// The tick goes on the row whose short code ends the lowercased locale language; with
			// locale "en", only the "en" row matches. Indonesian is listed as "in", the legacy
			// code that Java's Locale reports.
			if (currentLangName.endsWith(languages.get(position).getShortName())) {
				checked.setBackgroundResource(R.drawable.language_tick);
			}

			return contentView;
		}
	}

	/**
	 * LanguageManager.init must run before get(). The 15 entries are appended in a fixed order,
	 * which is the order of the dialog rows. onCreate runs this once, so the list is not filled
	 * twice.
	 */
	public void initData() {
		LanguageManager.init(this);
		languageManager = LanguageManager.get();
		LanguageInfo china = new LanguageInfo("中文", "zh");
		LanguageInfo english = new LanguageInfo("English", "en");
		LanguageInfo japan = new LanguageInfo("日本語", "ja");
		LanguageInfo spanish = new LanguageInfo("Español", "es");
		LanguageInfo italy = new LanguageInfo("Italiano", "it");
		LanguageInfo pt = new LanguageInfo("Português", "pt");
		LanguageInfo hindi = new LanguageInfo("हिन्दी", "hi");
		LanguageInfo arab = new LanguageInfo("العربية", "ar");
		LanguageInfo de = new LanguageInfo("Deutsch", "de");
		LanguageInfo fr = new LanguageInfo("Français", "fr");
		LanguageInfo tr = new LanguageInfo("Türkçe", "tr");
		LanguageInfo vi = new LanguageInfo("Tiếng Việt", "vi");
		LanguageInfo in = new LanguageInfo("Indonesia", "in");
		LanguageInfo ko = new LanguageInfo("한국어", "ko");
		LanguageInfo ru = new LanguageInfo("Русский", "ru");
		languages.add(china);
		languages.add(english);
		languages.add(japan);
		languages.add(spanish);
		languages.add(italy);
		languages.add(pt);
		languages.add(hindi);
		languages.add(arab);
		languages.add(de);
		languages.add(fr);
		languages.add(tr);
		languages.add(vi);
		languages.add(in);
		languages.add(ko);
		languages.add(ru);

	}

	/**
	 * Must run before listen and onResume, because both dereference these fields.
	 */
	public void initView() {
		languageView = (TextView) findViewById(R.id.tv_language);
		notificationSwitch = (ImageView) findViewById(R.id.iv_is_notifi);
		notificationRow = (FrameLayout) findViewById(R.id.fl_is_notifi);
		longLiveRow = (LinearLayout) findViewById(R.id.ll_notification_long_live);
		backButton = (FrameLayout) findViewById(R.id.ll_back);
		voiceRow = (FrameLayout) findViewById(R.id.fl_is_voice);
		voiceSwitch = (ImageView) findViewById(R.id.iv_is_voice);
		messageFlashRow = (LinearLayout) findViewById(R.id.layout_flash_message);
		flashLedStatus = (TextView) findViewById(R.id.tv_flash_led_status);
		smartLockRow = (LinearLayout) findViewById(R.id.ll_smartlock);
		smartLockSwitch = (ImageView) findViewById(R.id.iv_smartlock_switch);
		callLedSwitch = (ImageView) findViewById(R.id.tv_flash_led_incall_status);
		lightClockRow = findViewById(LinearLayout.class, R.id.layout_light_clock);
		messageFlashStatus = (TextView) findViewById(R.id.tv_flash_msg_status);

		// On API level 10 and below, the notification switch is drawn off and disabled.
		if (Build.VERSION.SDK_INT <= 10) {
			notificationSwitch.setBackgroundResource(R.drawable.setting_off);
			notificationSwitch.setEnabled(false);
		}
	}

	public void listen() {
		// Reads the stored flag (true when unset), inverts it, draws and saves it, then posts
		// NotificationState so subscribers can follow the change.
		notificationRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notificationOn = PreferenceStore.getBoolean("is_notification_on", true);
				notificationOn = !notificationOn;
				notificationSwitch.setBackgroundResource(notificationOn ? R.drawable.setting_on : R.drawable.setting_off);
				PreferenceStore.setBoolean("is_notification_on", notificationOn);

				EventBus.getDefault().post(new NotificationState(notificationOn));
				// The keep-alive row only matters while the notification is on, so it is hidden
				// when the notification is off.
				longLiveRow.setVisibility(!notificationOn ? View.GONE : View.VISIBLE);
				Analytics.logEvent(notificationOn ? "SETTING - toolbar - on" : "SETTING - toolbar - off");
			}
		});

		longLiveRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// feature 7: keep the notification alive
				boolean isOn = !FeatureToggle.isOn(7);
				// v is the clicked row, so the switch image is looked up among the row's own
				// children.
				v.findViewById(R.id.iv_notification_long_live_switch).setBackgroundResource(isOn ? R.drawable.setting_on : R.drawable.setting_off);

				FeatureToggle.switchState(7);
			}
		});

		callLedSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same read, invert and write pattern as the notification row, but an unset value
				// counts as off.
				callLedOn = PreferenceStore.getBoolean("call_led_on", false);
				callLedOn = !callLedOn;
				callLedSwitch.setBackgroundResource(callLedOn ? R.drawable.setting_on : R.drawable.setting_off);
				PreferenceStore.setBoolean("call_led_on", callLedOn);
				Analytics.logEvent(callLedOn ? "SETTING - led - on" : "SETTING - led - off");
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		voiceRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the current voice flag from the "com.flashlight_pref" file (true when
				// unset), draws the opposite state and stores the opposite through
				// PreferenceStore. onResume reads the same file.
				SharedPreferences pre = getSharedPreferences("com.flashlight_pref", 0);
				voiceOn = pre.getBoolean("is_voice_on", true);
				if (voiceOn) {
					voiceSwitch.setBackgroundResource(R.drawable.setting_off);
				} else {
					voiceSwitch.setBackgroundResource(R.drawable.setting_on);
				}

				PreferenceStore.setBoolean("is_voice_on", !voiceOn);
			}
		});

		languageView.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// A new dialog and adapter are built on every click; tapping outside the dialog
				// cancels it without a change.
				final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
				final View contentView = View.inflate(SettingActivity.this, R.layout.dialog_setting_language, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(contentView);
				languageList = (ListView) contentView.findViewById(R.id.list);
				languageList.setAdapter(new LanguageAdapter());
				languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen code goes to LanguageManager, which then refreshes, and is
						// also stored under "language".
						languageManager.saveLanguage(languages.get(position).getShortName());
						LanguageManager.get().refreshLanguage();
						PreferenceStore.setString("language", languages.get(position).getShortName());
						// The dialog is dismissed before finish() so its window is not left
						// attached to the finishing activity.
						dialog.dismiss();
						finish();

						// Starting a new instance makes the screen reload its resources in the new
						// language. The extra and the stored "langchanged" flag mark the restart,
						// and the event tells other subscribers about the change.
						Intent intent = new Intent(SettingActivity.this, SettingActivity.class);

						intent.putExtra("langchanged", true);
						PreferenceStore.setBoolean("langchanged", true);
						startActivity(intent);
						EventBus.getDefault().post(new LanguageChangedEvent());
					}
				});
				dialog.show();

			}
		});

		// Opens the message-flash screen; the on/off text is refreshed in onResume after returning
		// from it.
		messageFlashRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, MessageFlashShowActivity.class);
				startActivity(intent);
			}
		});
		final View lowBattery = getView(R.id.ll_low_battery);
		lowBattery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// feature 8: low battery reminder
				FeatureToggle.switchState(8);
				boolean isOn = FeatureToggle.isOn(8);
				ImageView iv = getView(ImageView.class, R.id.iv_low_battery_switch);
				// This switch is drawn with setImageResource rather than a background, matching
				// how onResume draws it.
				iv.setImageResource(isOn ? R.drawable.setting_on : R.drawable.setting_off);

			}
		});
		smartLockRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingActivity.this, FlashLightLockerSettingActivity.class));
			}
		});
		lightClockRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingActivity.this, LightClockMainActivity.class));
			}
		});

		// Opens the call settings screen.
		final View callSetting = getView(R.id.ll_call_setting);
		callSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, CallSettingActivity.class));

			}
		});
	}

	/**
	 * After the default back handling finishes this screen, MainActivity is started if it is not
	 * alive, so leaving settings returns to the app's main screen. The header back button goes
	 * through this path as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!MainActivity.isAlive) {
			startMainActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Reads whether this launch came from a language change.
		languageChanged = getIntent().getBooleanExtra("langchanged", false);
		initView();
		initData();
		listen();

		// Records that the settings page was just entered.
		PreferenceStore.setBoolean("setting_page_just_entered", true);

		visible = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		visible = false;
	}

	/**
	 * Repaints every switch from storage on each return, so changes made in child screens or
	 * elsewhere show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pre = getSharedPreferences("com.flashlight_pref", 0);
		notificationOn = pre.getBoolean("is_notification_on", true);
		if (notificationOn) {

			notificationSwitch.setBackgroundResource(R.drawable.setting_on);

		} else {
			notificationSwitch.setBackgroundResource(R.drawable.setting_off);
			// While the notification is off, each resume posts NotificationState(false) again.
			EventBus.getDefault().post(new NotificationState(false));
		}
		boolean isLongOn = FeatureToggle.isOn(7);
		getView(R.id.iv_notification_long_live_switch).setBackgroundResource(isLongOn ? R.drawable.setting_on : R.drawable.setting_off);
		// Keep-alive row visibility follows the notification flag, as in the click handler.
		getView(R.id.ll_notification_long_live).setVisibility(notificationOn ? View.VISIBLE : View.GONE);
		boolean batteryOn = FeatureToggle.isOn(8);

		ImageView lowBatteryState = getView(ImageView.class, R.id.iv_low_battery_switch);
		lowBatteryState.setImageResource(batteryOn ? R.drawable.setting_on : R.drawable.setting_off);

		pre = getSharedPreferences("com.flashlight_pref", 0);
		voiceOn = pre.getBoolean("is_voice_on", true);
		if (voiceOn) {
			voiceSwitch.setBackgroundResource(R.drawable.setting_on);
		} else {
			voiceSwitch.setBackgroundResource(R.drawable.setting_off);
		}

		// An unset value counts as off, and the row shows the upper-case on/off text.
		messageFlashOn = PreferenceStore.getBoolean("message_flash_on", false);
		if (messageFlashOn) {
			messageFlashStatus.setText(ResourceUtils.getString(R.string.text_on_upper));
		} else {
			messageFlashStatus.setText(ResourceUtils.getString(R.string.text_off_upper));
		}

		// The call LED state is read with the same off default that its click handler uses.
		callLedOn = PreferenceStore.getBoolean("call_led_on", false);
		if (callLedOn) {
			callLedSwitch.setBackgroundResource(R.drawable.setting_on);
		} else {
			callLedSwitch.setBackgroundResource(R.drawable.setting_off);
		}
	}

	/**
	 * Adds nothing beyond the default stop handling.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
