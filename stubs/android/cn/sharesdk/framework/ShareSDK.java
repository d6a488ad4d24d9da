package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK entry class. There are no platform accounts to set up, so
 * initSDK does nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
