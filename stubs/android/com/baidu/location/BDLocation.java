package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu Location SDK's BDLocation: a platform fix plus, when asked for, the
 * platform Geocoder's address for it (all address parts null when it has none).
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private String province, city, district, street, streetNumber, addrStr;

	BDLocation(Location fix, Address a) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		if (a != null) {
			province = a.getAdminArea();
			city = a.getLocality();
			district = a.getSubLocality();
			street = a.getThoroughfare();
			streetNumber = a.getSubThoroughfare();
			addrStr = "";
			for (String part : new String[] { province, city, district, street, streetNumber }) {
				addrStr += part == null ? "" : part;
			}
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
