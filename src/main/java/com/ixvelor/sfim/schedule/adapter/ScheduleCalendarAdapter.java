/*
 * Fills one day cell of the schedule calendar: the day number with a today or other-day
 * background, then one of two detail modes chosen by the calendar's state. In state 2 it shows a
 * summary count and up to three stacked rows of schedule titles, optionally animated; in any other
 * state it shows up to three small tag views, one per schedule kind with a nonzero count. Every
 * optional part is hidden first so that a recycled cell never keeps content from the day it last
 * showed.
 */
package com.ixvelor.sfim.schedule.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvirel.commons.util.DensityUtils;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.schedule.animator.CustomLayoutAnimationController;
import com.ixvelor.sfim.schedule.bean.ScheduleCalendarBean;
import com.ixvelor.sfim.schedule.item.ScheduleDataItem;
import com.ixvelor.sfim.schedule.view.ICalendarView;

import java.util.List;

public class ScheduleCalendarAdapter implements ICalendarAdapter
{
    /**
     * Number of full title rows; the row at this index becomes the "remaining" row, so a cell has
     * at most three rows.
     */
    private static final int MAX_TITLE_NUM = 2;
    /**
     * Title margins in dp, converted to pixels per bind with DensityUtils.
     */
    private static final int TITLE_MARGIN_LEFT = 3;
    private static final int TITLE_MARGIN_RIGHT = 3;
    private static final int TITLE_MARGIN_TOP = 4;
    private Context mContext;
    
    public ScheduleCalendarAdapter(Context context)
    {
        mContext = context;
    }
    
