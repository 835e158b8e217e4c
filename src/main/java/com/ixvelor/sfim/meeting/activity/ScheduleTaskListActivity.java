/*
 * Lists schedule tasks in two tabs, pending and completed, each backed by its own fragment in
 * R.id.fl_schedule_task_list. The selected state of the two tab layouts records which one is
 * showing. Pending starts selected, and showDefaultFragment opens the pending fragment through the
 * inherited switchContent. A tab click does nothing when its tab is already selected; otherwise it
 * swaps the selection and calls switchContent from the other fragment to its own.
 */
package com.ixvelor.sfim.meeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.meeting.fragment.ScheduleCompletedTaskFragment;
import com.ixvelor.sfim.meeting.fragment.SchedulePendingTaskFragment;

public class ScheduleTaskListActivity extends TActionBarActivity {
    private LinearLayout pendingTab;
    private LinearLayout completedTab;

    private SchedulePendingTaskFragment pendingFragment;
    private ScheduleCompletedTaskFragment completedFragment;

    private void bindViews() {
        pendingTab = (LinearLayout) findViewById(R.id.ll_pending_task);
        completedTab = (LinearLayout) findViewById(R.id.ll_completed_task);

        pendingTab.setSelected(true);
        completedTab.setSelected(false);
    }

    private void bindClickListeners() {
        pendingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard stops switchContent from being called with the fragment already shown
                // as its target, which a repeated tap on the same tab would do.
                if (!pendingTab.isSelected()) {
                    pendingTab.setSelected(true);
                    completedTab.setSelected(false);

                    switchContent(completedFragment, pendingFragment, R.id.fl_schedule_task_list);
                }
            }
        });

        completedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!completedTab.isSelected()) {
                    pendingTab.setSelected(false);
                    completedTab.setSelected(true);

                    switchContent(pendingFragment, completedFragment, R.id.fl_schedule_task_list);
                }
            }
        });
    }

    private void showDefaultFragment() {
        // Both fragments are created during onCreate, before any tap can be handled, so the
        // listeners bound above never see null fragments.
        pendingFragment = new SchedulePendingTaskFragment();
        completedFragment = new ScheduleCompletedTaskFragment();
        // Makes the same call as the pending tab, so the first display takes the same path as a
        // later switch back to pending.
        switchContent(completedFragment, pendingFragment, R.id.fl_schedule_task_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_task_list);

        bindViews();
        bindClickListeners();

        showDefaultFragment();
    }
}
