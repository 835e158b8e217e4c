/*
 * Screen for posting a text comment with an optional muted, looping video preview and an emoji
 * panel. The extras from launch set the video path, duration and rotation. With a video,
 * publishing uploads the file first and then saves the text with the returned URL; without one, it
 * saves the text alone. A DickSaveContentEvent later either closes the screen or reports failure.
 * A text watcher keeps the counted length at 4000 or less and renders emoji spans, while
 * onLayoutChange reads large root-layout changes as the keyboard opening or closing and drives the
 * emoji views.
 */
package com.ixvelor.sfim.dickonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.DickSaveContentEvent;
import com.ixvelor.sfim.common.http.culture.CultureSaveRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.session.emoji.CustomAttachment2;
import com.ixvelor.sfim.session.emoji.attachment.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;
import de.greenrobot.event.EventBus;

public class CommentWithVideoActivity extends BaseCommentActivity implements View.OnLayoutChangeListener, EmojiSendListener {

    private String videoPath;
    /**
     * Duration passed through launch, sent as the extend field of the uploaded video entry.
     */
    private long videoLength;
    /* 屏幕高度 */
    private int screenHeight = 0;
    /**
     * A third of the screen height, set in onCreate; onLayoutChange treats a bottom-edge move
     * larger than this as the keyboard opening or closing, e.g. 640 for a 1920-pixel screen.
     */
    private int keyboardThreshold = 0;
    /**
     * Passed to the upload together with the file, and 0 when no video extra was given.
     */
    int rotation = 0;

