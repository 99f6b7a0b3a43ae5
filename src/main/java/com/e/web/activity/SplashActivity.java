/*
 * Launch screen that first checks for a usable network through MapUtils and, if none, offers to
 * open Wi-Fi settings or closes the app. With a network it configures and starts the app's shared
 * Baidu LocationClient, whose listener stores each fix's latitude, longitude and address in the
 * app, and after one second opens LoginActivity and finishes. recycle stops the client and cancels
 * a pending switch, so leaving early does not open the login page.
 */
package com.e.web.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.e.web.R;
import com.soldanix.util.MapUtils;
import com.soldanix.view.ExitDialog;

public class SplashActivity extends BaseActivity {

	private boolean isNetWorkEnabled;
	
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	
	private Handler handler = new Handler();
	private Splash splash;
	
	@Override
	protected void initialize() {
		setContentView(R.layout.splash_layout);
		mLocClient = getApp().mLocationClient;
		// Registered once here, while the client is started or stopped per resume and recycle.
		mLocClient.registerLocationListener(myListener);
	}

	@Override
	public void setActivityGroup(HomeActivity activityGroup) {

	}
	
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		// Asks for bd09ll coordinates, full address data and a fix every 10000 ms.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
	}

	@Override
	protected void recycle() {
		mLocClient.stop();
		handler.removeCallbacks(splash);
	}
	
	private void showSetDialog() {
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage("没有可用的网络,是否对网络进行设置?");
		builder.setPositiveText("是");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				// Nothing here restarts the flow; the check runs again only when resume is called.
				startActivityForResult(mIntent, 0);
			}
		});
		
		builder.setNegativeText("否");
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		ExitDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void resume() {
		isNetWorkEnabled = MapUtils.isWIFIProviderAvaliable(SplashActivity.this);
		if (!isNetWorkEnabled) {
			showSetDialog();
		} else {
			setLocationOption();
			mLocClient.start();
			splash = new Splash();
			// Kept in splash so recycle can cancel it if the page goes away within the second.
			handler.postDelayed(splash, 1000);
		}
	}
    
	class Splash implements Runnable {

		public void run() {
			go2Activity(LoginActivity.class);
			finish();
		}
    }
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			double d_lat = location.getLatitude();
			double d_lon = location.getLongitude();
			getApp().setLat(d_lat);
			getApp().setLon(d_lon);
		    // Overwrites the app's stored position on every fix, so later readers get the latest
		    // one.
		    getApp().setAddr(location.getAddrStr());
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
