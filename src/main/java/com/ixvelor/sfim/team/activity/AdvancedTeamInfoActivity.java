/*
 * Opens the settings page of one team. start puts the team id in the intent, and onCreate reads
 * the team's members, creator and managers from TeamManager and hands them to a
 * TeamSettingFragment. A row showing the member count is given to the fragment as its extra view,
 * and tapping it opens the member list of the same team. NormalTeamInfoActivity reuses this flow
 * by passing its own class to the shared start method.
 */
package com.ixvelor.sfim.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.team.fragment.TeamSettingFragment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;

/**
 * 高级群资料页：hosts the team settings of one team.
 */
public class AdvancedTeamInfoActivity extends TActionBarActivity {

    /**
     * Protected so subclasses read the team id from the same extra.
     */
    protected static final String EXTRA_ID = "EXTRA_ID";

    public static void start(Context context, String teamId) {
        start(context, AdvancedTeamInfoActivity.class, teamId);
    }

    /**
     * The page class decides which activity opens; the team id always goes under EXTRA_ID.
     */
    static void start(Context context, Class<? extends AdvancedTeamInfoActivity> page, String teamId) {
        Intent intent = new Intent(context, page);
        intent.putExtra(EXTRA_ID, teamId);
        // Android needs a new task when an activity is started from a non-activity context such as
        // the application or a service.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genericfragment);
        // On recreation only the layout is set and no new fragment is built, so a second one is
        // not added on top of the one restored with the saved state.
        if (savedInstanceState != null) {
            return;
        }
        final String teamId = getIntent().getStringExtra(EXTRA_ID);
        ArrayList<String> members = new ArrayList<>();
        // Only member accounts are passed on, and the count shown in the row is the size of this
        // list.
        for (TeamMember member : TeamManager.getInstance().getMembers(teamId)) {
            members.add(member.getAccount());
        }
        String me = AccountManager.getCurrentUser().accid;
        Team team = TeamManager.getInstance().getTeam(teamId);
        TeamSettingFragment fragment = new TeamSettingFragment();
        // When the team is not cached, the creator is null and the user counts as not its creator;
        // the manager flag is still asked of TeamManager.
        fragment.putTeamArguments(teamId, team == null ? null : team.getCreator(),
                team != null && me.equals(team.getCreator()), TeamManager.getInstance().isManager(teamId, me), members, true);
        // 群成员: the row above the settings opens the member list
        View row = getLayoutInflater().inflate(R.layout.team_setting_item, null);
        ((TextView) row.findViewById(R.id.item_title)).setText(getString(R.string.team_member) + " (" + members.size() + ")");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTeamMemberActivity.start(AdvancedTeamInfoActivity.this, teamId, 1);
            }
        });
        fragment.setExtraView(row);
        addFragment(R.id.wrapper, fragment);
    }
}
