/*
 * Process-wide holder for one Activity, kept through a weak reference so that storing it here does
 * not stop the Activity from being collected; getActivity returns null before any set or after
 * collection.
 */
package com.ixvelor.sfim;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {
	private static ActivityHolder instance = new ActivityHolder();
	private WeakReference<Activity> activityRef;

	private ActivityHolder() {
	}

	public static ActivityHolder getInstance() {
		return instance;
	}

	/**
	 * 以弱引用保存Activity
	 *
	 * @param activity 要保存的Activity
	 */
	public void setActivity(Activity activity) {
		// Each call replaces the previous reference; passing null makes getActivity return null.
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * 获取保存的Activity。
	 *
	 * @return 保存的Activity，未保存或已被回收时为null
	 */
	public Activity getActivity() {
		if (activityRef != null) {
			return activityRef.get();
		}
		return null;
	}
}
