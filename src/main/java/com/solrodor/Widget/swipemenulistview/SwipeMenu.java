/*
 * MenuAdapter builds it with the wrapped adapter's view type, and the SwipeMenuCreator fills it
 * through addMenuItem. Its SwipeRow then reads it once to make the buttons.
 */
package com.solrodor.Widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a row of the given adapter view type is swiped left.
 */
public class SwipeMenu {
    private final int viewType;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    /**
     * Package-private, so only code in this package creates menus.
     */
    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /**
     * Returns the live list itself. SwipeRow checks its size, and createMenuView walks it in
     * order, which fixes the button order from left to right.
     */
    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
