package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu Location SDK's BDLocation: a platform fix plus, when asked for, the
 * platform Geocoder's address for it (all address parts null when it has none). Without a fix it
 * is a failed result: type TypeCriteriaException, no position and no address.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	private final int locType;
	private final double latitude;
	private final double longitude;
	private String province, city, district, street, streetNumber, addrStr;

	BDLocation(Location fix, Address a) {
		if (fix == null) {
			locType = TypeCriteriaException;
			latitude = longitude = Double.MIN_VALUE;
			return;
		}
		locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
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

	public int getLocType() {
		return locType;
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
