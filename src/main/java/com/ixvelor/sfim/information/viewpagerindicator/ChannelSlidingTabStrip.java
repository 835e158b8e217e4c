/*
 * Builds one TextView tab per page of a ViewPager inside a horizontally scrolling LinearLayout and
 * keeps it in step with paging. setViewPager registers a page listener: scroll callbacks move the
 * row and the indicator line, and selection callbacks recolor the tab text. onDraw then paints the
 * underline, indicator and dividers from that state. Title length and equal widths are read only
 * when tabs are built, so they must be set before setViewPager or be followed by
 * notifyDataSetChanged.
 */
package com.ixvelor.sfim.information.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one text tab per page title, the selected one in its own color with a
 * line under it that follows the paging. Tapping a tab selects its page.
 */
public class ChannelSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; every tab is a child of it, indexed by page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    /**
     * currentPosition and currentOffset follow the drag continuously and drive the indicator line.
     * selectedPosition changes only when a page is selected and drives the text color.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    private int txtMaxLen;
    private int scrollOffset;
    private boolean shouldExpand;
    private int indicatorHeight;
    private int indicatorColor = Color.RED;
    private int dividerColor = Color.TRANSPARENT;
    private int underlineColor = Color.TRANSPARENT;
    private int textColor = Color.BLACK;
    private int selectedTextColor = Color.RED;

    public ChannelSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ChannelSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the container stretch to the view width, which equal-width tabs need.
        // setWillNotDraw(false) makes sure onDraw runs, since all the lines are drawn there.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
    }

    /**
     * Titles longer than this many characters are cut and end with "..."; 0 keeps them whole, and so
     * do tabs that share the whole width (setShouldExpand), which give each title its share.
     */
    public void setTxtMaxLen(int txtMaxLen) {
        this.txtMaxLen = txtMaxLen;
    }

    /**
     * How far from the left edge the selected tab is kept when the row scrolls.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * true makes the tabs share the whole width equally.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The adapter is read right away by notifyDataSetChanged, so a pager without one is
        // refused.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                if (position < tabsContainer.getChildCount()) {
                    // The row scrolls by the same fraction of the current tab's width: at offset
                    // 0.5 on a 200 px tab it aims 100 px past that tab's left edge. The bounds
                    // check skips the scroll when the pager has more pages than tabs.
                    scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's current page titles.
     */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        // The offset resets to 0 so the indicator sits fully under the current page until the next
        // scroll callback.
        currentOffset = 0;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        String text = title == null ? "" : title.toString();
        // Cutting applies only to wrap-content tabs: with txtMaxLen 4, "Headlines" becomes
        // "Head..."; a null title shows as an empty tab.
        if (!shouldExpand && txtMaxLen > 0 && text.length() > txtMaxLen) {
            text = text.substring(0, txtMaxLen) + "...";
        }
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(dp(12), 0, dp(12), 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the page makes the pager call the listener set in setViewPager, which
                // moves the line and recolors the tabs.
                pager.setCurrentItem(position);
            }
        });
        // Expanded tabs get width 0 and weight 1, so each takes an equal share of the container
        // width.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // At rest on the first tab the row scrolls to 0. Otherwise scrollOffset keeps the target
        // tab that far from the left edge: a tab at 300 px with scrollOffset 100 scrolls to 200.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        // line under the whole row
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - dp(1), tabsContainer.getWidth(), height, paint);

        // line under the current tab, sliding towards the next one while paging
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
        // currentTab comes through Math.min, which keeps the index inside the tabs when the stored
        // position is past the last one.
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend toward the next tab: with offset 0.25, the current tab at 0 to 100 and
            // the next at 100 to 260, the line spans 25 to 140.
            lineLeft = currentOffset * nextTab.getLeft() + (1f - currentOffset) * lineLeft;
            lineRight = currentOffset * nextTab.getRight() + (1f - currentOffset) * lineRight;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);

        // dividers between tabs
        paint.setColor(dividerColor);
        // One divider to the right of each tab but the last, inset 12 dp from top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dp(12), tab.getRight() + dp(1), height - dp(12), paint);
        }
    }

    private int dp(int value) {
        // Truncates toward zero, so dp(1) at density 1.5 is 1 px and dp(2) at density 2.0 is 4 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
