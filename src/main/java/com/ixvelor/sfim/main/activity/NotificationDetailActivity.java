/*
 * Shows one notification's title, time, reason label and explanation, all passed in as string
 * extras by start. onCreate finds the views, readExtras copies the extras into fields, and
 * populateViews sets only the values that are not empty. A missing or empty extra therefore leaves
 * that view's text as the layout defines it.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;

public class NotificationDetailActivity extends TActionBarActivity {

    private String title;
    private String time;

    private String explain;
    private String sign;

    private TextView typeTv;

    private TextView titleTv;
    private TextView timeTv;
    private TextView explainTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        titleTv = (TextView) findViewById(R.id.titleTv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        typeTv = (TextView) findViewById(R.id.typeTv);
        explainTv = (TextView) findViewById(R.id.explainTv);
        readExtras();
        populateViews();
    }

    /**
     * The type argument is stored under the key "sign", which readExtras and populateViews read
     * back.
     */
    public static void start(Context context, String title, String type, String time, String explain) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("sign", type);
        intent.putExtra("time", time);
        intent.putExtra("explain", explain);
        context.startActivity(intent);
    }

    /**
     * A missing extra leaves its field null, and populateViews then skips that view.
     */
    public void readExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("time")) {
            time = intent.getStringExtra("time");
        }
        if (intent.hasExtra("sign")) {
            sign = intent.getStringExtra("sign");
        }
        if (intent.hasExtra("explain")) {
            explain = intent.getStringExtra("explain");
        }
    }

    public void populateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(time)) {
            timeTv.setText(time);
        }

        // "P" shows the pend_reason label and "N" the deny_reason label; any other value leaves
        // typeTv unchanged.
        if (!TextUtils.isEmpty(sign)) {
            if (sign.equals("P")) {
                typeTv.setText(getString(R.string.pend_reason));
            } else if (sign.equals("N")) {
                typeTv.setText(getString(R.string.deny_reason));
            }
        }

        if (!TextUtils.isEmpty(explain)) {
            explainTv.setText(explain);
        }
    }

}
