/*
 * Wraps a Bitmap in a BitmapDrawable bound to the given Resources, so the drawable takes its
 * density from those resources.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap Drawable 工厂
 * 
 */
public class BitmapDrawableFactory {

	public static final Drawable create(Resources resources, Bitmap image) {
		return new BitmapDrawable(resources, image);
	}
}
