/*
 * Lets the user write a text comment, optionally with one recorded voice clip, and publish it. The
 * root view's layout-change callback infers the soft keyboard from large jumps of its bottom edge.
 * It then swaps between a record page and an emoji input area, each shown through a 200 ms delayed
 * task that the matching hide cancels. The record button cycles through idle, recording,
 * played-back idle and playing. The recorder callbacks fill recordFile, recordDuration and
 * audioContent, which the playback handle and publishing read. Publishing uploads the clip before
 * sending a CultureSaveRequest, and the result returns as a DickSaveContentEvent on the EventBus
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ixvelor.sfim.dickonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.DickSaveContentEvent;
import com.ixvelor.sfim.common.http.culture.CultureSaveRequest;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.button.RecordButton;
import com.ixvelor.sfim.common.ui.button.RecordButton.RecordState;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.audio.RecordAttachment;
import com.ixvelor.sfim.session.emoji.CustomAttachment2;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.emoji.attachment.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;

import java.io.File;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * Acts as its own root-layout listener, recorder callback and emoji selection listener, so all
 * three flows share the fields below and run on the UI thread.
 */
public class CommentWithAudioActivity extends BaseCommentActivity implements View.OnLayoutChangeListener,
        IAudioRecordCallback, EmojiSendListener {

    /**
     * Both fields are bound to the same view id in initPublishButton, so they refer to one
     * EditText: publishing reads commentText, while the watcher, touch handler and exit dialog use
     * commentEditText.
     */
    private EditText commentText, commentEditText;
    private TextView commentTips;
    private FrameLayout emojiInputLayout;
    private LinearLayout audioMask;
    private ToggleButton permissionToggle;
    private ImageView removeAudioButton;
    private View rootLayout;

    // 添加录音相关
    private RelativeLayout audioHandle;// 外层的音频把手
    private LinearLayout audioPlayButton;// 音频播放按钮
    private TextView audioLengthText;// 音频长度
    private ImageView audioAnimView;// 音频播放的动画
    private ImageView audioRemoveButton;// 音频删除按钮

    private LinearLayout recordPage;// 录音页面
    private TextView recordTipText;// 提示文本
    private Chronometer recordTimer;// 录音计时器
    private Anticlockwise playTimer;// 播放计时器
    private RecordButton recordButton;// 录音按钮
    private LinearLayout controlGroup;// 按钮组
    private TextView cancelRecordText;// 取消录音
    private TextView sendRecordText;// 发送录音

    /**
     * Set true only in onRecordStart; startRecording clears it before each new recording is
     * requested.
     */
    private boolean recording = false;
    /**
     * Passed to finishRecording when the record button stops a recording; nothing in this class
     * assigns it, so that call passes false and skips resetRecording.
     */
    private boolean shouldSendRecord = false;

    private AudioRecorder audioRecorder;
    /**
     * Non-null with an existing file means a clip is attached: onPublish then takes the upload
     * path, and showExitDialog asks before leaving.
     */
    private File recordFile;// 录音文件
    /**
     * Milliseconds, as the recorder reports them: compared against 1000 for the too-short check
     * and divided by 1000 for the countdown timer.
     */
    private long recordDuration;// 录音时间
    /**
     * Playable attachment built from recordFile and recordDuration in onRecordSuccess or
     * onRecordReachedMaxTime; both players read it.
     */
    private RecordAttachment audioContent;// 音频内容
    private AudioPlayerManager audioPlayer;
    /**
     * Set by the cancel button and consumed by the next onEndPlay of the record-page player, so a
     * playback stopped by cancelling does not put the button back into PLAY_IDLE.
     */
    private boolean recordCancelled = false;

    private LinearLayout bottomLayout;// 底部的layout
    private ImageView showEmojiButton;// 表情按钮
    private LinearLayout emojiLayout;// 表情的layout

    // 下面是添加表情的相关变量
    protected ViewPager emojiPager;
    protected RadioGroup emojiTabGroup;
    protected LinearLayout emojiPage;
    protected EmojiPanel emojiPanel = null;
    protected Handler handler;

    /**
     * Read once in onCreate, so a later rotation does not update it or the threshold derived from
     * it.
     */
    private int screenHeight = 0;// 屏幕高度
    // 判断输入法弹出、收起的高度阈值
    private int keyboardThreshold = 0;

    /**
     * True while the emoji panel has been requested, so the layout growth caused by hiding the
     * keyboard for the panel does not collapse the emoji input area.
     */
    boolean emojiShowing;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CommentWithAudioActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The handler must exist before showRecordPanel posts its delayed task, and the views must be
     * bound by initPublishButton before setListeners attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_audio);
        handler = DelayedHandlerHelper.createHandler(this);
        audioPlayer = AudioPlayerManager.getInstance(this);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 屏幕高度
        keyboardThreshold = screenHeight / 3;
        initPublishButton();
        setListeners();
        showRecordPanel();// 初始化进入此页面，显示录音的页面
        EventBus.getDefault().register(this);
    }

    /**
     * A recorder exists only once a recording was started; completing it here with true also
     * resets the record UI and hides the mask.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioRecorder != null) {
            finishRecording(true);
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread for any save result; it dismisses the loading
     * dialog opened in onPublish and closes the screen only on success.
     */
    public void onEventMainThread(DickSaveContentEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back is consumed so that a draft with text or a clip goes through the confirm dialog first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Worked example: with a 640 px threshold, a bottom edge shrinking from 1800 to 1000 (800 >
     * 640) counts as keyboard shown, and growing back counts as hidden. Zero values from the first
     * layout pass are skipped.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {// 显示输入法
            // When the emoji input is already visible, only the emoji panel is hidden so the
            // keyboard replaces it; otherwise the input area is shown after the usual delay.
            if (emojiInputLayout != null && emojiInputLayout.getVisibility() == View.VISIBLE) {// 表情的layout已经显示就不用重复加载了
                if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                }
            } else {
                showEmojiInput();
            }
            hideRecordPanel();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {// 隐藏输入法
            // While the emoji panel was just requested, the keyboard closing is expected and the
            // input area must stay.
            if (!emojiShowing) {// 表情没有显示才能初始化这个layout
                hideEmojiInput();
                // The record page comes back only when no recorded clip is attached through the
                // playback handle.
                if (audioHandle == null || audioHandle.getVisibility() != View.VISIBLE) {
                    showRecordPanel();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stopping playback here also resets whichever player UI is visible, so the screen does not
     * show a playing state after returning.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (recordPage != null && recordPage.getVisibility() == View.VISIBLE) {
                resetRecordUi();
            }
            if (audioHandle != null && audioHandle.getVisibility() == View.VISIBLE) {
                resetAudioPlayState();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        rootLayout.addOnLayoutChangeListener(this);
    }

    /**
     * Cancel and failure both return the record page to its idle state and drop any partial file.
     */
    @Override
    public void onRecordCancel() {
        resetRecordUi();
        deleteAudioFile();
    }

    @Override
    public void onRecordFail() {
        resetRecordUi();
        deleteAudioFile();
    }

    /**
     * Only the attachment is built here with the limit as its duration; the UI is updated by the
     * following success callback.
     */
    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        recordDuration = maxTime;
        audioContent = new RecordAttachment(recordFile.getPath(), recordDuration);
    }

    @Override
    public void onRecordReady() {
    }

    /**
     * The recorder supplies the output file; the timer starts from zero and the mask disables
     * publishing until finishRecording hides it.
     */
    @Override
    public void onRecordStart(File recordFile, RecordType recordType) {
        this.recordFile = recordFile;
        recording = true;
        recordButton.setRecordState(RecordState.RECORD_PROGRESS);
        startRecordTimer();
        showAudioMask();
    }

    /**
     * Example: a 800 ms recording is under 1000, so the UI resets, the file is deleted and
     * recordFile becomes null, which sends onPublish down the text-only path. A 2500 ms recording
     * switches the page to its playback state instead.
     */
    @Override
    public void onRecordSuccess(File file, long duration, RecordType recordType) {
        recordDuration = duration;
        audioContent = new RecordAttachment(recordFile.getPath(), recordDuration);
        if (recordDuration < 1000) {
            resetRecording();
            deleteAudioFile();
            recordFile = null;
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
        } else {
            showRecordedPlayState();
        }
    }

    public void insertExpression(ExpressionBean expressionBean) {

    }

    /**
     * The "/DEL" item is turned into a delete key press; any other text replaces the current
     * selection, with a negative start treated as 0.
     */
    public void insertText(String text) {
        Editable editable = commentEditText.getText();
        if ("/DEL".equals(text)) {
            commentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = commentEditText.getSelectionStart();
            int end = commentEditText.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            editable.replace(start, end, text);
        }

    }

    /**
     * Routes a panel selection by its category name; other names are ignored.
     */
    @Override
    public void onItemSelected(String categoryName, CustomAttachment2 item) {
        switch (categoryName) {
            case "emoji":
                insertText(((EmojiAttachment) item).getText());
                break;
            case "customExpression":
                insertExpression((ExpressionBean) item);
                break;
            case "sticker":
                Sticker sticker = (Sticker) item;
                onStickerSelected(sticker.getCatalog(), sticker.getChartlet());
                break;
        }
    }

    public void onStickerSelected(String categoryName, String stickerName) {
    }

    @Override
    protected void setPublishEnabled(boolean enable) {
        super.setPublishEnabled(enable);
    }

    /**
     * With a clip, the file is uploaded first and the save request is sent from the upload success
     * callback with the returned URL. Without one, only non-blank text is saved with an empty
     * media array. The anonymous flag comes from the base class.
     */
    @Override
    protected void onPublish() {// 在涉及到上传的时候比较麻烦,如果上传的是语音,就要先上传语音，然后再上传内容
        if (recordFile != null && recordFile.exists()) {
            LoadingDialog.show(this, getString(R.string.team_apply_sending), false);
            FileTransfer.uploadFile(mContext, CurrentOperatorHolder.current.getKmsBase() + "/cultureupload/media",
                    recordFile.getPath(), new TransferCallback() {
                        @Override
                        public void onFailure() {
                            if (LoadingDialog.isShowing()) {
                                LoadingDialog.dismiss();
                            }
                            FileTransfer.setDebugMode(true);
                            Toast.makeText(CommentWithAudioActivity.this, R.string.publish_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onProgress(int current, int total) {
                            // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25%; current is
                            // capped at total so the value never exceeds 100%.
                            if (total > 0 && current >= 0) {
                                LoadingDialog
                                        .updateProgress((current > total ? total : current) * 100 / total + "%");
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, String statusString, String fileURL) {
                            JSONArray mediaJson = new JSONArray();
                            JSONObject itemJson = new JSONObject();
                            itemJson.put("type", "audio");
                            itemJson.put("src", fileURL);
                            // The duration is sent as a string of milliseconds in the item's
                            // extend field.
                            itemJson.put("extend", String.valueOf(recordDuration));
                            mediaJson.add(itemJson);
                            String content = commentText.getText().toString().trim();
                            content = content == null ? "" : content;
                            new CultureSaveRequest("title", content, mediaJson, anonymous ? 1 : 0).execute();
                        }
                    });
        } else {
            String content = commentText.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                LoadingDialog.show(this, getString(R.string.team_apply_sending), false);
                new CultureSaveRequest("title", content, new JSONArray(), anonymous ? 1 : 0)
                        .execute();
            } else {
                Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Publishing is disabled while recording and re-enabled by hideAudioMask from finishRecording.
     */
    private void showAudioMask() {
        if (audioMask != null && audioMask.getVisibility() != View.VISIBLE) {
            audioMask.setVisibility(View.VISIBLE);
        }
        setPublishEnabled(false);
    }

    private void hideAudioMask() {
        if (audioMask != null && audioMask.getVisibility() == View.VISIBLE) {
            audioMask.setVisibility(View.GONE);
        }
        setPublishEnabled(true);
    }

    private void hideKeyboard() {
        KeyboardUtil.toggleKeyboard(this, false);
        commentEditText.clearFocus();// 清除焦点
    }

    // 内容为空且没有录音时直接返回，否则弹框确认
    private void showExitDialog() {
        if (TextUtils.isEmpty(commentEditText.getText().toString().trim()) && recordFile == null) {
            onBackPressed();
            return;
        }
        // The positive button leaves through onBackPressed; the negative one only closes the
        // dialog and keeps the draft.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clear_moment_content)
                .setPositiveButton(R.string.forward_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Switches the base class's anonymous flag, which onPublish sends as 1 or 0.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                enableAnonymous();
            } else {
                disableAnonymous();
            }
        }
    };
    /**
     * On press, the record page and emoji panel are hidden to make room for the keyboard;
     * returning false lets the EditText still take focus and the touch.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (recordPage != null && recordPage.getVisibility() == View.VISIBLE) {
                    hideRecordPanel();
                }
                if (emojiInputLayout != null && emojiInputLayout.getVisibility() == View.VISIBLE && emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                }
            }
            return false;
        }
    };
    // -------------------------------------textView的改变----
    private TextWatcher textWatcher = new TextWatcher() {
        private int start, count;

        @Override
        public void afterTextChanged(Editable s) {
            EmojiHelper.applyEmojiSpans(CommentWithAudioActivity.this, s, start, count);
            int pos = commentEditText.getSelectionEnd();
            // The watcher is detached while trimming so that its own deletions do not trigger it
            // again.
            commentEditText.removeTextChangedListener(this);
            boolean showToast = false;
            // 超出字数限制后替换删除超出的字符
            while (StringUtil.countChars(s.toString()) > 4000) {
                if (pos > 0) {
                    showToast = true;
                    s.delete(pos - 1, pos);
                    pos--;
                } else {
                    break;
                }
            }

            if (showToast) {
                Toast.makeText(CommentWithAudioActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
            }
            commentEditText.setSelection(pos);
            commentEditText.addTextChangedListener(this);
            commentTips.setText(StringUtil.countChars(s.toString()) + "/4000");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }
    };

    /**
     * Both comment fields and the counter are bound here; the counter starts at 0/4000 before the
     * watcher updates it.
     */
    private void initPublishButton() {
        // ---------------初始化元素
        commentText = (EditText) findViewById(R.id.comment_item_text);
        commentTips = (TextView) findViewById(R.id.comment_item_text_tips);
        commentTips.setText("0/4000");
        permissionToggle = (ToggleButton) findViewById(R.id.close_permission_toggle);
        removeAudioButton = (ImageView) findViewById(R.id.remove_audio);
        audioMask = (LinearLayout) findViewById(R.id.audio_mask);
        commentEditText = (EditText) findViewById(R.id.comment_item_text);
        commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        rootLayout = findViewById(R.id.root_layout);
    }

    private void setListeners() {
        removeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        permissionToggle.setOnCheckedChangeListener(checkedListener);
        commentEditText.setOnTouchListener(touchListener);
        commentEditText.addTextChangedListener(textWatcher);
    }

    // --------------------------------------表情-------------
    private void bindEmojiViews() {
        emojiInputLayout = (FrameLayout) findViewById(R.id.emoji_input);
        bottomLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);
        showEmojiButton = (ImageView) bottomLayout.findViewById(R.id.show_emoji_button);
        showEmojiButton.setOnClickListener(emojiClickListener);
        emojiLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.message_activity_emoji_viewpager);
        emojiPage = (LinearLayout) findViewById(R.id.message_activity_emoji_page);
        emojiTabGroup = (RadioGroup) findViewById(R.id.emoj_rg_view);
        emojiTabGroup.setVisibility(View.GONE);
    }

    private View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.show_emoji_button:
                    toggleEmojiPanel();// 显示、隐藏表情panel
                    break;
            }
        }
    };

    /**
     * 初始化语音播放把手
     */
    private void initAudioHandle() {
        if (audioHandle == null) {
            audioHandle = (RelativeLayout) findViewById(R.id.audioHandle);
            audioHandle.setVisibility(View.VISIBLE);
            // ----初始化按钮和时间文本信息
            audioPlayButton = (LinearLayout) audioHandle.findViewById(R.id.audioPlay);
            audioPlayButton.setOnClickListener(audioControlListener);
            audioLengthText = (TextView) audioHandle.findViewById(R.id.audioLength);
            audioAnimView = (ImageView) audioHandle.findViewById(R.id.audioAnim);
            audioRemoveButton = (ImageView) audioHandle.findViewById(R.id.remove_audio);
            audioRemoveButton.setOnClickListener(audioControlListener);
        }
    }

    /**
     * 录音按钮
     */
    private void initRecordViews() {
        if (recordPage == null) {
            recordPage = (LinearLayout) findViewById(R.id.recordpage);
            // --------- 初始化录音按钮的相关信息：文本和计时器
            recordTipText = (TextView) recordPage.findViewById(R.id.tv_recordtip);
            recordTimer = (Chronometer) recordPage.findViewById(R.id.recordTimer);
            recordTimer.setOnChronometerTickListener(timerTickListener);
            playTimer = (Anticlockwise) recordPage.findViewById(R.id.playTimer);
            recordButton = (RecordButton) recordPage.findViewById(R.id.recordModeBtn);
            recordButton.setRecordState(RecordState.RECORD_IDLE);
            recordButton.setOnClickListener(recordButtonListener);
            controlGroup = (LinearLayout) recordPage.findViewById(R.id.controlBtnGroup);
            cancelRecordText = (TextView) recordPage.findViewById(R.id.tv_cancelrecord);
            cancelRecordText.setOnClickListener(recordControlListener);
            sendRecordText = (TextView) recordPage.findViewById(R.id.tv_sendrecord);
            sendRecordText.setOnClickListener(recordControlListener);
        }
    }

    // --------------------------------表情按钮
    private void toggleEmojiPanel() {
        if (emojiLayout != null && emojiLayout.getVisibility() != View.GONE) {
            emojiShowing = false;
            hideEmojiPanel();
            hideEmojiInput();
            if (audioHandle == null || audioHandle.getVisibility() != View.VISIBLE) {
                showRecordPanel();
            }
        } else {
            emojiShowing = true;
            showEmojiPanel();
        }
    }

    /**
     * The keyboard is hidden first and the layout appears 200 ms later, after the keyboard has
     * closed. The panel is created once and refreshed on every show.
     */
    private void showEmojiPanel() {
        KeyboardUtil.toggleKeyboard(this, false);
        handler.postDelayed(showEmojiLayoutTask, 200);
        if (emojiPanel == null) {
            emojiPanel = new EmojiPanel(this, this, emojiPager, emojiPage, 0);
        }
        emojiPanel.refresh();
    }

    /**
     * Removing the pending task means a quick hide after a show leaves the layout hidden.
     */
    private void hideEmojiPanel() {
        handler.removeCallbacks(showEmojiLayoutTask);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        emojiShowing = false;
    }

    private void showEmojiInput() {
        if (emojiInputLayout == null) {
            bindEmojiViews();
        }
        handler.postDelayed(showEmojiInputTask, 200);
    }

    private void hideEmojiInput() {
        handler.removeCallbacks(showEmojiInputTask);
        if (emojiInputLayout != null) {
            emojiInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is applied by a delayed task so hidePanel calls issued before it runs can cancel
     * it.
     */
    private void showRecordPanel() {
        if (recordPage == null) {
            initRecordViews();
        }
        handler.postDelayed(showRecordPageTask, 200);
    }

    private void hideRecordPanel() {
        handler.removeCallbacks(showRecordPageTask);
        if (recordPage != null) {
            recordPage.setVisibility(View.GONE);
        }
    }

    /**
     * These tasks are held in fields so that removeCallbacks can cancel the exact instance posted.
     */
    private Runnable showEmojiLayoutTask = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showEmojiInputTask = new Runnable() {
        @Override
        public void run() {
            emojiInputLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showRecordPageTask = new Runnable() {
        @Override
        public void run() {
            recordPage.setVisibility(View.VISIBLE);
        }
    };

    /**
     * INVISIBLE keeps the handle's space; showRecordPanel callers test for != VISIBLE, so the
     * record page can return.
     */
    private void hideAudioHandle() {
        if (audioHandle != null) {
            audioHandle.setVisibility(View.INVISIBLE);
        }
    }

    private void resetRecordUi() {// 录音未完成取消录音，恢复到准备录音的状态
        recordTipText.setVisibility(View.VISIBLE);
        recordTipText.setText(R.string.dickonline_torecord_audio);// 继续显示文字
        playTimer.setText(R.string.dickonline_timer_init);
        playTimer.setVisibility(View.GONE);
        recordTimer.setVisibility(View.VISIBLE);
        recordTimer.stop();
        recordTimer.setText(R.string.dickonline_timer_init);
        recordButton.setRecordState(RecordState.RECORD_IDLE);
        // INVISIBLE hides the cancel and use buttons while keeping their space.
        controlGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the full clip length and the idle icon after playback progress changed them.
     */
    private void resetAudioPlayState() {
        updateAudioLength(recordDuration);
        audioAnimView.setImageResource(R.drawable.audio_animation_list_left_3);
    }

    /**
     * One recorder is created and reused for later recordings; onDestroy relies on it being
     * non-null to finish an active session.
     */
    private void prepareRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(this, RecordType.AAC, 600, this);
        }
    }

    /**
     * The screen is kept on for the recording; the recorder then reports back asynchronously
     * through onRecordStart, onRecordSuccess or the failure callbacks.
     */
    private void startRecording() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recording = false;
        audioRecorder.startRecord();
    }

    private void startRecordTimer() {
        // Setting the base to now makes the chronometer count from 00:00.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
        recordTipText.setVisibility(View.INVISIBLE);// 开始录音后隐藏提示文字
    }

    /**
     * 在录音器回调里面由录音完成状态变为录音回放的状态
     */
    private void showRecordedPlayState() {
        recordTimer.stop();
        recordTimer.setVisibility(View.GONE);
        playTimer.setVisibility(View.VISIBLE);
        playTimer.setBaseTime(recordDuration / 1000);
        recordTipText.setVisibility(View.VISIBLE);
        recordTipText.setText(R.string.dickonline_toplay_audio);
        controlGroup.setVisibility(View.VISIBLE);
    }

    private void resetRecording() {// 录音时间太短或录音结束时停止计时，回到初始状态
        recordTimer.stop();// 计时器停止
        recordTimer.setBase(SystemClock.elapsedRealtime());// 计时器计时置零
        resetRecordUi();
    }

    /**
     * Builds the handle on first use and shows the clip length next to the play button.
     */
    private void showAudioHandle() {
        if (audioHandle == null) {
            initAudioHandle();
        }
        audioHandle.setVisibility(View.VISIBLE);
        updateAudioLength(recordDuration);
    }

    /**
     * Restores the handle's idle state, hides it and brings back the record page; the caller
     * deletes the file afterwards.
     */
    private void removeAudio() {
        resetAudioPlayState();
        hideAudioHandle();
        showRecordPanel();
    }

    /**
     * Playback is stopped before deleting the file it may be reading; recordDuration is zeroed
     * only when a file existed.
     */
    private void deleteAudioFile() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
            recordDuration = 0;
        }
    }

    /**
     * TimeUtils converts the milliseconds to whole seconds; below one second the text is "0",
     * otherwise the seconds followed by a double quote mark.
     */
    private void updateAudioLength(long curAudioTime) {
        // 时间过短就没法显示
        long audioLengthSec = TimeUtils.toSeconds(curAudioTime);
        if (audioLengthSec >= 1) {
            audioLengthText.setText(audioLengthSec + "\"");
        } else {
            audioLengthText.setText("0");
        }
    }

    // --------------------------控件点击监听和动画控制------------------------
    private Chronometer.OnChronometerTickListener timerTickListener = new Chronometer.OnChronometerTickListener() {// 录音最长时间是10分钟
        @Override
        public void onChronometerTick(Chronometer param) {
            if ("10:00".equals(param.getText().toString())) {
                try {
                    recordButton.performClick();
                } catch (Exception e) {
                    Logger2.error(CommentWithAudioActivity.class, "Exception.", e);
                }
            }
        }
    };

    // 取消录音或发送录音的响应
    private View.OnClickListener recordControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancelrecord:// 点击取消录音
                    // Set before deleteAudioFile stops any playback, so the resulting onEndPlay
                    // returns early.
                    recordCancelled = true;
                    resetRecordUi();
                    deleteAudioFile();
                    break;
                case R.id.tv_sendrecord:// 点击使用这条录音
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.stop();// 停止音频播放器
                    }
                    resetRecordUi();
                    hideRecordPanel();
                    showAudioHandle();
                    break;
            }
        }
    };
    // 音频控制的相关按钮
    private View.OnClickListener audioControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.audioPlay:
                    audioPlayer.play(audioContent, new AbsAudioSender.AudioControllerListener() {
                        @Override
                        public void onAudioControllerReady(MediaItem curAudio, AudioPlayer player) {
                            audioAnimView.setImageResource(R.drawable.moment_item_voice_stop);
                        }

                        @Override
                        public void onCompletePlay(MediaItem curAudio) {
                        }

                        @Override
                        public void onEndPlay(MediaItem curAudio) {
                            updateAudioLength(curAudio.getTime());
                            audioAnimView.setImageResource(R.drawable.audio_animation_list_left_3);
                        }

                        @Override
                        public void updatePlayingProgress(MediaItem curAudio, long progress) {
                            // Progress reports past the clip's own length are ignored so the text
                            // never exceeds the duration.
                            if (progress > curAudio.getTime()) {
                                return;
                            }
                            updateAudioLength(progress);
                        }
                    });
                    break;
                case R.id.remove_audio:// 点击删除录音
                    removeAudio();
                    deleteAudioFile();
                    break;
            }
        }
    };
    /**
     * Each click advances one state: idle starts recording, recording stops it, played-back idle
     * starts playback, and playing stops playback.
     */
    private View.OnClickListener recordButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View button) {
            final RecordButton recordButton = (RecordButton) button;
            if (recordButton.getRecordState().equals(RecordState.RECORD_IDLE)) {
                Log.e("上一个状态为待录音", "点击后由待录音变为录音中");
                prepareRecorder();
                startRecording();
            } else if (recordButton.getRecordState().equals(RecordState.RECORD_PROGRESS)) {
                Log.e("上一个状态为录音中", "点击后由录音中变为待播放");
                recordButton.setRecordState(RecordState.PLAY_IDLE);
                finishRecording(shouldSendRecord);
            } else if (recordButton.getRecordState().equals(RecordState.PLAY_IDLE)) {
                Log.e("上一个状态为待播放", "点击后由待播放变为播放中");

                // Without a recorded attachment there is nothing to play, so the state is left
                // unchanged.
                if (audioContent == null) {
                    return;
                }
                // The button's progress ring spans the clip duration in milliseconds, matching the
                // progress values reported below.
                recordButton.setProgressMax(audioContent.getDuration());// 传给RecordButton 最大播放长度
                audioPlayer.play(audioContent, new AbsAudioSender.AudioControllerListener() {
                    // 第一次进度回调时启动播放计时器
                    boolean firstProgress = true;

                    @Override
                    public void onAudioControllerReady(MediaItem curAudio, AudioPlayer player) {
                        playTimer.setBaseTime(recordDuration / 1000);
                    }

                    @Override
                    public void onCompletePlay(MediaItem curAudio) {
                    }

                    @Override
                    public void onEndPlay(MediaItem curAudio) {
                        // A playback ended by cancelling leaves the button in the idle state set
                        // by resetRecordUi.
                        if (recordCancelled) {
                            recordCancelled = false;
                            return;
                        }
                        recordButton.setProgressValue(recordDuration);
                        firstProgress = true;
                        playTimer.stop();
                        playTimer.setBaseTime(recordDuration / 1000);
                        recordButton.setRecordState(RecordState.PLAY_IDLE);
                    }

                    @Override
                    public void updatePlayingProgress(MediaItem curAudio, long progress) {
                        recordButton.setProgressValue(progress);
                        if (firstProgress) {
                            playTimer.restartCountdown();// 必须在进度启动后启动
                            firstProgress = false;
                        }
                    }
                });
                recordButton.setRecordState(RecordState.PLAY_PROGRESS);
            } else if (recordButton.getRecordState().equals(RecordState.PLAY_PROGRESS)) {
                Log.e("上一个状态为播放中", "点击后由播放中变为待播放");
                audioPlayer.stop();
                recordButton.setRecordState(RecordState.PLAY_IDLE);
            }
        }
    };

    /**
     * The flag goes to the recorder's completeRecord and, when true, also resets the timer and
     * record UI. The mask is always hidden, so publishing is enabled again.
     */
    private void finishRecording(boolean sendAudio) {
        audioRecorder.completeRecord(sendAudio);
        if (sendAudio) {
            resetRecording();
        }
        hideAudioMask();
    }

}
