/*
 * Starts a one-shot Baidu location request, creating a new LocationClient on the application
 * context for each call. The registered listener stops the client at its first result. Only when
 * located accepts the result type does it build an Address from latitude, longitude and a
 * space-joined place name and pass it to the caller.
 */
package com.selnezo.gcs.manage;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnezo.gcs.entity.Address;

/**
 * 定位管理：一次百度定位，结果在界面线程交给监听者；定位失败时不回调。
 */
public class LocationManage {

	public interface Listener {
		void getAdderss(Address address);
	}

	/**
	 * Same options as MapActivity: high accuracy, Baidu coordinates (bd09ll), one fix, with the
	 * address. The name uses MapActivity's "province city district street+streetNumber" layout.
	 */
	public static void startLocation(Context ctx, final Listener l) {
		final LocationClient client = new LocationClient(ctx.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping before the check means a failed fix also ends the request, so the
				// client does not keep running.
				client.stop();
				if (!located(location)) {
					return;
				}
				Address address = new Address();
				// Coordinates are stored as the decimal strings produced by concatenating the
				// doubles with an empty string.
				address.setLat(location.getLatitude() + "");
				address.setLon(location.getLongitude() + "");
				// Street and number are joined without a space, so a street with number 12 ends in
				// the street name followed directly by 12.
				address.setName(location.getProvince() + " " + location.getCity() + " "
						+ location.getDistrict() + " "
						+ location.getStreet() + location.getStreetNumber());
				l.getAdderss(address);
			}
		});
		client.start();
	}

	/** 定位成功（GPS、网络或离线定位）；失败的结果没有位置和地址 */
	public static boolean located(BDLocation location) {
		int type = location.getLocType();
		return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation;
	}
}
