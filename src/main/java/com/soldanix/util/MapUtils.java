/*
 * Reports whether GPS location is enabled in the secure settings and whether the device has a
 * connected network.
 */
package com.soldanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 *获得GPS及网络状态
 */
public class MapUtils {
	//检查GPS信号
	public static boolean isGPSProviderAvaliable(Context context){
		// The setting holds the allowed provider names as one comma-separated string; a null value
		// counts as GPS off.
		String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);		
		if (s != null) {
			return s.contains("gps");
		}
		else{
			return false;
		}				
	}

	//检查网络是否已连接
	public static boolean isWIFIProviderAvaliable(Context context){
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cm) {
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			// Any active connected network counts, whatever its type.
			if (netinfo != null && netinfo.isConnected())
				connected = true;
		}
		return connected;
	}
}
