package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.ads.conversiontracking.InstallReceiver;
import com.fentedex.ads.priority.AdPriorityManager;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.analytics.AdvertisingHelper;
import com.mopub.test.manager.TestManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InstallRefererReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				if (intent.hasExtra("referrer")) {
					String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
					String channel = "other_ads";
					String subChannel = "";
					Map<String, String> referrerMap = new HashMap<>();
					String[] referrerMapArray = referrer.split("&");

					for (String referrerItem : referrerMapArray) {
						// A pair must split into exactly two parts to be kept. "a=" or "a=b=c" is
						// dropped, and a later duplicate key overwrites an earlier one.
						String[] referrerItemMap = referrerItem.split("=");
						if (referrerItemMap.length == 2) {
							referrerMap.put(referrerItemMap[0], referrerItemMap[1]);
						}
					}

					// Precedence: an explicit channel first, then any ad-campaign key (lion_adw),
					// then the utm pair. Otherwise the channel stays other_ads with an empty
					// sub-channel.
					if (referrerMap.containsKey("channel")) {
						channel = referrerMap.get("channel");
						if (referrerMap.containsKey("sub_ch")) {
							subChannel = referrerMap.get("sub_ch");
						}
					} else if (referrerMap.containsKey("campaignid") || referrerMap.containsKey("loc_physical_ms") || referrerMap.containsKey("network") || referrerMap.containsKey("conv") || referrerMap.containsKey("pcampaignid")) {
						channel = "lion_adw";
						if (referrerMap.containsKey("campaignid")) {
							subChannel = referrerMap.get("campaignid");
						} else if (referrerMap.containsKey("pcampaignid")) {
							subChannel = referrerMap.get("pcampaignid");
						} else {
							subChannel = "unknown";
						}
					} else if (referrerMap.containsKey("utm_source") && referrerMap.containsKey("utm_medium")) {
						// Any utm pair other than google-play/organic is recorded as facebook,
						// with the medium as sub-channel.
						if (referrerMap.get("utm_source").equalsIgnoreCase("google-play") && referrerMap.get("utm_medium").equalsIgnoreCase("organic")) {
							channel = "gp_new";
						} else {
							channel = "facebook";
							subChannel = referrerMap.get("utm_medium");
						}
					}

					// Spaces become underscores, e.g. "spring sale" becomes "spring_sale".
					subChannel = subChannel.replaceAll(" ", "_");

					SharedPreferences sharedPreferences = context.getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("channel", channel);
					editor.putString("sub_ch", subChannel);
					editor.putString("from", channel);
					// commit writes synchronously, so these values are stored before the
					// background tasks below are queued.
					editor.commit();

					TestManager.getInstance(context.getApplicationContext()).updateChannel(channel, subChannel);

					TaskScheduler.run(new Runnable() {
						@Override
						public void run() {
							try {
								AdPriorityManager.getInstance(ApplicationEx.getInstance()).setChannel(ChannelUtil.getChannel());
								AdPriorityManager.getInstance(ApplicationEx.getInstance()).setSubChannel(ChannelUtil.getSubChannel());
							} catch (Exception ex) {

							}
						}
					});

					TaskScheduler.run(new Runnable() {
						@Override
						public void run() {
							SharedPreferences settingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
							boolean isPostedChannel = settingPreference.getBoolean("is_posted_channel", false);

							// The flag is set before the request is sent, so the data is posted at
							// most once. A failed request is not retried.
							if (isPostedChannel) {
								return;
							}

							ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("is_posted_channel", true).commit();

							int count = PreferenceStore.getInt("SPLASH_COUNT", 0);

							// The flag is already set at this point. If SPLASH_COUNT is still
							// zero, this data is never posted.
							if (count > 0) {
								JSONObject param = new JSONObject();
								String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
								try {
									param.put("aid", aid);
									SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
									param.put("ch", ChannelUtil.getChannel());
									param.put("sub_ch", ChannelUtil.getSubChannel());
									String referrer = sp.getString("referrer", "");
									// An empty stored referrer leaves the key out of the payload.
									if (!"".equals(referrer)) {
										param.put("referrer", referrer);
									}

									try {
										AdvertisingHelper.AdvertisingIdInfo adInfo = AdvertisingHelper.getAdvertisingIdInfo(context);
										final boolean limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
										// With limit-ad-tracking on, gaid is sent empty and
										// ad_tracking false. A failed lookup sends the same
										// values.
										String advertisingId = !limitAdTrackingEnabled ? adInfo.getId() : "";
										param.put("gaid", advertisingId);
										boolean adTracking = !limitAdTrackingEnabled;
										param.put("ad_tracking", adTracking);
									} catch (Exception e) {
										param.put("gaid", "");
										param.put("ad_tracking", false);
									}

									param.put("type", "aid_sig_ch");
									param.put("client", 6);

									try {
										PackageManager manager = context.getPackageManager();
										PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
										int version = info.versionCode;
										param.put("ver", version);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									param.put("model", DisplayUtils.getDeviceModel());
									param.put("osver", DisplayUtils.getOSVersion());

									HttpPost httppost = new HttpPost("http://analysis.vendor.example/api.php");
									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("data", param.toString()));
									// The signature is MD5 over prefix + JSON text + suffix, so
									// param must not change after this line.
									String sig = CommonUtil.MD5Encode("SIG_PREFIX_PLACEHOLDER" + param.toString() + "SIG_SUFFIX_PLACEHOLDER");
									nameValuePairs.add(new BasicNameValuePair("sig", sig));
									try {
										httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
										HttpClient httpclient = new DefaultHttpClient();
										HttpResponse response = null;
										response = httpclient.execute(httppost);
										if (response.getStatusLine().getStatusCode() == 200) {
											String responseStr = EntityUtils.toString(response.getEntity());
											if (responseStr.equals("0")) {
											}
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

					final SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
					// The stored referrer is the URL-decoded string.
					sp.edit().putString("referrer", referrer).commit();
				}
			}
			//Pass the intent to other analytics referrer receivers
			new InstallReceiver().onReceive(context, intent);
		} catch (Exception ex) {

		}
	}
}
