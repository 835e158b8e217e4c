package com.ixvelor.sfim.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.UserActionEvent;
import com.ixvelor.sfim.common.http.redpacket.RedPacketLuckProtocol;
import com.ixvelor.sfim.redpacket.model.RedPacketLuckBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * Who grabbed a red packet: name, time and amount of every grab, loaded page by page through
 * RedPacketLuckProtocol (the next page starts after the last detail id shown).
 */
public class RedPacketLuckActivity extends TActionBarActivity {

    private static final String EXTRA_BATCH_NO = "reBatchNo";
    private static final int PAGE_SIZE = 10;

    private String batchNo;
    private final List<RedPacketLuckBean> grabs = new ArrayList<RedPacketLuckBean>();
    private GrabAdapter adapter;
    private boolean loading;
    private boolean hasMore = true;

    public static void start(Context context, String batchNo) {
        Intent intent = new Intent(context, RedPacketLuckActivity.class);
        intent.putExtra(EXTRA_BATCH_NO, batchNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.redpacket);
        batchNo = getIntent().getStringExtra(EXTRA_BATCH_NO);
        ListView listView = new ListView(this);
        adapter = new GrabAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        setContentView(listView);
        EventBus.getDefault().register(this);
        loadPage();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadPage() {
        if (loading || !hasMore || TextUtils.isEmpty(batchNo)) {
            return;
        }
        loading = true;
        long lastDetailId = grabs.isEmpty() ? 0 : grabs.get(grabs.size() - 1).getDetailId();
        new RedPacketLuckProtocol(batchNo, lastDetailId, PAGE_SIZE).execute();
    }

    public void onEventMainThread(UserActionEvent event) {
        if (!loading) {
            return;
        }
        if (!event.success) {
            // No message means the key expired and the request is being sent again.
            if (event.value != null) {
                loading = false;
                Toast.makeText(this, event.value, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        loading = false;
        List<RedPacketLuckBean> page = new ArrayList<RedPacketLuckBean>();
        try {
            JSONObject body = JSON.parseObject(event.name);
            JSONArray list = body == null ? null : body.getJSONArray("dataList");
            if (list != null) {
                page = JSON.parseArray(list.toJSONString(), RedPacketLuckBean.class);
            }
        } catch (Exception e) {
            Logger2.error(RedPacketLuckActivity.class, "parse luck guys failed", e);
            Toast.makeText(this, R.string.parse_data_error, Toast.LENGTH_SHORT).show();
        }
        hasMore = page.size() >= PAGE_SIZE;
        grabs.addAll(page);
        adapter.notifyDataSetChanged();
        if (grabs.isEmpty()) {
            Toast.makeText(this, R.string.redpacket_none, Toast.LENGTH_SHORT).show();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class GrabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grabs.size();
        }

        @Override
        public Object getItem(int position) {
            return grabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView[] texts;
            if (convertView == null) {
                LinearLayout row = new LinearLayout(RedPacketLuckActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(15), dp(10), dp(15), dp(10));
                LinearLayout left = new LinearLayout(RedPacketLuckActivity.this);
                left.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(RedPacketLuckActivity.this);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                TextView time = new TextView(RedPacketLuckActivity.this);
                time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                time.setTextColor(0xFF999999);
                left.addView(name);
                left.addView(time);
                row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView amount = new TextView(RedPacketLuckActivity.this);
                amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(amount);
                texts = new TextView[]{name, time, amount};
                row.setTag(texts);
                convertView = row;
            } else {
                texts = (TextView[]) convertView.getTag();
            }
            RedPacketLuckBean grab = grabs.get(position);
            texts[0].setText(grab.getUserName());
            texts[1].setText(grab.getGrabTime());
            // Amounts come in fen.
            texts[2].setText(String.format(Locale.US, "%.2f", grab.getGrabAmt() / 100.0));
            return convertView;
        }
    }
}
