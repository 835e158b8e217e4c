package com.ixvelor.sfim.session.activity;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.RequestCallback2;
import com.ixvelor.sfim.address.activity.MysteryWebViewActivity;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.eventbus.ClearEvent;
import com.ixvelor.sfim.common.eventbus.CloseEvent;
import com.ixvelor.sfim.common.eventbus.DickSaveContentEvent;
import com.ixvelor.sfim.common.eventbus.EmptyEvent;
import com.ixvelor.sfim.common.eventbus.ImMessageEvent;
import com.ixvelor.sfim.common.eventbus.MessageForwardEvent;
import com.ixvelor.sfim.common.eventbus.PlaceholderEvent;
import com.ixvelor.sfim.common.eventbus.account.LoginResultEvent;
import com.ixvelor.sfim.common.eventbus.account.LogoutResultEvent;
import com.ixvelor.sfim.common.eventbus.ack.AckEvent;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.eventbus.meeting.JudgeTaskEvent;
import com.ixvelor.sfim.common.eventbus.receipt.ActiveStateEvent;
import com.ixvelor.sfim.common.pager.SfViewPager;
import com.ixvelor.sfim.common.ui.button.RecordButton;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.buddy.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.dickonline.activity.DickOnlineListActivity;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.manager.NameResolver;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.multimsg.builder.MergedMsgBuilder;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.audio.RecordAttachment;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;
import com.ixvelor.sfim.team.model.ATBean;
import com.ixvelor.sfim.team.model.ATCacheManager;
import com.ixvelor.sfim.utils.FavoriteUtil;
import de.greenrobot.event.EventBus;
import org.json.JSONObject;
import evvirel.commons.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base chat screen that routes activity results, event-bus events, voice-recording callbacks and
 * input-panel state for one session. The recording callbacks behave differently per pager page:
 * page 0 sends audio as soon as recording ends, while page 1 keeps the file and duration so they
 * can be played back first.
 */
