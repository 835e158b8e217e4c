/*
 * Formats millis as a date, or as a date and time, in the default time zone. It also shows a
 * title-less Dialog holding a ListView over the given adapter. The two public dialog methods
 * differ only in the window gravity they pass to showMaterials: centre or bottom.
 */
package com.ixvelor.sfim.meeting.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.ixvelor.sfim.meeting.adapter.MaterialListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Meeting dates as text and the dialog that lists a meeting's materials.
 */
public class MeetingDialogUtil {

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** The materials in a dialog in the middle of the screen. */
    public static Dialog showMaterialDialog(Activity activity, MaterialListAdapter adapter) {
        return showMaterials(activity, adapter, Gravity.CENTER);
    }

    /** The materials in a menu at the bottom of the screen. */
    public static Dialog showMaterialsMenu(Activity activity, MaterialListAdapter adapter) {
        return showMaterials(activity, adapter, Gravity.BOTTOM);
    }

    /**
     * The dialog is already showing when it is returned, so callers receive it only to dismiss it
     * or listen to it.
     */
    private static Dialog showMaterials(Activity activity, MaterialListAdapter adapter, int gravity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        dialog.setContentView(listView);
        // A tap outside the list closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window is positioned and sized only when getWindow returns one; it then spans the
        // full width and wraps the list's height.
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }
}
