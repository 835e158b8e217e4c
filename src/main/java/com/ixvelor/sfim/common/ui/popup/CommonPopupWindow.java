/*
 * A PopupWindow subclass with no members of its own, so it behaves exactly like PopupWindow.
 */
package com.ixvelor.sfim.common.ui.popup;

import android.widget.PopupWindow;

public class CommonPopupWindow extends PopupWindow {
}
