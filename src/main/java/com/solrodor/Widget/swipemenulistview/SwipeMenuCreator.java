/*
 * Implemented by the app and set with SwipeMenuListView.setMenuCreator; a menu left empty makes
 * rows of that view type impossible to swipe.
 */
package com.solrodor.Widget.swipemenulistview;

/**
 * Fills the swipe menu of one row view type; called once per view type and row view built.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
