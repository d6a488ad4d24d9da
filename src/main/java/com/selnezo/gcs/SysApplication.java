package com.selnezo.gcs;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists of screens: addActivity/exit for the login and main screens, set/close for the
 * payment screens. Neither ends the process.
 */
public class SysApplication extends Application {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();
	private List<Activity> payActivities = new ArrayList<Activity>();

	public SysApplication() {
		// Android builds the Application through this constructor, so instance is that object.
		instance = this;
	}

	public static SysApplication getInstance() {
		if (instance == null) {
			// This fallback object is not the running Application, and its lists are separate from
			// the real ones.
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every screen added with addActivity and clears the list.
	 */
	public void exit() {
		finishAll(activities);
	}

	public void set(Activity activity) {
		payActivities.add(activity);
	}

	/**
	 * Finishes every screen registered with set and clears that list.
	 */
	public void close() {
		finishAll(payActivities);
	}

	private static void finishAll(List<Activity> list) {
		for (Activity activity : list) {
			activity.finish();
		}
		// The list is cleared, so a second call finishes nothing again.
		list.clear();
	}
}
