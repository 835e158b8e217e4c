/*
 * Collects a zone code and a phone number, then sends them as a MeetingFormTask together with the
 * meeting id, work number, user id and role. It then waits for a SelectionResult on the EventBus,
 * staying registered from onCreate until onDestroy. A successful result opens
 * ConferenceAddedActivity with request 100, and when that screen closes with code 120 this
 * activity finishes too.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.task.MeetingFormTask;
import com.ixvelor.sfim.meeting.model.CallTarget;

import de.greenrobot.event.EventBus;

public class ConferenceCallsActivity extends TActionBarActivity {
    private Button             confirmButton;
    private EditText           zoneNumEdit, phoneNumEdit;
    private Drawable           enabledBackground, disabledBackground;
    /**
     * Read in onCreate from the extras workNum, meetiongId, userID and role, and passed unchanged
     * to the task.
     */
    private String meetingId, workNum, userId,
            role;

    private void initViews() {
        enabledBackground  = this.getResources().getDrawable(R.drawable.bg_green_btn_corner);
        disabledBackground = this.getResources().getDrawable(R.drawable.bg_grave_btn_corner);
        zoneNumEdit        = (EditText) findViewById(R.id.zone_num);
        phoneNumEdit       = (EditText) findViewById(R.id.phone_num);
        confirmButton      = (Button) findViewById(R.id.confirm_num_btn);
        // Touching the zone field makes it focusable in touch mode. Returning false lets the touch
        // still reach the field's own handling.
        zoneNumEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zoneNumEdit.setFocusableInTouchMode(true);
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zoneNumStr = zoneNumEdit.getText().toString();
                // 未填区号时默认使用 86
                if (TextUtils.isEmpty(zoneNumStr)) zoneNumStr = "86";
                // Example: zone 44 and phone 5550100 become the target "(44)5550100".
                CallTarget target = new CallTarget("(" + zoneNumStr + ")" + phoneNumEdit.getText().toString(), role);
                MeetingFormTask task = new MeetingFormTask(meetingId, workNum, userId, target);
                task.execute();
            }
        });
        // setOnClickListener makes a view clickable, so this call must come after it to keep the
        // button disabled until both fields hold text.
        confirmButton.setClickable(false);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves both fields and re-reads both on every change, so the
                // button's background and clickability always reflect the pair together.
                final String zoneNumStr  = zoneNumEdit.getText().toString();
                final String phoneNumStr = phoneNumEdit.getText().toString();
                if (!TextUtils.isEmpty(zoneNumStr) && !TextUtils.isEmpty(phoneNumStr)) {
                    confirmButton.setBackground(enabledBackground);
                    confirmButton.setClickable(true);
                }else{
                    confirmButton.setBackground(disabledBackground);
                    confirmButton.setClickable(false);
                }
            }
        };
        zoneNumEdit.addTextChangedListener(watcher);
        phoneNumEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_calls);
        Intent intent = getIntent();
        workNum = intent.getStringExtra("workNum");
        meetingId = intent.getStringExtra("meetiongId");
        userId = intent.getStringExtra("userID");
        role = intent.getStringExtra("role");
        initViews();
        // Paired with unregister in onDestroy, so the bus stops delivering events once the
        // activity is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 120 is the code ConferenceAddedActivity sets from its close button.
        if (requestCode == 100 && resultCode == 120) {
            finish();
        }
    }

    /**
     * EventBus runs onEventMainThread handlers on the main thread, so the next activity can be
     * started here directly. An unsuccessful result does nothing.
     */
    public void onEventMainThread(SelectionResult result) {
        if (result.success) {
            Intent intent = new Intent(ConferenceCallsActivity.this, ConferenceAddedActivity.class);
            startActivityForResult(intent, 100);
        }
    }
}
