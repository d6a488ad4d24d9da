/*
 * Models a contact address whose name holds space-separated region segments. getAddress builds it
 * from a JSON record, and getArea, getCity and getAreaCity slice name into region strings. Each
 * slicer splits name on single spaces, so name must be set before any of them is called.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Address extends BaseEntity {
	private String name;
	private String contactTelphone;
	private String contactName;
	private String addressId;
	private String lat;
	private String lon;
	private boolean isDefault;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactTelphone() {
		return contactTelphone;
	}

	public void setContactTelphone(String contactTelphone) {
		this.contactTelphone = contactTelphone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * 获取省 市 县
	 */
	public String getArea() {
		// Drops the last segment and keeps a trailing space, so "A B C D" gives "A B C "; a name
		// with one segment gives an empty string.
		String[] adds = name.split(" ");
		String area = "";
		for (int i = 0; i < adds.length - 1; i++) {
			area += adds[i] + " ";
		}
		return area;
	}

	/**
	 * 获取城市
	 */
	public String getCity() {
		String[] adds = name.split(" ");
		String area = "";
		if (adds.length >= 2) {
			// Equal first two segments collapse to one, so "A A B" gives "A" while "A B C" gives
			// "A-B"; a name without a space is returned whole.
			if (adds[0].equals(adds[1])) {
				area = adds[0];
			} else {
				area = adds[0] + "-" + adds[1];
			}
		} else {
			area = name;
		}

		return area;
	}
	/**
	 * 获取地址的第二段
	 */
	public String getAreaCity() {
		String[] adds = name.split(" ");
		String area = "";
		// "A B C" gives "B"; a name with fewer than two segments gives an empty string.
		if (adds.length >= 2) {
			area =adds[1];
		} 
		return area;
	}

	public static Address getAddress(JSONObject object) {
		Address address;
		try {
			address = new Address();
			// get throws JSONException on a missing key, and concatenating with an empty string
			// turns a JSON null into the text "null".
			address.setAddressId(object.get("addressId") + "");
			address.setName(object.get("name") + "");
			address.setContactTelphone(object.get("contactTelphone") + "");
			address.setContactName(object.get("contactName") + "");
			address.setLat(object.get("lat") + "");
			address.setLon(object.get("lon") + "");
			int isDefault = object.getInt("isDefault");
			// Any nonzero isDefault counts as default; a value getInt cannot read as a number
			// throws.
			if (isDefault == 0) {
				address.setDefault(false);
			} else {
				address.setDefault(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any failure discards the partly filled object, so callers get null rather than a
			// half-built address.
			address = null;
		}

		return address;
	}
}
