/*
 * Shows one medal, passed in the launch intent under the key "honormedalbean", together with a
 * grid of level rules. onCreate finds the views first, then fills the title from the bean, then
 * loads the schedule_medal_rule string array into the rules grid. If the intent, the extra or the
 * bean is missing, showMedalInfo returns quietly and leaves the title and the congratulation text
 * as the layout defines them. The rules grid is filled in every case.
 */
package com.ixvelor.sfim.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.honor.adapter.HonorMedalAdapter;
import com.ixvelor.sfim.honor.model.HonorMedalBean;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleHonorMedalDetailActivity extends TActionBarActivity {

    private ImageView medalIcon;

    private TextView levelView, congratsView;

    private TeamInfoGridView ruleGrid;

    /**
     * This adapter comes from the honor.adapter package and is fed plain rule strings, not medal
     * beans.
     */
    private HonorMedalAdapter ruleAdapter;

    private void initRules(){
        String[] rules = getResources().getStringArray(R.array.schedule_medal_rule);

        // The array is copied into a List because the adapter constructor takes a List<String>.
        List<String> ruleList = new ArrayList<String>();

        for(String rule : rules){
            ruleList.add(rule);
        }

        ruleAdapter = new HonorMedalAdapter(this, ruleList);
        ruleGrid.setAdapter(ruleAdapter);
    }

    public static void start(Context context, HonorMedalBean bean) {
        Intent intent = new Intent(context, ScheduleHonorMedalDetailActivity.class);

        // The bean travels as a Serializable and is read back with getSerializableExtra, so
        // HonorMedalBean has to stay serializable.
        intent.putExtra("honormedalbean", bean);

        context.startActivity(intent);

    }

    private void showMedalInfo() {
        Intent intent = getIntent();

        if(intent == null){
            return;
        }

        if(!intent.hasExtra("honormedalbean")){
            return;
        }

        HonorMedalBean bean = (HonorMedalBean)
                intent.getSerializableExtra("honormedalbean");

        if(bean == null){
            return;
        }
        String title;
        // A "loss" medal shows only its name. Any other state adds the level, so a name X with
        // level order 2 becomes "X · Lv2".
        if(TextUtils.equals("loss", bean.getState())){
            title = bean.getMedalName();
            // 隐藏恭贺语
            congratsView.setVisibility(View.GONE);
        } else {
            title = bean.getMedalName() + " · Lv" + bean.getLevelOrder();
            // 显示恭贺语
            congratsView.setVisibility(View.VISIBLE);
        }
        levelView.setText(title);
    }

    private void initViews(){
        medalIcon = (ImageView) findViewById(R.id.iv_honor_medal_detail_ico);
        levelView = (TextView) findViewById(R.id.tv_honor_detail_level);
        ruleGrid = (TeamInfoGridView) findViewById(R.id.gv_level_rule);
        congratsView = (TextView) findViewById(R.id.tv_congratulation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_honor_medal_detail);

        // initViews must come first, because showMedalInfo and initRules both use the views it
        // looks up.
        initViews();
        showMedalInfo();
        initRules();

    }
}
