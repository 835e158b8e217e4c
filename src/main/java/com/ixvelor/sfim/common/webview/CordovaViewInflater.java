/*
 * Maps support-library appcompat class names to androidx ones by prefix; for example,
 * "android.support.v7.widget.Toolbar" becomes "androidx.appcompat.widget.Toolbar". Any other name,
 * or a class that cannot be loaded or built, gets null, which leaves the view to the default
 * inflation.
 */
package com.ixvelor.sfim.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/**
 * View inflater of the Cordova pages (theme attribute viewInflaterClass). Cordova's activity is an androidx
 * AppCompat one while the app's resources hold the support library's appcompat layouts, so the views those
 * layouts name under android.support.v7 are made as their androidx counterparts.
 */
public class CordovaViewInflater extends AppCompatViewInflater {

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        if (!name.startsWith("android.support.v7.")) {
            return null;
        }
        try {
            // 19 is the length of "android.support.v7.". The class must have the (Context,
            // AttributeSet) constructor that layout inflation uses.
            return (View) Class.forName("androidx.appcompat." + name.substring(19))
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