    /**
     * 放大有层次感动画效果
     * 
     * @param context
     *            上下文
     * @param view
     *            要执行动画的控件
     */
    @SuppressWarnings("deprecation")
    private void setZoomInAnim(Context context, final View view)
    {
        // The listener only clears the animation when it ends, so the view does not keep the
        // finished animation attached.
        Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
        scaleAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.clearAnimation();
            }
        });
        // setAnimation attaches the animation so it runs when the view is next drawn, rather than
        // starting it right away.
        view.setAnimation(scaleAnim);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(View convertView, ICalendarView parent, ScheduleCalendarBean itemData)
    {
        View dayView = convertView;
        if(dayView == null)
        {
            // No parent is given, so the layout's own root layout attributes are not applied.
            dayView = LayoutInflater.from(mContext).inflate(R.layout.schedule_calendar_item, null);
        }
        TextView summaryCount = (TextView) dayView.findViewById(R.id.tv_summary_count);
        int summary = itemData.summaryCount;
        
        TextView day = (TextView) dayView.findViewById(R.id.tv_day);
        LinearLayout tagsLayout = (LinearLayout) dayView.findViewById(R.id.layout_schedule_tags);
        View meetingView = tagsLayout.findViewById(R.id.view_meeting_tag);
        View othersView = tagsLayout.findViewById(R.id.view_personalmemo_tag);
        View taskView = tagsLayout.findViewById(R.id.view_task_tag);
        
        LinearLayout titlesLayout = (LinearLayout) dayView.findViewById(R.id.layout_schedule_titles);
        // Reset before the mode is chosen; the summary and title rows become visible again only
        // when there is data for them.
        summaryCount.setVisibility(View.GONE);
        tagsLayout.setVisibility(View.GONE);
        titlesLayout.setVisibility(View.GONE);
        
        day.setText(itemData.day+"");
        day.setBackground(itemData.isToday() ? mContext.getResources().getDrawable(R.drawable.schedule_calendar_item_today_bg) : 
            mContext.getResources().getDrawable(R.drawable.schedule_calendar_item_otherday_bg));
        // Dark text needs monthOfDayFlag 0 and a week value other than 1 or 7; any other day gets
        // gray text.
        day.setTextColor((itemData.monthOfDayFlag == 0 && (itemData.week != 1) && (itemData.week != 7)) ? 
                mContext.getResources().getColor(R.color.black_1a1a1a) : mContext.getResources().getColor(R.color.gray_cccccc));
        
        if (parent.getCalendarState() == 2)
        {   
            // 摘要
            if(summary > 0)
            {
                summaryCount.setVisibility(View.VISIBLE);
                // Only a positive count is shown; zero or a negative count leaves the view hidden.
                summaryCount.setText(String.format(mContext.getString(R.string.calendar_summary_count), summary));
            }
            // 日程标题
            titlesLayout.removeAllViews();
            // Rows from the last bind are removed above, so a reused cell does not add new rows
            // under old ones.
            List<ScheduleDataItem> scheduleList = itemData.scheduleList;
            if (scheduleList != null && scheduleList.size() > 0) {
                int size = scheduleList.size();

                for (int i = 0; i < size; i++) {
                    // With 5 items, i = 0 and 1 become titles, i = 2 becomes the remaining row
                    // showing 5 - 2 = 3, and i = 3 breaks; with 2 items there is no remaining row.
                    if (i > MAX_TITLE_NUM) {
                        break;
                    }
                    ScheduleDataItem scheduleDataItem = scheduleList.get(i);

                    View titleItemView = LayoutInflater.from(mContext)
                            .inflate(R.layout.schedule_title_item, null);
                    TextView scheduleTitle = (TextView) titleItemView
                            .findViewById(R.id.tv_schedule_title);
                    LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) scheduleTitle
                            .getLayoutParams();
                    // Even with exactly three items the third becomes the remaining row, showing 1
                    // instead of its title.
                    if (i == MAX_TITLE_NUM) {
                        itemParams.setMargins(0, 0, 0, 0);
                        scheduleTitle.setText(String.format(
                                mContext.getString(R.string.schedule_remian_count), size
                                        - MAX_TITLE_NUM));
                        scheduleTitle.setBackground(null);
                        scheduleTitle.setPadding(0, 0, 0, 0);
                        scheduleTitle.setGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER_VERTICAL);

                        // The tag marks the remaining row so that code reading the tags can tell
                        // it apart from a real schedule row.
                        titleItemView.setTag(-1);
                    } else {
                        itemParams.setMargins(DensityUtils.dip2px(mContext, TITLE_MARGIN_LEFT),
                                DensityUtils.dip2px(mContext, TITLE_MARGIN_TOP),
                                DensityUtils.dip2px(mContext, TITLE_MARGIN_RIGHT), 0);
                        scheduleTitle.setText(scheduleList.get(i).getScheduleTitle());
                        scheduleTitle.setGravity(Gravity.LEFT);
                        scheduleTitle.setTextColor(mContext.getResources().getColor(
                                com.zenrinex.avchat.R.color.white));

                        // Each type code gets its own background and is stored as the tag; any
                        // other code gets white text on the layout's default background and no
                        // tag.
                        if (scheduleDataItem.getItemType() == 65537) {
                            scheduleTitle.setBackground(mContext.getResources().getDrawable(
                                    R.drawable.schedule_title_meeting_bg));
                            titleItemView.setTag(65537);
                        } else if (scheduleDataItem.getItemType() == 65539) {
                            scheduleTitle.setBackground(mContext.getResources().getDrawable(
                                    R.drawable.schedule_title_task_bg));
                            titleItemView.setTag(65539);
                        } else if (scheduleDataItem.getItemType() == 65538) {
                            scheduleTitle.setBackground(mContext.getResources().getDrawable(
                                    R.drawable.schedule_title_personalmemo_bg));
                            titleItemView.setTag(65538);
                        }

                    }
                    // The margins were changed on the object returned by getLayoutParams, and
                    // setting them again makes the view lay out with them.
                    scheduleTitle.setLayoutParams(itemParams);
                    titlesLayout.addView(titleItemView);
                }
                // Clears any animation left from the previous bind before the rows are shown
                // again.
                titlesLayout.clearAnimation();
                titlesLayout.setVisibility(View.VISIBLE);
                if(parent.isShowDetailAnim())
                {
                    if(summaryCount.getVisibility() == View.VISIBLE)
                    {
                        setZoomInAnim(mContext, summaryCount);
                    }
                    // Starts the zoom_in animation across the title rows with a 0.35 delay factor,
                    // ordered by the INDEXSCHEDULE algorithm.
                    CustomLayoutAnimationController.setLayoutAnimation(titlesLayout, R.anim.zoom_in, 0.35f, CustomLayoutAnimationController.IndexAlgorithm.INDEXSCHEDULE);
                }
            }
        }
        else
        {
            titlesLayout.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.VISIBLE);
            
            // The array must be non-null with at least three entries: index 0 drives the meeting
            // tag, 1 the task tag and 2 the personal memo tag.
            int[] scheduleCounts = itemData.scheduleCounts;
            meetingView.setVisibility(scheduleCounts[0] > 0 ? View.VISIBLE : View.GONE);
            taskView.setVisibility(scheduleCounts[1] > 0 ? View.VISIBLE : View.GONE);
            othersView.setVisibility(scheduleCounts[2] > 0 ? View.VISIBLE : View.GONE);
        }

        return dayView;
    }
}
