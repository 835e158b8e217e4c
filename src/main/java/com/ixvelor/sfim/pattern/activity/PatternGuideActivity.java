/*
 * Shows one button that starts pattern creation in mode 0 and passes the outcome to the static
 * listener. A pattern returned with RESULT_OK goes to onPatternResult with true; any other result,
 * or a back press, goes to onCancel; then the screen closes. Callers set listener before they
 * start this activity.
 */
package com.ixvelor.sfim.pattern.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;

public class PatternGuideActivity extends TActionBarActivity {

    private Button createButton;

    /**
     * The literal 101 in onActivityResult must match this value, so the two have to change
     * together.
     */
    private final int requestCode = 101;

    /**
     * Static, so it outlives this instance; when it is null, results are skipped but the screen
     * still finishes.
     */
    public static PatternResultCallback listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_guide);
        bindViews();
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void bindListeners() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatternModifyActivity.start(PatternGuideActivity.this, 0, requestCode);
            }
        });
    }

    private void bindViews() {
        createButton = (Button) findViewById(R.id.btn_pattern_create);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, including a cancelled creation, is reported as onCancel and
        // closes this screen as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    String pattern = data.getStringExtra("PATTEN_PWD");
                    if (listener != null) {
                        listener.onPatternResult(pattern, true);
                    }
                    finish();
                    break;
            }
        } else {
            if (listener != null) {
                listener.onCancel();
            }
            finish();
        }
    }
}
