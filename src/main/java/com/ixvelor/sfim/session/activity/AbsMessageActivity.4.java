package com.ixvelor.sfim.session.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.pager.SfViewPager;
import com.ixvelor.sfim.common.ui.button.RecordButton;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.manager.BuddyManager;
import com.ixvelor.sfim.contact.manager.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.FavoriteBean;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.multimsg.builder.MergedMsgBuilder;
import com.ixvelor.sfim.session.adapter.FunctionPagerAdapter;
import com.ixvelor.sfim.session.adapter.MoreFunctionAdapter;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.helper.MediaPickerHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;
import com.ixvelor.sfim.team.model.ATBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener {

    protected InputMethodManager inputMethodManager;
    protected List<MoreFunctionAdapter.MoreFunctionItem> attachTabs;
    protected ImageView deleteVoiceButton;
    protected ViewGroup bottomContainer;
    // ----------------------音视频相关类-------------------------------
    protected FrameLayout audioPlayLayout;
    protected FrameLayout audioTextSwitchLayout;
    private Chronometer talkTimer;
    protected RecordButton recordButton;
    protected FrameLayout recordFrameLayout;
    protected FrameLayout firstPanelFrame;
    protected View functionPanel;
    protected View audioMessageButton;
    protected View forwardButton;
    protected TextView hintText;
    protected View recordPanel;
    protected TextView cancelRecordButton;
    protected TextView countText;
    protected Chronometer recordTimer;
    protected Anticlockwise bindUnreadBanner;
    private TextView pressToRecordTips;
    protected Button sendButton;
    private Chronometer communicationTimer;
    private ImageView clearInputButton;
    protected View bottomOverlay;
    private SfViewPager viewPager;
    protected View mAddButton;
    protected View leftToolbar;
    private ImageView communicationModeImage;
    protected AppManager mediaHelper;
    private MergedMsgBuilder multiMsgManager;
    private File recordFile;
    private long recordDuration;
    protected AudioRecorder audioRecorder;
    protected EditText inputEdit;
    private ViewPager functionPager;
    private AudioPlayerManager audioPlayer;

    protected boolean isInputEnabled = true;
    private boolean isInputLocked = false;
    protected boolean isFunctionHidden = false;
    // last state code sent to messageHandler: 16 while recording, 32 otherwise
    private int handlerState = 32;
    private Handler uiHandler = new Handler();
    /**
     * Self-rescheduling task: each run refreshes record state 2 and queues itself again after 3000
     * ms, so it keeps firing every 3 s until removed from uiHandler.
     */
    private Runnable repeatCheckTask = new Runnable() {

        @Override
        public void run() {
            refreshRecordState(2);
            uiHandler.postDelayed(repeatCheckTask, 3000);
        }
    };

    private boolean isRecordCanceled = false;
    private boolean isRecordFinished = false;


    protected List<ATBean> atList = new ArrayList<>();

    /**
     * Run with a 200 ms delay from switchToTextInput. The keyboard is requested only when the
     * bottom overlay is not visible at the moment this runs.
     */
    private Runnable restoreInputTask = new Runnable() {

        @Override
        public void run() {
            boolean overlayVisible = bottomOverlay.getVisibility() == View.VISIBLE;
            focusInputAndShowKeyboard(inputEdit, !overlayVisible);
        }
    };

    public class ViewPagerAdapter extends PagerAdapter {

        List<View> views;

        public ViewPagerAdapter(List<View> details) {
            this.views = details;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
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

    /**
     * While input is locked no record listeners are attached. The cancel and send listeners are
     * attached only when the record panel is already visible; otherwise only the tap-to-record
     * listener is set.
     */
    private void initRecordButtons() {
        if (isInputLocked) {
            return;
        }

        pressToRecordTips.setVisibility(View.VISIBLE);
        recordButton.setOnClickListener(recordClickListener);

        if (recordPanel.getVisibility() != View.VISIBLE) {
            return;
        }

        pressToRecordTips.setVisibility(View.INVISIBLE);
        cancelRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.stop();
                //首先隐藏录音布局，无论如何点击确定、取消、对话聊天框都恢复对话框状态
                recordPanel.setVisibility(View.GONE);
                recordTimer.setVisibility(View.VISIBLE);
                pressToRecordTips.setVisibility(View.VISIBLE);
                recordTimer.setText("00:00");
                bindUnreadBanner.setVisibility(View.INVISIBLE);

                // recordPanel was hidden just above, so this check never passes here.
                if (recordPanel.getVisibility() == View.VISIBLE) {
                    recordPanel.setVisibility(View.GONE);
                }
                if (leftToolbar.getVisibility() != View.VISIBLE) {
                    leftToolbar.setVisibility(View.VISIBLE);
                    mAddButton.setVisibility(View.VISIBLE);
                    viewPager.setScrollble(true);
                }
                recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
                enableInputButtons();
                // Sends 32 only if a 16 was sent before, keeping messageHandler's start/stop
                // messages paired; handlerState is flipped back so the next recording can send 16
                // again.
                if (messageHandler != null && handlerState == 16) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 32;
                    messageHandler.sendMessage(message);
                    handlerState = 32;
                }
            }
        });
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent or reset when no recording file exists; the panel then stays as
                // it is.
                if (recordFile != null) {
                    audioPlayer.stop();
                    sendAudio(sessionId, getSessionType2(), recordFile, recordDuration);
                    //恢复对话框状态
                    recordPanel.setVisibility(View.GONE);
                    pressToRecordTips.setVisibility(View.VISIBLE);
                    recordTimer.setVisibility(View.VISIBLE);
                    recordTimer.setText("00:00");
                    bindUnreadBanner.setVisibility(View.INVISIBLE);

                    if (recordPanel.getVisibility() == View.VISIBLE) {
                        recordPanel.setVisibility(View.GONE);
                    }
                    if (leftToolbar.getVisibility() != View.VISIBLE) {
                        leftToolbar.setVisibility(View.VISIBLE);
                        mAddButton.setVisibility(View.VISIBLE);
                        viewPager.setScrollble(true);
                    }
                    recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
                    enableInputButtons();
                    // Same pairing rule as the cancel path: only a prior 16 is answered with 32,
                    // then handlerState returns to 32.
                    if (messageHandler != null && handlerState == 16) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 32;
                        messageHandler.sendMessage(message);
                        handlerState = 32;
                    }
                }
            }
        });
    }


    private void openContactSelector() {
        ContactFrameActivity.startSelector(
                this,
                4101,
                getString(R.string.select_contact), "");
    }

    private void initFunctionPager() {
        int pageSize = 8;
        // Ceiling division into pages of 8 items, e.g. 8 items give 1 page, 9 give 2, 17 give 3.
        // An empty attachTabs gives 0 pages.
        int pageCount = attachTabs.size() / pageSize
                + (attachTabs.size() % pageSize == 0 ? 0 : 1);
        functionPager = (ViewPager) findViewById(R.id.viewPager);
        functionPager.setAdapter(new FunctionPagerAdapter(context, attachTabs, handler, functionPager, pageCount));
        // With at most 4 items, only one row is shown, so the pager is set to half of the
        // configured height.
        if (attachTabs.size() <= 4) {
            ViewGroup.LayoutParams lp = functionPager.getLayoutParams();
            lp.height = context.getResources().getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height) / 2;
            functionPager.setLayoutParams(lp);
        }
        ViewGroup pageIndicator = setupPageIndicator(pageCount, functionPager);
        // The indicator starts on page 0 because the pager opens on its first page.
        updatePageIndicator(0, pageCount, pageIndicator);
    }


    private void initInputListeners() {
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextInput(true);
                }
                // Returning false lets EditText still handle the touch itself (cursor, selection);
                // this only switches the bottom bar to text mode on press.
                return false;
            }
        });
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, clears the hint and hides the clear button.
                inputEdit.setHint("");
                updateSendButton(inputEdit);
                clearInputButton.setVisibility(View.GONE);
            }
        });
        inputEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * Span whose width is the measured text width rounded to whole pixels, drawn as plain text at
     * the baseline y; font metrics are left untouched.
     */
    private static class MeasuredTextSpan extends ReplacementSpan {
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            return Math.round(measureText(paint, text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }
    }

    private void initAudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(this, RecordType.AAC, 120, AbsMessageActivity.this);
        }
    }

    private void startVoiceRecord() {
        // Keeps the screen on while recording so the device does not sleep mid-recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both flags are reset for each new recording; the canceled flag is cleared before
        // startRecord() and the finished flag right after it.
        isRecordCanceled = false;
        audioRecorder.startRecord();
        isRecordFinished = false;
        refreshRecordState(2);
        Log.e("监听录音按钮状态", "正在录音中");
        uiHandler.postDelayed(repeatCheckTask, 3000);
    }

    private void showTalkingUi() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        // Both chronometers start from the same elapsedRealtime base, so they show the same
        // elapsed time.
        talkTimer.setBase(SystemClock.elapsedRealtime());
        talkTimer.start();
        communicationTimer.setBase(SystemClock.elapsedRealtime());
        communicationTimer.start();
        communicationModeImage.setImageResource(R.drawable.talk_doing);
        deleteVoiceButton.setVisibility(View.VISIBLE);
        deleteVoiceButton.setImageResource(R.drawable.delvoice_mormal);
        //IM录音时=隐藏
        if (leftToolbar.getVisibility() == View.VISIBLE) {
            leftToolbar.setVisibility(View.INVISIBLE);
            mAddButton.setVisibility(View.INVISIBLE);
            viewPager.setScrollble(false);
        }
    }

    private void startRecordTimer() {
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();

        if (leftToolbar.getVisibility() == View.VISIBLE) {
            leftToolbar.setVisibility(View.INVISIBLE);
            pressToRecordTips.setVisibility(View.INVISIBLE);
            mAddButton.setVisibility(View.INVISIBLE);
            viewPager.setScrollble(false);
        }
        disableInputButtons();

        // handlerState guards messageHandler so 16 is sent only on the transition from idle (32)
        // to recording; repeated timer starts do not send duplicate 16 messages.
        if (messageHandler != null && handlerState == 32) {
            Message message = messageHandler.obtainMessage();
            message.what = 16;
            messageHandler.sendMessage(message);
            handlerState = 16;
        }
    }

    //收藏合并消息
    private FavoriteBean buildFavoriteBean(IMMessage message, boolean isSend) {
        String favorType = "7";
        String way = isSend ? "2" : "1";
        SessionTypeEnum sessionType = message.getSessionType();
        // The cast assumes the message carries a MergedMsgAttarchment; any other attachment type
        // throws ClassCastException.
        MergedMsgAttarchment msgAttarchment = (MergedMsgAttarchment) message.getAttachment();

        MergedMsgBean msgBean = msgAttarchment.getMsgBean();
        FavoriteBean bean = new FavoriteBean();
        bean.setFavorType(favorType);
        bean.setContentId(message.getUuid());
        JSONObject obj = new JSONObject();
        obj.put("msgId", message.getUuid());
        obj.put("fromAccount", message.getFromAccount());
        obj.put("msgTitle", msgBean.getTitle());
        obj.put("sessionType", Integer.valueOf(sessionType.getValue()));
        obj.put("receiveId", message.getSessionId());
        if (sessionType == SessionTypeEnum.Team) {
            obj.put("teamAvatarUrl", FavorUtil.getTeamAvatarUrlByTeamId(this, sessionId));
            obj.put("teamName", TeamManager.getInstance().getTeam(sessionId).getName());
        }
        obj.put("chatlogCollectWay", way);

        obj.put("contentList", FavorUtil.packMsgList(msgBean.getContent()));
        bean.setFavorParams(obj);
        return bean;
    }

    private void forwardMergedMessages(Intent data) {
        // Record state is reset before building, so it happens even if the build returns null and
        // nothing is forwarded.
        resetRecordState();
        MergedMsgBean msgBean = multiMsgManager.build(101, multiMsgManager.getTitle());
        if (msgBean == null) {
            return;
        }
        final MergedMsgAttarchment attachment = new MergedMsgAttarchment(msgBean);
        @SuppressWarnings("unchecked")
        final List<SelectorBean> selected = (ArrayList<SelectorBean>) data
                .getSerializableExtra("RESULT_DATA_LIST");
        // A null or empty selection shows no dialog. After confirmation, one custom message per
        // selected contact is built with the same attachment and passed to onMessage, then a
        // completion dialog is shown.
        if (selected != null && !selected.isEmpty()) {
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    IMMessage message;
                    for (int i = 0; i < selected.size(); i++) {
                        message = MessageBuilder.createCustomMessage(selected.get(i).getAccount(), selected.get(i).getSessionType(), attachment);
                        onMessage(message);
                    }
                    DialogHelper.showFinishedDialogWithConfirm(context,
                            R.drawable.finished,
                            context.getString(R.string.forward_complete),
                            (DialogHelper.ConfirmListener) null);
                }
            };
            String cancel_txt = getString(R.string.cancel_has_blank);
            String ok_txt = getString(R.string.forward_has_blank);
            String msg = getString(R.string.forward_sure_tip);
            DialogHelper.showTwoButtonTipDialog(context, msg, cancel_txt, ok_txt, listener);
        }
    }

    /**
     * Resend, copy, delete and multi-select are always offered. The other entries depend on their
     * checks, and items appear in the order they are added.
     */
    private void buildMessageMenu(final MsgListItem item, IMMessage message, ActionDialog actionDialog) {
        MsgTypeEnum msgType = message.getMsgType();
        addResendOption(item, message, actionDialog);
        addCopyOption(item, actionDialog, msgType);
        if (canShowReadStatus(item.getMessage())) {
            handleItemAction(item, actionDialog, msgType);
        }
        if (canForwardMessage(item.getMessage())) {
            addForwardMenuItem(item, actionDialog, msgType);
        }
        if (canCollect2(item.getMessage())) {
            addCollectMenuItem(item, actionDialog, msgType);
        }
        if (canRecall2(item.getMessage())) {
            addRecallOption(item, actionDialog);
        }
        if (isExpressionMissing(item.getMessage())) {
            addExpressionMenuItem(item, actionDialog);
        }
        if (isCopyableMessage(item.getMessage())) {
            addConvertTaskMenuItem(item, actionDialog);
        }
        addDeleteOption(item, actionDialog);
        addMultiSelectOption(item, actionDialog);
    }

    private void addExpressionMenuItem(final MsgListItem item, ActionDialog actionDialog) {
        actionDialog.addItem(getString(R.string.add_to_expression), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // Adding is refused with a toast once 300 or more expressions are stored.
                if (ExpressionDao.getInstance(context).count() >= 300) {
                    ToastUtil.show(context, getString(R.string.over_expression_num));
                    return;
                }
                addCustomExpression(item);
            }
        });
    }

    private void addForwardMenuItem(final MsgListItem item, ActionDialog actionDialog, final MsgTypeEnum msgType) {
        actionDialog.addItem(getString(R.string.forward_has_blank), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                chooseForwardTarget(item, msgType);
                Analytics.onEvent("msg_fwd_tap");
            }
        });
    }

    private void switchToTextInput(boolean b) {
        hideTipPanel();
        hideEmojiPanel();
        hidePluginPanel();
        sendButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);
        // The overlay is shown only when the function area is not hidden.
        if (!isFunctionHidden) {
            bottomOverlay.setVisibility(View.VISIBLE);
        }
        // true restores focus and the keyboard after 200 ms on the shared handler; false hides the
        // keyboard at once.
        if (b) {
            handler.postDelayed(restoreInputTask, 200);
        } else {
            hideKeyboard();
        }
    }

    private void sendPickedFile(Intent data) {
        // Clears the oversize-file notice flag before each pick so a new too-large file is
        // reported again.
        fileTooLargeNotified = false;
        MediaPickerHelper.receiveFile(this, data,
                new MediaPickerHelper.FileCallback() {
                    @Override
                    public void onFileSelected(final File path) {
                        sendImage(sessionId, getSessionType2(), path);
                    }
                });
    }

    private void addMenuItemsByType(MsgListItem item, IMMessage message, ActionDialog actionDialog) {
        MsgTypeEnum msgType = message.getMsgType();
        addCopyOption(item, actionDialog, msgType);
    }


    private void addConvertTaskMenuItem(final MsgListItem item, ActionDialog actionDialog) {
        actionDialog.addItem(getString(R.string.convert_task), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                Analytics.onEventParam("add_task_view", "src", "MeTrtask");
                String content;
                // A custom message flagged as long-click text carries its text in the attachment;
                // all other messages use getContent().
                if (item.getMessage().getMsgType() == MsgTypeEnum.custom
                        && ((CustomAttachment) item.getMessage().getAttachment()).isLongClickTextMessage()) {
                    content = ((CustomAttachment) item.getMessage().getAttachment()).getContent();
                } else {
                    content = item.getMessage().getContent();
                }

                // The buddy is used only for P2P sessions (type "2" with friendId); teams use type
                // "5" with no id. A null buddy in P2P would throw here.
                Buddy buddy = BuddyManager.getInstance().getBuddy(sessionId);
                if (item.getMessage().getSessionType() == SessionTypeEnum.P2P) {/*单聊*/
                    TaskCreateActivity.start(context, "2", content,
                            buddy.friendId + "");
                } else {/*群聊*/
                    TaskCreateActivity.start(context, "5", content,
                            null);
                }
            }
        });
    }

    private void addCollectMenuItem(final MsgListItem item, ActionDialog actionDialog, final MsgTypeEnum msgType) {
        actionDialog.addItem(getString(R.string.collect_has_blank), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                addToFavorites(item.getMessage(), msgType, false);
                // The analytics source is chosen by session type; other session types still add
                // the favorite but log no event.
                if (item.getMessage().getSessionType() == SessionTypeEnum.P2P) {
                    Analytics.onEventParam("clt_view", "src", "pnl_view");
                } else if (item.getMessage().getSessionType() == SessionTypeEnum.Team) {
                    Analytics.onEventParam("clt_view", "src", "grp_view");
                } else {
                    return;
                }

            }
        });
    }

    /**
     * The send button is always refreshed, even if the text is not cleared.
     */
    private void resetInput(boolean shouldClear) {
        if (shouldClear) {
            inputEdit.setText("");
        }
        updateSendButton(inputEdit);
    }
}
