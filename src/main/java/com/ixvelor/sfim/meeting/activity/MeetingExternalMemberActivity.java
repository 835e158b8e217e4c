package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.util.ArrayList;

/**
 * Adds people from outside the company to a meeting by name and e-mail. Accounts the caller has
 * already chosen come in "extaccounts"; the new members go back in "externalmembers" (an
 * ArrayList of ParticipantsBean, account "external_" + e-mail) with RESULT_OK.
 */
public class MeetingExternalMemberActivity extends TActionBarActivity {

    private static final String ACCOUNT_PREFIX = "external_";

    private final ArrayList<ParticipantsBean> members = new ArrayList<>();
    private ArrayList<String> chosenAccounts;
    private EditText nameEdit;
    private EditText emailEdit;
    private TextView listView;

    public static void startForResult(Activity activity, int requestCode, Intent extras) {
        Intent intent = new Intent(activity, MeetingExternalMemberActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.external_member));
        chosenAccounts = getIntent().getStringArrayListExtra("extaccounts");
        if (chosenAccounts == null) {
            chosenAccounts = new ArrayList<>();
        }

        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        nameEdit = new EditText(this);
        nameEdit.setHint("姓名");
        nameEdit.setSingleLine(true);
        emailEdit = new EditText(this);
        emailEdit.setHint("邮箱");
        emailEdit.setSingleLine(true);
        Button add = new Button(this);
        add.setText(R.string.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember();
            }
        });
        listView = new TextView(this);
        Button confirm = new Button(this);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("externalmembers", members);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(nameEdit);
        layout.addView(emailEdit);
        layout.addView(add);
        layout.addView(listView);
        layout.addView(confirm);
        setContentView(layout);
    }

    private void addMember() {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.show(this, "请输入姓名和正确的邮箱");
            return;
        }
        String account = ACCOUNT_PREFIX + email;
        if (chosenAccounts.contains(account)) {
            ToastUtil.show(this, "该成员已添加");
            return;
        }
        ParticipantsBean member = new ParticipantsBean(1, account, false);
        member.setName(name);
        member.setEmail(email);
        members.add(member);
        chosenAccounts.add(account);
        listView.append(name + "  " + email + "\n");
        nameEdit.setText("");
        emailEdit.setText("");
    }
}
