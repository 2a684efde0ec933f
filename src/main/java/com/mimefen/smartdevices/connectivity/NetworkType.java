/*
 * Classifies the device's current connection as Wi-Fi, mobile or none through a static lookup on
 * the system connectivity service. The constructor only stores a context, which the static method
 * does not use.
 */
package com.mimefen.smartdevices.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkType {
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NONE = 0;
	public Context context;
	private static WifiManager wifiManager;
	private static WifiInfo wifiInfo;
	/**
	 * Updated on every connected lookup: true for Wi-Fi and false for any other connected type. A
	 * lookup that finds no connection leaves it unchanged.
	 */
	private static boolean	wifiConnected;

	public NetworkType(Context context) {
		this.context = context;
	}

	public static int getNetworkType(Context myContext) {
		ConnectivityManager cm = (ConnectivityManager) myContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;

		// A missing manager, no active network, or a network that is not connected all fall
		// through to TYPE_NONE. A connected type other than Wi-Fi or mobile does too.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiManager = (WifiManager) myContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					wifiInfo = wifiManager.getConnectionInfo();
				}
				wifiConnected = true;
				return TYPE_WIFI;
			} else {
				wifiConnected = false;
			}
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);
				return TYPE_MOBILE;
			}
		}
		return TYPE_NONE;
	}

	public void reset() {

	}

}
