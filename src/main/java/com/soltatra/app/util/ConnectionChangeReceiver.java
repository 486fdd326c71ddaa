package com.soltatra.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltatra.app.AppResource;

/**
 * Tells the kind of the network the device is on.
 */
public class ConnectionChangeReceiver {
	/** A ConnectivityManager.TYPE_* constant; -1 when there is no network. */
	public static int getConnectivityType() {
		ConnectivityManager cm = (ConnectivityManager) AppResource.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
