package com.ixvelor.sfim.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.team.fragment.TeamSettingFragment;

/**
 * 高级群资料页：hosts the team settings of one team.
 */
public class AdvancedTeamInfoActivity extends TActionBarActivity {

    protected static final String EXTRA_ID = "EXTRA_ID";

    public static void start(Context context, String teamId) {
        start(context, AdvancedTeamInfoActivity.class, teamId);
    }

    static void start(Context context, Class<? extends AdvancedTeamInfoActivity> page, String teamId) {
        Intent intent = new Intent(context, page);
        intent.putExtra(EXTRA_ID, teamId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genericfragment);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("teamId", getIntent().getStringExtra(EXTRA_ID));
        args.putBoolean("registerObserver", true);
        TeamSettingFragment fragment = new TeamSettingFragment();
        fragment.setArguments(args);
        addFragment(R.id.wrapper, fragment);
    }
}
