/*
 * Stores the application object and reads the subscriber and device identifiers from
 * TelephonyManager once, in setApp.
 */
package com.soldanix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.e.web.YCApp;

public class PhoneUtil {
	
	private YCApp app = null;
	private String imsi = "";
	private String imei = "";
	public void setApp(YCApp ycApp) {
		app = ycApp;
		try {
			//获取设备号和卡信息
			TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// On failure, the identifiers keep their earlier values, which are empty strings
			// before the first successful read.
			e.printStackTrace();
		}
	}
	
	public String getImsi() {
		return imsi;
	}
	
	public String getImei() {
		return imei;
	}
	
	
	
}
