/*
 * Keeps activities in push order and, on removeActivity, pops and finishes the most recently
 * pushed one. A shared instance is created lazily under the class lock.
 */
package com.wellebex.servicegmu;

import android.app.Activity;

import java.util.ArrayList;

public class CustomActivityManager {

	private ArrayList<Activity> activityArrayList;

	private static CustomActivityManager mInstance;


	public static synchronized CustomActivityManager getInstance() {
		if (mInstance == null) {
			mInstance = new CustomActivityManager();
		}

		return mInstance;
	}

	public CustomActivityManager() {
		activityArrayList = new ArrayList<>();
	}

	/**
	 * push activity
	 */
	public void pushActivity(Activity activity) {
		if (activityArrayList != null) {
			activityArrayList.add(activity);
		}
	}

	/**
	 * remove Activity
	 */
	public void removeActivity() {
		// On an empty list nothing happens; a null entry is popped without calling finish.
		if (activityArrayList != null && activityArrayList.size() > 0) {
			Activity avitivty = activityArrayList.get(activityArrayList.size() - 1);
			activityArrayList.remove(activityArrayList.size() - 1);

			if (avitivty != null) {
				avitivty.finish();
			}
		}
	}
}
