/*
 * Shows a full-screen overlay for an incoming call. It inflates one layout, fills in the caller's
 * name, number and photo from the contacts provider, and plays an effect chosen by the stored
 * "call_flash_type" preference: an LED animation, a heart, kiss or rose animation, a GIF from
 * assets or files, a custom image, an online GIF or video, a color light, or a bundled video. A
 * single shared instance holds the inflated views, the current number and whether the overlay is
 * attached. showFloatView builds and attaches the overlay, and hideFloatView detaches it and
 * clears rootLayout so the next show inflates again. When a video plays, the ring stream is muted
 * and its earlier state is saved in wasMuted so hiding can restore it. Button taps go through
 * onClick to answer or end the call via CallController, close the overlay, or turn the feature
 * off.
 */
package com.fentedex.flashlight.callflash;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.OnlineThemeListFragment;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.ColorLightView;
import com.fentedex.flashlight.view.InCallHeartAnimLayout;
import com.fentedex.flashlight.view.flashled.FlashLedView;
import com.fentedex.flashlightfk.R;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CallFlashWindow implements  View.OnClickListener {
	/**
	 * True only while rootLayout is attached to the window manager; it is set after addView
	 * succeeds and cleared after removeView returns, so repeated show or hide calls do not add or
	 * remove the view twice.
	 */
	private AtomicBoolean shown = new AtomicBoolean(false);
	private WindowManager windowManager;
	/**
	 * Parameters from the most recent showFloatView, used when the overlay is added.
	 */
	private WindowManager.LayoutParams layoutParams;

	RelativeLayout rootLayout;
	FlashLedView ledView;
	InCallHeartAnimLayout heartView;

	ImageView callPhoto;
	ImageView answerImage;
	RelativeLayout answerLayout;

	GifImageView gifView;
	VideoView videoView;

	ImageView pandaHead;
	TextView pandaNumber;
	TextView pandaName;

	TextView callNumber;
	TextView callName;
	/**
	 * Number of the current call, stored first in showFloatView; initFloatView reads it to fill in
	 * name, number and photo, and it may be null or empty for a hidden caller.
	 */
	private String phoneNumber;

	/**
	 * Ring-stream mute state captured before a video mutes it on API 23+; hideFloatView unmutes
	 * only when this is false, so a ringer the user had already muted stays muted.
	 */
	private boolean wasMuted;
	private static CallFlashWindow instance;

	private CallFlashWindow() {
		windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Null or empty numbers show the localized unknown-number text instead.
	 */
	private String getDisplayNumber() {
		return TextUtils.isEmpty(phoneNumber) ? ApplicationEx.getInstance().getString(R.string.text_contact_unknown_number) : phoneNumber;
	}
	/**
	 * The lookup returns "" for a blank number, no match or a failed query, and each of these
	 * becomes the unknown-contact text.
	 */
	private String getDisplayName(String number) {
		String contactName = getContactNameFromNumber(number);
		if (TextUtils.isEmpty(contactName)) {
			contactName = ApplicationEx.getInstance().getString(R.string.text_contact_unknown);
		}

		return contactName;
	}
	/**
	 * Type 8 is the panda layout and falls back to the panda head; every other type falls back to
	 * the generic photo, both when there is no URI and when loading the URI throws.
	 */
	private static void setPhotoOrDefault(ImageView imageView,  Uri photoUri, int type) {
		if (photoUri == null) {
			if (type == 8)
				imageView.setImageResource(R.drawable.ico_panda_head);
			else
				imageView.setImageResource(R.drawable.ic_call_photo_default);
		} else {
			try {
				imageView.setImageURI(photoUri);
			} catch (Exception e) {
				if (type == 8)
					imageView.setImageResource(R.drawable.ico_panda_head);
				else
					imageView.setImageResource(R.drawable.ic_call_photo_default);
			}
		}
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls still share one instance.
	 */
	public static CallFlashWindow getInstance() {
		synchronized (CallFlashWindow.class) {
			if (instance == null) {
				instance = new CallFlashWindow();
			}
			return instance;
		}
	}
	/**
	 * The application context is not an activity, so NEW_TASK is required to start one; the
	 * resolveActivity check skips the launch when nothing handles ACTION_CALL_BUTTON, and any
	 * other error is only logged.
	 */
	public void ViewCallLog(){
		Context mContext = ApplicationEx.getInstance() ;
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL_BUTTON);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(intent.resolveActivity(mContext.getPackageManager()) != null) {
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}



	}
	/**
	 * Looks up the default SMS app's package in secure settings and launches it as a new task; any
	 * failure is caught and logged with its message.
	 */
	public void ViewMessage(){
		Context mContext = ApplicationEx.getInstance() ;
		try{
			String sms = Settings.Secure.getString(mContext.getContentResolver(), "sms_default_application");
			PackageManager packageManager = mContext.getPackageManager();


			Intent SMSIntent = packageManager.getLaunchIntentForPackage(sms);
			SMSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (SMSIntent!= null) {
				mContext.startActivity(SMSIntent);
			}

		} catch (Exception e) {
			LogUtils.e("lmcaller", "home to sms: "+e.getMessage());
		}

	}

	/**
	 * Uses the PhoneLookup filter URI, which matches the number against contacts, and returns the
	 * first row's display name; returns "" for a blank number, no match or any exception, and the
	 * finally block closes the cursor on every path.
	 */
	public String getContactNameFromNumber(String number) {
		if (TextUtils.isEmpty(number))
			return "";

		Cursor cursor = null;
		try {
			String contactName = null;
			// The number is URI-encoded so characters such as '#' or spaces stay inside the
			// appended path segment.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = ApplicationEx.getInstance().getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);

			if (cursor.moveToNext()) {
				contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				return contactName;
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Reads the geocoded location of call-log rows whose stored number, stripped of parentheses,
	 * spaces and dashes, ends with the given number. Returns "" for a blank number or before
	 * Lollipop, and null without READ_CALL_LOG on M+, on a null cursor or on an exception.
	 */
	public String getNumberLocationForCallLog(String number) {

		String place = null;
		Cursor cursor = null;
		try {
			if (TextUtils.isEmpty(number)) {
				place = "";
			} else {
				Context context = ApplicationEx.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					Uri uri = CallLog.Calls.CONTENT_URI;

					// Spaces are removed so the argument compares with the stored number after the
					// SQL REPLACE calls strip it.
					number = number.replace(" ", "");

					String[] args = new String[] { CallLog.Calls.GEOCODED_LOCATION };


					// The leading % makes LIKE a suffix match: "555 1234" becomes "%5551234",
					// which matches a stored "(021) 555-1234" once it is stripped to "0215551234".
					String[] params = new String[] { "%" + number };

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) !=
							PackageManager.PERMISSION_GRANTED) {
						// without call log permission the location stays null
					} else {
						cursor = context.getContentResolver().query(uri, args, "REPLACE(REPLACE(REPLACE(REPLACE(number,')',''),' ',''),'(',''),'-','') Like ?", params, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								// Each row overwrites place, so the location of the last matching
								// row is returned.
								do {

									place = cursor.getString(0);
								} while (cursor.moveToNext());
							}
						} else {
							return place;
						}
					}

				} else {
					place = "";
				}

			}

			return place;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return place;
	}

	/**
	 * Same contact lookup as the name query but reads PHOTO_URI; the first match is parsed, and no
	 * match or any exception from the query or the parse yields null.
	 */
	public Uri getPhotoUri(String number) {
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = ApplicationEx.getInstance().getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID }, null, null, null);

			if (cursor.moveToNext()) {
				return Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI)));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Does nothing unless the overlay is attached. It restores the ring stream if a video was
	 * visible, detaches the view, stops the animations and drops the view references.
	 */
	public void hideFloatView() {

		if (shown.get()) {
			if (rootLayout.findViewById(R.id.vv_play).getVisibility() == View.VISIBLE) {
				AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
				assert audioManager != null;
				// On API 23+ the ring is unmuted only if it was not muted before the video
				// started; older versions always clear the mute.
				if (Build.VERSION.SDK_INT >= 23) {
					if (!wasMuted) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_ALLOW_RINGER_MODES);
					}
				} else {
					audioManager.setStreamMute(AudioManager.STREAM_RING, false);
				}
			}

			try {
				// shown is cleared only if removeView returns normally; an exception here is
				// swallowed.
				windowManager.removeView(rootLayout);
				shown.set(false);
			} catch (Exception e) {
			}
			if (ledView != null) {
				ledView.stopAnim();
			}
			if (heartView != null) {
				heartView.stopAnim();
			}
			if (answerLayout != null) {
				answerLayout.clearAnimation();
			}
			// With rootLayout null, the next initFloatView inflates a fresh layout and rereads the
			// current type and number.
			rootLayout = null;
			ledView = null;

			answerImage = null;
		}
	}

	/**
	 * Works only while rootLayout is null. It inflates the overlay, swaps in the monkey person
	 * layout for type 17, caches the child views, fills the caller details for the chosen layout
	 * and registers this object as the click listener.
	 */
	public void initFloatView() {

		if (rootLayout == null) {

			try {
				LayoutInflater inflater = (LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflated without a parent because the root is added straight to the window
				// manager.
				rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_flash_led_float, null);

				ledView = (FlashLedView) rootLayout.findViewById(R.id.flash_led_view);

				heartView = (InCallHeartAnimLayout) rootLayout.findViewById(R.id.flash_heart_view);
				gifView = (GifImageView) rootLayout.findViewById(R.id.flash_gif_view);
				if (PreferenceStore.getInt("call_flash_type", 1) == 17) {

					final ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.layout_person_container);
					// Removing from the last index down keeps the remaining indices valid while
					// the child count shrinks.
					for (int i = container.getChildCount() - 1; i >= 0; i--) {
						container.removeViewAt(i);
					}
					// Attached directly into the emptied container before the lookups below, so
					// views are found in whichever person layout is present.
					inflater.inflate(R.layout.layout_person_for_monkey, container, true);
				}

				answerImage = (ImageView) rootLayout.findViewById(R.id.iv_call_answer);
				answerLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_call_answer);
				callName = (TextView) rootLayout.findViewById(R.id.tv_call_name);
				callNumber = (TextView) rootLayout.findViewById(R.id.tv_call_number);
				pandaName = (TextView) rootLayout.findViewById(R.id.tv_panda_name);
				pandaNumber = (TextView) rootLayout.findViewById(R.id.tv_panda_number);
				pandaHead = (ImageView) rootLayout.findViewById(R.id.iv_panda_head);
				videoView = (VideoView) rootLayout.findViewById(R.id.vv_play);

			} catch (Exception e) {
			}

			// An exception during inflation or lookup is swallowed and can leave rootLayout null,
			// in which case this fill step is skipped.
			if (rootLayout != null) {
				// Unset preference defaults to type 1.
				final int type = PreferenceStore.getInt("call_flash_type", 1);


				if (type != 8) {// panda 为头像加姓名号码布局

					rootLayout.findViewById(R.id.layout_panda).setVisibility(View.GONE);
					rootLayout.findViewById(R.id.rl_portrait).setVisibility(View.VISIBLE);
					rootLayout.findViewById(R.id.tv_call_number).setVisibility(View.VISIBLE);
					rootLayout.findViewById(R.id.tv_call_name).setVisibility(View.VISIBLE);

					// The portrait layout gets the contact photo, or a default one when there is
					// none.
					callPhoto = (ImageView) rootLayout.findViewById(R.id.iv_call_photo);
					setPhotoOrDefault(callPhoto, getPhotoUri(phoneNumber), type);
					callName.setText(getDisplayName(phoneNumber));
					callNumber.setText(getDisplayNumber());

				} else {

					rootLayout.findViewById(R.id.layout_panda).setVisibility(View.VISIBLE);
					rootLayout.findViewById(R.id.rl_portrait).setVisibility(View.GONE);
					rootLayout.findViewById(R.id.tv_call_number).setVisibility(View.GONE);
					rootLayout.findViewById(R.id.tv_call_name).setVisibility(View.GONE);

					// The panda layout shows the contact photo in the panda head slot, with the
					// panda head drawable as fallback.
					setPhotoOrDefault(pandaHead, getPhotoUri(phoneNumber), type);
					pandaName.setText(getDisplayName(phoneNumber));
					pandaNumber.setText(getDisplayNumber());
				}


				// Type 4 uses the festival variants of both the answer and hang icons; every other
				// type uses the plain ones.
				if (type == 4) {
					((ImageView) rootLayout.findViewById(R.id.iv_call_answer)).setImageResource(R.drawable.ic_call_answer_festival);
					((ImageView) rootLayout.findViewById(R.id.iv_call_hang)).setImageResource(R.drawable.ic_call_hang_festival);
				} else {
					((ImageView) rootLayout.findViewById(R.id.iv_call_answer)).setImageResource(R.drawable.ic_call_answer);
					((ImageView) rootLayout.findViewById(R.id.iv_call_hang)).setImageResource(R.drawable.ic_call_hang);
				}

				rootLayout.findViewById(R.id.iv_call_hang).setOnClickListener(this);
			}

			// Menu, dialog and answer controls all route to onClick, which dispatches on the view
			// id.
			rootLayout.findViewById(R.id.iv_more).setOnClickListener(this);
			rootLayout.findViewById(R.id.layout_menu).setOnClickListener(this);
			rootLayout.findViewById(R.id.layout_close_now).setOnClickListener(this);
			rootLayout.findViewById(R.id.layout_close_always).setOnClickListener(this);
			rootLayout.findViewById(R.id.layout_disable).setOnClickListener(this);
			rootLayout.findViewById(R.id.layout_cancel).setOnClickListener(this);
			rootLayout.findViewById(R.id.layout_dialog).setOnClickListener(this);

			rootLayout.findViewById(R.id.layout_call_answer).setOnClickListener(this);
		}
	}

	@Override

	public void onClick(View v) {
		// Each case acts on views of the current rootLayout, so taps are expected only while the
		// overlay is shown.
		switch (v.getId()) {
		case R.id.iv_more:
			// The overflow button opens the menu; tapping the menu's own area (next case) closes
			// it.
			rootLayout.findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
			break;
		case R.id.layout_menu:
			rootLayout.findViewById(R.id.layout_menu).setVisibility(View.GONE);
			break;
		case R.id.layout_close_now:
			rootLayout.findViewById(R.id.layout_menu).setVisibility(View.GONE);
			hideFloatView();
			break;
		// "Close always" hides the menu and slides the confirmation dialog up from 400dp below its
		// resting place over one second.
		case R.id.layout_close_always:
			rootLayout.findViewById(R.id.layout_menu).setVisibility(View.GONE);

			View layoutDialog = rootLayout.findViewById(R.id.layout_dialog);

			layoutDialog.setVisibility(View.VISIBLE);

			// dp2Px converts to pixels, so the offset scales with screen density.
			int distance = DisplayUtils.dp2Px(400);
			// The dialog stays invisible until the animator starts; AlphaShowListener then makes
			// it opaque at the starting offset.
			layoutDialog.setAlpha(0);
			ObjectAnimator anim = ObjectAnimator.ofFloat(layoutDialog, "translationY", distance, 0);
			anim.setDuration(1000);
			anim.addListener(new AlphaShowListener(this,layoutDialog));
			anim.start();
			break;
		case R.id.iv_call_hang:
			// Ends the call through CallController, then removes the overlay at once.
			CallController.getInstance().endCall();
			hideFloatView();
			break;
		case R.id.layout_cancel:
			rootLayout.findViewById(R.id.layout_dialog).setVisibility(View.GONE);
			break;
		case R.id.layout_call_answer:
			// After answering, the overlay stays up for 1000 ms before it is hidden on the UI
			// thread.
			CallController.getInstance().answerCall();

			TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
				@Override
				public void run() {
					hideFloatView();
				}
			});
			break;
		case R.id.layout_dialog:
			rootLayout.findViewById(R.id.layout_dialog).setVisibility(View.GONE);
			break;
		case R.id.layout_disable:
			// Stores "call_flash_on" as false and removes the overlay.
			PreferenceStore.setBoolean("call_flash_on", false);
			hideFloatView();
			break;
		default:
			break;
		}
	}


	/**
	 * Stores the number, makes sure the layout exists, attaches it once, then starts the effect
	 * chosen by the current flash type and the answer-button animation; repeat calls reuse the
	 * attached layout.
	 */
	public void showFloatView(String number) {
		this.phoneNumber = number;

		initFloatView();

		// Full-screen window that shows over the lock screen, turns the screen on and does not
		// take focus, so key input goes to the windows below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |

				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |

				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Window type: TYPE_TOAST from KitKat and TYPE_PHONE before it; the next check overrides
		// this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// Net result: below M the type is always TYPE_SYSTEM_ERROR; on M+ it is TYPE_SYSTEM_ERROR
		// with overlay permission and TYPE_TOAST without it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		} else if (Settings.canDrawOverlays(ApplicationEx.getInstance())) {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		layoutParams = params;

		// Added only if not already shown; a failed addView is logged and returns before any
		// effect starts.
		if (!shown.get()) {
			try {
				if (null != windowManager) {
					Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("电话闪屏-显示");
                    Analytics.onEndSession(ApplicationEx.getInstance());
					windowManager.addView(rootLayout, layoutParams);
					shown.set(true);
				}
			} catch (Exception e) {
				LogUtils.error(e);
				return;
			}
		}

		// Types 5 to 7 play heart, kiss or rose animations; 8 plays the panda GIF; 10 and 16 play
		// asset GIFs; 13 to 15 play stored GIFs; 9 shows a custom file; 18 shows an online theme;
		// 12 runs the color light; 17 plays the bundled video; any other type drives the LED view.
		final int flashType = PreferenceStore.getInt("call_flash_type", 1);
		if (flashType == 5 || flashType == 6
				|| flashType == 7) {
			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);
			ledView.setVisibility(View.INVISIBLE);
			gifView.setVisibility(View.GONE);
			heartView.setVisibility(View.VISIBLE);
			if (flashType == 5) {
				heartView.setAnimView(R.drawable.ico_anim_heart);
			} else if (flashType == 6) {
				heartView.setAnimView(R.drawable.ic_anim_kiss);
			} else if (flashType == 7) {
				heartView.setAnimView(R.drawable.ic_anim_rose);
			}
			heartView.startAnim();

		} else if (flashType == 8) {

			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();

			gifView.setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);

			try {

				InputStream is = ApplicationEx.getInstance().getAssets().open("gif_panda.gif");
				GifDrawable gifDrawable = new GifDrawable(is);
				gifView.setImageDrawable(gifDrawable);


			} catch (Exception e) {
				LogUtils.error(e);
			}
		} else if (flashType == 10
				|| flashType == 16) {
			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();

			gifView.setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);

			String assetsFile = "";
			if (flashType == 10) {
				assetsFile = "gif_flash_ray.gif";
			} else if (flashType == 16) {
				assetsFile = "gif_christmas.gif";
			}
			try {

				InputStream is = ApplicationEx.getInstance().getAssets().open(assetsFile);
				GifDrawable gifDrawable = new GifDrawable(is);
				gifView.setImageDrawable(gifDrawable);


			} catch (Exception e) {
				LogUtils.error(e);
			}

		}else if (flashType == 13
				|| flashType == 14
				|| flashType == 15) {
			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();

			gifView.setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);
			// Maps type 13, 14 or 15 to GIF ids 6, 7 or 8, which GifManager resolves to a local
			// file path.
			int gid = -1;
			if (flashType == 13) {
				gid = 6;
			} else if (flashType == 14) {
				gid = 7;
			}else if (flashType == 15) {
				gid = 8;
			}

			String  gifPath = GifManager.getInstance().getLocalGifPath(gid);
			File f = new File(gifPath);
			try {

				GifDrawable gifDrawable = new GifDrawable(f);
				gifView.setImageDrawable(gifDrawable);


			} catch (Exception e) {
				LogUtils.error(e);
			}

		} else if (flashType == 9){
			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();

			// An unset or empty custom path leaves both the GIF view and the custom image
			// untouched.
			String filePath = PreferenceStore.getString("CUSTOM_THEME_PATH", null);
			if (!TextUtils.isEmpty(filePath)) {
				// A ".gif" suffix goes to GifDrawable; any other file is loaded as a still image
				// through Glide with a cross-fade.
				final boolean isGif = PreferenceStore.getString("CUSTOM_THEME_PATH", null).endsWith(".gif");
				if (isGif) {
					gifView.setVisibility(View.VISIBLE);
					rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);

					File f = new File(filePath);
					try {

						GifDrawable gifDrawable = new GifDrawable(f);
						gifView.setImageDrawable(gifDrawable);
					} catch (Exception e) {
						LogUtils.error(e);
					}
				} else {
					gifView.setVisibility(View.GONE);
					rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.VISIBLE);

					Glide.with(ApplicationEx.getInstance()).load(filePath).crossFade().into((ImageView) rootLayout.findViewById(R.id.iv_custom_show));
				}

			}
		} else if (flashType == 18) {
			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();
			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);
			// The online theme stores a file path and a subtype: 1 plays the file as a GIF, only
			// if it exists, and 2 plays it as a video; an empty path hides the overlay instead.
			String substitueHeadPath = PreferenceStore.getString("ONLINE_THEME_PATH", null);
			final int onlineType = PreferenceStore.getInt("ONLINE_THEME_SUBTYPE", -1);

			if (!TextUtils.isEmpty(substitueHeadPath)) {
				// The theme's head image replaces the portrait only when the caller has no contact
				// photo.
				Uri uri = CallFlashWindow.getInstance().getPhotoUri(getDisplayNumber());
				if (uri == null) {
					callPhoto.setImageResource(OnlineThemeListFragment.getOnlineHeadId(substitueHeadPath));
				}

				if (onlineType == 1) {
					gifView.setVisibility(View.VISIBLE);

					File f = new File(substitueHeadPath);
					try {
						if (f.exists()) {
							GifDrawable gifDrawable = new GifDrawable(f);
							gifView.setImageDrawable(gifDrawable);
						}

					} catch (Exception e) {
						LogUtils.error(e);
					}
				} else if (onlineType == 2) {
					// Records whether a video was already showing from an earlier show, so
					// wasMuted is captured only before the first mute and not overwritten with the
					// mute this code set.
					final boolean videoShown = videoView.getVisibility() == View.VISIBLE;
					videoView.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
					assert audioManager != null;
					if (Build.VERSION.SDK_INT >= 23 && !videoShown) {
						wasMuted = audioManager.isStreamMute(AudioManager.STREAM_RING) ;
					}
					if (Build.VERSION.SDK_INT >= 23) {
						// The ring stream is muted while the video plays; hideFloatView reverses
						// this when the video view is visible.
						audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_ALLOW_RINGER_MODES);
					} else {
						audioManager.setStreamMute(AudioManager.STREAM_RING, true);
					}

					Uri videoUri = Uri.fromFile(new File(substitueHeadPath));
					videoView.setVideoURI(videoUri);
					// LoopVideoListener restarts playback at each completion, so the video loops
					// until the overlay is hidden.
					videoView.setOnCompletionListener(new LoopVideoListener(this));

					// Seeking to 0 before start makes a repeated show play from the beginning.
					videoView.seekTo(0);

					videoView.start();
				}
			} else {
				hideFloatView();
			}

		} else if (flashType == 12) {
			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();
			gifView.setVisibility(View.GONE);

			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);

			((ColorLightView) rootLayout.findViewById(R.id.flash_color_light_view)).setFrameAnimType(5);
			((ColorLightView) rootLayout.findViewById(R.id.flash_color_light_view)).startAnim();
			((ColorLightView) rootLayout.findViewById(R.id.flash_color_light_view)).setIsHideMode(true);
			((ColorLightView) rootLayout.findViewById(R.id.flash_color_light_view)).switchCenterViewStatus();

			((ColorLightView) rootLayout.findViewById(R.id.flash_color_light_view)).setVisibility(View.VISIBLE);
		} else if (flashType == 17) {
			ledView.setVisibility(View.INVISIBLE);
			ledView.stopAnim();
			heartView.setVisibility(View.INVISIBLE);
			heartView.stopAnim();
			gifView.setVisibility(View.GONE);

			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);

			final boolean videoShown = videoView.getVisibility() == View.VISIBLE;
			videoView.setVisibility(View.VISIBLE);
			((View)videoView.getParent()).setBackgroundColor(Color.WHITE);
			AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
			assert audioManager != null;
			if (Build.VERSION.SDK_INT >= 23 && !videoShown) {
				wasMuted = audioManager.isStreamMute(AudioManager.STREAM_RING) ;
			}
			if (Build.VERSION.SDK_INT >= 23) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_ALLOW_RINGER_MODES);
			} else {
				audioManager.setStreamMute(AudioManager.STREAM_RING, true);
			}

			rootLayout.findViewById(R.id.vv_play).setVisibility(View.VISIBLE);
			// An android.resource URI built from the package name and the raw resource id plays
			// the clip bundled in the app.
			String fileUri = "android.resource://" + ApplicationEx.getInstance().getPackageName() + "/" + R.raw.peek;
			((VideoView)rootLayout.findViewById(R.id.vv_play)).setVideoURI(Uri.parse(fileUri));
			((VideoView)rootLayout.findViewById(R.id.vv_play)).setOnCompletionListener(new ReplayVideoListener(this));
			((VideoView)rootLayout.findViewById(R.id.vv_play)).seekTo(0);
			((VideoView)rootLayout.findViewById(R.id.vv_play)).start();
		}else {
			// Default branch: the LED view takes the flash type, and stopAnim before startAnim
			// restarts any running animation with the new type.
			rootLayout.findViewById(R.id.iv_custom_show).setVisibility(View.GONE);
			heartView.setVisibility(View.INVISIBLE);
			gifView.setVisibility(View.GONE);
			ledView.setFlashType(flashType);
			ledView.stopAnim();
			ledView.startAnim();
		}

		// The answer button's animation runs for every type and is cleared in hideFloatView.
		Animation answer = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
		answerLayout.startAnimation(answer);

	}

}
