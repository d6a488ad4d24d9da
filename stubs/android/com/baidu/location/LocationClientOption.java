package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's LocationClientOption. Only the address wish is used: the
 * stand-in hands on the platform's own coordinates unconverted, whatever mode and coordinate
 * type are asked for, and makes one delivery per start() whatever the scan span.
 */
public class LocationClientOption {
	boolean needAddress;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
