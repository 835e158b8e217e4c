/*
 * Builds one equal-width tab per page of the attached pager. Each tab is a frame holding the title
 * text at child 0 and a hidden badge at child 1, and setUnreadCount and updateSelection rely on
 * that order. A tab tap goes through onTabTapped, which tracks the last tap time and position to
 * spot a double tap. It calls the click listener, then switches the page without animation, then
 * calls the double-tap listener. Page changes from any source recolour the titles, so the selected
 * tab is highlighted.
 */
package com.ixvelor.sfim.common.ui.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.adapter.MainPagerAdapter;
import com.ixvelor.sfim.schedule.activity.ScheduleMainFragment;

/**
 * A row of tabs for a ViewPager, one per page titled by the adapter's page title. Tapping a tab
 * tells the click listener, then selects its page; two taps in quick succession also tell the
 * double-tap listener. Each tab can show an unread count.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClicked(int position, View v);
    }

    public interface OnTabDoubleTapListener {
        void onTabDoubleTap(int position);
    }

    private static final long DOUBLE_TAP_MS = 300;
    private static final int SELECTED_COLOR = Color.parseColor("#037BFF");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private ViewPager pager;
    private OnTabClickListener clickListener;
    private OnTabDoubleTapListener doubleTapListener;
    private long lastTapTime;
    /**
     * -1 means no tap yet, so the first tap can never count as a double tap.
     */
    private int lastTapPosition = -1;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnTabDoubleTapListener(OnTabDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    /** Builds one tab per page of the pager and follows its selection. */
    public void setViewPager(ViewPager viewPager) {
        // The pager is stored before any tab is built because createTab reads its adapter.
        this.pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Zero width with weight 1 splits the strip's width evenly among the tabs.
            addView(createTab(i, adapter.getPageTitle(i)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        // Colours the tabs for the page already showing, since onPageSelected only fires on later
        // changes.
        updateSelection(viewPager.getCurrentItem());
    }

    /** Shows count on the tab's badge; 0 or less hides it. */
    public void setUnreadCount(int position, int count) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // The badge is found by position: child 1 of the tab frame. Indexes out of range are
        // ignored.
        TextView badge = (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
        if (count <= 0) {
            badge.setVisibility(GONE);
        } else {
            // Counts over 99 are shown as "99+".
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(VISIBLE);
        }
    }

    private View createTab(final int position, CharSequence title) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout tab = new FrameLayout(context);
        int pad = (int) (10 * density);
        tab.setPadding(0, pad, 0, pad);

        TextView text = new TextView(context);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        int badgePad = (int) (4 * density);
        badge.setPadding(badgePad, 0, badgePad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        badge.setBackgroundDrawable(bg);
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Moves the badge to the right of the tab's top centre.
        badgeLp.leftMargin = (int) (20 * density);
        tab.addView(badge, badgeLp);

        // The Schedule tab carries the create icon that ScheduleMainFragment.onCurrentTabClicked looks for.
        if (pager.getAdapter() instanceof MainPagerAdapter
                && ((MainPagerAdapter) pager.getAdapter()).getFragment(position) instanceof ScheduleMainFragment) {
            ImageView create = new ImageView(context);
            create.setId(R.id.iv_tab_meeting_create);
            create.setImageResource(R.drawable.tab_meeting_create_placeholder);
            tab.addView(create, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            // Pads the title down by the icon's height so the title sits below the icon at the top
            // of the frame.
            text.setPadding(0, create.getDrawable().getIntrinsicHeight(), 0, 0);
        }

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabTapped(position, v);
            }
        });
        return tab;
    }

    private void onTabTapped(int position, View v) {
        long now = System.currentTimeMillis();
        // A double tap is the same tab tapped twice within 300 ms. For example, taps at 1000 and
        // 1200 ms give 200 < 300, so a double tap.
        boolean doubleTap = position == lastTapPosition && now - lastTapTime < DOUBLE_TAP_MS;
        // Resetting the time to 0 after a double tap stops a third quick tap from counting as
        // another double; a tap at 1350 ms then starts a new pair.
        lastTapTime = doubleTap ? 0 : now;
        lastTapPosition = position;
        if (clickListener != null) {
            clickListener.onTabClicked(position, v);
        }
        if (pager != null) {
            // Jumps to the page without a swipe animation, before the double-tap listener runs.
            pager.setCurrentItem(position, false);
        }
        if (doubleTap && doubleTapListener != null) {
            doubleTapListener.onTabDoubleTap(position);
        }
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // The title is child 0 of each tab frame.
            TextView text = (TextView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            text.setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
