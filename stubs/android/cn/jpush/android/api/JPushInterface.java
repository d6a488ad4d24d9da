package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's JPushInterface, only the tag binding. Instead of registering the
 * tags with the push service it keeps them in the shared preferences "jpush" under "tags".
 */
public class JPushInterface {

	public static void setTags(Context context, Set<String> tags) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
				.putStringSet("tags", tags).commit();
	}
}
