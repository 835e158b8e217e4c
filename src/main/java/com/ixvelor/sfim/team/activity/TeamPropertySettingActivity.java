/*
 * Edits or shows one team property (name, introduction, announcement or extension), chosen by the
 * TeamFieldEnum in the launching intent. onCreate binds the views, then readExtras loads the
 * extras and applyFieldConfig picks editable or read-only mode, the title and the length limit. In
 * editable mode the save button or the keyboard's Done action runs validateAndSave. That method
 * either closes unchanged, hands the text back, or has submitUpdate send an UpdateTeamRequest
 * through ApiRequests. The final text goes back to the caller in the "EXTRA_DATA" extra with
 * RESULT_OK.
 */
package com.ixvelor.sfim.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.team.model.UpdateTeamRequest;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

public class TeamPropertySettingActivity extends TActionBarActivity {

    private EditText inputField;
    private TextView wordCountView;
    private View topLine;
    private View bottomLine;

    private String teamId;
    private String owner;
    private TeamFieldEnum field;
    private String originalData;
    /**
     * fromTeam and isCluster together pick the mode: the screen is editable unless fromTeam is
     * true and isCluster false, in which case it only displays the value.
     */
    private boolean fromTeam = false;
    private boolean isCluster = false;

    /**
     * Created only in editable mode and left null in read-only mode, which is why the text watcher
     * checks it.
     */
    private TextView saveButton;
    private ApiRequests teamUpdater;

    /**
     * Zero until applyFieldConfig sets it from the field; used both by the counter text and by the
     * LengthFilter.
     */
    private int maxLength = 0;


    // 处理Intent参数
    private void readExtras() {
        teamId = getIntent().getStringExtra("EXTRA_TID");
        field = (TeamFieldEnum) getIntent().getSerializableExtra("EXTRA_FIELD");
        originalData = getIntent().getStringExtra("EXTRA_DATA");
        fromTeam = getIntent().getBooleanExtra("FROM_TEAM", false);
        isCluster = getIntent().getBooleanExtra("IS_CLUSTER", false);
        owner = getIntent().getStringExtra("EXTRA_OWNER");
        // Runs after every extra is read, since the mode, title, limit and initial text depend on
        // fromTeam, isCluster, field and originalData.
        applyFieldConfig();
    }

    /**
     * Sets no FROM_TEAM or IS_CLUSTER extra, so both read as false and the screen opens editable,
     * with the 64-character limit for a name.
     */
    public static void startEditForResult(Activity activity, String teamId, String owner, TeamFieldEnum field,
                                          String data, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamPropertySettingActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("EXTRA_OWNER", owner);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("EXTRA_FIELD", field);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEditFromTeamForResult(Activity activity, String teamId, String owner, TeamFieldEnum field, String data, int requestCode,
                                                  boolean fromTeam, boolean isCluster) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamPropertySettingActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("EXTRA_OWNER", owner);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("EXTRA_FIELD", field);
        intent.putExtra("FROM_TEAM", fromTeam);
        intent.putExtra("IS_CLUSTER", isCluster);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started without a request code, so the RESULT_OK data set on finishing reaches no caller;
     * FROM_TEAM is always true here, so the screen is read-only unless isCluster is set.
     */
    public static void startEditFromTeam(Context context, String teamId, String owner, TeamFieldEnum field, String data, boolean isCluster) {
        Intent intent = new Intent();
        intent.setClass(context, TeamPropertySettingActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("EXTRA_OWNER", owner);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("EXTRA_FIELD", field);
        intent.putExtra("FROM_TEAM", true);
        intent.putExtra("IS_CLUSTER", isCluster);
        context.startActivity(intent);
    }

    // 根据传入的修改类型，设定相应的标题显示以及不同的最大长度限制
    private void applyFieldConfig() {
        if (!fromTeam || isCluster) {
            saveButton = ActionBarRightViews.addRightTextView(this, getString(R.string.save));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamPropertySettingActivity.this.showKeyboard(false);
                    validateAndSave();
                }
            });
        } else {
            // Read-only mode: the separators and counter are hidden and the field gets the gray
            // background.
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            wordCountView.setVisibility(View.GONE);
            inputField.setBackgroundColor(getResources().getColor(R.color.maingray));
            wordCountView.setBackgroundColor(getResources().getColor(R.color.maingray));
        }
        switch (field) {
            case Name:
                if (fromTeam) {
                    setTitle(R.string.team_name);
                    maxLength = 20;   // 20个字符限制
                    if (isCluster) {    // 是不是讨论组
                        inputField.setHint(R.string.team_settings_set_name);
                    } else {
                        // With no existing value the disabled field shows a placeholder hint
                        // instead of staying blank.
                        if (TextUtils.isEmpty(originalData)) {
                            inputField.setHint(R.string.without_content);
                        }
                        inputField.setEnabled(false);
                    }
                } else {
                    setTitle(R.string.team_settings_name);
                    inputField.setHint(R.string.team_settings_set_name);
                    maxLength = 64;
                }
                break;
            case Introduce:
                setTitle(R.string.team_introduce);
                maxLength = 270;
                if (!fromTeam || isCluster) {
                    inputField.setHint(R.string.team_settings_set_introduce);
                } else {
                    if (TextUtils.isEmpty(originalData)) {
                        inputField.setHint(R.string.without_content);
                    }
                    inputField.setEnabled(false);
                }
                break;
            case Announcement:
                setTitle(R.string.team_annourcement);
                maxLength = 270;
                if (!fromTeam || isCluster) {
                    inputField.setHint(R.string.team_settings_set_announcement);
                } else {
                    if (TextUtils.isEmpty(originalData)) {
                        inputField.setHint(R.string.without_content);
                    }
                    inputField.setEnabled(false);
                }
                break;
            case Extension:
                setTitle(R.string.other);
                inputField.setHint(R.string.team_extension_hint);
                maxLength = 65535;
                break;
            default:
                break;
        }
        // Setting the text fires the watcher from bindViews, which fills the counter and enables
        // or grays the save button; saveButton and maxLength are already set at this point, so
        // both come out right.
        if (!TextUtils.isEmpty(originalData)) {
            inputField.setText(originalData);
            inputField.setSelection(originalData.length());
        } else {
            inputField.setText("");
        }

