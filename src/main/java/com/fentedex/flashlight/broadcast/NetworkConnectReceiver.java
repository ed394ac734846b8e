package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.fentedex.flashlight.event.NetworkStateEvent;
import com.fentedex.flashlight.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkConnectReceiver extends BroadcastReceiver
{
	/**
	 * Returns the text between the first and last double quote, e.g. "\"Home\"" gives Home. With
	 * no quotes, group throws IllegalStateException and the input comes back unchanged.
	 */
	public static String extractSSIDString(String ssidString) {
		String extractedSsidString = ssidString;
		try {
			Pattern p = Pattern.compile("\"(.*)\"");
			Matcher m = p.matcher(ssidString);
			m.find();
			extractedSsidString = m.group(1);
		} catch (IllegalStateException e) {
			// use the original string
		} catch (Throwable t) {
		}
		return extractedSsidString;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int networkType = NetworkUtil.getNetWorkType(cm.getActiveNetworkInfo());


		final  WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi info is read for every broadcast, before the action is checked.
		String ssid = wm.getConnectionInfo().getSSID();
		String displaySsid = extractSSIDString(ssid);
		String bssid = wm.getConnectionInfo().getBSSID();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Connecting and scanning events carry no display SSID, network type or NetworkInfo.
			// OBTAINING_IPADDR posts nothing.
			switch (netInfo.getDetailedState()) {
				default:{
					EventBus.getDefault().post(new NetworkStateEvent("default", displaySsid, networkType, netInfo, bssid, ssid));
					break;
				}
				case CONNECTING:{
					EventBus.getDefault().post(new NetworkStateEvent("connecting",null,0,null,bssid,ssid));
					break;
				}
				case SCANNING:{
					EventBus.getDefault().post(new NetworkStateEvent("scaning",null,0,null,bssid,ssid));
					break;
				}


				case OBTAINING_IPADDR:
					 break;
				case CONNECTED:{
					EventBus.getDefault().post(new NetworkStateEvent("connected", displaySsid, networkType, netInfo, bssid, ssid));
					break;
				}
			}
		}
	}
}
