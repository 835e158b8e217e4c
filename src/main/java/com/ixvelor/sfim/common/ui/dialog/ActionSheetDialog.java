/*
 * Builds its whole view tree in the constructor: a hidden title row, a vertical layout that
 * addSheetItem fills, and a fixed cancel row, all inside a plain Dialog whose window is pinned to
 * the bottom at full width. Each item gets its position from a running counter when it is added,
 * and its click handler dismisses the dialog before calling the listener. The builder-style
 * methods return the same object, so calls can be chained before show().
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.sfim.common.util.sys.ScreenUtil;

/**
 * A sheet of text items that slides up from the bottom, with a cancel row under them. Items can
 * be added before or while it is shown; tapping one closes the sheet and calls its listener with
 * the item's position (1-based).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Black("#333333");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        /**
         * Parses the hex string again on each call; the value is fixed per constant.
         */
        public int toColor() {
            return Color.parseColor(color);
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final LinearLayout itemsLayout;
    /**
     * Counts items ever added and only grows, so positions stay 1, 2, 3 in the order they were
     * added.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView below, or the platform
        // rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the 1 px gaps between items and the 6 dp gap above the cancel
        // row, drawing the dividers.
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        // Starts empty and GONE; setTitle or showTitle makes it visible.
        titleView = row(context, null, Color.parseColor("#999999"));
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemsLayout);

        TextView cancel = row(context, context.getString(android.R.string.cancel), SheetItemColor.Black.toColor());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50));
        cancelLp.topMargin = ScreenUtil.dpToPx(6);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel, not dismiss, so a cancel listener on the dialog fires as it would
                // for the back key; the dismiss listener runs as well.
                dialog.cancel();
            }
        });
        root.addView(cancel, cancelLp);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background removes the default dialog frame, and MATCH_PARENT width
            // with zero offsets lets the rows span the screen from edge to edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
        }
    }

    private static TextView row(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setMinHeight(ScreenUtil.dpToPx(50));
        return tv;
    }

    /**
     * Does nothing but return this; builder() and init() can be chained or left out.
     */
    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog init() {
        return this;
    }

    /** Shows title above the items. */
    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Shows the title row; without a title set it holds the hosting activity's title. */
    public ActionSheetDialog showTitle() {
        // An explicit title wins; otherwise, when hosted by an activity, that activity's title
        // fills the row, and outside an activity the row stays empty.
        if (titleView.getText().length() == 0 && context instanceof Activity) {
            titleView.setText(((Activity) context).getTitle());
        }
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment makes the first item 1: a sheet with three items reports 1, 2 or 3.
        final int which = ++itemCount;
        // A null colour falls back to blue.
        TextView item = row(context, text, (color == null ? SheetItemColor.Blue : color).toColor());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so a listener that opens another dialog does so after this one
                // is gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50));
        if (itemsLayout.getChildCount() > 0) {
            // Only items after the first get the 1 px gap, so no divider sits above the top item.
            lp.topMargin = 1;
        }
        itemsLayout.addView(item, lp);
        return this;
    }

    public void show() {
        // Calling show() on a sheet that is already showing does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Dismisses directly, unlike the cancel row, so no cancel listener fires.
        dialog.dismiss();
    }
}
