/*
 * Static helpers for activities whose action bar uses a custom layout.
 */
package com.zenrinex.baselibrary.util;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;

import evvirel.commons.ui.GenericAppCompatActivity;

/** Title and right-hand text button of the host activity's custom action bar. */
public class ActionBarHelper {

    public static TextView addActionButton(GenericAppCompatActivity activity, String text, View.OnClickListener listener) {
        TextView button = ActionBarRightViews.addRightTextButton(activity, text);
        // The listener is attached to the button that ActionBarRightViews returns, and the button
        // is returned so the caller can change it later.
        button.setOnClickListener(listener);
        return button;
    }

    public static void setActionTitle(GenericAppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Writes into the custom view's tv_nav_title TextView; with no action bar, no custom view
        // or no such TextView, the activity's own title is set instead.
        View custom = actionBar == null ? null : actionBar.getCustomView();
        View titleView = custom == null ? null : custom.findViewById(R.id.tv_nav_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        } else {
            activity.setTitle(title);
        }
    }
}
