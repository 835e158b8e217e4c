/*
 * Hosts three task-list fragments in one container and swaps between them as the user checks a
 * filter radio button. currentFragment tracks the fragment on screen, so each switchContent call
 * knows what to replace. onCreate must find the filter group before attaching its listener, and it
 * creates the fragments last, starting with the execution list. An action-bar icon opens
 * FinishedTaskListActivity.
 */
package com.ixvelor.sfim.meeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.meeting.fragment.PendingTaskBaseFragment;
import com.ixvelor.sfim.meeting.fragment.TaskMyExecutionFragment;
import com.ixvelor.sfim.meeting.fragment.TaskMyPublishedFragment;
import com.ixvelor.sfim.meeting.fragment.TaskSendMeCopyFragment;

/**
 * Description: 待办事宜
 */
public class PendingTaskListActivity extends TActionBarActivity {

    private RadioGroup filterGroup;

    private TaskMyExecutionFragment executionFragment;

    private TaskSendMeCopyFragment ccFragment;

    private TaskMyPublishedFragment publishedFragment;

    /**
     * The fragment now on screen. It is passed as the outgoing side of switchContent and updated
     * after each swap.
     */
    private PendingTaskBaseFragment currentFragment;

    /**
     * 执行的任务、发起的任务、抄送本人的任务初始化。
     */
    private void initFragments(){
        executionFragment = new TaskMyExecutionFragment();
        ccFragment = new TaskSendMeCopyFragment();
        publishedFragment = new TaskMyPublishedFragment();
        // On first display currentFragment and the target are the same execution fragment.
        currentFragment = executionFragment;
        switchContent(currentFragment, executionFragment, R.id.fl_pending_task);
    }

    private void bindFilterListener(){
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Each case switches from the current fragment to the chosen one and then records
                // it; an id outside the three cases changes nothing.
                switch (id){
                    case R.id.rb_filter_cc:
                        switchContent(currentFragment, ccFragment, R.id.fl_pending_task);
                        currentFragment = ccFragment;
                        break;

                    case R.id.rb_filter_execute:
                        switchContent(currentFragment, executionFragment, R.id.fl_pending_task);
                        currentFragment = executionFragment;
                        break;

                    case R.id.rb_filter_publish:
                        switchContent(currentFragment, publishedFragment, R.id.fl_pending_task);
                        currentFragment = publishedFragment;
                        break;
                }
            }
        });
    }

    private void bindViews(){
        filterGroup = (RadioGroup) findViewById(R.id.rg_pending_task_filter);
        // The finished-tasks icon is added to the action bar along with the filter lookup.
        bindTopAction();
    }

    /**
     * 右上角列表按钮
     */
    private void bindTopAction(){
        ImageView finished = ActionBarRightViews.addRightImageView(this,R.drawable.icon_finished_task);
        finished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinishedTaskListActivity.start(PendingTaskListActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_task_list);
        bindViews();
        // The listener reads the fragment fields only when a button is checked, so it can be bound
        // before initFragments creates them.
        bindFilterListener();
        initFragments();
    }

}
