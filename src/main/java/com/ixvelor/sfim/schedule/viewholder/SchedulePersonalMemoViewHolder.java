/*
 * Binds a personal memo row. refreshItem casts the item's data to a memo bean and shows its
 * start–end time, its title, and its end time again as a deadline line. It then routes tap and
 * long-press to the adapter's listener when one is set.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.bean.SchedulePersonalMemoBean;
import com.ixvelor.sfim.schedule.item.ScheduleDataItem;

public class SchedulePersonalMemoViewHolder extends AbsScheduleViewHolder<ScheduleDataItem> {

    private TextView memoTimeTV;
    private TextView memoTitleTV;
    private TextView memoEndTimeTV;

    public SchedulePersonalMemoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        memoTimeTV = mConvertView.findViewById(R.id.tv_memo_start_time);
        memoTitleTV = mConvertView.findViewById(R.id.tv_memo_title);
        memoEndTimeTV = mConvertView.findViewById(R.id.tv_memo_end_time);
    }

    @Override
    public void refreshItem(final ScheduleListAdapter adapter, final int position, final ScheduleDataItem item) {
        // Throws ClassCastException unless the adapter binds this holder only to items carrying a
        // SchedulePersonalMemoBean.
        SchedulePersonalMemoBean personalMemoBean = (SchedulePersonalMemoBean) item.mScheduleData;
        String time = TimeUtils.format(personalMemoBean.getScheduleStartTime(), "HH:mm");
        time = time + " - " + TimeUtils.format(personalMemoBean.getScheduleEndTime(), "HH:mm");
        memoTimeTV.setText(time);


        memoTitleTV.setText(personalMemoBean.getTitle());

        // The deadline reuses the end time plus a localized suffix taken from a different
        // package's R class than the other resources; for example, an 18:00 end shows "18:00"
        // followed by that string.
        String deadline = TimeUtils.format(personalMemoBean.getScheduleEndTime(), "HH:mm");
        deadline += " " + mContext.getString(com.zenrinex.avchat.R.string.deadline);
        memoEndTimeTV.setText(deadline);

        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.mListener != null) {
                    adapter.mListener.onScheudleItemClick(mConvertView, position, item);
                }
            }
        });

        mConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // True marks the long press as handled; false, when no listener exists, leaves it
                // unconsumed so the press is not swallowed.
                if (adapter.mListener != null) {
                    adapter.mListener.onScheduleItemLongClick(mConvertView, position, item);
                    return true;
                } else {
                    return false;
                }
            }
        });


    }
}
