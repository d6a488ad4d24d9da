package com.yz.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * General helpers.
 */
public class Tool {

	/**
	 * The app's versionName, or "" if it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes a local image scaled down (by a power of two) to about width px wide. x is unused.
	 */
	public static Bitmap getBitmapByWidth(String path, int width, int x) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This is a bounds-only pass. It fills outWidth without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the result stays at least width wide. For example,
		// outWidth 2000 and width 400 give 4 (500 px), because 8 would give only 250.
		while (options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Formats the server's "yyyy-MM-dd HH:mm:ss" as "yyyy-MM-dd HH:mm"; null or "null" gives "",
	 * any other text is returned as it is.
	 */
	public static String getTime(String time) {
		if (time == null || "null".equals(time)) {
			return "";
		}
		try {
			// For example, "2018-05-09 14:30:00" becomes "2018-05-09 14:30". New formatters on
			// each call keep this usable from any thread.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * Distance in metres as "850m" or "1.2km"; text that is not a number is returned as it is.
	 */
	public static String conversionUnit(String distance) {
		try {
			double m = Double.parseDouble(distance);
			// For example, 850.4 gives "850m", 1234 gives "1.2km" and 999.6 rounds to "1000m". A
			// null value also lands in the catch and is returned unchanged.
			return m < 1000 ? Math.round(m) + "m" : String.format(Locale.CHINA, "%.1fkm", m / 1000);
		} catch (Exception e) {
			return distance;
		}
	}
}