        inputField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
        // Only editable mode takes focus and raises the keyboard.
        if (!fromTeam || isCluster) {
            inputField.requestFocus();
            showKeyboardDelayed(inputField);
        }
    }

    private void bindViews() {
        inputField = (EditText) findViewById(R.id.discussion_name);
        wordCountView = (TextView) findViewById(R.id.word_count_tv);
        topLine = findViewById(R.id.top_horiline);
        bottomLine = findViewById(com.zenrinex.timeline.R.id.bottom_horiline);
        inputField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes only the release of Enter; the press is not consumed and goes on to
                // normal handling.
                return keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP;
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent can be null when the action comes from the soft keyboard, hence the
                // check before reading its key code; either Done or Enter saves.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    validateAndSave();
                    return true;
                } else {
                    return false;
                }
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts UTF-16 chars, e.g. "hello" under the 20-character name limit shows
                // "5/20"; the save button is clickable and takes the action-bar colour only while
                // the text is non-empty.
                String str = inputField.getText().toString();
                wordCountView.setText(str.length() + "/" + maxLength);
                if (saveButton != null) {
                    saveButton.setClickable(str.length() > 0);
                    saveButton.setTextColor(str.length() > 0 ? getResources().getColor(R.color.actionbar_right_text_color) :
                            getResources().getColor(R.color.color_b9b9b9));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A Name and the other fields are checked differently, but in both an unchanged value just
     * closes the screen without setting a result.
     */
    private void validateAndSave() {
        if (field == TeamFieldEnum.Name) {
            // A name may be neither empty nor contain a space.
            if (TextUtils.isEmpty(inputField.getText().toString())) {
                Toast.makeText(this, R.string.not_allow_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.equals(inputField.getText().toString(), originalData)) {
                showKeyboard(false);
                finish();
                return;
            }
            char[] name = inputField.getText().toString().toCharArray();
            //处理空格的问题
            int i;
            // i stops at the first space, e.g. "ab c" stops at 2, which differs from the length 4,
            // so nothing is saved; with no space i ends equal to the length.
            for (i = 0; i < name.length; i++) {
                if (TextUtils.equals(String.valueOf(name[i]), " ")) {
                    Toast.makeText(this, R.string.now_allow_space, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            if (i != name.length) {
                return;
            }
        } else {
            if (TextUtils.equals(inputField.getText().toString(), originalData)) {
                showKeyboard(false);
                finish();
                return;
            }
            // Without a team id the new value is only handed back to the caller and no request is
            // sent.
            if (TextUtils.isEmpty(teamId)) {
                finishWithResult();
                return;
            }
        }
        // A Name with a null team id also reaches submitUpdate, whose null check hands the text
        // back the same way.
        submitUpdate();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", inputField.getText().toString());
        setResult(RESULT_OK, intent);
        this.showKeyboard(false);
        finish();
    }

    // 执行修改
    private void submitUpdate() {
        // Same hand-back as finishWithResult except that the keyboard is not hidden first.
        if (teamId == null) {  // 是否已经有team id
            Intent intent = new Intent();
            intent.putExtra("EXTRA_DATA", inputField.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        final String data = inputField.getText().toString();
        UpdateTeamRequest request =new UpdateTeamRequest();
        // Only the edited field is filled in; the other request fields keep their defaults.
        request.tid = teamId;
        request.owner = owner;
        switch (field) {
            case Name:
                request.tname = data;
                break;
            case Introduce:
                request.intro = data;
                break;
            case Announcement:
                request.announcement = data;
                break;
            case Extension:
                request.custom = data;
                break;
        }
        teamUpdater.updateTeam(request, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                CommonHelper.showLongToast(TeamPropertySettingActivity.this, R.string.update_success);
                finishWithResult();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the error is logged and shown, and the screen stays open with the
                // typed text so saving can be tried again.
                Logger2.error(TeamPropertySettingActivity.class, "update team failed.", throwable);
                CommonHelper.showError(TeamPropertySettingActivity.this, throwable);
            }
        });
    }

    @Override
    public void onBackPressed() {
        showKeyboard(false);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_name_activity);
        teamUpdater = new ApiRequests(this);
        // bindViews must precede readExtras, because applyFieldConfig uses the views and its
        // initial setText relies on the text watcher already being attached.
        bindViews();
        readExtras();
    }

    @Override
    protected void showKeyboard(boolean isShow) {
        // Showing forces the keyboard with toggleSoftInput when nothing has focus, otherwise
        // requests it for the focused view; hiding needs a focused view's window token, so with no
        // focus nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
