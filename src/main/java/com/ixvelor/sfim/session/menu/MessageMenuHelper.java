/*
 * Holds the pop-up window of a chat screen's message menu, and the callback contract through which
 * the screen says which entries it offers and hears which one was picked.
 */
package com.ixvelor.sfim.session.menu;

import android.widget.PopupWindow;

/**
 * Pop-up menu of a chat screen. The screen answers which entries it offers and is told the entry
 * picked by its string id.
 */
public class MessageMenuHelper {

    public interface ItemListener {
        /** Whether the entry with this id is offered. */
        boolean isMenuItemEnabled(int id);

        /** The entry with this string id was picked. */
        void onMenuItemPicked(String id);
    }

    private PopupWindow window;

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        window = null;
    }
}
