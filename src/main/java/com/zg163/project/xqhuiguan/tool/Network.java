/*
 * A single shared instance reports the active connection as NO_TYPE, TYPE_WIFI or TYPE_MOBILE.
 * init must be given a Context before getNetWorkType is called, or the context field is still
 * null.
 */
package com.zg163.project.xqhuiguan.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The current network type: 0 none, 1 Wi-Fi, 2 mobile. */
public class Network {
	public static final int NO_TYPE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	private static final Network instance = new Network();
	private Context context;

	public static Network getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public int getNetWorkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable())
			return NO_TYPE;
		// Any connected type other than Wi-Fi, Ethernet included, is reported as TYPE_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}
}
