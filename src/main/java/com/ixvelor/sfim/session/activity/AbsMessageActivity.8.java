package com.ixvelor.sfim.session.activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.http.culture.CultureSaveRequest;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.sys.ClipboardUtil;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.expression.activity.ExpressionManageActivity;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.external.ExternalContactHelper;
import com.ixvelor.sfim.session.emoji.CustomAttachment2;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.emoji.emoticon.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.CustomExpressionAttachment;
import com.ixvelor.sfim.session.model.extension.SFxrzAttachment;
import com.ixvelor.sfim.session.model.extension.SummaryRemindAttachment;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.utils.StatUtils;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.StateRestorable;
import evvirel.commons.util.Logger2;

@SuppressWarnings({"hiding", "deprecation", "unchecked"})
public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener {
    protected ViewGroup bottomContainer;
    private LinearLayout activityLayout;
    protected LinearLayout bottomInputLayout; // 底部输入框
    protected View bottomOverlay;
    protected Anticlockwise bindUnreadBanner;
    protected View extraView;
    protected TextView statusText;
    private LinearLayout bindFunctionMask;

    protected FrameLayout audioTextSwitchLayout;
    protected FrameLayout audioPlayLayout;// 播放语音布局
    protected Button sendButton;
    protected View forwardButton;
    protected View audioMessageButton;// 说话按钮
    protected View cameraView;
    protected View cardButton;
    protected EditText inputEdit;// 输入框
    protected View emojiButton;// 表情按钮
    protected LinearLayout emojiContainer;// 表情children
    protected ViewPager emojiPager;// 表情详情
    protected FrameLayout firstPanelFrame;
    protected RadioGroup emojiTabGroup;
    protected FrameLayout recordFrameLayout;

    protected ImageView deleteVoiceButton;// 删除语音按钮
    private LinearLayout emojiLayout;// 表情布局
    private LinearLayout audioBar;
    private TextView audioTimeText;
    protected TextView hintText;
    private Chronometer talkTimer;
    private ImageView clearInputButton;
    private RelativeLayout unreadBannerLayout; // 消息栏
    private TextView unreadCountText;
    private TextView recordDurationText;
    private ImageView backgroundImageView; // 背景
    private MsgTypeEnum messageType;
    private int handlerState = 32;

    protected boolean isInputEnabled = true;
    protected boolean isFunctionHidden = false;// 功能是否隐藏

    public class ViewPagerAdapter extends PagerAdapter {

        List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }
    }

    @Override
    public void onInputPanelReset() {
    }

    protected void onActionItemClick(int position) {
    }

    public boolean isActionHandled(int position) {
        return false;
    }

    /** 离职或非好友的外部联系人隐藏输入区并显示提示 */
    protected void updateLeaveState(Buddy buddy) {
        // && binds tighter than ||. Function is hidden when the buddy has left, or when the buddy
        // is external and not a friend.
        isFunctionHidden = buddy.isLeaved() || ExternalContactHelper.isExternal(buddy) && !buddy.isFriend();
        if (isFunctionHidden) {
            bottomOverlay.setVisibility(View.GONE);
            // A buddy who has left, or one who is still a friend, gets the left-office hint. Only
            // an external non-friend gets the no-friend hint.
            if (buddy.isLeaved() || buddy.isFriend()) {
                hintText.setText(R.string.staff_leave_office);
            } else {
                hintText.setText(R.string.p2p_external_contact_no_friend);
            }
            hintText.setVisibility(View.VISIBLE);
            return;
        }
        bottomOverlay.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
    }

    public void setInputEnabled(boolean enabled) {
        isInputEnabled = enabled;
        updateInputState();
    }

    /** 统计待处理的纪要提醒消息并显示数量 */
    protected void toMsgListItems(List<IMMessage> imMessages) {
        if (imMessages != null && !imMessages.isEmpty()) {
            for (final IMMessage msg : imMessages) {
                if (msg.getAttachment() instanceof SummaryRemindAttachment){
                    // pendingCount is only increased here and never reset, so every list passed in
                    // adds to the earlier total.
                    pendingCount++;
                }
            }
        }

        // The counter text shows only while at least one summary reminder is counted. Otherwise it
        // is hidden.
        if (pendingCount > 0){
            recordDurationText.setText(String.format(getString(R.string.summary_remind_count),pendingCount));
            recordDurationText.setVisibility(View.VISIBLE);
        }else{
            recordDurationText.setVisibility(View.GONE);
        }
    }

    protected final void insertAtMention(boolean deleteAt, String mentionText) {
        int start = this.inputEdit.getSelectionStart();
        Editable editable = this.inputEdit.getText();
        if (deleteAt) {
            String text = String.valueOf(editable.charAt(start - 1));
            if ("@".equals(text)) {
                // The post-decrement keeps the old cursor in end and moves start back by one, so
                // delete(start, end) removes the '@' the user just typed. The inserted span then
                // supplies its own '@' at that same spot. When deleteAt is true, the cursor must
                // be at index 1 or later, or charAt(start - 1) throws.
                int end = start--;
                editable.delete(start, end);
            }
        }
        // The mention is built as '@', then the name, then a space. For a name of 4 chars,
        // ssb.length() is 6.
        SpannableStringBuilder ssb = new SpannableStringBuilder("@");
        ssb.append(mentionText);
        ssb.append(" ");
        editable.insert(start, ssb);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge stays outside
        // the mention. The span covers the whole "@name " including the trailing space, so it
        // measures and draws as one unit.
        editable.setSpan(new MeasuredTextSpan(), start, ssb.length() + start, 33);
    }

    @Override
    public boolean onItemLongClick(View view, View var3, MsgListItem item) {
        if (canStartRecording()){
            StatUtils.onEvent(context,"chat-bubble","");
            showItemMenu(item);
        }
        return true;
    }

    protected void onMessageItemClick(MsgListItem item) {
    }

    protected void handleItemAction(MsgListItem item, ActionDialog actionDialog, MsgTypeEnum type) {

    }


    protected void findViews() {
        bottomContainer = (ViewGroup) findViewById(R.id.message_activity_list_view_container);
        bindFunctionMask = (LinearLayout) this.bottomContainer.findViewById(R.id.bind_function_mask);
        backgroundImageView = (ImageView) findViewById(R.id.messageBackgroundImageView);
        // The background is applied as soon as the view is found, keyed by sessionId. sessionId
        // must already be set before findViews runs.
        ChatBackgroundHelper.applyBackground(backgroundImageView, sessionId);

        activityLayout = (LinearLayout) findViewById(R.id.messageActivityLayout);
        bottomInputLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);// 底部输入框
        bottomOverlay = findViewById(R.id.textMessageLayout);// 文本消息布局控件
        forwardButton = findViewById(R.id.buttonTextMessage);
        audioMessageButton = findViewById(R.id.buttonAudioMessage);
        cameraView = findViewById(R.id.buttonMoreFuntionInText);
        emojiButton = findViewById(R.id.emoji_button);// 表情按钮
        cardButton = findViewById(R.id.buttonSendMessage);

        inputEdit = (EditText) findViewById(R.id.editTextMessage);// 文本内容
        ChatBackgroundHelper.loadDraftText(inputEdit,sessionId);
        // A restored non-empty draft shows the send-card button straight away, before the user
        // types anything.
        if (inputEdit!=null&&inputEdit.getText()!=null&&inputEdit.getText().toString().length()>0){
            cardButton.setVisibility(View.VISIBLE);
        }
        sendButton = (Button) findViewById(R.id.audioRecord);
        deleteVoiceButton = (ImageView) findViewById(R.id.delVoice);// 删除语音按钮

        audioPlayLayout = (FrameLayout) findViewById(R.id.layoutPlayAudio);// 播放布局
        talkTimer = (Chronometer) findViewById(R.id.timer);
        audioTimeText = (TextView) findViewById(R.id.timer_tip);
        audioBar = (LinearLayout) findViewById(R.id.timer_tip_container);

        emojiLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.message_activity_emoji_viewpager);
        emojiContainer = (LinearLayout) findViewById(R.id.message_activity_emoji_page);
        emojiTabGroup = (RadioGroup) findViewById(R.id.emoj_rg_view);

        // The input bar starts in voice-button mode: the text toggle is hidden and the audio
        // button is shown.
        forwardButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);

        unreadBannerLayout = (RelativeLayout) findViewById(R.id.rlMsgUnread);
        unreadCountText = (TextView) findViewById(R.id.tvMsgUnreadCount);
        recordDurationText = (TextView) findViewById(R.id.tv_summary_remind_count);

        firstPanelFrame = (FrameLayout) this.findViewById(R.id.switchLayout);
        audioTextSwitchLayout = (FrameLayout) this.findViewById(R.id.audioTextSwitchLayout);
        recordFrameLayout = (FrameLayout) this.findViewById(R.id.sendLayout);
        hintText = (TextView) findViewById(R.id.tv_staff_leave_office);

        clearInputButton = (ImageView) findViewById(R.id.iv_like);
        // The clear-input image starts hidden.
        clearInputButton.setVisibility(View.GONE);

        // Input views are set up before listeners are attached, since the listeners act on them.
        initInputViews();

        initListeners();
    }

    protected boolean isTextSendable(String te) {
        return true;
    }

    public void inputEmoji(String emojiIndex) {
        Editable editable = inputEdit.getText();
        // "/DEL" is a sentinel from the emoji panel. It is sent as a DEL key event so it deletes
        // like backspace instead of inserting text.
        if (emojiIndex.equals("/DEL")) {
            inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }
        int start = inputEdit.getSelectionStart();
        int end = inputEdit.getSelectionEnd();
        // A negative selection, meaning no cursor, is treated as the start of the text.
        start = start < 0 ? 0 : start;
        // The current selection is replaced by the emoji text, so a non-empty selection is
        // overwritten.
        editable.replace(start, start < 0 ? 0 : end, emojiIndex);
    }

    /**
     * 发送自定义表情的逻辑
     */
    public void sendExpression(ExpressionBean emojiBean) {
        // The add icon opens expression management instead of sending a message.
        if (emojiBean.isAddicon()){
            ExpressionManageActivity.start(this);
        }else {
            CustomExpressionAttachment attachment = new CustomExpressionAttachment(emojiBean);
            IMMessage customMessage = MessageBuilder.createCustomMessage(this.sessionId, this.getSessionType2(), attachment);
            onMessage(customMessage);
        }
    }

    @Override
    public void onInputPanelCollapse() {
    }

    @Override
    public void onInputPanelExpand() {
        // Panels are only scheduled for reset while handlerState still holds its initial value of
        // 32.
        if (handlerState == 32) {
            scheduleResetPanels();
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> types) {
        super.bindRefreshTypes(types);
        types.put("CHAT_BACKGROUND_CHANGE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                AbsMessageActivity.this.onRefresh(state);
                // The background is reapplied only when the view exists and a session id is set.
                // onRefresh runs first either way.
                if (backgroundImageView!=null && !TextUtils.isEmpty(sessionId)){
                    ChatBackgroundHelper.applyBackground(backgroundImageView,sessionId);
                }
            }
        });
        types.put("NOTIFICATION_RE_EDIT", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                // Re-edited text is appended to whatever is already in the box, not substituted
                // for it. The cursor then moves to the end.
                inputEdit.setText(inputEdit.getText()+(state.getString("NOTIFICATION_RE_EDIT")));
                inputEdit.setSelection(inputEdit.getText().length());
            }
        });

        types.put("NOTIFICATION_RE_EDIT_TIMER", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                // The delay is the stored timestamp plus 300900 ms minus the current time, clamped
                // at zero. For example, a timestamp 100000 ms in the past leaves 200900 ms; one
                // more than 300900 ms in the past makes the task run at once.
                long timerS = state.getLong("NOTIFICATION_RE_EDIT_TIMER") + 300900L - System.currentTimeMillis();
                handler.postDelayed(reEditTimerTask, timerS <= 0L ? 0L : timerS);
            }
        });

    }

    /**
     * 重新编辑计时结束后执行
     */
    private Runnable reEditTimerTask = new Runnable() {
        @Override
        public void run() {
            // Runs when the re-edit window ends, so the list redraws once that window has closed.
            notifyAdapterChanged();
        }
    };

    /**
     * 按文字宽度绘制的@提及样式
     */
    private static class MeasuredTextSpan extends ReplacementSpan {

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is the measured text width rounded to whole pixels. Draw uses the same
            // paint, so the drawn text fills that width.
            return Math.round(measureText(paint, text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, (float) y, paint);
        }
    }

    protected void copyMessageText(MsgListItem item) {
        IMMessage message = item.getMessage();
        // A custom message flagged as long-click text copies its attachment content. Other
        // messages copy getContent(). A custom message's attachment must be a CustomAttachment, or
        // the cast throws.
        String text = message.getMsgType() == MsgTypeEnum.custom && ((CustomAttachment)message.getAttachment()).isLongClickTextMessage() ? ((CustomAttachment)message.getAttachment()).getContent() :message.getContent();
        ClipboardUtil.copyToClipboard(this, text);
    }

    protected boolean isCopyableMessage(IMMessage message) {
        // Only plain text, and custom messages whose attachment allows long-click copy, count as
        // copyable.
        return message.getMsgType().equals(MsgTypeEnum.text) || message.getMsgType() == MsgTypeEnum.custom && ((CustomAttachment)message.getAttachment()).isLongClickTextMessage();
    }

    protected boolean canForwardMessage(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.custom) {
            // A custom message defers to its attachment. Every other type can be forwarded.
            return ((CustomAttachment)message.getAttachment()).canForward();
        }
        return true;
    }

    protected void queryHistory(int pageSize) {
        // The offset is the number of items already loaded, so each call asks for the next
        // pageSize older messages.
        NIMClient.getService(MsgService.class).queryMessageList(this.sessionId, this.getSessionType2(), this.items.size(), pageSize)
                .setCallback(new RequestCallback() {
                    public void onMessageList(List<IMMessage> messages) {
                        // Empty or null results are ignored, so the pending count is left
                        // unchanged.
                        if (messages != null && !messages.isEmpty()) {
                            AbsMessageActivity.this.toMsgListItems(messages);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger2.error(AbsMessageActivity.class, "An exception occurred for query message list.", exception);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger2.debug(AbsMessageActivity.class, "query message list faile.");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The SDK hands back an untyped result here, and it is taken as a message
                        // list.
                        List<IMMessage> messages = (List<IMMessage>) o;
                        this.onMessageList(messages);
                    }
                });
    }

    public void sendSticker(String catalog, String chartlet) {
        String chartletF = chartlet;
        // ".png" and ".gif" are stripped so the chartlet id carries no file extension.
        if (chartletF.contains(".png")){
            chartletF=chartletF.replace(".png","");
        }
        if (chartletF.contains(".gif")){
            chartletF=chartletF.replace(".gif","");
        }
        String catalogF="\""+catalog+"\"";
        String chartletS="\""+chartletF+"\"";
        // The emoticon id is the same stripped chartlet name.
        String emoticonId = "\""+chartletF+"\"";

        // The payload is a JSON object with catalog, chartlet and emoticonId string fields. For
        // example, ("sfxrz", "a.png") gives {"catalog":"sfxrz","chartlet":"a","emoticonId":"a"}.
        String s="{\"catalog\":"+catalogF+","+"\"chartlet\":"+chartletS+","+"\"emoticonId\":"+emoticonId
                    +"}";

        SFxrzAttachment customAttachment = new SFxrzAttachment(s);
        IMMessage customMessage = MessageBuilder.createCustomMessage(this.sessionId, this.getSessionType2(), customAttachment);
        onMessage(customMessage);
    }

    @Override
    public void onItemSelected(String pageType, CustomAttachment2 selectedItem) {
        String typeParam;
        // The analytics event is sent only while this flag stays true. It becomes false for
        // unknown sticker catalogs, the add icon, and unknown page types.
        boolean skipAnalytics = true;
        switch (pageType) {
            case "emoji":
                typeParam = "emoji";
                EmojiAttachment emojiAttachment = (EmojiAttachment) selectedItem;
                inputEmoji(emojiAttachment.getEmojiText());
                break;
            case "sticker":
                Sticker sticker = (Sticker) selectedItem;
                sendSticker(sticker.getCatalog(), sticker.getChartlet());
                // Only the "sfxrz" and "ajmd" catalogs map to a named analytics type.
                if (sticker.getCatalog().equals("sfxrz")){
                    typeParam = "cactus";
                }else if (sticker.getCatalog().equals("ajmd")){
                    typeParam = "chicken";
                }else{
                    typeParam="";
                    skipAnalytics = false;
                }
                break;
            case "customExpression":
                typeParam = "user_defined";
                ExpressionBean expressionBean = (ExpressionBean) selectedItem;
                sendExpression(expressionBean);
                if (expressionBean.isAddicon()){
                    skipAnalytics = false;
                }
                break;
            default:
                typeParam = "";
                skipAnalytics = false;
        }
        if (skipAnalytics){
            Analytics.onEventParam("emoticon_view", "type", typeParam);
        }

    }

    public boolean isSelectMode() {
        return false;
    }

    /**
     * 弹出loading，并按消息类型提交消息内容
     * @param message
     */
    public void openMessageAttachment(final IMMessage message) {
        // The loading dialog is shown before any branch runs, including when no branch matches
        // messageType.
        LoadingDialog.show(AbsMessageActivity.this, AbsMessageActivity.this.getString(R.string.loading), false);

        // The branch is picked by the messageType field, not by the message's own type. Both must
        // agree for the attachment casts below to hold.
        if (messageType == MsgTypeEnum.text) {
            CultureSaveRequest request = new CultureSaveRequest("title",message.getContent(),new JSONArray(), 1);
            request.execute();
        }

        if (messageType == MsgTypeEnum.audio) {
            AudioAttachment file = (AudioAttachment) message.getAttachment();
            uploadAudioMessage(file.getPath(),String.valueOf(file.getDuration()));
        }

        if (messageType == MsgTypeEnum.image) {
            ImageAttachment file = (ImageAttachment) message.getAttachment();
            String path = "";
            // A local image path is used directly when present. Only without one is the attachment
            // downloaded first.
            if (file.getPath() != null && !TextUtils.isEmpty(file.getPath())) {
                path = file.getPath();
            }
            if (!TextUtils.isEmpty(path)) {
                uploadImageMessage(path);
                return;
            }
            NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object param) {
                    // After download, the attachment's path is read again. If it is still empty,
                    // nothing is uploaded.
                    if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
                        uploadImageMessage(((ImageAttachment) message.getAttachment()).getPath());
                    }
                }

                @Override
                public void onFailed(int code) {
                    // If download fails, the thumbnail is uploaded instead when one exists.
                    // Otherwise a publish-failed toast is shown.
                    if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getThumbPath())) {
                        uploadImageMessage(((ImageAttachment) message.getAttachment()).getThumbPath());
                        return;
                    }
                    Toast.makeText(AbsMessageActivity.this,getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Throwable exception) {
                    Toast.makeText(AbsMessageActivity.this,getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
