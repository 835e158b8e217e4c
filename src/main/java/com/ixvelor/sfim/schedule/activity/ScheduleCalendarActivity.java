/*
 * Hosts the schedule screen as a standalone activity: onCreate inflates a container layout, hides
 * the action bar and places one ScheduleMainFragment into it. Because this host is not
 * MainActivity, that fragment shows its own header with back, today, more and search buttons.
 * Other screens open it through start().
 */
package com.ixvelor.sfim.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;

/**
 * 日程页Activity
 */
public class ScheduleCalendarActivity extends TActionBarActivity {
	public static final String TAG = ScheduleCalendarActivity.class.getSimpleName();


	private ScheduleMainFragment mScheduleCalendarFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_fragment_activity);
		getSupportActionBar().hide();
		showScheduleFragment();
	}

	private void showScheduleFragment() {
		// The null check keeps a second call from creating and replacing another fragment in the
		// same activity instance.
		if(mScheduleCalendarFragment == null)
			mScheduleCalendarFragment = new ScheduleMainFragment();
		else
			return;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.schedule_container,mScheduleCalendarFragment);

		try {
			// A commit failure is logged rather than thrown, so the activity still opens with an
			// empty container.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

	}

	public static void start(Context context){
		Intent i = new Intent();
		i.setClass(context,ScheduleCalendarActivity.class);
		context.startActivity(i);
	}

}
