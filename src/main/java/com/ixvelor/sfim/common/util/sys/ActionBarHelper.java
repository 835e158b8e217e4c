/*
 * Forwards to ActionBarRightViews.addRightButton, which puts a clickable icon at the right of the
 * activity's custom action bar view and returns it.
 */
package com.ixvelor.sfim.common.util.sys;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Adds an icon button at the right end of the action bar, as {@link ActionBarRightViews}.
 */
public class ActionBarHelper {

    public static View addRightButton(AppCompatActivity activity, int drawableId) {
        return ActionBarRightViews.addRightButton(activity, drawableId);
    }
}