    /**
     * The extra keys must match readIntentExtras, which reads nothing unless the video key is
     * present.
     */
    public static void launch(Activity context, String videoPath, long duration, int rotation) {
        Intent intent = new Intent();
        intent.putExtra("rotation", rotation);
        intent.putExtra("video", videoPath);
        intent.putExtra("videolen", duration);
        intent.setClass(context, CommentWithVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created in onCreate; every delayed show runnable is posted on it and cancelled from it, so
     * it must exist before any panel is toggled.
     */
    protected Handler handler;
    private VideoView videoView;
    private EditText commentEditText;
    private ToggleButton permissionToggle;
    private View rootLayout;
    private TextView textTips;

    TextWatcher textLimitWatcher = new TextWatcher() {
        private CharSequence lastText;
        private int cursorStart;
        private int cursorEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            cursorStart = commentEditText.getSelectionStart();
            cursorEnd = commentEditText.getSelectionEnd();
            if (lastText.length() > 4000) {
                Toast.makeText(CommentWithVideoActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                s.delete(cursorStart-1, cursorEnd);
                cursorEnd = cursorStart;
                commentEditText.setText(s);
                commentEditText.setSelection(cursorEnd);
                return;
            }
            // Shows the raw char count, while the attached watcher counts with
            // StringUtil.countLength, so the two counts can differ.
            textTips.setText(commentEditText.getText().toString().length() + "/" + "4000");
        }
    };

    private void readIntentExtras(){
        // Without a video extra none of the three fields is read, so videoPath stays null and
        // rotation stays 0.
        if(getIntent().hasExtra("video")){
            rotation = getIntent().getIntExtra("rotation", 0);
            videoPath = getIntent().getStringExtra("video");
            videoLength = getIntent().getLongExtra("videolen", 0);
        }
    }

    private void findViews(){

        textTips = (TextView) findViewById(R.id.comment_item_text_tips);
        textTips.setText("0" + "/" + "4000");

        videoView = (VideoView) findViewById(R.id.comment_video);
        commentEditText = (EditText) findViewById(R.id.comment_item_text);
        commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        permissionToggle = (ToggleButton) findViewById(R.id.close_permission_toggle);

        rootLayout = findViewById(R.id.root_layout);
    }

    private void setupListeners(){

        // Playback starts right away when a path was given; the prepared listener below then mutes
        // and loops it.
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both channels are set to zero volume, so the preview plays silently and repeats.
                mp.setVolume(0, 0);
                mp.start();
                mp.setLooping(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts the same clip from its path once playback completes.
                videoView.setVideoPath(videoPath);
                videoView.start();
            }
        });

        permissionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the comment is published anonymously.
                if (isChecked) {
                    enableAnonymous();
                } else {
                    disableAnonymous();
                }
            }
        });

        commentEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press in the text field while both the emoji input area and the emoji panel
                // are visible closes the panel so the keyboard can take its place. Returning false
                // lets the EditText still handle the touch for focus and cursor placement.
                if(event.getAction() == MotionEvent.ACTION_DOWN &&
                        emojiInputLayout != null && emojiInputLayout.getVisibility() == View.VISIBLE &&
                        emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                }
                return false;
            }

        });

        commentEditText.addTextChangedListener(new TextWatcher() {
            private int start, count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emoji spans are applied only to the changed range recorded in onTextChanged.
                EmojiHelper.applyEmojiSpans(CommentWithVideoActivity.this, s, start, count);

                int selectEndIndex = commentEditText.getSelectionEnd();
                // The watcher detaches itself while it edits the text; otherwise each delete and
                // setSelection below would re-enter afterTextChanged.
                commentEditText.removeTextChangedListener(this);
                int len = StringUtil.countLength(s.toString());
                boolean delEmoji = false;
                // Removes one character before the cursor at a time until the counted length is
                // 4000 or less or the cursor reaches the start. For example, a paste that brings
                // the count to 4003, where each removed character counts as one, removes the three
                // characters just before the cursor. With the cursor at 0 the loop stops even if
                // the text is still over the limit.
                while(len > 4000 && selectEndIndex > 0) {
                    s.delete(selectEndIndex - 1, selectEndIndex);
                    --selectEndIndex;
                    delEmoji = true;
                    len = StringUtil.countLength(s.toString());
                }

                if (delEmoji) {
                    Toast.makeText(CommentWithVideoActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                }

                // The cursor goes back to where trimming ended, the watcher reattaches, and the
                // counter shows the counted length rather than the raw character count.
                commentEditText.setSelection(selectEndIndex);
                commentEditText.addTextChangedListener(this);
                textTips.setText(len + "/" + 4000);
            }
        });

    }

    /**
     * Handles only the show-emoji button; the listener is attached in initEmojiViews.
     */
    private View.OnClickListener emojiButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_emoji_button:
                    toggleEmojiPanel();
                    break;
                default:
                    break;
            }
        }
    };

    private LinearLayout bottomLayout;
    private ImageView showEmojiButton;
    private LinearLayout emojiLayout;
    protected LinearLayout emojiPageLayout;
    protected RadioGroup emojiRadioGroup;
    protected ViewPager emojiViewPager;
    private FrameLayout emojiInputLayout;
    /**
     * True while the emoji panel is meant to be open. It is set before the keyboard is hidden, so
     * onLayoutChange does not hide the input area when the closing keyboard enlarges the layout.
     */
    boolean emojiShowing;

    /**
     * Looks up the emoji views lazily; showInputPanel calls it the first time the keyboard opens.
     * Until then emojiLayout and emojiInputLayout are null and the show-emoji button has no click
     * listener, so the panel cannot be toggled earlier.
     */
    private void initEmojiViews() {
        emojiInputLayout = (FrameLayout) findViewById(R.id.emoji_input);
        bottomLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);
        showEmojiButton = (ImageView) bottomLayout.findViewById(R.id.show_emoji_button);
        showEmojiButton.setOnClickListener(emojiButtonListener);

        emojiLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_layout);
        emojiViewPager = (ViewPager) findViewById(R.id.message_activity_emoji_viewpager);
        emojiPageLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_page);
        emojiRadioGroup = (RadioGroup) findViewById(R.id.emoj_rg_view);
        emojiRadioGroup.setVisibility(View.GONE);
    }

    /**
     * Opens the panel when it is absent or gone; closing it also hides the whole emoji input area.
     */
    private void toggleEmojiPanel() {
        if (emojiLayout == null || emojiLayout.getVisibility() == View.GONE) {
            emojiShowing = true;
            showEmojiPanel();
        } else {
            emojiShowing = false;
            hideEmojiPanel();
            hideInputPanel();
        }
    }

    /**
     * Hides the keyboard, then shows the panel 200 ms later through showEmojiRunnable. The
     * EmojiPanel is built once, with this activity as its send listener, and refreshed on every
     * show.
     */
    private void showEmojiPanel() {
        KeyboardUtil.toggleKeyboard(this, false);
        handler.postDelayed(showEmojiRunnable, 200);
        if (emojiPanel == null) {
            emojiPanel = new EmojiPanel(this, this, emojiViewPager, emojiPageLayout, 0);
        }
        emojiPanel.refresh();
    }

    private void hideEmojiPanel() {
        // Cancelling the pending show keeps a quick open-then-close from making the panel
        // reappear.
        handler.removeCallbacks(showEmojiRunnable);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        emojiShowing = false;
    }

    /**
     * Builds the emoji views on first use, then shows the input area after 200 ms.
     */
    private void showInputPanel() {
        if (emojiInputLayout == null) {
            initEmojiViews();
        }
        handler.postDelayed(showInputRunnable, 200);
    }

    private void hideInputPanel() {
        handler.removeCallbacks(showInputRunnable);
        if (emojiInputLayout != null) {
            emojiInputLayout.setVisibility(View.GONE);
        }
    }

    private void clearInputFocus() {
        KeyboardUtil.toggleKeyboard(this, false);
        commentEditText.clearFocus();
    }

    /**
     * Asks for confirmation when there is non-blank text or an attached video. The positive button
     * leaves through onBackPressed, which does not pass through onKeyDown, so the dialog is not
     * raised again. With nothing entered the screen closes directly.
     */
    private void confirmExit() {
        if (!TextUtils.isEmpty(commentEditText.getText().toString().trim()) || videoPath != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.clear_moment_content).setPositiveButton(R.string.forward_save,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommentWithVideoActivity.this.onBackPressed();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        } else {
            onBackPressed();
        }
    }


    /**
     * Posted by showEmojiPanel and removed by hideEmojiPanel; it relies on initEmojiViews having
     * run.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };



    private Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            emojiInputLayout.setVisibility(View.VISIBLE);
        }
    };


    // 表情面板
    protected EmojiPanel emojiPanel = null;

    /**
     * Empty hook for custom expressions picked in the panel.
     */
    public void onExpressionSelected(ExpressionBean expressionBean){

    }

    /**
     * Inserts emoji text at the cursor, or replaces the current selection when there is one.
     */
    public void insertEmoji(String emoji) {
        Editable editable = commentEditText.getText();
        // The panel's delete key arrives as the text /DEL. It is turned into a backspace key
        // event, so deletion goes through the field's normal key handling and the text watcher.
        if ("/DEL".equals(emoji)) {
            commentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }

        int start = commentEditText.getSelectionStart();
        int end = commentEditText.getSelectionEnd();
        // A negative selection start, meaning no cursor, is treated as 0.
        start = start < 0 ? 0 : start;
        end = start < 0 ? 0 : end;
        editable.replace(start, end, emoji);
    }

    @Override
    public void onItemSelected(String key, CustomAttachment2 item) {
        // Routes panel picks by kind. Only emoji text is inserted here; custom expressions and
        // stickers go to hooks that are empty in this class.
        switch (key) {
            case "customExpression":
                onExpressionSelected((ExpressionBean) item);
                break;
            case "emoji":
                EmojiAttachment emoji = (EmojiAttachment) item;
                insertEmoji(emoji.getText());
                break;
            case "sticker":
                Sticker sticker = (Sticker) item;
                onStickerSelected(sticker.getCatalog(), sticker.getChartlet());
                break;
            default:
                break;
        }
    }

    public void onStickerSelected(String category, String item){

    }

    @Override
    protected void onPublish(){
        // With a video, the file is uploaded first and the comment is saved only from the upload's
        // success callback. Without one, non-blank text is saved directly, and blank text only
        // shows a prompt.
        if(!TextUtils.isEmpty(videoPath)){
            LoadingDialog.show(this, getString(R.string.team_apply_sending), false);
            FileTransfer.uploadFile(mContext, CurrentOperatorHolder.current.getKmsBase()+"/cultureupload/media", videoPath.substring("file://".length()), rotation, new TransferCallback() {
                @Override
                public void onFailure() {
                    if(LoadingDialog.isShowing()){
                        LoadingDialog.dismiss();
                    }
                    FileTransfer.setDebugMode(true);
                    Toast.makeText(CommentWithVideoActivity.this, R.string.publish_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(int progress, int maxProgress) {
                    // Negative values are ignored. Progress is capped at the maximum and turned
                    // into a whole percentage: e.g. 512 of 2048 gives 51200 / 2048 = 25, shown as
                    // 25%, and 3000 of 2048 shows 100%.
                    if(maxProgress < 0 ||  progress < 0) {
                        return;
                    }
                    int ratio = 100;

                    int progressRatio = 0;
                    if(progress > maxProgress) {
                        progressRatio = maxProgress * ratio;
                    } else {
                        progressRatio = progress * ratio;
                    }

                    progressRatio /= maxProgress;
                    LoadingDialog.updateProgress(progressRatio + "%");
                }

                @Override
                public void onSuccess(int responseCode, String responseBody, String url) {

                    // The saved entry is a one-element array describing the video: its type, the
                    // URL returned by the upload, and its duration as a string.
                    JSONArray imgs = new JSONArray();
                    JSONObject img = new JSONObject();
                    img.put("type", "video");
                    img.put("src", url);
                    img.put("extend", String.valueOf(videoLength));
                    imgs.add(img);

                    String content = commentEditText.getText().toString();
                    content = content == null ? "" : content.trim();
                    // Anonymous maps to 1, otherwise 0. The loading dialog stays up here;
                    // onEventMainThread closes it when the save result arrives.
                    CultureSaveRequest dickMomentSaveRequest = new CultureSaveRequest("title", content, imgs, anonymous ? 1 : 0);
                    dickMomentSaveRequest.execute();
                }

            });

        }else{
            String content = commentEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                LoadingDialog.show(this, getString(R.string.team_apply_sending), false);
                CultureSaveRequest dickMomentSaveRequest = new CultureSaveRequest("title", content, new JSONArray(), anonymous ? 1 : 0);
                dickMomentSaveRequest.execute();
            } else {
                Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_vedio);
        // The handler must exist before any listener below can post panel runnables.
        handler = DelayedHandlerHelper.createHandler(this);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;
        // Extras are read before setupListeners, which starts playback only when videoPath is set.
        // setPublishEnabled works here because super.onCreate has already created the publish
        // button.
        readIntentExtras();
        findViews();
        setupListeners();
        setPublishEnabled(true);
        
        // Registers for DickSaveContentEvent here; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Called on the main thread by EventBus. It always hides the loading dialog, then closes the
     * screen on success; on failure it shows a toast and keeps the screen open with the content
     * intact, so the user can publish again.
     */
    public void onEventMainThread(DickSaveContentEvent event){
        if(LoadingDialog.isShowing()){   
            LoadingDialog.dismiss();
        }
        if(event.success){
            finish();
        }else{

            Toast.makeText(this, getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so that unsent content goes through confirmExit instead of closing
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayoutChange(View root, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
            oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout pass. A shrink larger than
        // the threshold means the keyboard opened: if the input area is already up, an open emoji
        // panel is closed to make room; otherwise the input area is shown. For example, with a
        // threshold of 640, a bottom going from 1800 to 1000 drops by 800 and counts as opening.
        if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            if (emojiInputLayout != null && emojiInputLayout.getVisibility() == View.VISIBLE) {
                if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                }
            } else {
                showInputPanel();
            }
        } else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold) && !emojiShowing) {
            hideInputPanel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button hides the keyboard and goes through the same exit
        // confirmation as back.
        if (item.getItemId() == android.R.id.home) {
            clearInputFocus();
            confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is attached in onResume, so keyboard tracking starts once the
        // activity is in the foreground.
        rootLayout.addOnLayoutChangeListener(this);
    }
}
