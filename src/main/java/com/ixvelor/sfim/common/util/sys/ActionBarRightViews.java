/*
 * Puts a single view at the right of the support action bar's custom view. Each add method first
 * builds its view: styled text, a centred icon, or an inflated layout. attach then tags it with
 * RIGHT_TAG, removes any earlier view carrying that tag and adds the new one with layout params
 * that match the parent's layout type. A later add or hideRightTextView finds the current right
 * view by this tag. Without a custom ViewGroup, the view is still tagged and returned but never
 * shown.
 */
package com.ixvelor.sfim.common.util.sys;

import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

/**
 * Puts one view at the right end of the activity's custom action bar view (a text, an icon or an
 * inflated layout); a new right view replaces the previous one. Without a custom action bar
 * view the view is returned unattached.
 */
public class ActionBarRightViews {

    /**
     * Any view in the custom bar that carries this tag is treated as the right view, both for
     * replacement and for hiding.
     */
    private static final String RIGHT_TAG = "action_bar_right_view";

    public static TextView addRightTextView(AppCompatActivity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.WHITE); // as the bar's title, on the bar's colour
        textView.setGravity(Gravity.CENTER);
        // The 12dp padding widens the view on both sides of its text; its height fills the bar
        // through the params set in attach.
        int pad = ScreenUtil.dpToPx(12);
        textView.setPadding(pad, 0, pad, 0);
        attach(activity, textView);
        return textView;
    }

    public static TextView addRightTextButton(AppCompatActivity activity, String text) {
        TextView textView = addRightTextView(activity, text);
        textView.setClickable(true);
        return textView;
    }

    public static ImageView addRightImageView(AppCompatActivity activity, int drawableId) {
        ImageView imageView = new ImageView(activity);
        // All right icons share this id; attach removes the earlier right view, so the custom bar
        // holds at most one view with it.
        imageView.setId(R.id.action_bar_right_clickable_imageview);
        imageView.setImageResource(drawableId);
        // CENTER leaves the drawable unscaled and centred in the full-height view.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        int pad = ScreenUtil.dpToPx(12);
        imageView.setPadding(pad, 0, pad, 0);
        attach(activity, imageView);
        return imageView;
    }

    public static View addRightButton(AppCompatActivity activity, int drawableId) {
        ImageView button = addRightImageView(activity, drawableId);
        button.setClickable(true);
        return button;
    }

    /** Inflates layoutId as the right view. */
    public static View addRightViewWrap(AppCompatActivity activity, int layoutId) {
        ViewGroup parent = customView(activity);
        // The parent is passed only to resolve the inflated root's params; attachToRoot is false
        // because attach adds the view itself, with its own params.
        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        attach(activity, view);
        return view;
    }

    /** Hides the current right view, if any. */
    public static void hideRightTextView(AppCompatActivity activity) {
        ViewGroup parent = customView(activity);
        // The view is only hidden, not removed; the next attach still finds it by its tag and
        // replaces it.
        View old = parent == null ? null : parent.findViewWithTag(RIGHT_TAG);
        if (old != null) {
            old.setVisibility(View.GONE);
        }
    }

    private static void attach(AppCompatActivity activity, View view) {
        // The tag is set before the parent check, so even a view that is not attached carries it.
        view.setTag(RIGHT_TAG);
        ViewGroup parent = customView(activity);
        if (parent == null) {
            return;
        }
        // The new view is not in the tree yet, so this search finds only the earlier right view,
        // anywhere in the custom view tree, and removes it from whichever group holds it.
        View old = parent.findViewWithTag(RIGHT_TAG);
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams lp;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, h);
            // Right-aligned and vertically centred in a RelativeLayout.
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            lp = rl;
        } else if (parent instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(w, h, Gravity.END | Gravity.CENTER_VERTICAL);
        } else if (parent instanceof LinearLayout) {
            // LinearLayout params carry no gravity, so the view is simply added after the existing
            // children.
            lp = new LinearLayout.LayoutParams(w, h);
        } else {
            lp = new ViewGroup.LayoutParams(w, h);
        }
        parent.addView(view, lp);
    }

    private static ViewGroup customView(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        View custom = actionBar == null ? null : actionBar.getCustomView();
        // A custom view that is not a ViewGroup is treated as having none.
        return custom instanceof ViewGroup ? (ViewGroup) custom : null;
    }
}
