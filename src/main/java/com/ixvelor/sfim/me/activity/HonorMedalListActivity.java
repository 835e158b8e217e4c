/*
 * Shows the signed-in user's avatar, name and gender above a grid of honor medals, and opens a
 * detail screen when a medal is tapped. onCreate inflates the layout, registers with the default
 * EventBus, builds the shared list and adapter, binds the views, then sends a HonorMedalRequest
 * for the current account. The reply comes back as a HonorListEvent on the main thread. That
 * handler refills the same list object the adapter holds and notifies it. initData must run before
 * initViews, because initViews hands the adapter to the grid.
 */
package com.ixvelor.sfim.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.honor.HonorListEvent;
import com.ixvelor.sfim.common.http.honor.HonorMedalRequest;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.honor.model.HonorMedalBean;
import com.ixvelor.sfim.me.adapter.HonorMedalAdapter;
import com.ixvelor.sfim.xcbean.MeBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HonorMedalListActivity extends TActionBarActivity {

    private GridView medalGrid;

    private HonorMedalAdapter adapter;

    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned; a new list here would leave the grid showing the old one.
     */
    private List<HonorMedalBean> medals;

    private XCRoundImageView avatarView;

    private TextView nameView,countView;

    private ImageView genderView;

    private void initData() {
        medals = new ArrayList<>();
        adapter = new HonorMedalAdapter(this, medals);
    }

    /**
     * No extras are passed; the screen reads the current user and requests medals itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HonorMedalListActivity.class);
        context.startActivity(intent);
    }

    private void bindListeners() {
        medalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The grid position indexes straight into medals, the same list the adapter draws
              // its rows from, so the tapped cell and the bean always match.
              HonorMedalBean  medalBean = HonorMedalListActivity.this.medals.get(position);
                ScheduleHonorMedalDetailActivity.start(HonorMedalListActivity.this,medalBean);
            }
        });
    }

    private void initViews() {
        avatarView=(XCRoundImageView) findViewById(R.id.personal_info_head);
        nameView=(TextView) findViewById(R.id.tv_name);
        genderView=(ImageView) findViewById(R.id.iv_gender);
        countView=(TextView) findViewById(R.id.tv_count);
        medalGrid = (GridView) findViewById(R.id.ll_medal_list);
        medalGrid.setAdapter(adapter);
        MeBean meBean= AccountManager.getCurrentUser();
        String name=meBean.name;
        // A null gender becomes -1, which matches neither branch below, so the gender icon keeps
        // whatever the layout gives it.
        int gender=meBean.gender == null ? -1 : meBean.gender;
         PickerImageLoader.loadCachedAvatar(meBean.jobNumber,
                    avatarView);
        nameView.setText(name);
        if(gender==1){
            genderView.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_female));
        }else if(gender==0){
            genderView.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_male));
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_honor_medal_list);
        // Registration happens before the request is sent, so the reply event can't arrive before
        // a subscriber exists.
        EventBus.getDefault().register(this);
        initData();
        initViews();
        bindListeners();
        // The result is not returned here; it is delivered later as a HonorListEvent to
        // onEventMainThread.
        new HonorMedalRequest(AccountManager.getAccount()).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On success with, say, 3 medals, the count 3 is formatted into medal_count_tip and the list
     * is replaced. On success with a null or empty list, one placeholder in the "loss" state is
     * shown instead, so the grid is never empty. On failure only a toast is shown, and only when
     * the event text is non-empty; the grid is left as it was.
     */
    public void onEventMainThread(HonorListEvent  event) {
        if(event.success){
            if(event.medals != null && event.medals.size() != 0){
                String countStr = String.format(getResources().getString(R.string.medal_count_tip), event.medals.size());
                countView.setText(countStr);
                medals.clear();
                medals.addAll(event.medals);
            }else{
                // No medals yet: show a single placeholder medal in the "loss" state
                HonorMedalBean bean = new HonorMedalBean();
                bean.setMedalName("有条不紊");
                bean.setMedalKey("MEDAL_BAMS_1");
                bean.setState("loss");
                countView.setText(R.string.no_medal_tip);
                medals.clear();
                medals.add(bean);
            }
            // A single notify covers both success branches, since each of them rewrote the shared
            // list.
            adapter.notifyDataSetChanged();
        }else{
            if(!TextUtils.isEmpty(event.text)){
                ToastUtil.show(this, event.text);
            }
        }
    }
}