public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener {

    private boolean inMultiSelect = false;
    private boolean flagT = false;
    protected View bottomOverlay;
    protected FrameLayout firstPanelFrame;
    protected Map<Integer, EmojiPanel> emojiCache;
    private RelativeLayout audioLayout;

    private TextView mNotifyText;

    protected ImageView inputSwitchImage;
    protected TextView recordHintText;
    protected ImageView plusImage;
    protected RecordButton recordButton;
    protected Chronometer recordChronometer;
    protected Anticlockwise recordCountdown;
    protected View recordLayout;
    protected TextView cancelRecordButton;
    protected int inputMode;
    protected LinearLayout bottomInputLayout;
    protected EditText inputEdit;
    private View multiChoseBar;
    private MergedMsgBuilder multiMsgManager;
    private SfViewPager viewPager;
    protected FrameLayout inputFrame;
    protected View cameraView;
    protected View cardButton;
    protected View emojiButton;
    protected View sendView;
    protected AudioRecorder audioRecorder;
    protected AppManager mediaHelper;
    protected InputMethodManager inputMethodManager;
    protected TextView titleText;
    private TextView recordDurationText;
    private MsgListItem pendingItem;
    private MsgTypeEnum messageType;
    private File recordFile;
    private long recordDuration;
    private RecordAttachment playingAudio;
    private AudioPlayerManager audioPlayer;
    private int handlerState = 32;
    protected List<ATBean> atList = new ArrayList<>();

    // Refreshes the message list; removed from the handler on destroy
    private Runnable reEditTimerTask = new Runnable() {
        @Override
        public void run() {
            notifyAdapterChanged();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so no case below needs
        // to check resultCode. Those cases still assume data is non-null.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case IMAGE_PICKER:
                handleImagePickResult(data, requestCode);
                return;
            case REQUEST_LOCATION:
                // These coordinates are used only when the picker omits the extras, so the send
                // still goes through with a fixed point instead of 0,0.
                double lat = data.getDoubleExtra("latitude", 39.9150000000);
                double lng = data.getDoubleExtra("longitude", 116.4040000000);
                String address = data.getStringExtra("address");

                sendLocation(lat, lng, address);
                return;
            case REQUEST_CAPTURE_VIDEO:
                // Only the first returned path is sent. A null or empty list leaves filepath
                // empty, which shows the path-error toast instead of sending.
                ArrayList<String> paths = data.getStringArrayListExtra("paths");

                String filepath = "";

                if (paths != null && !paths.isEmpty()) {
                    filepath = paths.get(0);
                }

                if (!TextUtils.isEmpty(filepath)) {
                    sendLocalFile(filepath);
                } else {
                    CommonHelper.showToast(this, R.string.message_get_path_error);
                }
                return;

            case REQUEST_CARD: {

                SelectorBean selector = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");

                final Buddy buddy = BuddyManager.getInstance().getBuddy(selector.getAccount());
                // Falls back to the account id when the buddy has no display name, so the
                // confirmation text is never blank.
                String name = TextUtils.isEmpty(buddy.getDisplayname()) ? selector.getAccount() : buddy.getDisplayname();

                DialogHelper.showWordTipDialog(this, String.format(getString(R.string.set_card), name), new DialogHelper.TwoButtonListener() {
                    @Override
                    public void onConfirm2() {

                        // The card is built only after the user confirms. Cancelling just logs and
                        // sends nothing.
                        GuessAttachment attachment = new GuessAttachment(buddy);

                        IMMessage templateMessage = MessageBuilder.createCustomMessage(sessionId, getSessionType2(), attachment);
                        onMessage(templateMessage);
                    }

                    @Override
                    public void onCancel() {
                        Logger2.debug(AbsMessageActivity.class, "cancel send card.");
                    }
                });
                return;
            }
            case REQUEST_FORWARD_MSG_2: {
                forwardMessage(data);
                return;
            }
            case 258:
                forwardToContacts(data);
                return;

            case 6:

                SelectorBean atSelector = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");

                ATBean bean = new ATBean();
                bean.setName(BuddyManager.getInstance().getDisplayName(atSelector.getAccount()));
                bean.setAccount(atSelector.getAccount());
                bean.setTimeStamp(System.currentTimeMillis());

                // The plain name is inserted into the input before the "@" prefix is added. The
                // bean stored in atList therefore holds "@name", while the inserted text uses the
                // bare name.
                insertAtMention(true, bean.getName());

                bean.setName(new StringBuffer("@").append(bean.getName()).toString());

                switchToTextInput(true);

                // Added after the mention is inserted and text input is forced on, so atList only
                // holds mentions that were actually placed in the input.
                atList.add(bean);
                return;

            case REQUEST_MEETING:
                Analytics.onEventParam("add_meeting_view", "src", "grp");

                List<SelectorBean> dataList = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");

                // Nothing is started when no one was selected. Analytics has already been logged
                // above regardless.
                if (dataList == null || dataList.isEmpty()) {
                    return;
                }
                ArrayList<String> userIds = new ArrayList<>();

                for (int i = 0; i < dataList.size(); i++) {
                    // User ids are converted to strings because the meeting screen takes a list of
                    // string ids.
                    userIds.add(dataList.get(i).getUserId() + "");
                }
                MeetingCreateActivity.startWithAccountsFlag(AbsMessageActivity.this, userIds, true);
                return;

            case REQUEST_FORWARD_MSG_3:
                forwardMergedMessages(data);
                break;

            case 279:
                handlePickedItems(data);
                break;

            default:
                return;
        }
        // Only the REQUEST_FORWARD_MSG_3 and 279 cases use break to reach this refresh. Every
        // other case returns early, so a new case that needs the list refreshed must use break,
        // not return.
        refreshMessageList();
    }

    @Override
    public void onBackPressed() {
        // While multi-select is active, Back only leaves multi-select and restores the input bar.
        // The activity is not finished, and none of the steps below run.
        if (inMultiSelect) {
            inMultiSelect = false;
            // Switches the list adapter out of multi-choose mode, the reverse of getImagePath.
            getAudioPath();
            multiChoseBar.setVisibility(View.GONE);
            bottomInputLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The tip and panel cleanup run after super.onBackPressed, so they still run while the
        // activity is finishing.
        super.onBackPressed();
        cancelHideNewMessageTip();

        hideKeyboard();
        hideInputPanels();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFromIntent();
        initViews();
        initRecordTimer();
        initInputListeners();

        // Must be set before onResume and onPause, which only null-check it.
        audioPlayer = AudioPlayerManager.getInstance(context);

        resetInput(false);

        AccountManager.loadPermissions(new RequestCallback2() {
            @Override
            public void onError(int code) {
                Logger2.debug(AbsMessageActivity.class, "load user permession faile code is " + code);
            }

            @Override
            public void onError(Exception e) {
                Logger2.error(AbsMessageActivity.class, "An exception occurred for loading user permissions.", e);
            }

            @Override
            public void onSuccess(JSONObject result) {
                Logger2.debug(AbsMessageActivity.class, "load user permession success");
            }
        });

        showMultiMsgGuide();

        // Registered here and unregistered in onDestroy; the onEventMainThread handlers below only
        // receive events between those two calls.
        EventBus.getDefault().register(this);

        mediaHelper = AppManager.getInstance();

        this.multiMsgManager = new MergedMsgBuilder();
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        getThumbPath2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the pending refresh so it cannot touch the adapter after the views are released
        // below.
        messageHandler.removeCallbacks(reEditTimerTask);
        NameResolver.nameCache.clear();

        if (audioRecorder != null) {
            // Only runs when a recorder exists. The true argument is the same one the cancel and
            // fail callbacks pass.
            finishVoiceRecord(true);
        }

        if (null != audioPlayer && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        EventBus.getDefault().unregister(this);

        // Released last, after the handler callbacks, recorder, player and event bus no longer
        // reference them.
        releaseMessageViews();
    }

    public void onEventMainThread(FavorFlagEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            refreshMessageList();
        }
        FavoriteUtil.showFavoriteResult(context, event.success);
    }

    public void onEventMainThread(EmptyEvent event) {
        ATCacheManager.getInstance().deleteBySessionId(sessionId);
    }

    public void onEventMainThread(LoginResultEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            MysteryWebViewActivity.start(this, event.userName);
        } else {
            ToastUtil.showToast(this, event.message);
        }
    }

    public void onEventMainThread(LogoutResultEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            MysteryWebViewActivity.start(this, event.userName);
        } else {
            ToastUtil.showToast(this, event.message);
        }
    }

    //撤回消息消息
    public void onEventMainThread(AckEvent event) {
        if (event.success) {
            RecallMessageManager.getInstance(context).saveMessageId(event.message);
            notifyAdapterChanged();
        } else {
            ToastUtil.showToast(context, getString(R.string.recall_failed));
        }
    }

    public void onEventMainThread(ActiveStateEvent event) {
        LoadingDialog.dismiss();
        if (!event.isActive()) {
            ToastUtil.showToast(context, R.string.send_failed);
        } else {
            resetInput(true);
        }
    }

    public void onEventMainThread(DickSaveContentEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            Intent intent = new Intent(AbsMessageActivity.this, DickOnlineListActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(AbsMessageActivity.this, getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(PlaceholderEvent event) {
        // Only P2P sessions with more than 20 items still shown query further history. The query
        // count is 20 less than minShowCount; for example, 45 queries 25.
        if (minShowCount > 20 && getSessionType2() == SessionTypeEnum.P2P) {
            queryHistory(minShowCount - 20);//如果剩余的条数还是够20 或者超过 那么就能查到更多了
        }
    }

    public void onEventMainThread(MessageForwardEvent event) {
        pendingItem = event.getMsgItem();
        messageType = event.getMsgType();
        forwardToContacts(event.getIntent());
    }

    public void onEventMainThread(JudgeTaskEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            TaskDetailActivity.start(context, event.taskId);
        } else {
            ToastUtil.showToast(AbsMessageActivity.this, getString(R.string.task_has_delete));
        }
    }

    public void onEventMainThread(ClearEvent event) {
        audioLayout.setVisibility(View.GONE);
        // Reset together with pendingCount so the next history load starts from zero after a
        // clear.
        minShowCount = 0;
        recordDurationText.setVisibility(View.GONE);
        pendingCount = 0;
    }

    public void onEventMainThread(ImMessageEvent event) {
        // Ignores messages for other sessions and null messages, so only the open chat's list
        // grows.
        if (event.message != null && TextUtils.equals(sessionId, event.sessionId)) {
            MsgListItem msgListItem = new MsgListItem(event.message);
            items.add(msgListItem);
            // The time anchor is computed from just the new item, continuing from the previous
            // anchor rather than rescanning the whole list.
            List<MsgListItem> temps = new ArrayList<>(1);
            temps.add(msgListItem);
            timeAnchorItem = findTimeAnchor(temps, timeAnchorItem);
            adapter.notifyDataSetChanged();

            ListViewUtil.scrollToBottom(messageListView);

            if (chatModel != null) {
                chatModel.refresh();
            }
        }
    }

    public void onEventMainThread(CloseEvent event) {
        notifyAdapterChanged();
    }

    @Override
    public void onNavigateUpClicked() {
        super.onNavigateUpClicked();
        hideInputPanels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A player already paused returns early: the handler message, record reset and input
        // switch below are all skipped.
        if (null != audioPlayer && audioPlayer.isPaused()) {
            return;
        }

        // handlerState mirrors the last state sent. A message is sent only on a move from 16 to
        // 32, so repeated pauses send it once.
        if (stateHandler != null && handlerState == 16) {
            Message msg = stateHandler.obtainMessage();
            msg.what = 32;
            stateHandler.sendMessage(msg);

            handlerState = 32;
        }

        resetVoiceRecordState();

        // Any mode other than 1 is switched back to text input, so a voice or panel mode never
        // survives a pause.
        if (inputMode != 1) {
            switchToTextInput(false);
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Acts only if the permission is actually held now, not just reported granted.
        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission) && hasSysPermission(Manifest.permission.RECORD_AUDIO)) {
            togglePluginPanel();
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission) && hasSysPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            handleLocationPlus();
        }
    }

    @Override
    public void onRecordCancel() {
        flagT = false;
        // On page 1 the cancel button's long-click path handles the teardown. On page 0 the
        // recording is finished directly.
        if (viewPager.getCurrentItem() == 1) {
            cancelRecordButton.performLongClick();
            ToastUtil.showToast(this, R.string.recording_init_failed);
        } else {
            finishVoiceRecord(true);
        }
    }

    @Override
    public void onRecordFail() {
        flagT = false;
        if (viewPager.getCurrentItem() == 1) {
            cancelRecordButton.performLongClick();
            ToastUtil.showToast(this, R.string.recording_init_failed);
        } else {
            finishVoiceRecord(true);
        }
        Log.i("MessageActivity", "onRecordFail");
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // Page 0 ends the recording at the limit. Page 1 keeps the file and records maxTime as its
        // duration, so the playback countdown shows the full length.
        if (viewPager.getCurrentItem() == 0) {
            resetVoiceUi();

            audioRecorder.handleEndRecord(true, maxTime);
        } else if (viewPager.getCurrentItem() == 1) {
            recordDuration = maxTime;
            // Relies on recordFile, which onRecordStart sets only on page 1.
            playingAudio = new RecordAttachment(recordFile.getPath(), recordDuration);

            recordCountdown.setVisibility(View.VISIBLE);
            recordCountdown.setBaseTime(TimeUtils.toBaseTime(recordDuration));
        }
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        flagT = true;
        updateRecordingHint(false);

        if (viewPager.getCurrentItem() == 0) {
            showTalkingUi();
        } else if (viewPager.getCurrentItem() == 1) {
            startRecordTimer();
            recordButton.setRecordState(RecordButton.RecordState.RECORD_PROGRESS);
        }

        // recordFile is kept only for page 1. Page 0 gets the file again in onRecordSuccess and
        // sends it at once.
        if (viewPager.getCurrentItem() == 1) {
            recordFile = audioFile;
        }
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        if (viewPager.getCurrentItem() == 0) {
            // Page 0 sends the audio immediately. Page 1 stores it for the countdown and later
            // playback.
            sendAudio(sessionId, getSessionType2(), audioFile, audioLength);
        } else if (viewPager.getCurrentItem() == 1) {
            recordFile = audioFile;
            recordDuration = audioLength;
            playingAudio = new RecordAttachment(recordFile.getPath(), recordDuration);

            recordCountdown.setVisibility(View.VISIBLE);
            recordCountdown.setBaseTime(TimeUtils.toBaseTime(recordDuration));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePendingImage();
        // The stream type comes from stored preferences, with STREAM_MUSIC as the default, so the
        // volume keys adjust the stream audio plays on.
        setVolumeControlStream(PrefsStore.getInstance().getStreamType(AudioManager.STREAM_MUSIC));
        if (audioPlayer != null) {
            audioPlayer.attach(this);
        }

        if (emojiCache != null) {
            // Emoji panels are rebuilt after each resume rather than reused.
            emojiCache.clear();
        }
    }

    protected void getThumbPath2() {

    }

    public void getImagePath() {
        // Puts the adapter into multi-choose mode. getAudioPath switches it back.
        MsgListAdapter adapter = (MsgListAdapter) messageListView.getViewReclaimer();
        adapter.setMultiChooseMode(true);
    }

    public void getAudioPath() {
        MsgListAdapter adapter = (MsgListAdapter) messageListView.getViewReclaimer();
        adapter.setMultiChooseMode(false);
    }

    protected void getBasePath() {
        hideOverlayView();
        hideFrameOverlay();
        hideTextHints();
        // Listeners are removed so hidden panels are not reopened by touches or focus changes in
        // the input.
        inputEdit.setOnTouchListener(null);
        inputEdit.setOnFocusChangeListener(null);
    }

    /**
     * Reports the text's measured width, rounded to whole pixels, and draws it unchanged. Its
     * width therefore follows the paint used.
     */
    private static class MeasuredTextSpan extends ReplacementSpan {
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetrics) {
            return Math.round(measureText(paint, text, start, end));
        }
    }

    protected void hideTextHints() {
        if (cameraView != null) {
            cameraView.setVisibility(View.GONE);
        }

        // The card button is hidden only when the input is empty. Input with text keeps it.
        if (cardButton != null && (inputEdit == null || inputEdit.getText() == null || inputEdit.getText().toString().length() == 0)) {
            cardButton.setVisibility(View.GONE);
        }
    }

    protected void hideFrameOverlay() {
        if (firstPanelFrame != null) {
            firstPanelFrame.setVisibility(View.GONE);
        }
    }

    protected void hideOverlayView() {
        if (emojiButton != null) {
            emojiButton.setVisibility(View.GONE);
        }
    }

    public class ViewPagerAdapter extends PagerAdapter {
        List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Reference equality works because instantiateItem returns the view itself as the key.
            return view == object;
        }
    }

    @Override
    public void onContentClick() {

    }

    @Override
    public void onContentLongClick() {

    }

    private static class SendImageAfterResumeData {
        public Intent intent;
        public ImageSource imageSource;

        public void set(Intent data, ImageSource image) {
            this.intent = data;
            this.imageSource = image;
        }

        public enum ImageSource {
            picker, preview;
        }
    }

    /**
     * These codes and the literals 6, 258 and 279 used in onActivityResult must stay distinct.
     * REQUEST_MEETING is 276 and REQUEST_FORWARD_MSG_3 is 278, written in hex.
     */
    private static final int REQUEST_LOCATION = 4112;
    private static final int REQUEST_CAPTURE_VIDEO = 4099;
    private static final int IMAGE_PICKER = 4120;
    private static final int REQUEST_CARD = 4101;
    private static final int REQUEST_FORWARD_MSG_2 = 12289;

    private static final int REQUEST_MEETING = 0x114;

    private static final int REQUEST_FORWARD_MSG_3 = 0x116;
}
