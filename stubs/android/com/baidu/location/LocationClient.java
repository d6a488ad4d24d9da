package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Location SDK's LocationClient, handing the work on to Android's own
 * LocationManager and Geocoder. start() takes the last known fix of the gps, network or passive
 * provider (the first there is), looks up its address off the main thread if the option asks
 * for it, and delivers one BDLocation to the listeners on the main thread (an AsyncTask).
 * Without a fix (or without location permission) a failed BDLocation is delivered.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private static Context geocoderApp;
	private static Geocoder geocoder;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
				if (last == null) {
					last = lm.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			// The SDK reports a missing permission as "no fix" rather than throwing.
		}
		final Location fix = last;
		started = true;
		new AsyncTask<Void, Void, BDLocation>() {
			@Override
			protected BDLocation doInBackground(Void... params) {
				return new BDLocation(fix, fix != null && option.needAddress
						? lookup(context, fix.getLatitude(), fix.getLongitude()) : null);
			}

			@Override
			protected void onPostExecute(BDLocation location) {
				if (started) {
					for (BDLocationListener l : listeners) {
						l.onReceiveLocation(location);
					}
				}
			}
		}.execute();
	}

	public void stop() {
		started = false;
	}

	/**
	 * Not in the SDK: the one platform Geocoder the stand-ins ask, for the application of the
	 * given context. One instance, because Robolectric keeps Geocoder results per instance: a test
	 * sets them with shadowOf(LocationClient.geocoder(app)).setFromLocation(list).
	 */
	public static synchronized Geocoder geocoder(Context context) {
		Context app = context.getApplicationContext();
		if (app != geocoderApp) {
			geocoderApp = app;
			geocoder = new Geocoder(app);
		}
		return geocoder;
	}

	/**
	 * Not in the SDK: the platform's first address for a position, or null. It blocks, so call it
	 * off the main thread (the stand-in GeoCoder uses it too).
	 */
	public static Address lookup(Context context, double lat, double lon) {
		try {
			List<Address> list = geocoder(context).getFromLocation(lat, lon, 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
