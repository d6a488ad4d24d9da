package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDLocationListener: receives a location fix on the main
 * thread.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
