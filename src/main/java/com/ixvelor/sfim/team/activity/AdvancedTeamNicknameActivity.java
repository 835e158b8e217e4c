/*
 * Edits a team nickname for the activity that started it. start passes the current nickname and
 * waits for request code 20. The field is prefilled and limited to 32 characters, and Save returns
 * the trimmed text under EXTRA_NAME with RESULT_OK before closing. Leaving without Save gives the
 * caller no data.
 */
package com.ixvelor.sfim.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;

/**
 * 群昵称编辑：returns the edited nickname as "EXTRA_NAME" to request code 20.
 */
public class AdvancedTeamNicknameActivity extends TActionBarActivity {

    private static final int REQUEST_CODE = 20;
    /**
     * Key of both the incoming nickname and the returned one.
     */
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final int MAX_LENGTH = 32;

    private EditText nicknameField;

    public static void start(Activity activity, String nickname) {
        Intent intent = new Intent(activity, AdvancedTeamNicknameActivity.class);
        intent.putExtra(EXTRA_NAME, nickname);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_name_activity);

        nicknameField = (EditText) findViewById(R.id.discussion_name);
        // The length filter caps typed and pasted text alike.
        nicknameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        ((TextView) findViewById(R.id.word_count_tv)).setVisibility(View.GONE);
        String nickname = getIntent().getStringExtra(EXTRA_NAME);
        if (!TextUtils.isEmpty(nickname)) {
            nicknameField.setText(nickname);
            // Puts the cursor after the prefilled text.
            nicknameField.setSelection(nicknameField.getText().length());
        }

        TextView saveButton = ActionBarRightViews.addRightTextView(this, getString(R.string.save));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Trimmed after the length cap, so the result may be shorter than 32 characters or
                // empty; an empty name is returned as it is.
                data.putExtra(EXTRA_NAME, nicknameField.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
