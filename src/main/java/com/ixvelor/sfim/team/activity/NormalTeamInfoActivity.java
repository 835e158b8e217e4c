/*
 * Opens the same team settings page as AdvancedTeamInfoActivity, under its own class, with the
 * team id passed the same way.
 */
package com.ixvelor.sfim.team.activity;

import android.content.Context;

/**
 * 普通群（讨论组）资料页：the same team settings page, opened for a normal team.
 */
public class NormalTeamInfoActivity extends AdvancedTeamInfoActivity {

    public static void start(Context context, String teamId) {
        start(context, NormalTeamInfoActivity.class, teamId);
    }
}
