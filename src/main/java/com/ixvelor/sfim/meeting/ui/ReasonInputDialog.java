/*
 * Builds an AlertDialog around a three-line EditText with the given title and hint, and shows it
 * from the constructor. Only the positive button reports to the listener; cancelling reports
 * nothing.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ixvelor.fslinker.R;

/**
 * Asks for a reason (e.g. for declining a meeting) and hands the entered text to the listener on
 * confirm. Shows itself when created.
 */
public class ReasonInputDialog {

    public interface OnInputListener {
        void onInput(String content);
    }

    public ReasonInputDialog(Context context, String title, String hint, final OnInputListener listener) {
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setMinLines(3);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The text is trimmed, so blank input arrives as an empty string. The
                            // dialog closes after the click either way, because buttons set
                            // through the builder dismiss it.
                            listener.onInput(input.getText().toString().trim());
                        }
                    }
                })
                .show();
    }
}
