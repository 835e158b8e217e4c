/*
 * Hosts three FinishedTaskBaseFragment subclasses in one container and switches between them with
 * a radio group. currentFg tracks the fragment on screen, so switchContent can be given the old
 * fragment, the new one and the container id.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.meeting.fragment.FinishedTaskBaseFragment;
import com.ixvelor.sfim.meeting.fragment.FinishedTaskMyExecutionFragment;
import com.ixvelor.sfim.meeting.fragment.FinishedTaskMyPublishedFragment;
import com.ixvelor.sfim.meeting.fragment.FinishedTaskSendMeCopyFragment;

public class FinishedTaskListActivity extends TActionBarActivity {

	private RadioGroup rg_filter;

	private FinishedTaskMyExecutionFragment fgMyExecution;
	private FinishedTaskSendMeCopyFragment fgSendMeCopy;
	private FinishedTaskMyPublishedFragment fgMyPublished;

	private FinishedTaskBaseFragment currentFg;

	public static void start(Context context) {
		Intent intent = new Intent(context, FinishedTaskListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_task_list);

		bindViews();
		setupFilterListener();
		initFragments();
	}

	private void bindViews() {
		rg_filter = (RadioGroup) findViewById(R.id.rg_finished_task_filter);
	}

	private void setupFilterListener() {
		// Each checked button hands switchContent the fragment on screen and its target, then
		// records the target as current. An id not listed changes nothing.
		rg_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_filter_execute:
						switchContent(currentFg, fgMyExecution, R.id.fl_finished_task);
						currentFg = fgMyExecution;
						break;
					case R.id.rb_filter_cc:
						switchContent(currentFg, fgSendMeCopy, R.id.fl_finished_task);
						currentFg = fgSendMeCopy;
						break;
					case R.id.rb_filter_publish:
						switchContent(currentFg, fgMyPublished, R.id.fl_finished_task);
						currentFg = fgMyPublished;
						break;
				}
			}
		});
	}

	/**
	 * The fragments are created once and reused across switches. The first call passes the
	 * execution fragment as both old and new, so it is shown first. The listener set earlier reads
	 * these fields, so they must exist before any button is checked.
	 */
	private void initFragments() {
		fgMyExecution = new FinishedTaskMyExecutionFragment();
		fgSendMeCopy = new FinishedTaskSendMeCopyFragment();
		fgMyPublished = new FinishedTaskMyPublishedFragment();

		currentFg = fgMyExecution;
		switchContent(currentFg, fgMyExecution, R.id.fl_finished_task);
	}
}
