package com.baidu.mapapi.search.geocode;

import android.location.Address;

/**
 * Stand-in for the Baidu Map SDK's ReverseGeoCodeResult, made from the platform Geocoder's
 * address (parts it lacks are null); without an address (the lookup failed) there is no detail.
 */
public class ReverseGeoCodeResult {
	private AddressComponent detail = new AddressComponent();

	ReverseGeoCodeResult(Address a) {
		if (a == null) {
			detail = null;
			return;
		}
		detail.province = a.getAdminArea();
		detail.city = a.getLocality();
		detail.district = a.getSubLocality();
		detail.street = a.getThoroughfare();
		detail.streetNumber = a.getSubThoroughfare();
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
