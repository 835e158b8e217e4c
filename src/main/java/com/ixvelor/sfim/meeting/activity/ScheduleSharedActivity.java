/*
 * Hosts two tabs, follow and authorization, chosen through a radio group placed in a custom action
 * bar. onCreate builds the action bar first and then calls setupFragments, which creates both
 * fragments but puts only the follow fragment into R.id.schedule_main. Later radio changes pass
 * the current and the target fragment, with the same container, to the inherited switchContent.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.meeting.fragment.AuthorizationFragment;
import com.ixvelor.sfim.meeting.fragment.FollowFragment;

/**
 * 日程和工作共享
 */
public class ScheduleSharedActivity extends TActionBarActivity {

    private RadioGroup radioGroup;
    private ActionBar actionBar;
    private ImageView backButton;

    private FollowFragment followFragment;
    private AuthorizationFragment authorizationFragment;

    private void setupFragments() {
        // The null checks keep existing instances if this runs again. Both fragments must exist
        // before the radio listener fires, because showFollowFragment and
        // showAuthorizationFragment pass them on.
        if (followFragment == null) {
            followFragment = new FollowFragment();
        }

        if (authorizationFragment == null) {
            authorizationFragment = new AuthorizationFragment();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace makes the follow fragment the initial content; the authorization fragment is
        // only created here and is not attached by this transaction.
        fragmentTransaction.replace(R.id.schedule_main, followFragment);
        fragmentTransaction.commit();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ScheduleSharedActivity.class);
        activity.startActivity(intent);
    }

    private void initActionBar() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; its size and centering come from the LayoutParams passed to
        // setCustomView below.
        View actionbarView = inflater.inflate(R.layout.actionbar_schedule_title, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        actionBar = getSupportActionBar();
        actionBar.setCustomView(actionbarView, lp);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces the whole flag set and leaves only the custom view shown, so
        // it overrides the two setters just above.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        radioGroup = (RadioGroup) actionbarView.findViewById(R.id.rg_schedule_shared);
        // getCustomView returns the actionbarView set above, so the back arrow is looked up in
        // that same inflated layout.
        backButton = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_nav_back);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the two buttons is ignored.
                switch (checkedId) {
                    case R.id.rb_follow:
                        showFollowFragment();
                        break;
                    case R.id.rb_authorization:
                        showAuthorizationFragment();
                        break;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void showFollowFragment() {
        switchContent(authorizationFragment, followFragment, R.id.schedule_main);
    }

    private void showAuthorizationFragment() {
        switchContent(followFragment, authorizationFragment, R.id.schedule_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_schedule_layout);
        initActionBar();
        setupFragments();
    }

}
