/*
 * Small static helpers for an Activity: finishing it, showing a short toast, opening KMSPhotoView
 * on a list of images, and holding one shared cookie list.
 */
package com.ixvelor.sfim.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.solrodor.sfexpressapp.KMSPhotoView;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class AppHelper {
	/**
	 * Shared by reference across the process; null until setCookies is called, and getCookies
	 * returns that same list object.
	 */
	public static List<Cookie> cookies;

	public static List<Cookie> getCookies() {
		return cookies;
	}

	public static void closeActivity(Activity activity) {
		activity.finish();
	}

	public static void showToast(Activity activity, String msg) {
		Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showImages(Activity activity, String[] images, int cur) {
		Intent intent = new Intent();
		intent.setClass(activity, KMSPhotoView.class);
		intent.putExtra("images", images);
		intent.putExtra("cur", cur);
		activity.startActivity(intent);
	}

	public static void setCookies(List<Cookie> cookies) {
		AppHelper.cookies = cookies;
	}

}
