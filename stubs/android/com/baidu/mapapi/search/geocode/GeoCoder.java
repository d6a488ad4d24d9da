package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.AsyncTask;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu Map SDK's GeoCoder, handing reverse geocoding on to Android's own
 * Geocoder (through the location stand-in's LocationClient.lookup, with the context given to
 * SDKInitializer). The lookup runs in an AsyncTask and the result comes back on the main thread;
 * when the platform finds no address the result has no address detail. After destroy() results
 * are dropped.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		new AsyncTask<Void, Void, Address>() {
			@Override
			protected Address doInBackground(Void... params) {
				return LocationClient.lookup(SDKInitializer.context, option.location.latitude,
						option.location.longitude);
			}

			@Override
			protected void onPostExecute(Address address) {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
				}
			}
		}.execute();
	}

	public void destroy() {
		listener = null;
	}
}
