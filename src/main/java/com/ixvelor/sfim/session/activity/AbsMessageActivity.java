/*
 * Abstract chat screen that owns the bottom input bar and the per-message actions of a one-to-one
 * or team conversation, built on the list, sending and session state of AbsBaseMessageActivity.
 * The bar switches between text input, an emoji panel, a "more" panel inflated on first use and a
 * two-page voice panel: page 0 records while a button is held, page 1 records, previews and sends
 * on demand, and the IAudioRecordCallback methods branch on the current page. Long-pressing a row
 * builds an ActionDialog whose entries copy, resend, forward, collect, recall, add expressions,
 * convert to tasks, delete or start multi-select. Forwarding, picking and contact choice leave
 * through selector activities and return to onActivityResult by request code, with pendingItem and
 * messageType carrying the message between the two halves. EventBus delivers asynchronous results,
 * such as favourites, recalls and incoming messages, to the onEventMainThread handlers between
 * onCreate's register and onDestroy's unregister.
 */
package com.ixvelor.sfim.session.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.account.RequestCallback2;
import com.ixvelor.sfim.address.activity.MysteryWebViewActivity;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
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
import com.ixvelor.sfim.common.http.culture.CultureSaveRequest;
import com.ixvelor.sfim.common.http.favorite.collect.AddFavorRequest;
import com.ixvelor.sfim.common.http.redpacket.RedPacketGiveProtocol;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.common.http.secretfile.CreateSecretFileRequest;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.model.MediaSelection;
import com.ixvelor.sfim.common.media.picker.model.PickedMedia;
import com.ixvelor.sfim.common.media.picker.model.VideoItem;
import com.ixvelor.sfim.common.pager.SfViewPager;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.button.RecordButton;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.string.FileNameHelper;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.ClipboardUtil;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.dickonline.activity.DickOnlineListActivity;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.expression.activity.ExpressionManageActivity;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.external.ExternalContactHelper;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.filepicker.FilePickerBuilder;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.location.geocode.LocationHelper;
import com.ixvelor.sfim.location.geocode.LocationSettings;
import com.ixvelor.sfim.main.activity.MyFavoriteActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.helper.NameResolver;
import com.ixvelor.sfim.main.model.FavoriteBean;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.meeting.util.UserGuideHelper;
import com.ixvelor.sfim.meeting.util.UserGuideView;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergeSelectionItem;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.multimsg.builder.MergedMsgBuilder;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.sfim.session.adapter.FunctionPagerAdapter;
import com.ixvelor.sfim.session.adapter.MoreFunctionAdapter.MoreFunctionItem;
import com.ixvelor.sfim.session.adapter.MoreFunctionAdapter;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.audio.RecordAttachment;
import com.ixvelor.sfim.session.emoji.CustomAttachment2;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.emoji.attachment.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;
import com.ixvelor.sfim.session.forward.activity.ForwardToFriendActivity;
import com.ixvelor.sfim.session.helper.MediaPickerHelper;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.helper.VideoProcessHelper;
import com.ixvelor.sfim.session.helper.VideoTaskHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.CustomExpressionAttachment;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;
import com.ixvelor.sfim.session.model.extension.SFxrzAttachment;
import com.ixvelor.sfim.session.model.extension.SummaryRemindAttachment;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.team.model.ATBean;
import com.ixvelor.sfim.team.model.ATCacheManager;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.StatUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 聊天窗口
 */
@SuppressWarnings({"hiding", "deprecation", "unchecked"})
public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener
{

    // Dot under the record-mode label. initVoicePanel assigns it, and the pager's onPageScrolled
    // shows it on page 1 and hides it on page 0, so it stays null until the voice panel has been
    // opened once.
    protected ImageView recordDot;
    protected TextView sendRecordButton;
    protected ImageView moreIcon;
    // Button on the voice panel's record page. Its RecordState (RECORD_IDLE, RECORD_PROGRESS,
    // PLAY_IDLE, PLAY_PROGRESS) is the only thing recordClickListener looks at to decide what a
    // tap does, so every path that ends or discards a recording sets it back to RECORD_IDLE.
    protected RecordButton recordButton;
    // Elapsed-time display of the record page. startRecordTimer starts it from the current
    // elapsedRealtime, recordTickListener stops it at MAX_RECORD_SECONDS, and
    // releaseRecordResources stops it when a recording ends.
    protected Chronometer recordTimer;
    protected Anticlockwise countdownView;
    protected View audioMessageLayout;
    protected TextView cancelRecordButton;
    protected TextView recordHintText;
    // Read by readFromIntent from the "from" extra, -1 when the extra is missing. Value 1 makes
    // sendTextMessage attach a keyword=input extension, keeps the more button hidden in
    // updateSendButton and skips the switch back to text input in onPause.
    protected int inputMode;
    /**
     * 聊天面板相关
     */
    protected LinearLayout bottomInputLayout;

    // input
    protected EditText inputEdit;
    // Every input-mode switch in this class (showTextInput, showVoicePanel, switchToTextInput)
    // sets this button GONE.
    protected Button audioRecordButton;

    // Bar with delete, keep and forward buttons. enterMultiSelectMode inflates a new one on each
    // entry and adds it under the list; exitMultiSelectMode and onBackPressed set it GONE.
    private View multiChoseBar;
    // Created in onCreate. Holds the title set by the multi-select menu entry and the messages
    // gathered by syncMergedSelection, and builds a MergedMsgBean with 101 in
    // forwardMergedMessages and with 102 in mergeForwardSelected.
    private MergedMsgBuilder multiMsgManager;

    // Bottom-bar buttons looked up in findViews. bindPanelClickListeners routes all five to
    // panelClickListener, which tells them apart by reference.
    protected View keyboardButton;
    protected View audioMessageButton;// 说话按钮
    protected View moreButton;
    protected View sendMessageButton;
    protected View emojiButton;// 表情按钮

    /**
     * 辅助工具类
     */
    protected VideoProcessHelper sessionHelper;
    // AppManager singleton assigned in onCreate.
    protected AppManager mediaHelper;

    // Count of SummaryRemindAttachment messages. countSummaryReminders fills it from pendingCount,
    // and a tap loads the unread messages, the same as a tap on the unread banner.
    private TextView summaryRemindCountText;
    // Assigned in initListeners. readUnreadCount shows it when 20 or more messages are unread;
    // loadUnreadMessages and ClearEvent hide it again.
    private RelativeLayout audioLayout;
    // Receives the formatted unread count from readUnreadCount.
    private TextView audioLengthText;


    /**
     * 多选 启动标志
     */
    private boolean inMultiSelect = false;
    protected boolean getSelectedItems = false;
    // Set by updateLeaveState. While it is true, switchToTextInput leaves textMessageLayout
    // hidden, so a chat with a departed or non-friend external contact keeps its input area
    // closed.
    protected boolean isFunctionHidden = false;// 功能是否隐藏

    // More-panel entry 4. Opens task creation for this chat and reports two analytics events:
    // plus_view with type=task and src, and task_add_tap.
    MoreFunctionAdapter.FunctionClickListener taskAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// Collected here and sent once at the end as plus_view, after the branch below has
        	// added src.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	attributesMap.put("type", "task");
        	
            // 创建任务
            if (getSessionType() == SessionTypeEnum.P2P)
            {
                // The first of several events: add_task_view is sent at once, the map only after
                // the task screen has been started.
                Analytics.onEventParam("add_task_view",
                        "src", "prsnl");
                attributesMap.put("src", "prsnl");
                Buddy friend = BuddyManager.getInstance().getBuddy(sessionId);
                // P2P tasks use type "2" with no content and the friend's friendId turned into a
                // string by + "". The team branch below starts the screen with type "5" and no
                // friend.
                TaskCreateActivity.start(context, "2", "", friend.friendId + "");
            }
            else
            {
                Analytics.onEventParam("add_task_view",
                        "src", "grp");
                attributesMap.put("src", "grp");
                TaskCreateActivity.start(AbsMessageActivity.this, "5");
            }
            
            //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	// 增加埋点日志
        	Analytics.onEventParam("task_add_tap", "src",
        			"fr_chat_add");
        }
    };
    
    
    
    //name card
    MoreFunctionAdapter.FunctionClickListener cardAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// src stays null, and the map gets no src key, for session types other than Team and
        	// P2P. This pattern repeats in most entries below.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
         // 发送名片
            
            if(SessionTypeEnum.Team == getSessionType()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "card");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // Opens the contact selector with REQUEST_CARD. The chosen contact comes back to
            // onActivityResult, which asks for confirmation before sending a GuessAttachment card.
            openContactSelector();
            // A session whose id equals the current user's accid is the chat with oneself, which
            // gets an extra file2pc_view event.
            if (sessionId.equals(AccountManager.getCurrentUser().accid))
            {
                Analytics.onEventParam("file2pc_view", "type", "card");
            }
        }
    };
    
    //定位
    MoreFunctionAdapter.FunctionClickListener locationAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// Analytics are sent before the permission checks, so a refused entry is still
        	// reported.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            //定位
            if(SessionTypeEnum.Team == getSessionType()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "location");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // 发送地理位置
            if (hasFunctionPermission("m_send_location") )
            {
                if (hasSysPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                    handleLocationPlus();
                else requestSysPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            }
        }
    };

    //红包
    protected MoreFunctionAdapter.FunctionClickListener redbagAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// More-panel entry 5: asks RedPacketGiveProtocol for a page address and opens it in
        	// RedPacketWebViewActivity.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            //红包
            if(SessionTypeEnum.Team == getSessionType()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "redbag");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // The loading dialog stays up until the protocol answers. Both onSuccess and onFailure
            // dismiss it.
            LoadingDialog.show(context, getString(R.string.loading), false);
            new RedPacketGiveProtocol(getSessionType(), sessionId,
                    new RedPacketKeyCallback() {

                        @Override
                        public void onSuccess(String result)
                        {
                            LoadingDialog.dismiss();
                            // The result is JSON text parsed with fastjson.
                            JSONObject jsonObject = JSON.parseObject(result);
                            String isbind = jsonObject.getString("isbind");
                            String webUrl = "";
                            // isbind "0" selects redpacketUrl. Any other value, including an empty
                            // or missing one, selects url. Example: {"isbind":"1","url":"u"} opens
                            // u.
                            if (!TextUtils.isEmpty(isbind) && isbind.equals("0"))
                            {
                                webUrl = jsonObject.getString("redpacketUrl");
                            }
                            else
                            {
                                webUrl = jsonObject.getString("url");
                            }
                            RedPacketWebViewActivity.start(context, webUrl);
                        }

                        @Override
                        public void onFailure(String message)
                        {
                            LoadingDialog.dismiss();
                            // An empty failure message falls back to the generic get_data_failed
                            // text.
                            ToastUtil.show(TextUtils.isEmpty(message) ?
                                    getString(R.string.get_data_failed) : message);

                        }
                    }
            ).execute();
        }
    };

    MoreFunctionAdapter.FunctionClickListener ticketAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
            // More-panel entry 10: shows loading and fires CreateSecretFileRequest for this chat.
            // No callback is attached here, and nothing in this method dismisses the dialog.
            LoadingDialog.show(context, getString(R.string.loading), false);
            new CreateSecretFileRequest(getSessionType(), sessionId).execute();
        }
    };
    
    MoreFunctionAdapter.FunctionClickListener contactAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// More-panel entry 11: reports plus_view with type=clt, then opens the favourites list
        	// in pick mode.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            if(SessionTypeEnum.Team == getSessionType()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "clt");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // The SelectorBean names this chat as the target the picked favourite is meant for.
            SelectorBean bean = new SelectorBean();
            bean.setAccount(sessionId);
            bean.setSessionType(getSessionType());
            MyFavoriteActivity.start(AbsMessageActivity.this, true, bean);
        }
    };
    
    
    // 收执消息
    MoreFunctionAdapter.FunctionClickListener receiptAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// More-panel entry 6: reports plus_view with type=receipt_msg and prepares a receipt
        	// message.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            if(SessionTypeEnum.Team == getSessionType()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "receipt_msg");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // The marker text replaces whatever was typed. The cursor moves to its end, and
            // switchToTextInput(true) raises the keyboard so the user can add to it before
            // sending.
            inputEdit.setText("[回执消息]");
            inputEdit.setSelection(inputEdit.getText().length());
            switchToTextInput(true);
        }
    };
    
    
    MoreFunctionAdapter.FunctionClickListener fileAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	// More-panel entry 8: reports plus_view with type=file and opens the file picker.
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
        	if(SessionTypeEnum.Team == getSessionType()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "file");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // The single chosen path comes back to onActivityResult as REQUEST_PICK_FILE and is
            // sent by sendLocalFile.
            openFilePicker();
        }
    };
    
    //投票
    MoreFunctionAdapter.FunctionClickListener voteAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
            // Builds the vote page for this chat. ServiceUtils.setSelector stores the chat as the
            // vote target before the cached service page opens.
            SelectorBean bean = new SelectorBean();
            bean.setAccount(sessionId);
            bean.setSessionType(getSessionType());
            ServiceUtils.setSelector(bean);
            String url = "";
            Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
        	 // The hash route carries the session id and p2p or team. Example: team session "a1"
        	 // builds index.html#/createVote?sessionId=a1&sessionType=team and src "grp".
        	 if (bean.getSessionType() == SessionTypeEnum.P2P) {
                 url = "index.html#/createVote?sessionId=" + sessionId
                         + "&sessionType=p2p";
                 src="prsnl";
                 
             } else {
                 url = "index.html#/createVote?sessionId=" + sessionId
                         + "&sessionType=team";
                 src="grp";
             }
        	 attributesMap.put("src", src);
            attributesMap.put("type", "vote");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
        	ServiceUtils.openCachedService(AbsMessageActivity.this, "vote", url);
        }
    };

    /**
     * 重新编辑计时结束后执行
     */
    private Runnable reEditTimerTask = new Runnable() {
        @Override
        public void run() {
            // Only redraws the list. The NOTIFICATION_RE_EDIT_TIMER handler schedules it for the
            // moment its computed delay runs out, so rows that depend on time are drawn again.
            notifyAdapterChanged();
        }
    };
    
 

    private void readFromIntent()
    {
        // A missing intent leaves inputMode at its default of 0, while an intent without the extra
        // gives -1.
        if(getIntent() == null) {
            return;
        }

        inputMode = getIntent().getIntExtra("from",-1);
    }

    // Asks each MsgViewHolder the list adapter holds to recycle itself. Any exception is logged
    // and ends the loop, so a failing holder cannot abort onDestroy.
    private void releaseViews()
    {
        if(messageListView.getViewReclaimer() != null)
        {
            try
            {
                for(Object hd : ((MsgListAdapter)messageListView.getViewReclaimer()).getHolders())
                {
                    if(hd instanceof MsgViewHolder)
                    {
                        ((MsgViewHolder)hd).onRecycle();
                    }
                }
            }catch(Exception e)
            {
                LogUtil.info("MessageActivity",Log.getStackTraceString(e));
            }
        }
    }

    // Does nothing outside multi-select. Clearing inMultiSelect before refreshMessageList matters:
    // refreshMessageList unticks every row and turns the adapter's multi-choose mode off only when
    // the flag is false.
    private void exitMultiSelectMode()
    {
        if (inMultiSelect)
        {
            inMultiSelect = false;
            refreshMessageList();
            multiMsgManager.clear();
            multiChoseBar.setVisibility(View.GONE);
            bottomInputLayout.setVisibility(View.VISIBLE);
        }
    }

    // Draft storage, keyed per session: sessionId+"content" holds the trimmed text and
    // sessionId+"time" the save time in milliseconds. An empty box stores "" rather than removing
    // the key.
    private void saveDraft()
    {
        final SharedPreferences.Editor editor = ChatBackgroundHelper.editDraftPreferences();
        String key = sessionId + "content";
        String timeKey = sessionId + "time";
        editor.putString(key, inputEdit.getText().toString().trim());
        editor.putLong(timeKey, System.currentTimeMillis());
        // commit writes to disk before returning, so the draft is stored by the time onDestroy
        // finishes.
        editor.commit();
    }

    // One shared listener serves all five buttons, so any new button must also be checked in
    // panelClickListener.
    private void bindPanelClickListeners()
    {
        keyboardButton.setOnClickListener(panelClickListener);
        audioMessageButton.setOnClickListener(panelClickListener);
        emojiButton.setOnClickListener(panelClickListener);
        sendMessageButton.setOnClickListener(panelClickListener);
        moreButton.setOnClickListener(panelClickListener);
    }

    // The unread banner and the summary-reminder label do the same thing: load the unread page and
    // hide both.
    private void bindUnreadBannerClicks()
    {
        audioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                loadUnreadMessages();
            }
        });

        summaryRemindCountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
               loadUnreadMessages();
            }
        });
    }

    // Loads the messages behind the unread banner, then resets the banner state. The query size is
    // minShowCount minus 20, never below 0, with scrollPending set so the list moves to them;
    // pageSize goes back to 20 afterwards. Example: 45 unread queries 25 messages, then
    // minShowCount and pendingCount become 0.
    private void loadUnreadMessages()
    {
        scrollPending = true;
        pageSize = Math.max(minShowCount - 20, 0);
        queryMessages(pageSize, true);
        audioLayout.setVisibility(View.GONE);
        minShowCount = 0;
        pageSize = 20;
        summaryRemindCountText.setVisibility(View.GONE);
        pendingCount = 0;
    }

    private void readUnreadCount()
    {
        // The unreadCount extra, 0 when the intent does not carry it.
        minShowCount = getIntent().getIntExtra("unreadCount", 0);
        // Below 20 unread, both banner views are hidden here. The summary-reminder text can still
        // reach loadUnreadMessages later, so the page size there is kept at 0 or more.
        if (minShowCount >= 20)
        {
            // Example: 45 unread shows the banner with new_unread formatted with 45.
            audioLayout.setVisibility(View.VISIBLE);
            audioLengthText.setText(String.format(getString(R.string.new_unread), minShowCount));
        }
        else
        {
            audioLayout.setVisibility(View.GONE);
            summaryRemindCountText.setVisibility(View.GONE);
        }
    }

    // Rebuilds the merge builder from scratch from the rows ticked with isMultiModelChoose, in
    // list order, so messages from an earlier selection never linger in it.
    private void syncMergedSelection()
    {
        multiMsgManager.clear();
        for (int i = 0, count = items.size(); i < count; i++) {
            MsgListItem item = items.get(i);
            if (item.isMultiModelChoose) {
                multiMsgManager.add(item.getMessage());
            }
        }
    }

    // Ticked rows in list order. handlePickedItems uses them for one-by-one forwarding.
    private List<MsgListItem> collectSelectedItems()
    {
        List<MsgListItem> selected = new ArrayList();
        for (int i = 0, count = items.size(); i < count; i++) {
            MsgListItem item = items.get(i);
            if (item.isMultiModelChoose) {
                selected.add(item);
            }
        }
        return selected;
    }

    // Ticked rows are copied out first and deleted afterwards, so the loop over items is not
    // walking the list while deleteItem works on it. An empty selection returns without doing
    // anything.
    private void deleteSelectedItems()
    {
        List<MsgListItem> selected = new ArrayList();
        for (MsgListItem item : items) {
            if (item.isMultiModelChoose) {
                selected.add(item);
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        for (MsgListItem item : selected) {
            deleteItem(item);
        }
    }

    // Bound to the keep button of the multi-select bar. A single ticked message is collected on
    // its own through collectMessage; otherwise the selection is packed with 102 and a title and
    // handed to sendMergedMessage, which adds it to favourites.
    private void mergeForwardSelected()
    {
        syncMergedSelection();
        List<MergeSelectionItem> selection = multiMsgManager.getItems();
        if (selection != null && selection.size() == 1) {
            collectMessage(selection.get(0).getMessage());
            return;
        }

        // P2P title: the current user's name, the "with" string, then the friend's display name.
        // Team title: the team name.
        String title = getSessionType() == SessionTypeEnum.P2P
                ? AccountManager.getCurrentUser().name + getString(R.string.with)
                        + BuddyManager.getInstance().getDisplayName(sessionId) : TeamManager.getInstance().getTeamName(sessionId);
        sendMergedMessage(multiMsgManager.build(102, title));
    }

    private void showUnsupportedCollectionTip()
    {
        DialogHelper.showSingleButtonTipDialog(this,
                getString(R.string.unsupported_collection_tip),
                getString(R.string.i_konw),
                null);
    }

    private void showForwardConfirm()
    {
        DialogHelper.ConfirmListener confirmListener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                // REQUEST_FORWARD_MSG_3 is this selector's request code. forwardMergedMessages
                // reads its result from "RESULT_DATA_LIST".
                ContactFrameActivity.startSelector(AbsMessageActivity.this,
                        REQUEST_FORWARD_MSG_3,
                        getString(R.string.send_to),
                        4,
                        true,
                        true);
            }
        };
        String left = getString(R.string.cancel_has_blank);
        String right = getString(R.string.forward_has_blank);
        String message = getString(R.string.merge_forward_warm);
        DialogHelper.showTwoButtonTipDialog(
                context,
                message,
                left, right,
                confirmListener);
    }

    // Shown when the merged-forward sheet finds an item that cannot be forwarded; the single
    // button only closes it.
    private void showUnableForwardTip()
    {
        DialogHelper.showSingleButtonTipDialog(context, getString(R.string.message_unable_forward_tips),
                getString(R.string.confirm),
                (DialogHelper.ConfirmListener) null);
    }

    // Page selection redraws the dots, while scroll callbacks only log. cntPage is captured in the
    // listener, so the count used for later redraws is the one given when the pager was set up.
    private ViewGroup setupPageIndicator(final int cntPage, ViewPager mPager)
    {
        final ViewGroup indicator = (ViewGroup) findViewById(R.id.more_function_page_indicator);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                Logger2.debug(AbsMessageActivity.class, "onPageScrollStateChanged " + arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                Logger2.debug(AbsMessageActivity.class, "onPageScrolled " + arg0);
            }

            @Override
            public void onPageSelected(int arg0)
            {
                updatePageIndicator(arg0, cntPage, indicator);
            }

        });

        return indicator;
    }

    // Rebuilds the dots from scratch each time: one ImageView per page, with ids 0 to cntPage-1.
    // The selected one gets moon_page_selected and the rest moon_page_unselected. Example: 3 pages
    // with index 1 gives unselected, selected, unselected.
    private void updatePageIndicator(int selectedIndex, final int cntPage, ViewGroup indicator)
    {
        // With 0 or 1 pages there is nothing to page through, so the indicator is left empty.
        if (cntPage <= 1)
        {
            indicator.removeAllViews();
            return;
        }

        indicator.removeAllViews();
        ImageView imageView;
        for (int i = 0; i < cntPage; i++)
        {
            imageView = new ImageView(this);
            imageView.setId(i);
            imageView.setBackgroundResource(i == selectedIndex ? R.drawable.moon_page_selected
                    : R.drawable.moon_page_unselected);
            indicator.addView(imageView);
        }
    }

    // A null activity does nothing. Otherwise it passes no fragment and an empty file path to
    // launchPickImage.
    private void startImagePicker(Activity activity,
            int requestCode, View anchor, boolean isMulti,
            int type_prefer, boolean supportIcon, int sourceType)
    {
        if (activity == null)
        {
            return;
        }
        launchPickImage(anchor, activity, null, "", requestCode, isMulti, type_prefer,
                supportIcon, sourceType);
    }

    // Result of the one-by-one forward (request 279): the ticked rows go to forwardMessages
    // together with the sessions chosen in the selector.
    private void handlePickedItems(Intent data)
    {
        List<MsgListItem> selectedItems = collectSelectedItems();
        ArrayList sessionList = (ArrayList) data.getSerializableExtra("RESULT_DATA_LIST");
        forwardMessages(selectedItems, sessionList);
    }

    // Handles IMAGE_PICKER results. Album results (from_local) and camera JPEG pictures are not
    // sent here; they are stored by setSendImageAfterResume and sent by resumePendingImage from
    // onResume. A camera .mp4 goes straight to VideoProcessHelper, and any other file is dropped
    // without a message.
    private void handleImagePickResult(Intent data, int requestCode)
    {
        if (data == null)
        {
            Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        }

        SendImageAfterResumeData.ImageSource source;
        if (data.getBooleanExtra("from_local", false))
        {
            source = SendImageAfterResumeData.ImageSource.picker;
        }
        else
        {
            String picPath = data.getStringExtra("KEY_RESULT_FILE");
            // The extension check is done in lower case, so photo.JPG counts as .jpg and clip.MP4
            // as .mp4.
            if (picPath.toLowerCase().endsWith(".mp4"))
            {
                // Duration of the recorded clip in milliseconds, or 10000 when the extra is
                // missing.
                long duration = data.getLongExtra("KEY_VIDEO_DURATION", 10000L);
                sessionHelper.processVideo(picPath, duration);
                return;
            }

            if (!picPath.toLowerCase().endsWith(".jpg"))
            {
                return;
            }

            source = SendImageAfterResumeData.ImageSource.preview;
        }

        setSendImageAfterResume(data, source);
    }

    private static void launchPickImage(View anchor, Activity activity, Fragment fragment,
            String filePath, int requestCode, boolean isMulti,
            int type_prefer, boolean supportIcon, int sourceType)
    {
        if (activity == null)
        {
            return;
        }

        // source type 2 always picks a single item; other unknown types are ignored
        switch (sourceType)
        {
            case 1:
                break;
            case 2:
                type_prefer = 1;
                break;
            default:
                return;
        }

        // Example: pickImage(true, 1, 2) reaches this point with sourceType 2 and type_prefer 1;
        // pickImage(false, 9, 2) with sourceType 1 and type_prefer 9.
        PickImageActivity.start(activity, requestCode, sourceType, isMulti, type_prefer, supportIcon);
    }

    // Focuses the box, optionally puts the cursor at the end and opens the keyboard. The scroll to
    // the latest message is posted 200 ms later on the shared handler, after the keyboard toggle
    // has been requested.
    private void focusInputAndShowKeyboard(EditText inputEditText, boolean moveCursorToEnd)
    {
        inputEditText.requestFocus();
        if (moveCursorToEnd)
        {
            inputEditText.setSelection(inputEditText.getText().length());
        }

        KeyboardUtil.toggleKeyboard(this, true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 200L);
    }

    // Pager adapter over a fixed list of page views. A page is added to the pager when
    // instantiated and removed when destroyed, and the page view is also the key object, so
    // isViewFromObject is a plain identity check.
    public class ViewPagerAdapter extends PagerAdapter {
        List<View> views;//对应的每页要显示的视图

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View view, int position, Object o) {
            //从view中移除当前页
            ((ViewPager) view).removeView(views.get(position));
        }


        @Override
        public int getCount() {//返回页面的数量
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            //添加当前页，并返回当前页
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    // Holds one picked-image result until onResume. set overwrites, so a second result arriving
    // before resume replaces the first one.
    private static class SendImageAfterResumeData {

        public Intent intent;
        public ImageSource imageSource;

        public void set(Intent intent, ImageSource imageSource) {
            this.intent = intent;
            this.imageSource = imageSource;
        }

        /**
         * picker routes to onPickerResult (album selection), preview to sendPickedFile (single
         * camera file).
         */
        public static enum ImageSource {
            picker,
            preview
        }
    }

    // 按文本实际宽度排版的 span
    static private class MeasuredTextSpan extends ReplacementSpan {

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        /**
         * Draws the covered text as plain text with the paint of the surrounding run, so the
         * mention looks like normal text while being measured as one block.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }

        /**
         * Width is the measured text rounded to whole pixels. fm is left as passed, so the line
         * height comes from the surrounding text.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(measureText(paint, text, start, end));
        }
    }

    // Drop target on the talk page: releasing the talk button over it cancels the recording,
    // checked with isTouchInView in initTalkButtonTouch.
    protected ImageView deleteVoiceButton;// 删除语音按钮
    // Talk/record switch of the voice panel. It is hidden while a recording runs, together with
    // switchDots and pager swiping, and shown again by the reset paths.
    protected View modeSwitchLayout;
    protected View switchDots;
    protected View textMessageLayout;

    // Two pages built by initVoicePanel: 0 is the talk page (sends on release), 1 the record page
    // (stop, preview, send). Every record callback branches on getCurrentItem, so the page must
    // not change during a recording.
    private SfViewPager viewPager;

    // 语音对讲
    private ImageView communicationModeImage;
    private Chronometer communicationTimer;
    private TextView pressToTalkTips;
    // ----------------------音视频相关类-------------------------------
    protected FrameLayout audioPlayLayout;

    // The message being forwarded. chooseForwardTarget or a MessageForwardEvent sets it;
    // forwardToContacts and forwardMessage read it once the selector returns.
    private MsgListItem pendingItem;
    // Type set together with pendingItem. It picks the rebuild branch in forwardToContacts and
    // forwardMessage and the upload branch in openMessageAttachment.
    private MsgTypeEnum messageType;
    // Created by refreshRecordState on first use and not reference counted, so a single release
    // ends any number of acquires.
    private PowerManager.WakeLock wakeLock;
    private Chronometer talkTimer;
    // Slot filled by setSendImageAfterResume and emptied by resumePendingImage.
    private SendImageAfterResumeData pendingImageData;

    // Allocated once by isTouchInView and reused on later touch events.
    private Rect hitRect = null;

    // Asks before resending a failed message. Confirming calls markSending(msg) from the base
    // activity; cancelling only logs.
    private void showRepeatSendDialog(final IMMessage msg, int index) {
        ConfirmDialog2.ConfirmCallback repeatSendAction = new ConfirmDialog2.ConfirmCallback() {

            @Override
            public void onConfirm() {
                markSending(msg);
            }

            @Override
            public void onCancel() {
                Logger2.debug(AbsMessageActivity.class, "doCancelAction");
            }
        };

        ConfirmDialog2 repeatSendDialog = ConfirmDialog2.build(this, null, getString(R.string.repeat_send_message),
                true, repeatSendAction);

        repeatSendDialog.show();
    }

    // Builds a FavoriteBean for the message type, stamps the account, source "1" and client
    // "Android", shows loading and sends AddFavorRequest. The FavorFlagEvent handler dismisses the
    // loading dialog and shows the outcome.
    private void addToFavorites(IMMessage msg, MsgTypeEnum msgType, boolean isFromMerged) {
        FavoriteBean favoriteBean = new FavoriteBean();
        // Text-like custom attachments (isLongClickTextMessage) are stored as text. This check
        // comes before the other custom kinds, so such a message never reaches the custom branch.
        if (msgType == MsgTypeEnum.text || ((msgType == MsgTypeEnum.custom) && ((CustomAttachment) msg.getAttachment()).isLongClickTextMessage())) {
            favoriteBean = createTextFavorite(msg);
        } else if (msgType == MsgTypeEnum.image) {
            favoriteBean = createImageFavorite(msg);
        } else if (msgType == MsgTypeEnum.audio) {
            favoriteBean = createAudioFavorite(msg);
        } else if (msgType == MsgTypeEnum.custom) {
            MsgAttachment attachment = msg.getAttachment();
            if (attachment instanceof MeetingSummaryAttachment) {
                favoriteBean = createMeetingFavorite(msg);
            }
            if (attachment instanceof InformationAttachment) {
                String infoType = ((InformationAttachment) attachment).getValue().getType();
                // An InformationAttachment with no type returns before any loading dialog or
                // request.
                if (TextUtils.isEmpty(infoType)) {
                    return;
                }

                // subscribe becomes favour type 5 through createInfoFavorite; essay and
                // interlinking become type 8 through createArticleFavorite.
                if (infoType.equals("subscribe")) {
                    favoriteBean = createInfoFavorite(msg);
                } else if (infoType.equals("essay") || infoType.equals("interlinking")) {
                    favoriteBean = createArticleFavorite(msg);
                }
            }

            if (attachment instanceof MergedMsgAttarchment) {
                // Merged chat logs: isFromMerged decides chatlogCollectWay, "2" when true and "1"
                // when false.
                favoriteBean = buildFavoriteBean(msg, isFromMerged);
            }
        }

        favoriteBean.setFavorAccount(AccountManager.getAccount());
        favoriteBean.setSourceType("1");
        favoriteBean.setClientType("Android");
        LoadingDialog.show(this, getString(R.string.loading), false);
        AddFavorRequest addFavorRequest = new AddFavorRequest(favoriteBean);
        addFavorRequest.execute();
    }

    // 把合并消息打包后加入收藏
    private void sendMergedMessage(MergedMsgBean mergeBean) {
        if (mergeBean == null) {
            showEmptyMergeError();
            return;
        }

        List<MergeItemBase> mergeItems = mergeBean.getContent();
        if (mergeItems == null || mergeItems.isEmpty()) {
            showEmptyMergeError();
            return;
        }

        // The message is built only to carry the attachment and type into addToFavorites; it is
        // never sent. A bean marked not keepable stops at the tip below without a request.
        MergedMsgAttarchment mergedMsgAttachment = new MergedMsgAttarchment(mergeBean);
        IMMessage mergeMessage = MessageBuilder.createCustomMessage(sessionId, getSessionType(), mergedMsgAttachment);
        if (!mergeBean.isCanBeKeep()) {
            DialogHelper.showSingleButtonTipDialog(this,
                    getString(R.string.unsupported_collection_tip), getString(R.string.i_konw), null);
            return;
        }

        addToFavorites(mergeMessage, mergeMessage.getMsgType(), true);
    }

    // Stores the item and type for the selector result. File messages must be fully transferred
    // and have a save path; otherwise a not-downloaded toast appears and no selector opens.
    private void chooseForwardTarget(MsgListItem item, MsgTypeEnum msgType) {
        pendingItem = item;
        messageType = msgType;
        IMMessage message = pendingItem.getMessage();
        if (message.getAttachment() instanceof FileAttachment) {
            AttachStatusEnum attachStatusEnum = message.getAttachStatus();
            // Example: a file still downloading, or transferred but without a save path, ends in
            // handleUndownloaded.
            if (attachStatusEnum != AttachStatusEnum.transferred || (attachStatusEnum == AttachStatusEnum.transferred && TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPathForSave()))) {
                handleUndownloaded();
                return;
            }
        }
        // The culture feed's admin picks from the friend list, which then offers the feed too;
        // forwardMessage publishes there (REQUEST_FORWARD_MSG_2, ForwardType System).
        if (AdminChecker.isAdmin()) {
            Intent intent = new Intent(AbsMessageActivity.this, ForwardToFriendActivity.class);
            intent.putExtra("showDickOnline", true);
            startActivityForResult(intent, REQUEST_FORWARD_MSG_2);
            return;
        }
        // 258: 请求码, 4: 选择器来源
        ContactFrameActivity.startSelector(AbsMessageActivity.this, 258,
                AbsMessageActivity.this.getString(R.string.send_to), 4, true, true);
    }

    private void buildItemMenu(MsgListItem item, IMMessage message, ActionDialog dialog) {
        if (isAdvancedMenu()) {
            addMenuItemsByType(item, message, dialog);
        } else {
            buildMessageMenu(item, message, dialog);
        }
    }

    // 自己发出且发送成功、仍在可撤回时间内的消息才显示撤回项
    private void addRecallOption(final MsgListItem item, ActionDialog dialog) {
        // Three conditions: time still recallable, sent by the current user, and status success. A
        // failed or still-sending message gets no recall entry.
        if (TimeUtils.isRecallable(item.getMessage().getTime()) && item.getMessage().getDirect() == MsgDirectionEnum.Out
                && item.getMessage().getStatus() == MsgStatusEnum.success) {
            dialog.addItem(getString(R.string.recall_has_blank), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    // recallMessage removes the row only after the revoke call reports success.
                    AbsMessageActivity.this.recallMessage(item);
                    Analytics.onEvent("msg_wdr_tap");
                }
            });
        }
    }

    // Forwards every selected row to every chosen session after a single confirmation. Each copy
    // is rebuilt for its target with MessageBuilder rather than resent, so N messages to M
    // sessions produce up to N×M sends. Empty inputs return without showing a dialog.
    private void forwardMessages(final List<MsgListItem> items, final List<SelectorBean> targets) {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (targets == null || targets.isEmpty()) {
            return;
        }

        final DialogHelper.ConfirmListener confirmListener = new DialogHelper.ConfirmListener() {

            @Override
            public void onConfirm(String input) {
                int size = items.size();
                for (int i = 0; i < size; ++i) {
                    IMMessage message = items.get(i).getMessage();
                    // Rows whose custom attachment refuses forwarding are skipped for all targets.
                    if (!canForwardMessage(message)) {
                        // 不进行转发
                        continue;
                    }

                    // The inner sessionId shadows the field, so each message goes to the chosen
                    // session and not to this chat.
                    for (int j = 0; j < targets.size(); j++) {
                        String sessionId = targets.get(j).getAccount();
                        SessionTypeEnum sessionType = targets.get(j).getSessionType();
                        IMMessage im = message;
                        MsgTypeEnum msgType = im.getMsgType();
                        // Audio is rebuilt from the local file and duration, and the original
                        // extension is copied onto the new attachment when it has one.
                        if (msgType == MsgTypeEnum.audio) {
                            AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                            im = MessageBuilder.createAudioMessage(sessionId, sessionType,
                                    new File(audioAttachment.getPath()), audioAttachment.getDuration());

                            if (!TextUtils.isEmpty(audioAttachment.getExtension())) {
                                ((FileAttachment) im.getAttachment()).setExtension(audioAttachment.getExtension());
                            }
                        } else if (msgType == MsgTypeEnum.video) {
                            // Video is rebuilt from its local path with duration, size and the
                            // file name taken from the path.
                            VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
                            im = MessageBuilder.createVideoMessage(sessionId, sessionType,
                                    new File(videoAttachment.getPath()), videoAttachment.getDuration(),
                                    videoAttachment.getWidth(), videoAttachment.getHeight(), FileNameHelper.getFileName(videoAttachment.getPath()));
                        } else if (msgType == MsgTypeEnum.custom) {
                            // 自定义消息
                            // 自定义消息需要判断是否可以作为文本转发
                            if (!((CustomAttachment) message.getAttachment()).isLongClickTextMessage()) {
                                // 如果不是那些可以作为文本转发的自定义消息，直接按照CustomMessage转发即可
                                im = MessageBuilder.createCustomMessage(sessionId, sessionType, (CustomAttachment) message.getAttachment());
                            } else {
                                // 其它，直接当做文本消息来进行转发
                                String content = ((CustomAttachment) message.getAttachment()).getContent();
                                // Text-like custom attachments are sent as plain text made from
                                // their content; other custom attachments are reused as they are.
                                im = MessageBuilder.createTextMessage(sessionId, sessionType, content);
                            }
                        } else if (msgType != MsgTypeEnum.text) {
                            //图片，文件，地理位置
                            if (msgType == MsgTypeEnum.image) {
                                ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                                String path = "";
                                if (imageAttachment.getPath() != null && !TextUtils.isEmpty(imageAttachment.getPath())) {
                                    path = imageAttachment.getPath();
                                }
                                // With no local original, the attachment is downloaded first and
                                // the image is sent from the callback, after the synchronous
                                // sends. If the download fails, the thumbnail is sent instead when
                                // it exists.
                                if (TextUtils.isEmpty(path)) {
                                    AbortableFuture<Void> downloadAttachment = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                                    downloadAttachment.setCallback(new RequestCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void param) {
                                            if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
                                                File file = new File(((ImageAttachment) message.getAttachment()).getPath());
                                                IMMessage im = MessageBuilder.createImageMessage(sessionId, sessionType, file, file.getName());
                                                AbsMessageActivity.this.onMessage(im);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getThumbPath())) {
                                                File file = new File(((ImageAttachment) message.getAttachment()).getThumbPath());
                                                IMMessage im = MessageBuilder.createImageMessage(sessionId, sessionType, file, file.getName());
                                                AbsMessageActivity.this.onMessage(im);
                                            } else {
                                                ToastUtil.show(AbsMessageActivity.this, R.string.send_failed);
                                            }
                                        }

                                        @Override
                                        public void onException(Throwable exception) {
                                            ToastUtil.show(AbsMessageActivity.this, R.string.send_failed);
                                        }
                                    });
                                    // Skips the onMessage below; the download callback does the
                                    // send for this target.
                                    continue;
                                } else {
                                    File file = new File(path);
                                    im = MessageBuilder.createImageMessage(sessionId, sessionType, file, file.getName());
                                }
                            } else if (msgType == MsgTypeEnum.location) {
                                LocationAttachment locationAttachment = (LocationAttachment) message.getAttachment();
                                im = MessageBuilder.createLocationMessage(sessionId, sessionType,
                                        locationAttachment.getLatitude(), locationAttachment.getLongitude(),
                                        locationAttachment.getAddress());
                            } else if (msgType == MsgTypeEnum.file) {  //文件转发
                                FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                                String path = fileAttachment.getPathForSave();
                                String extension = fileAttachment.getExtension();
                                // Same download-first approach for files. After download the file
                                // is also opened with CommonHelper.openAttachment before it is
                                // sent.
                                if (TextUtils.isEmpty(path)) {
                                    AbortableFuture<Void> downloadAttachment = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                                    downloadAttachment.setCallback(new RequestCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void param) {
                                            FileAttachment fileAttachment = ((FileAttachment) message.getAttachment());
                                            if (!TextUtils.isEmpty(fileAttachment.getPathForSave())) {
                                                CommonHelper.openAttachment(fileAttachment);
                                                String path = fileAttachment.getPathForSave();
                                                // The extension is appended when the saved path
                                                // lacks it. Example: "f123" with extension "pdf" is
                                                // sent as "f123.pdf", whose name is also the display
                                                // name when none is stored.
                                                if (!TextUtils.isEmpty(fileAttachment.getExtension()) && !path.endsWith("." + fileAttachment.getExtension())) {
                                                    path += ("." + fileAttachment.getExtension());
                                                }
                                                File file = new File(path);

                                                String displayName = fileAttachment.getDisplayName();
                                                if (TextUtils.isEmpty(displayName)) {
                                                    displayName = file.getName();
                                                }

                                                IMMessage im = MessageBuilder.createFileMessage(sessionId, sessionType, file, displayName);
                                                AbsMessageActivity.this.onMessage(im);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            ToastUtil.show(AbsMessageActivity.this, R.string.send_failed);
                                        }

                                        @Override
                                        public void onException(Throwable exception) {
                                            ToastUtil.show(AbsMessageActivity.this, R.string.send_failed);
                                        }
                                    });
                                    continue;
                                } else {
                                    if (!TextUtils.isEmpty(extension) && !path.endsWith("." + extension)) {
                                        path += "." + extension;
                                    }
                                    File file = new File(path);

                                    String displayName = fileAttachment.getDisplayName();
                                    if (TextUtils.isEmpty(displayName)) {
                                        displayName = file.getName();
                                    }

                                    im = MessageBuilder.createFileMessage(sessionId, sessionType, file, displayName);
                                }
                            } else {
                                // Any type not handled above is skipped for this target.
                                continue;
                            }
                        } else {
                            // Plain text: only the content is copied into a new text message.
                            String content = im.getContent();
                            im = MessageBuilder.createTextMessage(sessionId, sessionType, content);
                        }

                        onMessage(im);
                    }
                }

                // The completion dialog appears once the synchronous sends have been handed over,
                // before any pending downloads finish.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished, context.getString(R.string.forward_complete), null);
                }
            };

        String cancelText = getString(R.string.cancel_has_blank);
        String sendText = getString(R.string.forward_has_blank);
        String content = getString(R.string.forward_sure_tip);
        DialogHelper.showTwoButtonTipDialog(context, content, cancelText, sendText, confirmListener);
    }

    /**
     * Closes the keyboard before opening the picker, passing IMAGE_PICKER as request code with the
     * selection and video limits.
     */
    private void openImagePicker(boolean isSendOrig, int maxSelectable, int maxVideoDuration) {
        hideKeyboard();
        startImagePicker(this, IMAGE_PICKER, rootView, true, maxSelectable, true, maxVideoDuration);
    }

    // Tests whether a raw screen point lies over a view. The drawing rectangle is moved to screen
    // coordinates: left and top take the on-screen position, and right and bottom are shifted by
    // it. Example: an unscrolled 100×80 view at screen (20, 500) covers 20,500 to 120,580.
    private boolean isTouchInView(View view, int x, int y) {
        int[] location = new int[2];
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        Log.e("FFFF", view.getLeft() + " " + view.getRight());
        if (hitRect == null) {
            hitRect = new Rect();
        }
        view.getDrawingRect(hitRect);
        view.getLocationOnScreen(location);
        hitRect.left = location[0];
        hitRect.top = location[1];
        hitRect.right += location[0];
        hitRect.bottom += location[1];
        if (hitRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    //语音对讲视图，UI展示
    private void resetVoiceUi() {
        // Undo of showTalkingUi: hides the playback overlay, stops and zeroes both chronometers,
        // restores the idle talk image and the press hint, and shows the mode switch again with
        // swiping re-enabled.
        audioPlayLayout.setVisibility(View.GONE);
        talkTimer.stop();
        talkTimer.setBase(SystemClock.elapsedRealtime());
        deleteVoiceButton.setVisibility(View.GONE);
        communicationTimer.stop();
        communicationTimer.setBase(SystemClock.elapsedRealtime());
        communicationModeImage.setImageResource(R.drawable.talk_normal);
        pressToTalkTips.setVisibility(View.VISIBLE);

        if (modeSwitchLayout.getVisibility() != View.VISIBLE) {
            modeSwitchLayout.setVisibility(View.VISIBLE);
            switchDots.setVisibility(View.VISIBLE);
            viewPager.setScrollble(true);
        }
    }

    // Releases the record wake lock if it is held, with any error only logged, and stops the
    // record-page timer. Used when a record-page recording ends.
    private void releaseRecordResources() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.e("MessageActivity", e.getMessage());
        }

        recordTimer.stop();
    }

    // Runs from onResume. The slot is cleared after use so the same intent is not sent again on
    // the next resume.
    private void resumePendingImage() {
        if (pendingImageData != null) {
            if (pendingImageData.imageSource == SendImageAfterResumeData.ImageSource.preview) {
                sendPickedFile(pendingImageData.intent);
            } else if (pendingImageData.imageSource == SendImageAfterResumeData.ImageSource.picker) {
                onPickerResult(pendingImageData.intent);
            }
            pendingImageData = null;
        }
    }

    /**
     * When location is off, the user is offered the system location settings. When it is on,
     * location permission is requested with code REQUEST_LOCATION.
     */
    private void requestLocationService() { //开启定位服务
        LocationHelper.getInstance();
        if (!LocationHelper.isLocationEnabled(this)) {
            final ConfirmDialog screenAlarmDialog = new ConfirmDialog(this);
            screenAlarmDialog.setMessage(getString(R.string.location_service_unreachable));
            screenAlarmDialog.setNegativeButton(getString(R.string.cancel), -0x5F5E0FF, -1e8f, v -> screenAlarmDialog.dismiss());
            screenAlarmDialog.setPositiveButton(getString(R.string.set), -0x5F5E0FF, -1e8f, v -> {
                screenAlarmDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // A failure to open the system location settings is only logged.
                try {
                    AbsMessageActivity.this.context.startActivity(intent);
                } catch (Exception ex) {
                    LogUtil.error("MessageActivity", "start ACTION_LOCATION_SOURCE_SETTINGS error");
                }
            });
            screenAlarmDialog.show();
        } else {
            // The chosen position comes back to onActivityResult as REQUEST_LOCATION with
            // latitude, longitude and address extras, which sendLocation receives.
            LocationSettings.openLocationPermission(this, REQUEST_LOCATION);
        }
    }

    // List container; inflateNewMessageTip adds the new-message bar into it.
    protected ViewGroup bottomContainer;
    // More-functions panel, inflated into bottomInputLayout by initMoreFunctionView on first show;
    // null until then.
    protected View functionPanel;
    // Voice panel root, null until initVoicePanel first inflates it. hidePluginPanel and
    // hideInputPanels check it for that reason.
    protected View mPluginPanel;
    protected TextView mLabelView;
    protected ImageView talkDot;
    protected TextView recordModeLabel;
    // The same view as recordCountdown; initVoicePanel assigns both names.
    protected Anticlockwise countDownTimer;
    // The same view as recordPanel: the send/cancel bar shown after a record-page recording stops.
    protected View recordControlView;
    private TextView pressToRecordTips;
    protected FrameLayout recordFrameLayout;
    protected View bottomPanel;
    protected ViewPager emojiPager;// 表情详情

    /**
     * 表情相关
     */
    protected LinearLayout emojiContainer;
    // Tab id to sticker category name, filled only for the tabs created in initEmojiCategories.
    protected Map<Integer, String> emojiTextMap;
    // Tab id to panel kind: 0 emoji, 1 custom expressions, 2 sticker category. EmojiPanel receives
    // the kind, and reportEmoticonView reads it.
    protected Map<Integer, Integer> emojiResMap;
    // Panels built per tab id. updateEmojiHelper keeps only the checked tab's panel, and onResume
    // empties the map so panels are rebuilt.
    protected Map<Integer, EmojiPanel> emojiCache;
    protected RadioGroup emojiTabGroup;
    // Entries of the more panel, rebuilt by loadPanelItems in the order initMessageRenderers adds
    // them.
    protected List<MoreFunctionAdapter.MoreFunctionItem> attachTabs;
    // Created on first use by initAudioRecorder and shared by both voice pages. Its events arrive
    // in the IAudioRecordCallback methods of this class.
    protected AudioRecorder audioRecorder;
    protected FrameLayout audioTextSwitchLayout;
    // Runnable built once by scheduleResetPanels, which hides the keyboard and every panel.
    private Runnable hideRecordTask;
    // Copy of the last sent text, which trimAtMentions uses to drop mentions that are no longer in
    // it.
    private String atInputText;
    private LinearLayout emojiLayout;// 表情布局
    private View mNotifyBar;
    private TextView mNotifyText;
    private XCRoundImageView avatarView;
    private AudioPlayerManager audioPlayer;
    protected boolean isInputEnabled = true;
    // Guards initMoreFunctionView so the more panel is inflated once; loadPanelItems does nothing
    // before this is set.
    private boolean mInitialized = false;
    // Set false at the end of the first initVoicePanel. While it is true, the touch and click
    // listeners of the voice pages are not bound.
    private boolean isInputLocked = false;
    // Handler on the creating thread, used only to repeat repeatCheckTask.
    private Handler uiHandler = new Handler();
    // Re-acquires the 4000 ms wake lock and reposts itself every 3000 ms, so the lock outlives
    // each gap by 1000 ms. It keeps going until a release or teardown removes it.
    private Runnable repeatCheckTask = new Runnable() {
        @Override
        public void run() {
            refreshRecordState(2);
            uiHandler.postDelayed(repeatCheckTask, 3000L);
        }
    };
    // Parallel arrays: one sticker tab per name, with its icon at the same index, so both must
    // keep the same length.
    protected String[] emojiCategoryNames = new String[] { "ajmd" };
    protected int[] emojiCategoryIcons = new int[] { R.drawable.ajmd_bg };
    private boolean recording = false;

    // @
    protected List<ATBean> atList = new ArrayList<>();
    // Posted 200 ms after showEmojiPanel; hideEmojiPanel removes it so a late run cannot reopen
    // the panel.
    private Runnable showEmojiPanelTask = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };
    private Runnable showMoreFunctionPanelTask = new Runnable() {
        @Override
        public void run() {
            functionPanel.setVisibility(View.VISIBLE);
        }
    };
    private Runnable showPluginPanelTask = new Runnable() {
        @Override
        public void run() {
            mPluginPanel.setVisibility(View.VISIBLE);
        }
    };
    // 根据底部面板是否显示来切换软键盘
    private Runnable softInputTask = new Runnable() {
        @Override
        public void run() {
            boolean panelVisible = bottomPanel.getVisibility() == View.VISIBLE;
            showSoftInput(inputEdit, !panelVisible);
        }
    };
    // Posted 5000 ms after each tip; every new tip reposts it, so the bar hides 5 s after the
    // latest message.
    private Runnable hideNewMessageTipTask = new Runnable() {
        @Override
        public void run() {
            mNotifyBar.setVisibility(View.GONE);
        }
    };

    // Inflated on the first tip only. Tapping the bar scrolls to the latest message and hides it.
    private void inflateNewMessageTip() {
        View.inflate(this, R.layout.new_message_tip_layout, bottomContainer);
        mNotifyBar = bottomContainer.findViewById(R.id.new_message_tip_layout);
        mNotifyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToLatestMessage();
                mNotifyBar.setVisibility(View.GONE);
            }
        });

        mNotifyText= (TextView) mNotifyBar.findViewById(R.id.new_message_tip_text_view);
        avatarView = (XCRoundImageView) mNotifyBar.findViewById(R.id.new_message_tip_head_image_view);
    }

    private void scrollToLatestMessage() {
        ListViewUtil.scrollToBottom(messageListView);
    }

    // Removes a pending auto-hide of the new-message tip.
    private void cancelHideNewMessageTip() {
        if (hideNewMessageTipTask != null) {
            handler.removeCallbacks(hideNewMessageTipTask);
        }
    }

    // True when no recorder exists yet or the recorder is idle. Long-press menus use it, so they
    // stay closed while a recording runs.
    private boolean canStartRecording() {
        return audioRecorder == null || !audioRecorder.isRecording();
    }

    // Creates the VideoProcessHelper. When a video finishes processing, its callback sends the
    // output to this chat with sendVideo.
    private void initAudioRecordHelper() {
        sessionHelper = new VideoProcessHelper(this, new VideoProcessHelper.VideoProcessCallback() {
            @Override
            public void onVideoProcessed(File file, long totalDuration, int width, int height, String outputpath) {
                sendVideo(sessionId, getSessionType(), file, totalDuration, width, height, outputpath);
            }
        });
    }

    private void openFilePicker() {
        // REQUEST_PICK_FILE identifies this picker's result when it returns to the activity.
        new FilePickerBuilder()
                .withActivity(this)
                .withRequestCode(REQUEST_PICK_FILE)
                .setMultipleMode(false)
                .start();
    }

    // The call order is the panel order: photo, camera, call, meeting, task, collect, file, card,
    // receipt, red packet, location, gift. collectAttachment drops any code that isMenuItemEnabled
    // rejects, so subclasses narrow the list without reordering it.
    private void initMessageRenderers() {
        collectAttachment(1);
        collectAttachment(2);
        collectAttachment(13);
        collectAttachment(3);
        collectAttachment(4);
        collectAttachment(11);
        collectAttachment(8);
        collectAttachment(7);
        collectAttachment(6);
        collectAttachment(5);
        collectAttachment(9);
        collectAttachment(10);
    }

    /**
     * 去掉@
     */
    private void trimAtMentions() {
        // Drops one trailing @, ASCII or fullwidth, left from a mention being typed.
        if (atInputText.endsWith("@") || atInputText.endsWith("＠")) {
            atInputText = atInputText.substring(0, atInputText.length() - 1);
        }
        String temp = atInputText;
        // Removes each ATBean whose stored name (with its @) no longer occurs in the sent text.
        // Example: text "@A hi" keeps the bean "@A" and removes "@B".
        if (atList != null && !atList.isEmpty()) {
            Iterator<ATBean> iterator = atList.iterator();
            while (iterator.hasNext()) {
                ATBean bean = iterator.next();
                if (!(temp.contains(bean.getName()))
                        || temp.indexOf(bean.getName()) + bean.getName().length() > temp.length()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 显示聊天引导图
     */
    private void showMultiMsgGuide() {
        // Guide with no target view, the chat_guide image and a vertical offset of 200, keyed
        // "multi_msg_event" for UserGuideHelper.
        UserGuideView.GuideConfig config = new UserGuideView.GuideConfig();
        config.targetView = null;
        BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.chat_guide));
        config.tipBitmap = drawable != null ? drawable.getBitmap() : null;
        config.offsetY = 200;
        UserGuideHelper.showGuide(this, "multi_msg_event", config);
    }

    // Hides the keyboard and every panel after the platform's double-tap timeout.
    // onInputPanelExpand calls it only while no record-page recording holds the 16 state.
    private void scheduleResetPanels() {
        if (hideRecordTask == null) {
            hideRecordTask = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideMoreFunctionPanel();
                    hideEmojiPanel();
                    hidePluginPanel();
                }
            };
        }
        handler.postDelayed(hideRecordTask, ViewConfiguration.getDoubleTapTimeout());
    }

    // Sends its own plus_view event, then opens the location flow, plus an extra event in the chat
    // with oneself.
    private void handleLocationPlus() {
        Analytics.onEventParam("plus_view", "type", "location");
        requestLocationService();
        if (sessionId.equals(AccountManager.getCurrentUser().accid)) {
            Analytics.onEventParam("file2pc_view", "type", "location");
        }
    }

    // Album with up to 9 items and videos allowed. The m_send_picture account switch gates the
    // picker, while the self-chat event is sent either way.
    private void handlePhotoPlus() {
        Analytics.onEventParam("plus_view", "type", "photo");
        if (hasFunctionPermission("m_send_picture")) {
            pickImage(false, 9, 2);
        }
        if (sessionId.equals(AccountManager.getCurrentUser().accid)) {
            Analytics.onEventParam("file2pc_view", "type", "photo");
        }
    }

    // A panel never created counts as hidden.
    private void toggleEmojiPanel() {
        if (emojiLayout == null || emojiLayout.getVisibility() == View.GONE) {
            showEmojiPanel();
        } else {
            hideEmojiPanel();
        }
    }

    // Cancels a running recording and stops playback. If the voice panel is open on the record
    // page, that page goes back to idle: bar hidden, timer 00:00, countdown hidden and the mode
    // switch shown.
    private void resetVoiceRecordState() {
        if (audioRecorder != null && audioRecorder.isRecording())
        {
            finishVoiceRecord(true);
        }
        if (audioPlayer != null && !audioPlayer.isStopped())
        {
            audioPlayer.stop();
        }
        if (mPluginPanel != null && mPluginPanel.getVisibility() == View.VISIBLE
                && viewPager.getCurrentItem() == 1) {
            recordControlView.setVisibility(View.GONE);
            recordTimer.setVisibility(View.VISIBLE);
            recordTimer.setText("00:00");
            countDownTimer.setVisibility(View.INVISIBLE);
            if (recordControlView.getVisibility() == View.VISIBLE) {
                recordControlView.setVisibility(View.GONE);
            }
            if (modeSwitchLayout.getVisibility() != View.VISIBLE) {
                modeSwitchLayout.setVisibility(View.VISIBLE);
                switchDots.setVisibility(View.VISIBLE);
                viewPager.setScrollble(true);
            }
            recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
        }
    }

    // Removing softInputTask first stops a queued show from reopening the keyboard after it was
    // closed.
    private void hideKeyboard() {
        handler.removeCallbacks(softInputTask);
        KeyboardUtil.toggleKeyboard(this, false);
        inputEdit.clearFocus();
    }

    private void showTextInput() {
        // 显示输入法
        audioRecordButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
    }

    // The panel is made visible at once and again by showEmojiPanelTask 200 ms later. Tabs are
    // created on the first show; after that, only the checked tab's page is built.
    private void showEmojiPanel() {
        hideKeyboard();
        hideMoreFunctionPanel();
        showTextInput();
        hidePluginPanel();
        inputEdit.requestFocus();
        handler.postDelayed(showEmojiPanelTask, 200L);
        emojiLayout.setVisibility(View.VISIBLE);

        initEmojiCategories();

        updateEmojiHelper();

        // The tab listener is replaced on each show, so switching tabs builds the new page and
        // reports an emoticon_view event.
        emojiTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateEmojiHelper();
                reportEmoticonView(checkedId);
            }
        });
        ListViewUtil.scrollToBottom(messageListView);
    }

    // Builds the panel for the checked tab from its kind and, for sticker tabs, the category name.
    // A cached panel for the same tab is reused; every other cached panel is dropped first.
    private void updateEmojiHelper() {
        int emotionType = emojiTabGroup.getCheckedRadioButtonId();
        removeEmojiPagesExcept(emotionType);
        EmojiPanel emotionHelper = emojiCache.get(emotionType);
        if (emotionHelper == null) {
            emotionHelper = new EmojiPanel(AbsMessageActivity.this, AbsMessageActivity.this, emojiPager,
                    emojiContainer, emojiResMap.get(emotionType).intValue(),
                    emojiTextMap.containsKey(emotionType) ? emojiTextMap.get(emotionType) : null);
            emojiCache.put(emotionType, emotionHelper);
        }
        emotionHelper.show();
    }

    /**
     * 初始化所有表情包种类
     */
    private void initEmojiCategories() {
        // 如果已初始化过就跳过
        if (emojiResMap == null) {
            // emojiResMap being null means the tabs are not yet built; all three maps are created
            // together here.
            emojiTextMap = new HashMap<>();
            emojiResMap = new HashMap<>();
            emojiCache = new HashMap<>();

            initEmojiPageTypes();

            // 加载表情
            for (int i = 0; i < emojiCategoryNames.length; i++) {
                String emotName = emojiCategoryNames[i];
                RadioButton tab = new RadioButton(this);
                // generateViewId gives each new tab a unique id, which is the key into the three
                // maps.
                tab.setId(View.generateViewId());
                tab.setBackgroundResource(emojiCategoryIcons[i]);
                // A drawable with a null bitmap removes the radio circle, leaving only the
                // background icon.
                tab.setButtonDrawable(new BitmapDrawable((Bitmap) null));
                int size = getResources().getDimensionPixelOffset(R.dimen.margin_larger_x);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                size = getResources().getDimensionPixelOffset(R.dimen.margin_mid_x);
                emojiTabGroup.addView(tab, lp);
                // The margin is set after addView; setLayoutParams then reapplies the params with
                // the left margin.
                lp.setMargins(size, 0, 0, 0);
                tab.setLayoutParams(lp);
                emojiTextMap.put(tab.getId(), emotName);
                // Kind 2 marks a sticker tab, named by emojiTextMap.
                emojiResMap.put(tab.getId(), 2);
            }
        }
    }

    /**
     * 所有表情包类型图类型
     */
    private void initEmojiPageTypes() {
        // Fixed tabs from the layout: the emoji tab gets kind 0 and the expression tab kind 1.
        emojiResMap.put(R.id.emoj_note, 0);
        emojiResMap.put(R.id.expression_note, 1);
    }

    // Inflates the panel on first use and closes the others. The panel appears 200 ms later and
    // the list scrolls at 250 ms, after the panel is visible.
    private void showMoreFunctionPanel() {
        initMoreFunctionView();
        hideEmojiPanel();
        hideKeyboard();
        hidePluginPanel();
        handler.postDelayed(showMoreFunctionPanelTask, 200L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 250L);
    }

    // Swaps the text box for the voice panel: the keyboard button replaces the voice button, the
    // input and emoji button turn invisible, and the panel shows 200 ms later with a scroll at 250
    // ms.
    private void showVoicePanel() {
        // 隐藏输入法
        keyboardButton.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.INVISIBLE);
        emojiButton.setVisibility(View.INVISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        audioRecordButton.setVisibility(View.GONE);

        // Inflates the panel on first use, then rebinds its listeners.
        initVoicePanel();

        hideEmojiPanel();
        hideKeyboard();
        hideMoreFunctionPanel();
        handler.postDelayed(showPluginPanelTask, 200L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 250L);
    }

    /**
     * 初始化语音面板
     */
    private void initVoicePanel() {
        // Inflated once into the bottom input layout; later calls skip straight to rebinding the
        // listeners below.
        if (mPluginPanel == null) {
            View.inflate(this, R.layout.message_activity_voice_viewpager, bottomInputLayout);
            mPluginPanel = findViewById(R.id.voiceFunctionLayout);
            mLabelView = (TextView) mPluginPanel.findViewById(R.id.talkmode);
            mLabelView.setTextColor(getResources().getColor(R.color.color_talkmode_choosed));
            talkDot = (ImageView) mPluginPanel.findViewById(R.id.talkDot);

            recordModeLabel = (TextView) mPluginPanel.findViewById(R.id.recordmode);
            recordDot = (ImageView) mPluginPanel.findViewById(R.id.recordDot);

            recordControlView = mPluginPanel.findViewById(R.id.record_controlView);
            // recordPanel and recordCountdown are the names the record flow uses for these same
            // views.
            recordPanel = recordControlView;
            cancelRecordButton = (TextView) recordControlView.findViewById(R.id.cancelRecordTv);
            sendRecordButton = (TextView) recordControlView.findViewById(R.id.sendRecordTv);

            viewPager = (SfViewPager) mPluginPanel.findViewById(R.id.voicePager);

            modeSwitchLayout = mPluginPanel.findViewById(R.id.switch_talk_record);

            switchDots = mPluginPanel.findViewById(R.id.switch_dot);

            View talkView = getLayoutInflater().inflate(R.layout.message_activity_voice_commu, null);
            pressToTalkTips = (TextView) talkView.findViewById(R.id.press_to_talk_tips);
            communicationModeImage = (ImageView) talkView.findViewById(R.id.communication_mode);
            communicationModeImage.setImageResource(R.drawable.talk_normal);
            communicationTimer = (Chronometer) talkView.findViewById(R.id.newTime);
            communicationTimer.setOnChronometerTickListener(recordTickListener);

            View recordView = getLayoutInflater().inflate(R.layout.message_activity_voice_record, null);
            recordButton = (RecordButton) recordView.findViewById(R.id.recordModeBtn);

            recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
            pressToRecordTips = (TextView) recordView.findViewById(R.id.press_to_record_tips);
            recordTimer = (Chronometer) recordView.findViewById(R.id.recordTimer);
            recordTimer.setOnChronometerTickListener(recordTickListener);
            countDownTimer = (Anticlockwise) recordView.findViewById(R.id.countDownTimer);
            recordCountdown = countDownTimer;

            List<View> views = new ArrayList<View>();
            views.add(talkView);
            views.add(recordView);
            ViewPagerAdapter adapter = new ViewPagerAdapter(views);
            // Page 0 is the talk view, page 1 the record view.
            viewPager.setAdapter(adapter);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    Logger2.debug(AbsMessageActivity.class, "onPageScrollStateChanged " + state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The labels follow onPageScrolled's left page, so their colours change while
                    // a swipe is still in progress.
                    switch (position) {
                        case 0:
                            mLabelView.setTextColor(getResources().getColor(R.color.color_talkmode_choosed));
                            talkDot.setVisibility(View.VISIBLE);
                            recordDot.setVisibility(View.GONE);
                            recordModeLabel.setTextColor(getResources().getColor(com.zenrinex.avchat.R.color.black));
                            break;
                        case 1:
                            recordModeLabel.setTextColor(getResources().getColor(R.color.color_talkmode_choosed));
                            recordDot.setVisibility(View.VISIBLE);
                            talkDot.setVisibility(View.GONE);
                            mLabelView.setTextColor(getResources().getColor(com.zenrinex.avchat.R.color.black));
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    Logger2.debug(AbsMessageActivity.class, "onPageSelected " + position);
                }
            });

            mLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0);
                }
            });

            recordModeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1);
                }
            });
            // Unlocks listener binding once the panel views exist.
            isInputLocked = false;

        }

        initTalkButtonTouch();

        initRecordButtons();
    }

    private void initMoreFunctionView() {
        // Inflates the panel once and fills its entries.
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        // 加载more_function布局To bottomInputLayout
        View.inflate(this, R.layout.message_activity_more_function_layout, bottomInputLayout);
        functionPanel = findViewById(R.id.moreFuntionLayout);
        loadPanelItems();
    }

    /**
     * 初始化语音对讲按钮的触摸监听
     */
    private void initTalkButtonTouch() {
        // Press-to-talk on page 0: down starts recording and the wake-lock refresh; up or cancel
        // finishes it, cancelling when the finger is over deleteVoiceButton; move updates the
        // cancel hint.
        if (isInputLocked) {
            return;
        }
        pressToTalkTips.setVisibility(View.VISIBLE);
        communicationModeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops the pager and other parents from taking over the gesture while the button
                // is held.
                communicationModeImage.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger2.debug(AbsMessageActivity.class, "down");
                    recording = true;
                    pressToTalkTips.setVisibility(View.INVISIBLE);
                    initAudioRecorder();
                    startVoiceRecord();
                    uiHandler.postDelayed(repeatCheckTask, 3000L);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Logger2.debug(AbsMessageActivity.class, "up");
                    recording = false;
                    pressToTalkTips.setVisibility(View.VISIBLE);
                    // Raw coordinates are used because isTouchInView compares against screen
                    // positions.
                    finishVoiceRecord(isTouchInView(deleteVoiceButton,
                            (int) event.getRawX(), (int) event.getRawY()));
                    if (repeatCheckTask != null) {
                        uiHandler.removeCallbacks(repeatCheckTask);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Log.e("\u76d1\u542civ\u89e6\u6478\u4e8b\u4ef6", "move");
                    recording = false;
                    setVoiceRecording(isTouchInView(deleteVoiceButton,
                            (int) event.getRawX(), (int) event.getRawY()));
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });
    }

    // HTML whose img src is a drawable resource id as text; createImageGetter parses it back into
    // an int.
    private String getMoveToCancelHint() {
        return getString(R.string.move_to) + "<img src='" + R.drawable.delvoice_mormal + "'/>" +
                getString(R.string.cancel_send);
    }

    protected InputMethodManager inputMethodManager;
    protected FrameLayout firstPanelFrame;
    protected TextView hintText;
    protected View recordPanel;
    private ImageView clearInputButton;
    // File of the record page's recording, set in onRecordStart and onRecordSuccess and sent by
    // the send button.
    private File recordFile;
    // Length of the record-page recording, set in onRecordSuccess or at the limit in
    // onRecordReachedMaxTime.
    private long recordDuration;
    private ViewPager functionPager;
    // last state code sent to messageHandler: 16 while recording, 32 otherwise
    private int handlerState = 32;

    private boolean isRecordCanceled = false;
    private boolean isRecordFinished = false;

    /**
     * Run with a 200 ms delay from switchToTextInput. The keyboard is requested only when the
     * text message layout is not visible at the moment this runs.
     */
    private Runnable restoreInputTask = new Runnable() {

        @Override
        public void run() {
            // The keyboard call still runs either way; only the cursor move depends on the layout
            // state.
            boolean textLayoutVisible = textMessageLayout.getVisibility() == View.VISIBLE;
            focusInputAndShowKeyboard(inputEdit, !textLayoutVisible);
        }
    };

    private void initRecordButtons() {
        // Binds the record button. The send and cancel handlers are bound only when recordPanel is
        // visible, which is after recordClickListener stopped a recording and showed the bar.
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
                // Cancel discards the recording: playback stops and the page goes back to idle,
                // with inputs re-enabled.
                audioPlayer.stop();
                //首先隐藏录音布局，无论如何点击确定、取消、对话聊天框都恢复对话框状态
                recordPanel.setVisibility(View.GONE);
                recordTimer.setVisibility(View.VISIBLE);
                pressToRecordTips.setVisibility(View.VISIBLE);
                recordTimer.setText("00:00");
                countDownTimer.setVisibility(View.INVISIBLE);

                if (recordPanel.getVisibility() == View.VISIBLE) {
                    recordPanel.setVisibility(View.GONE);
                }
                if (modeSwitchLayout.getVisibility() != View.VISIBLE) {
                    modeSwitchLayout.setVisibility(View.VISIBLE);
                    switchDots.setVisibility(View.VISIBLE);
                    viewPager.setScrollble(true);
                }
                recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
                enableInputButtons();
                // Sends 32 so messageHandler clears keep-screen-on. handlerState makes this happen
                // once per 16 sent by startRecordTimer.
                if (messageHandler != null && handlerState == 16) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 32;
                    messageHandler.sendMessage(message);
                    handlerState = 32;
                }
            }
        });
        sendRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a recording file; otherwise it sends it with its duration
                // and resets the page the same way cancel does.
                if (recordFile != null) {
                    audioPlayer.stop();
                    sendAudio(sessionId, getSessionType(), recordFile, recordDuration);
                    //恢复对话框状态
                    recordPanel.setVisibility(View.GONE);
                    pressToRecordTips.setVisibility(View.VISIBLE);
                    recordTimer.setVisibility(View.VISIBLE);
                    recordTimer.setText("00:00");
                    countDownTimer.setVisibility(View.INVISIBLE);

                    if (recordPanel.getVisibility() == View.VISIBLE) {
                        recordPanel.setVisibility(View.GONE);
                    }
                    if (modeSwitchLayout.getVisibility() != View.VISIBLE) {
                        modeSwitchLayout.setVisibility(View.VISIBLE);
                        switchDots.setVisibility(View.VISIBLE);
                        viewPager.setScrollble(true);
                    }
                    recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
                    enableInputButtons();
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


    // The chosen contact comes back as REQUEST_CARD with RESULT_ACCOUNT_DATA.
    private void openContactSelector() {
        ContactFrameActivity.startSelector(
                this,
                REQUEST_CARD,
                getString(R.string.select_contact), "");
    }

    private void initFunctionPager() {
        // Eight entries per page, with the page count rounded up. Example: 12 entries give 12/8 =
        // 1 plus 1 for the remainder, so 2 pages.
        int pageSize = 8;
        int pageCount = attachTabs.size() / pageSize
                + (attachTabs.size() % pageSize == 0 ? 0 : 1);
        functionPager = (ViewPager) findViewById(R.id.viewPager);
        functionPager.setAdapter(new FunctionPagerAdapter(context, attachTabs, handler, functionPager, pageCount));
        // With 4 entries or fewer, the pager height is halved.
        if (attachTabs.size() <= 4) {
            ViewGroup.LayoutParams lp = functionPager.getLayoutParams();
            lp.height = context.getResources().getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height) / 2;
            functionPager.setLayoutParams(lp);
        }
        // The dots start on page 0.
        ViewGroup pageIndicator = setupPageIndicator(pageCount, functionPager);
        updatePageIndicator(0, pageCount, pageIndicator);
    }


    private void initInputListeners() {
        // Multi-line plain text input.
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // A touch down on the box switches to text input with the keyboard, closing any open panel
        // first. Returning false lets the box handle the touch normally.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextInput(true);
                }
                return false;
            }
        });
        // Any focus change clears the hint and hides the clear button; updateSendButton then sets
        // the hint back when the box is empty.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputEdit.setHint("");
                updateSendButton(inputEdit);
                clearInputButton.setVisibility(View.GONE);
            }
        });
        inputEdit.addTextChangedListener(inputWatcher);
    }

    private void initAudioRecorder() {
        // One recorder for the life of the screen: AAC, MAX_RECORD_SECONDS, callbacks to this
        // activity.
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(this, RecordType.AAC, MAX_RECORD_SECONDS, AbsMessageActivity.this);
        }
    }

    private void startVoiceRecord() {
        // Keep-screen-on is set here for the talk page; finishVoiceRecord clears it on that page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isRecordCanceled = false;
        // The cancel and finish flags are reset around the start call.
        audioRecorder.startRecord();
        isRecordFinished = false;
        refreshRecordState(2);
        Log.e("监听录音按钮状态", "正在录音中");
        uiHandler.postDelayed(repeatCheckTask, 3000);
    }

    private void showTalkingUi() {
        // Shows the playback overlay, starts both chronometers from now, shows the delete target,
        // and hides the mode switch with swiping disabled.
        audioPlayLayout.setVisibility(View.VISIBLE);
        talkTimer.setBase(SystemClock.elapsedRealtime());
        talkTimer.start();
        communicationTimer.setBase(SystemClock.elapsedRealtime());
        communicationTimer.start();
        communicationModeImage.setImageResource(R.drawable.talk_doing);
        deleteVoiceButton.setVisibility(View.VISIBLE);
        deleteVoiceButton.setImageResource(R.drawable.delvoice_mormal);
        //IM录音时=隐藏
        if (modeSwitchLayout.getVisibility() == View.VISIBLE) {
            modeSwitchLayout.setVisibility(View.INVISIBLE);
            switchDots.setVisibility(View.INVISIBLE);
            viewPager.setScrollble(false);
        }
    }

    private void startRecordTimer() {
        // Starts the record timer from now and hides the mode switch so the page cannot change
        // mid-recording.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();

        if (modeSwitchLayout.getVisibility() == View.VISIBLE) {
            modeSwitchLayout.setVisibility(View.INVISIBLE);
            pressToRecordTips.setVisibility(View.INVISIBLE);
            switchDots.setVisibility(View.INVISIBLE);
            viewPager.setScrollble(false);
        }
        disableInputButtons();

        // Sends 16 once so messageHandler keeps the screen on, and records that in handlerState.
        if (messageHandler != null && handlerState == 32) {
            Message message = messageHandler.obtainMessage();
            message.what = 16;
            messageHandler.sendMessage(message);
            handlerState = 16;
        }
    }

    //收藏合并消息
    private FavoriteBean buildFavoriteBean(IMMessage message, boolean isSend) {
        // Favour type "7". isSend true gives chatlogCollectWay "2", false gives "1".
        String favorType = "7";
        String way = isSend ? "2" : "1";
        SessionTypeEnum sessionType = message.getSessionType();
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
        // Team chats add the team avatar and name, both looked up by this chat's sessionId.
        if (sessionType == SessionTypeEnum.Team) {
            obj.put("teamAvatarUrl", FavorUtil.getTeamAvatarUrlByTeamId(this, sessionId));
            obj.put("teamName", TeamManager.getInstance().getTeam(sessionId).getName());
        }
        obj.put("chatlogCollectWay", way);

        // contentList is the merged items packed by FavorUtil.packMsgList.
        obj.put("contentList", FavorUtil.packMsgList(msgBean.getContent()));
        bean.setFavorParams(obj);
        return bean;
    }

    private void forwardMergedMessages(Intent data) {
        // Result of REQUEST_FORWARD_MSG_3. It relies on the selection synced by the merge-forward
        // sheet before the selector opened, and builds the bean with 101 and the stored title.
        resetVoiceRecordState();
        MergedMsgBean msgBean = multiMsgManager.build(101, multiMsgManager.getTitle());
        if (msgBean == null) {
            return;
        }
        final MergedMsgAttarchment attachment = new MergedMsgAttarchment(msgBean);
        @SuppressWarnings("unchecked")
        final List<SelectorBean> selected = (ArrayList<SelectorBean>) data
                .getSerializableExtra("RESULT_DATA_LIST");
        // With no chosen sessions nothing happens; otherwise the same attachment goes to each
        // session after one confirmation.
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

    private void buildMessageMenu(final MsgListItem item, IMMessage message, ActionDialog actionDialog) {
        // Menu order: resend (failed only), copy, read-status hook, forward, collect, recall, add
        // expression, convert to task, delete, multi-select. Each entry is gated per message.
        MsgTypeEnum msgType = message.getMsgType();
        addResendOption(item, message, actionDialog);
        addCopyOption(item, actionDialog, msgType);
        if (canShowReadStatus(item.getMessage())) {
            handleItemAction(item, actionDialog, msgType);
        }
        if (canForwardMessage(item.getMessage())) {
            addForwardMenuItem(item, actionDialog, msgType);
        }
        if (canCollect(item.getMessage())) {
            addCollectMenuItem(item, actionDialog, msgType);
        }
        if (canRecall(item.getMessage())) {
            addRecallOption(item, actionDialog);
        }
        if (isExpressionMissing(item.getMessage())) {
            addExpressionMenuItem(item, actionDialog);
        }
        if (isCopyableMessage(item.getMessage())) {
            addConvertTaskMenuItem(item, actionDialog);
        }
        addDeleteOption(item, actionDialog);
        addMultiSelectAction(item, actionDialog);
    }

    private void addExpressionMenuItem(final MsgListItem item, ActionDialog actionDialog) {
        actionDialog.addItem(getString(R.string.add_to_expression), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // The 300-expression limit is checked when the entry is tapped, not when the menu
                // is built.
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
                // The forward entry only stores the item and opens a selector; sending happens
                // when the selector returns.
                chooseForwardTarget(item, msgType);
                Analytics.onEvent("msg_fwd_tap");
            }
        });
    }

    private void switchToTextInput(boolean showKeyboard) {
        // Closes all panels and shows the text box with the voice button.
        hideEmojiPanel();
        hideMoreFunctionPanel();
        hidePluginPanel();
        audioRecordButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);
        // The text message layout is shown only when the function area is not hidden.
        if (!isFunctionHidden) {
            textMessageLayout.setVisibility(View.VISIBLE);
        }
        // Keyboard and scroll come 200 ms later through restoreInputTask; without the keyboard, it
        // is closed now.
        if (showKeyboard) {
            handler.postDelayed(restoreInputTask, 200);
        } else {
            hideKeyboard();
        }
    }

    private void sendPickedFile(Intent data) {
        // Camera picture path: MediaPickerHelper delivers the file, which is sent as an image to
        // this chat.
        fileTooLargeNotified = false;
        MediaPickerHelper.receiveFile(this, data,
                new MediaPickerHelper.FileCallback() {
                    @Override
                    public void onFileSelected(final File path) {
                        sendImage(sessionId, getSessionType(), path);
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
                // Text-like custom messages contribute their content; others their plain content.
                Analytics.onEventParam("add_task_view", "src", "MeTrtask");
                String content;
                if (item.getMessage().getMsgType() == MsgTypeEnum.custom
                        && ((CustomAttachment) item.getMessage().getAttachment()).isLongClickTextMessage()) {
                    content = ((CustomAttachment) item.getMessage().getAttachment()).getContent();
                } else {
                    content = item.getMessage().getContent();
                }

                // P2P passes the friend's friendId as text with type "2"; team chats use type "5"
                // and no friend.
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
                // The request goes out first; the analytics source then depends on the session
                // type.
                addToFavorites(item.getMessage(), msgType, false);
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

    private void resetInput(boolean shouldClear) {
        // Clearing is optional; the send button is always updated.
        if (shouldClear) {
            inputEdit.setText("");
        }
        updateSendButton(inputEdit);
    }

    // Root layout that the multi-select bar is added to.
    private LinearLayout activityLayout;

    // 正在压缩的视频数量
    private int audioState=0;



    private void onPickerResult(Intent data) {
        // Album selection. Images go through MediaPickerHelper and are sent one by one; videos are
        // compressed by VideoTaskHelper and then processed and sent.
        fileTooLargeNotified = false;
        List<MediaItem> items = MediaSelection.getPreviewImages(data);
        if(items == null) {
            Toast.makeText(context, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        }
        // is_original passes on whether the user chose to send originals.
        boolean isOri = data.getBooleanExtra("is_original", false);
        for (MediaItem item : items) {
            if(item instanceof PickedMedia) {
                MediaPickerHelper.pickFile(this, isOri, item, new MediaPickerHelper.FileCallback() {
                    @Override
                    public void onFileSelected(File file) {
                        sendImage(sessionId, getSessionType(), file);
                    }
                });
            } else if(item instanceof VideoItem) {
                // The output path is the input name with "/Camera" removed. Example:
                // /dcim/Camera/v.mp4 becomes /dcim/v.mp4.
                final String filePath = item.getName().replace("/Camera","");
                final long length = ((VideoItem) item).getDuration();
                VideoTaskHelper.startVideoTask(item.getName(), filePath,new VideoTaskHelper.TaskListener() {
                    @Override
                    public void onStart() {
                        // audioState counts running compressions, so the dialog opens with the
                        // first and closes with the last. Example, two videos: 1 then 2 on start,
                        // 1 after the first success, 0 after the second, then dismiss.
                        audioState++;
                        if(!LoadingDialog.isShowing()){
                            LoadingDialog.show(AbsMessageActivity.this,getString(R.string.video_data_compress),false);
                        }

                    }

                    @Override
                    public void onProgress(float rate) {}

                    @Override
                    public void onSuccess() {

                        audioState--;
                        if (sessionHelper == null) {
                            initAudioRecordHelper();
                        }
                        sessionHelper.processVideo(filePath, length);
                        // Failure counts down the same way, so a failed compression cannot leave
                        // the dialog open.
                        if(audioState==0) {
                            if(LoadingDialog.isShowing()){
                                LoadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        audioState--;
                        if(audioState==0) {
                            if(LoadingDialog.isShowing()){
                                LoadingDialog.dismiss();
                            }
                        }
                        ToastUtil.show(AbsMessageActivity.this,R.string.compress_video_fail);
                    }
                });
            }
        }
    }

    //进入多选模式
    private void enterMultiSelectMode(final MsgListItem item) {
        // Ticks the pressed row, inflates a new bar and wires its buttons: delete after a
        // confirmation sheet, keep through mergeForwardSelected, and forward through a sheet
        // offering one-by-one (request 279) or merged forwarding.
        item.isMultiModelChoose=true;
        multiChoseBar=getLayoutInflater().inflate(R.layout.multi_chose_bar,null,false);
        multiChoseBar.findViewById(R.id.multiDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(AbsMessageActivity.this).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true).setTitle(getResources().getString(R.string.multi_delete_tip))
                    .addSheetItem(getResources().getString(R.string.del), ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            deleteSelectedItems();
                            exitMultiSelectMode();
                        }
                    }).show();
            }
        });
        multiChoseBar.findViewById(R.id.multiKeep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeForwardSelected();
            }
        });
        multiChoseBar.findViewById(R.id.multiTrans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(AbsMessageActivity.this).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true).addSheetItem(getResources().getString(R.string.single_forward), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                ContactFrameActivity.startSelector(AbsMessageActivity.this, 279,
                                        getString(R.string.send_to), 4,true,true);
                            }
                        }).addSheetItem(getResources().getString(R.string.merge_forward), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The merged path syncs first and refuses, clearing the builder,
                                // when any selected message cannot be forwarded.
                                syncMergedSelection();
                                if (!multiMsgManager.isAllTransable()) {
                                    showUnableForwardTip();
                                    multiMsgManager.clear();
                                    return;
                                }
                                ContactFrameActivity.startSelector(AbsMessageActivity.this, REQUEST_FORWARD_MSG_3,
                                        getString(R.string.send_to), 4, true, true);
                            }
                        }).show();
            }
        });
        // -1 is MATCH_PARENT; the height is 50 dp converted to pixels for this display.
        activityLayout.addView(multiChoseBar,-1,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, getResources().getDisplayMetrics()));
        // Switches the adapter to multi-choose mode after the bar is in place.
        enterMultiChooseMode();
    }

    //发送失败的消息添加重发选项
    private void addResendOption(final MsgListItem item, IMMessage message, final ActionDialog dialog) {
        // Only failed messages get the entry; refreshMessage finds the row by uuid and asks before
        // resending.
        boolean isResend = message.getStatus() == MsgStatusEnum.fail;
        if (isResend) {
            String sendAgain = getString(R.string.repeat_send_has_blank);
            dialog.addItem(sendAgain, new ActionDialog.ActionCallback() {

                @Override
                public void onClick() {
                    refreshMessage(item.getMessage());
                    Analytics.onEvent("msg_resend_tap");
                }
            });
        }
    }


    /**
     * 删除消息
     */
    private void addDeleteOption(final MsgListItem item, final ActionDialog dialog) {
        String delete = getString(R.string.delete_has_blank);
        dialog.addItem(delete, new ActionDialog.ActionCallback() {

            @Override
            public void onClick() {
                // Deletes just this row and reports msg_del_tap.
                deleteItem(item);
                Analytics.onEvent("msg_del_tap");
            }
        });
    }

    /**
     * 复制文本消息
     */
    private void addCopyOption(final MsgListItem item, final ActionDialog dialog, MsgTypeEnum msgType) {
        // Copy is offered for plain text and for text-like custom attachments.
        boolean isText =
                msgType == MsgTypeEnum.text || (msgType == MsgTypeEnum.custom &&
                        ((CustomAttachment)item.getMessage().getAttachment()).isLongClickTextMessage());
        if (isText) {
            String copy = getString(R.string.copy_has_blank);
            dialog.addItem(copy, new ActionDialog.ActionCallback() {

                @Override
                public void onClick() {
                    copyMessageText(item);
                    Analytics.onEvent("msg_copy_tap");
                }
            });
        }
    }

    /**
     * 完成录音
     * @param cancel  取消录音
     */
    private void finishVoiceRecord(boolean cancel){
        Log.e("判断是否上滑","move up");
        // Ends the recorder, cancelling when asked. Talk page: keep-screen-on cleared and talk UI
        // reset. Record page: wake lock released and timer stopped.
        audioRecorder.completeRecord(cancel);
        if(viewPager.getCurrentItem()==0) {
            getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            resetVoiceUi();
        }else if(viewPager.getCurrentItem()==1){
            releaseRecordResources();
        }
    }


    /**
     * 清空多余的页面缓存
     *
     * @param remain 要保留的页
     */
    private void removeEmojiPagesExcept(int remain) {
        // Keeps only the entry whose key equals remain; the Integer key is unboxed for the
        // comparison.
        Iterator<Map.Entry<Integer, EmojiPanel>> iterator = emojiCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, EmojiPanel> pageEntry = iterator.next();
            if (pageEntry.getKey() != remain) {
                iterator.remove();
            }
        }
    }


    private void forwardToContacts(Intent data) {
        // Result of request 258 or of a MessageForwardEvent. Sends pendingItem's message, rebuilt
        // according to messageType, to each chosen session after one confirmation.
        final ArrayList<SelectorBean> results = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
        final IMMessage original = pendingItem.getMessage();
        if (results == null || results.isEmpty()) {
            return;
        }
        DialogHelper.ConfirmListener confirmListener=new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String leaveMessage) {
                for (int i = 0; i < results.size(); i++) {
                    String sessionId=results.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum=results.get(i).getSessionType();
                    IMMessage imMessage;
                    if (messageType == MsgTypeEnum.text) {//发送文本消息
                        imMessage=MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, original.getContent());
                        // Sessions whose id starts with "robot" get keyword=input added to the
                        // text's remote extension, creating the map when there is none.
                        if(sessionId.startsWith("robot")){
                            Map<String,Object> extension = imMessage.getRemoteExtension();
                            if(extension == null){
                                extension = new HashMap<>();
                            }
                            extension.put("keyword","input");
                            imMessage.setRemoteExtension(extension);
                        }
                    } else if (messageType == MsgTypeEnum.audio) {//发送音频消息
                        AudioAttachment audioAttachment = (AudioAttachment) original.getAttachment();
                        imMessage = MessageBuilder.createAudioMessage(sessionId, sessionTypeEnum,
                                new File(audioAttachment.getPath()), audioAttachment.getDuration());
                        if (!TextUtils.isEmpty(audioAttachment.getExtension())) {
                            FileAttachment attachment = (FileAttachment) imMessage.getAttachment();
                            attachment.setExtension(audioAttachment.getExtension());
                        }
                        // Audio is sent and the loop continues at once, skipping the common send
                        // at the end.
                        onMessage(imMessage);
                        continue;
                    } else if (messageType == MsgTypeEnum.video) {//发送视频消息
                        VideoAttachment videoAttachment = (VideoAttachment) original.getAttachment();
                        imMessage = MessageBuilder.createVideoMessage(sessionId, sessionTypeEnum,
                                new File(videoAttachment.getPath()), videoAttachment.getDuration(), videoAttachment.getWidth(),
                                videoAttachment.getHeight(), FileNameHelper.getFileName(videoAttachment.getPath()));
                    } else if (messageType == MsgTypeEnum.custom) {//发送自定义消息
                        if(((CustomAttachment) original.getAttachment()).isLongClickTextMessage()) {
                            imMessage = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum,
                                    ((CustomAttachment) original.getAttachment()).getContent());
                        }else {
                            imMessage = MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum,
                                    (CustomAttachment) original.getAttachment());
                        }
                    } else if (messageType == MsgTypeEnum.image) {//发送图片消息
                        ImageAttachment imageAttachment = (ImageAttachment) original.getAttachment();
                        String path = "";
                        if (imageAttachment.getPath() != null && !TextUtils.isEmpty(imageAttachment.getPath())) {
                            path = imageAttachment.getPath();
                        }
                        // No local original: download first and send from the callback, falling
                        // back to the thumbnail when the download fails.
                        if (TextUtils.isEmpty(path)) {
                            NIMClient.getService(MsgService.class).downloadAttachment(original, false).setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    if (!TextUtils.isEmpty(((ImageAttachment) original.getAttachment()).getPath()))  {
                                        File imgFile = new File(((ImageAttachment) original.getAttachment()).getPath());
                                        IMMessage msg = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, imgFile, imgFile.getName());
                                        onMessage(msg);
                                    }
                                }

                                @Override
                                public void onFailed(int i) {
                                    if (TextUtils.isEmpty(((ImageAttachment) original.getAttachment()).getThumbPath())) {
                                        Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                    } else {
                                        File imgFile = new File(((ImageAttachment) original.getAttachment()).getThumbPath());
                                        IMMessage msg = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, imgFile, imgFile.getName());
                                        onMessage(msg);
                                    }
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            continue;
                        }else {
                            File imgFile = new File(path);
                            imMessage = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, imgFile, imgFile.getName());
                        }
                    }else if (messageType == MsgTypeEnum.location) {//发送定位
                        LocationAttachment attachment = (LocationAttachment) original.getAttachment();
                        imMessage = MessageBuilder.createLocationMessage(sessionId, sessionTypeEnum,
                                attachment.getLatitude(), attachment.getLongitude(), attachment.getAddress() );
                    } else if(messageType == MsgTypeEnum.file) {//发送文件
                        FileAttachment attachment = (FileAttachment) original.getAttachment();
                        String filePath = attachment.getPathForSave();
                        String extension = attachment.getExtension();
                        // No saved file: download, open the attachment, append the missing
                        // extension, then send.
                        if(TextUtils.isEmpty(filePath)) {
                            NIMClient.getService(MsgService.class).downloadAttachment(original, false).setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    FileAttachment attachment = (FileAttachment) original.getAttachment();
                                    if(!TextUtils.isEmpty(attachment.getPathForSave())) {
                                        CommonHelper.openAttachment(attachment);
                                        String path = attachment.getPathForSave();
                                        if (!TextUtils.isEmpty(attachment.getExtension()) && !path.endsWith("." + attachment.getExtension())) {
                                            path += "." + attachment.getExtension();
                                        }
                                        File file = new File(path);
                                        String displayName = attachment.getDisplayName();
                                        if (TextUtils.isEmpty(displayName)) {
                                            displayName = file.getName();
                                        }
                                        IMMessage msg = MessageBuilder.createFileMessage(sessionId, sessionTypeEnum, file, displayName);
                                        onMessage(msg);
                                    }
                                }

                                @Override
                                public void onFailed(int i) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            continue;
                        } else {
                            if (!TextUtils.isEmpty(extension) && !filePath.endsWith("." + extension)) {
                                filePath += "." + extension;
                            }
                            File file = new File(filePath);
                            String displayName = attachment.getDisplayName();
                            if(TextUtils.isEmpty(displayName)) {
                                displayName = file.getName();
                            }
                            imMessage = MessageBuilder.createFileMessage(sessionId, sessionTypeEnum, file, displayName);
                        }
                    } else {
                        continue;
                    }
                    // The common send for types built synchronously above.
                    onMessage(imMessage);
                }

                // The completion dialog appears before any pending downloads finish.
                DialogHelper.showFinishedDialogWithConfirm(context,R.drawable.finished,context.getString(R.string.forward_complete),null);

            }

        };
        String cancle = getString(R.string.cancel_has_blank);
        String forward = getString(R.string.forward_has_blank);
        String tip = getString(R.string.forward_sure_tip);
        DialogHelper.showTwoButtonTipDialog(context,tip,cancle,forward,confirmListener);
    }

    private void showItemMenu(final MsgListItem item) {
        // Builds the full menu for this row and shows it, cancellable by tapping outside.
        final IMMessage message = item.getMessage();
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        buildMessageMenu(item, message, dialog);
        dialog.show();
    }
    protected View voicePanel;

    /**
     * 语音录制需要的组件
     */
    private boolean recordStarted = false;//recordStarted表示语音按钮是否有按下过
    // Guards setVoiceRecording so the hint is redrawn only when the cancel state actually changes.
    private boolean cancelHintShown = false;//cancelHintShown表示当前是否显示取消录音的提示
    private LinearLayout audioBar;
    private TextView audioTimeText;


    /**
     * 转发消息选组后的发送代理
     */
    private void forwardMessage(Intent in) {
        // Result of REQUEST_FORWARD_MSG_2 from the admin picker. The chosen type and account come
        // as extras; without an account nothing happens.
        final SessionTypeEnum type = (SessionTypeEnum) in.getSerializableExtra("ForwardType");//会话类型


        final IMMessage forwardMessage = pendingItem.getMessage();//消息
        final String account = in.getStringExtra("account");


        if (account == null) {
            return;
        }


        // The dialog shows the chosen name; confirming acts on type and account.
        ConfirmDialog2.showConfirmDialog(context, getString(R.string.forward_to), in.getStringExtra("name"), false, new ConfirmDialog2.ConfirmCallback() {
            @Override
            public void onCancel() {
                Logger2.debug(AbsMessageActivity.class, "cancel forward message");
            }

            @Override
            public void onConfirm() {
                // P2P and Team first open that chat, then send the rebuilt message there. System
                // publishes through openMessageAttachment instead and sends nothing.
                switch (type) {
                    case P2P:
                        P2PMessageActivity.start(context, account);
                        break;
                    case Team:
                        TeamMessageActivity.start(context, account);
                        break;
                    case System:
                        openMessageAttachment(forwardMessage);
                        return;
                    default:
                        break;
                }

                // After sending, this screen finishes unless the target is this same chat; the
                // download branches finish from their callbacks.
                if (messageType == MsgTypeEnum.audio) {
                    AudioAttachment attachment = (AudioAttachment) forwardMessage.getAttachment();
                    IMMessage message = MessageBuilder.createAudioMessage(account, type, new File(attachment.getPath()), attachment.getDuration());
                    onMessage(message);

                    if (account.equals(AbsMessageActivity.this.sessionId)) {
                        return;
                    }
                } else if (messageType == MsgTypeEnum.video) {
                    VideoAttachment attachment = (VideoAttachment) forwardMessage.getAttachment();
                    IMMessage message = MessageBuilder.createVideoMessage(account, type, new File(attachment.getPath()), attachment.getDuration(), attachment.getWidth(), attachment.getHeight(), FileNameHelper.getFileName(attachment.getPath()));
                    onMessage(message);

                    if (account.equals(AbsMessageActivity.this.sessionId)) {
                        return;
                    }
                } else if (messageType == MsgTypeEnum.custom) {
                    CustomAttachment attachment = (CustomAttachment) forwardMessage.getAttachment();
                    IMMessage message = MessageBuilder.createCustomMessage(account, type, attachment);
                    onMessage(message);

                    if (account.equals(AbsMessageActivity.this.sessionId)) {
                        return;
                    }
                } else if (messageType != MsgTypeEnum.text) {
                    if (messageType == MsgTypeEnum.image) {
                        ImageAttachment attachment = (ImageAttachment) forwardMessage.getAttachment();

                        String path = "";
                        if (attachment.getPath() != null && !TextUtils.isEmpty(attachment.getPath())) {
                            path = attachment.getPath();
                        }
                        // The download branch returns at once; its callbacks send and finish
                        // later.
                        if (TextUtils.isEmpty(path)) {
                            // 本地没有原图时先下载附件，下载失败则改发缩略图
                            NIMClient.getService(MsgService.class).downloadAttachment(forwardMessage, false).setCallback(new RequestCallback() {
                                @Override
                                public void onException(Throwable exception) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    if (!TextUtils.isEmpty(((ImageAttachment) forwardMessage.getAttachment()).getThumbPath())) {
                                        File file = new File(((ImageAttachment) forwardMessage.getAttachment()).getThumbPath());
                                        IMMessage message = MessageBuilder.createImageMessage(account, type, file, file.getName());
                                        onMessage(message);

                                        if (!account.equals(AbsMessageActivity.this.sessionId)) {
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(Object param) {
                                    if (!TextUtils.isEmpty(((ImageAttachment) forwardMessage.getAttachment()).getPath())) {
                                        File file = new File(((ImageAttachment) forwardMessage.getAttachment()).getPath());
                                        IMMessage message = MessageBuilder.createImageMessage(account, type, file, file.getName());
                                        onMessage(message);

                                        if (!account.equals(AbsMessageActivity.this.sessionId)) {
                                            finish();
                                        }
                                    }
                                }
                            });
                            return;
                        } else {
                            File file = new File(path);
                            IMMessage message = MessageBuilder.createImageMessage(account, type, file, file.getName());
                            onMessage(message);

                            if (account.equals(AbsMessageActivity.this.sessionId)) {
                                return;
                            }
                        }
                    } else if (messageType == MsgTypeEnum.location) {
                        LocationAttachment attachment = (LocationAttachment) forwardMessage.getAttachment();
                        IMMessage message = MessageBuilder.createLocationMessage(account, type, attachment.getLatitude(), attachment.getLongitude(), attachment.getAddress());
                        onMessage(message);

                        if (account.equals(AbsMessageActivity.this.sessionId)) {
                            return;
                        }
                    } else if (messageType == MsgTypeEnum.file) {
                        FileAttachment attachment = (FileAttachment) forwardMessage.getAttachment();
                        String path = attachment.getPathForSave();
                        String extension = attachment.getExtension();
                        if (TextUtils.isEmpty(path)) {
                            // 本地没有文件时先下载附件再转发
                            NIMClient.getService(MsgService.class).downloadAttachment(forwardMessage, false).setCallback(new RequestCallback() {
                                @Override
                                public void onException(Throwable exception) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(Object param) {
                                    FileAttachment attachment = (FileAttachment) forwardMessage.getAttachment();
                                    if (!TextUtils.isEmpty(attachment.getPathForSave())) {
                                        CommonHelper.openAttachment(attachment);

                                        String path = attachment.getPathForSave();
                                        if (!TextUtils.isEmpty(attachment.getExtension()) && !path.endsWith("." + attachment.getExtension())) {
                                            path = path + "." + attachment.getExtension();
                                        }

                                        File file = new File(path);
                                        String name = attachment.getDisplayName();
                                        if (TextUtils.isEmpty(name)) {
                                            name = file.getName();
                                        }
                                        IMMessage message = MessageBuilder.createFileMessage(account, type, file, name);
                                        onMessage(message);

                                        if (!account.equals(AbsMessageActivity.this.sessionId)) {
                                            finish();
                                        }
                                    }
                                }
                            });
                            return;
                        } else {
                            if (!TextUtils.isEmpty(extension) && !path.endsWith("." + extension)) {
                                path = path + "." + extension;
                            }
                            File file = new File(path);
                            String name = attachment.getDisplayName();
                            if (TextUtils.isEmpty(name)) {
                                name = file.getName();
                            }
                            IMMessage message = MessageBuilder.createFileMessage(account, type, file, name);
                            onMessage(message);

                            if (account.equals(AbsMessageActivity.this.sessionId)) {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    IMMessage message = MessageBuilder.createTextMessage(account, type, forwardMessage.getContent());
                    onMessage(message);

                    if (account.equals(AbsMessageActivity.this.sessionId)) {
                        return;
                    }
                }

                // Reached by synchronous sends to another chat.
                finish();
            }
        }, type, account);

    }


    /**
     * 在消息操作菜单中添加“多选”项
     */
    private void addMultiSelectAction(final MsgListItem item, ActionDialog dialog) {
        dialog.addItem(getString(R.string.multi_choose), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // The flag is set before the bar is built, so refreshMessageList keeps the ticks.
                inMultiSelect = true;
                String title = "";
                // Team: team name. P2P: the friend's display name, an escaped joining character,
                // then the current user's display name.
                if (item.getMessage().getSessionType() == SessionTypeEnum.Team) {
                    title = TeamManager.getInstance().getTeamName(sessionId);
                } else if (getSessionType() == SessionTypeEnum.P2P) {
                    title = BuddyManager.getInstance().getDisplayName(sessionId) + "\u4e0e"
                            + BuddyManager.getInstance().getDisplayName(AccountManager.getCurrentUser().userId);
                }
                multiMsgManager.setTitle(title);
                bottomInputLayout.setVisibility(View.GONE);
                enterMultiSelectMode(item);
                Analytics.onEvent("Multislt_view");
            }
        });
    }

    /**
     * 发送本地文件
     *
     * @param filePath
     */
    private void sendLocalFile(String filePath) {
        // Files over CommonHelper's size limit get a one-button dialog and are not sent.
        File file = new File(filePath);

        if (!CommonHelper.isFileSizeWithinLimit(file)) {

            AlertDialogs.showDialog(this, null, getString(R.string.external_share_file_too_large), new
                    String[]{getString(R.string.confirm)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, true, false);
            return;
        }
        sendFile(sessionId, getSessionType(), file);
    }


    // 设置录音中的更新的UI
    private void setVoiceRecording(boolean ok) {
        // Only after a recording started, and only on change, so repeated move events do not
        // redraw.
        if (!recordStarted) {
            return;
        }

        if (cancelHintShown == ok) {
            return;
        }

        cancelHintShown = ok;
        updateRecordingHint(ok);


        Log.e("监听录音按钮状态", "取消正在录音中");
    }

    /**
     * 上报当前表情页的类型
     *
     * @param position 当前页数
     */
    private void reportEmoticonView(int position) {

        // position is a tab id, not a page index. Sticker tabs are reported by category name;
        // unknown categories and unknown kinds report nothing.
        String type;

        switch (emojiResMap.get(position)) {
            case 0:
                type = "emoji";
                break;
            case 1:
                type = "user_defined";
                break;
            case 2:
                String tag = emojiTextMap.get(position);

                if (TextUtils.isEmpty(tag)) {
                    return;
                }

                if (tag.equals("sfxrz")) {
                    type = "cactus";
                } else if (tag.equals("ajmd")) {
                    type = "chicken";
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        Analytics.onEventParam("emoticon_view", "type", type);
    }

    // 把消息中的自定义表情加入自己的表情，并刷新自定义表情页
    private void addCustomExpression(MsgListItem item) {
        // Stores the expression locally. A new panel of kind 1 replaces the cached expression page
        // so the addition shows the next time that tab is displayed.
        LoadingDialog.show(this, getString(R.string.adding_expression), false);
        CustomExpressionAttachment mAttachment = (CustomExpressionAttachment) item.getMessage().getAttachment();
        ExpressionBean expression = mAttachment.getValue();

        ExpressionDao.getInstance(this).addExpression(expression);
        LoadingDialog.dismiss();
        if (emojiCache != null) {
            EmojiPanel panel = new EmojiPanel(this,  this, emojiPager, emojiContainer, 1);
            panel.refresh();
            emojiCache.put(R.id.expression_note, panel);
        }
        DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.icon_addemoji_sucess, getString(R.string.add_success), null);

        Analytics.onEventParam("user_defined", "type", "msg_add");
    }


    private void uploadImageMessage(String imageFilepath) {
        // Compresses the image, uploads it to the culture upload path of the current server, then
        // saves a post with one image item.
        String filepath = imageFilepath;
        String compressFile = BitmapCache.compress(filepath);

        // A failure shows its toast only while the loading dialog is still up; success does not
        // dismiss the dialog here.
        FileTransfer.uploadFile(this, CurrentOperatorHolder.current.getKmsBase() + "/cultureupload/image", compressFile, new TransferCallback() {
            @Override
            public void onProgress(int size, int totalSize) {
                Logger2.debug(AbsMessageActivity.class, "on progress");
            }

            @Override
            public void onFailure() {
                FileTransfer.setDebugMode(true);
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                    Toast.makeText(NimApplication.getInstance(), R.string.publish_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseInfo, String imageUrls) {
                JSONArray contents = new JSONArray();
                JSONObject optionObj = new JSONObject();
                optionObj.put("type", "image");
                optionObj.put("src", imageUrls);
                contents.add(optionObj);

                new CultureSaveRequest("title", "", contents, 1).execute();

            }
        });
    }

    private void uploadAudioMessage(String audioUrl, final String extendData) {
        // Same flow for audio; extendData carries the duration as text.
        FileTransfer.uploadFile(this, CurrentOperatorHolder.current.getKmsBase() + "/cultureupload/image", audioUrl, new TransferCallback() {
            @Override
            public void onProgress(int size, int totalSize) {
                Logger2.debug(AbsMessageActivity.class, "on progress");
            }

            @Override
            public void onFailure() {
                FileTransfer.setDebugMode(true);
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                    Toast.makeText(NimApplication.getInstance(), R.string.publish_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseInfo, String imageUrls) {
                JSONArray contents = new JSONArray();
                JSONObject optionObj = new JSONObject();
                optionObj.put("type", "audio");
                optionObj.put("src", imageUrls);
                optionObj.put("extend", extendData);
                contents.add(optionObj);

                new CultureSaveRequest("title", "", contents, 1).execute();

            }
        });
    }

    private void updateRecordingHint(boolean ok) {
        // ok true: cancel text, active delete icon and a red bar. False: HTML hint with an inline
        // delete icon and no bar background.
        if (ok) {
            audioTimeText.setText(getResources().getString(R.string.recording_cancel_tip));
            deleteVoiceButton.setImageResource(R.drawable.delvoice_doing);
            audioBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_half_angle));
        } else {
            deleteVoiceButton.setImageResource(R.drawable.delvoice_mormal);
            audioTimeText.setText(Html.fromHtml(getMoveToCancelHint(), createImageGetter(), null));
            audioBar.setBackgroundResource(0);
        }
    }


    // 收集可用的item
    private void collectAttachment(int i) {
        // Disabled codes and codes without an entry add nothing.
        if (isMenuItemEnabled(i)) {
            MoreFunctionItem item = createPanelItem(i);
            if (item != null) {
                attachTabs.add(item);
            }
        }
    }


    private void recallMessage(final MsgListItem item) {

        // On success the row is deleted, subclasses get onMessageAction, and MessageHelper records
        // the recall. Failures only show a toast.
        NIMClient.getService(MsgService.class).revokeMessage(item.getMessage()).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                deleteItem(item);


                onMessageAction(item);
                MessageHelper.recallMessage(item.getMessage());
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.show(context, getString(R.string.recall_failed));
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.show(context, getString(R.string.recall_failed));
            }
        });
    }

    protected View textMessageButton;

    protected TextView hintTextView;

    private MoreFunctionItem createPanelItem(int code) {
        // Maps each code to its icon, label and listener; unknown codes return null and are
        // skipped by collectAttachment.
        switch (code) {
            case 1:
                return new MoreFunctionItem(R.drawable.selector_message_plus_photo,
                        R.string.input_panel_photo, pluginPhotoListener);
            case 2:
                return new MoreFunctionItem(R.drawable.selector_message_plus_camera,
                        R.string.input_panel_take, pluginCameraListener);
            case 3:
                return new MoreFunctionItem(R.drawable.selector_message_plus_meeting,
                        R.string.meeting, pluginMeetingListener);
            case 4:
                return new MoreFunctionItem(R.drawable.selector_message_plus_task,
                        R.string.task, taskAction);
            case 5:
                return new MoreFunctionItem(R.drawable.selector_message_plus_redpacket,
                        R.string.redpacket, redbagAction);
            case 6:
                return new MoreFunctionItem(R.drawable.selector_message_plus_receipt,
                        R.string.receipt_message, receiptAction);
            case 7:
                return new MoreFunctionItem(R.drawable.selector_message_plus_card,
                        R.string.input_panel_card, cardAction);
            case 8:
                return new MoreFunctionItem(R.drawable.message_plus_sfcloud_selector,
                        R.string.sfcloud, fileAction);
            case 9:
                return new MoreFunctionItem(R.drawable.selector_message_plus_location,
                        R.string.input_panel_location, locationAction);
            case 10:
                return new MoreFunctionItem(R.drawable.selector_message_plus_gift,
                        R.string.mysterious_packet, ticketAction);
            case 11:
                return new MoreFunctionItem(R.drawable.selector_message_plus_collection,
                        R.string.collect, contactAction);
            case 12:
                return new MoreFunctionItem(R.drawable.selector_message_plus_vote,
                        R.string.input_panel_vote, voteAction);
            // Code 13 keeps the same listener but is labelled video call in P2P and video
            // conference in teams.
            case 13:
                if(getSessionType() == SessionTypeEnum.P2P){
                    return new MoreFunctionItem(R.drawable.selector_message_plus_avchat,
                            R.string.input_panel_video_call, pluginNetworkListener);
                }else{
                    return new MoreFunctionItem(R.drawable.selector_message_plus_avchat,
                            R.string.input_panel_video_conference, pluginNetworkListener);
                }

            default:
                return null;
        }
    }

    private void collectMessage(IMMessage message) {
        // Messages that cannot be collected get a tip instead of a request.
        if (!canCollect(message)) {
            showUnsupportedCollectionTip();
            return;
        }
        addToFavorites(message, message.getMsgType(), false);
    }


    private FavoriteBean createTextFavorite(IMMessage message) {
        // Text favourite: type "1", content id is the message uuid, and textContent comes from the
        // custom attachment when it is text-like.
        FavoriteBean favoriteBean = new FavoriteBean();
        favoriteBean.setFavorType("1");
        favoriteBean.setContentId(message.getUuid());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        if (message.getMsgType() == MsgTypeEnum.custom
                && ((CustomAttachment) message.getAttachment()).isLongClickTextMessage()) {
            // custom 消息中的文本消息解析
            json.put("textContent", ((CustomAttachment) message.getAttachment()).getContent());
        } else {
            json.put("textContent", message.getContent());
        }
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }

    private FavoriteBean createImageFavorite(IMMessage message) {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        FavoriteBean favoriteBean = new FavoriteBean();
        // Image favourite: type "3", carrying the remote picture url.
        favoriteBean.setFavorType("3");
        favoriteBean.setContentId(message.getUuid());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        json.put("pictureUrl", attachment.getUrl());
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }

    private FavoriteBean createAudioFavorite(IMMessage message) {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        FavoriteBean favoriteBean = new FavoriteBean();
        // Audio favourite: type "2", with the remote url as content id and the duration as
        // audioLength.
        favoriteBean.setFavorType("2");
        favoriteBean.setContentId(attachment.getUrl());// url
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        json.put("audioLength", attachment.getDuration());
        json.put("audioUrl", attachment.getUrl());
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }

    private FavoriteBean createInfoFavorite(IMMessage message) {
        InfoAttachBean mValue = ((InformationAttachment) message.getAttachment()).getValue();
        FavoriteBean favoriteBean = new FavoriteBean();
        // Subscription favourite: type "5", keyed by subId. sourceName falls back to the
        // description when the title is empty.
        favoriteBean.setFavorType("5");
        favoriteBean.setContentId(mValue.getSubId());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        json.put("sourceId", mValue.getSubId());
        json.put("sourceAvatar", mValue.getImageUrl());
        json.put("sourceName", !TextUtils.isEmpty(mValue.getTitle()) ? mValue.getTitle()
                : mValue.getDescribe());
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }

    private FavoriteBean createArticleFavorite(IMMessage message) {
        InfoAttachBean mValue = ((InformationAttachment) message.getAttachment()).getValue();
        FavoriteBean favoriteBean = new FavoriteBean();
        favoriteBean.setFavorAccount(AccountManager.getAccount());
        // Article favourite: type "8"; the content id is the article id, or the uuid when that is
        // empty. This builder also sets account and client type itself.
        favoriteBean.setFavorType("8");
        favoriteBean.setClientType("Android");
        favoriteBean.setContentId(
                TextUtils.isEmpty(mValue.getArticleId()) ? message.getUuid() : mValue.getArticleId());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        json.put("articleId", mValue.getArticleId());
        json.put("articleUrl", mValue.getContentUrl());
        json.put("articleThumb", mValue.getImageUrl());
        json.put("articleTitle", mValue.getContentTitle());
        json.put("articleIntro", mValue.getDescribe());
        json.put("sourceId", mValue.getSubId());
        json.put("sourceAvatar", "");
        json.put("sourceName", mValue.getTitle());
        json.put("canShare", mValue.getCanShare());
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }

    private FavoriteBean createMeetingFavorite(IMMessage message) {
        MeetingSummaryBean summaryBean = ((MeetingSummaryAttachment) message.getAttachment())
                .getValue();
        FavoriteBean favoriteBean = new FavoriteBean();
        // Meeting-summary favourite: type "6", keyed by meeting id.
        favoriteBean.setFavorType("6");
        favoriteBean.setContentId(summaryBean.getMeetingId());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        json.put("meetingId", summaryBean.getMeetingId());
        json.put("meetingTitle", summaryBean.getMeetingName());
        json.put("meetingStartTime", summaryBean.getMeetingTime());
        json.put("summaryType", summaryBean.getSummaryType());
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }


    private void refreshMessage(IMMessage message) {
        // A message no longer in the list is ignored.
        int index = indexOfUuid(message.getUuid());
        if (index >= 0) {
            showRepeatSendDialog(message, index);
        }
    }

    /**
     * @param message
     * @return 消息是否可以显示已读/未读标识
     */
    private boolean canShowReadStatus(IMMessage message) {
        // Whether the read-status hook runs for this row.
        boolean result = false;
        // 自己不在群里不显示
        Team team = TeamManager.getInstance().getTeam(sessionId);
        // Only a team that exists, is not dismissed and still includes the current user qualifies.
        if (team != null && !TeamManager.getInstance().isDismissed(team) && team.isMyTeam()) {
            boolean canMark;
            // Custom attachments decide for themselves; other types can always be marked. The
            // status must also be success, read or unread.
            if (message.getMsgType() == MsgTypeEnum.custom) {
                CustomAttachment attachment = (CustomAttachment) message.getAttachment();
                canMark = attachment.canMark();
            } else {
                canMark = true;
            }
            // 只有发送成功、已读或未读状态的消息显示
            if (canMark && (message.getStatus() == MsgStatusEnum.success
                    || message.getStatus() == MsgStatusEnum.read
                    || message.getStatus() == MsgStatusEnum.unread)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 撤回自定义消息判断
     */
    private boolean canRecall(IMMessage item) {
        // Non-custom messages can always be recalled by this check; custom ones ask their
        // attachment.
        boolean result = true;
        if (item.getMsgType() == MsgTypeEnum.custom) {
            CustomAttachment attachment = (CustomAttachment) item.getAttachment();
            if (!attachment.canRecall()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断消息是否可以收藏
     */
    private boolean canCollect(IMMessage item) {
        // Non-custom: text, image and audio only. Either way the status must be success or read.
        boolean result = false;
        MsgTypeEnum type = item.getMsgType();
        boolean collectable;
        if (type == MsgTypeEnum.custom) {
            CustomAttachment attachment = (CustomAttachment) item.getAttachment();
            collectable = attachment.canCollect();
        } else {
            collectable = type == MsgTypeEnum.text || type == MsgTypeEnum.image
                    || type == MsgTypeEnum.audio;
        }
        if (collectable) {
            if (item.getStatus() == MsgStatusEnum.success) {
                result = true;
            } else if (item.getStatus() == MsgStatusEnum.read) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断表情是否不在本地表情库中
     */
    private boolean isExpressionMissing(IMMessage message) {
        // Custom expressions whose url is not in the local store are offered "add to expressions".
        boolean missing = false;
        if (message.getMsgType() == MsgTypeEnum.custom) {
            if (message.getAttachment() instanceof CustomExpressionAttachment) {
                ExpressionBean bean = ((CustomExpressionAttachment) message.getAttachment())
                        .getValue();
                missing = !ExpressionDao.getInstance(this).existsByUrl(bean.getUrl());
            }
        }
        return missing;
    }


    // 发送文本消息
    protected void sendTextMessage() {
        // Mode 1 sends with keyword=input in the extension.
        if (inputMode == 1) {
            Map<String, Object> data = new HashMap<>();
            data.put("keyword", "input");
            super.sendTextWithExtension(inputEdit.getText().toString(), data);
        } else {
            super.sendText(inputEdit.getText().toString());
        }

        // The text is read again after the send call to drive the clear decision and the mention
        // trimming.
        atInputText = inputEdit.getText().toString();
        // Team texts starting with the escaped prefix keep the box filled; all other texts clear
        // it.
        resetInput(!(getSessionType() == SessionTypeEnum.Team && atInputText.startsWith("[\u56de\u6267\u6d88\u606f]")));

        trimAtMentions();

        // 发送@消息
        if (atList != null && atList.size() > 0 && !TextUtils.isEmpty(lastMessageUuid)) {
            // Mentions of the message just sent go out as a custom notification with subtype 500,
            // the session id, the mentioned accounts and lastMessageUuid.
            CustomNotification notification = new CustomNotification();
            notification.setFromAccount(AccountManager.getCurrentUser().accid);
            notification.setSendToOnlineUserOnly(false);
            notification.setSessionId(sessionId);
            notification.setSessionType(SessionTypeEnum.Team);
            // Example: accounts a1 and a2 build ["a1","a2"]; the builder first holds "a1","a2",
            // and the trailing comma is deleted.
            StringBuilder builder = new StringBuilder("[");
            for (ATBean bean : atList) {
                builder.append("\"");
                builder.append(bean.getAccount());
                builder.append("\",");
            }
            builder.delete(builder.length() - 1, builder.length());
            builder.append("]");
            notification.setContent(String.format(
                    "{\"subtype\":500,\"content\":{\"sessionId\":\"%1$s\",\"contacts\":%2$s,\"messageId\":\"%3$s\"}}",
                    sessionId, builder, lastMessageUuid));
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);

            // Cleared so the next message starts without mentions.
            atList.clear();
        }
    }

    protected void togglePluginPanel() {
        // Shown-but-not-GONE counts as open, so an invisible panel is also hidden.
        if (mPluginPanel != null && mPluginPanel.getVisibility() != View.GONE) {
            hidePluginPanel();
        } else {
            showVoicePanel();
        }

    }

    protected void toggleMoreFunctionPanel() {
        // Same toggle rule for the more panel.
        if (functionPanel != null && functionPanel.getVisibility() != View.GONE) {
            hideMoreFunctionPanel();
        } else {
            showMoreFunctionPanel();
        }
    }

    protected void hideEmojiPanel() {
        // Cancels the delayed show before hiding.
        handler.removeCallbacks(showEmojiPanelTask);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    protected void hideMoreFunctionPanel() {
        // A queued showMoreFunctionPanelTask is cancelled so it cannot reopen the function panel after it
        // was hidden.
        handler.removeCallbacks(showMoreFunctionPanelTask);
        if (functionPanel != null) {
            functionPanel.setVisibility(View.GONE);
        }
    }

    protected void hidePluginPanel() {
        // Stops any recording or playback first, then cancels the delayed show.
        resetVoiceRecordState();
        handler.removeCallbacks(showPluginPanelTask);
        // switchDots and mLabelView exist once the voice panel was first opened.
        if (mPluginPanel != null) {
            switchDots.setVisibility(View.GONE);
            mLabelView.setVisibility(View.VISIBLE);
            mPluginPanel.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
        }
    }

    public void loadPanelItems() {
        // Before the first inflate there is no pager to fill.
        if (!mInitialized)
            return;
        attachTabs = new ArrayList<>();
        initMessageRenderers();
        initFunctionPager();
    }

    public Html.ImageGetter createImageGetter() {
        // Each source is a resource id as text, drawn 20 dp square.
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                d.setBounds(0, 0, evvirel.commons.util.DensityUtils.dip2px(getApplicationContext(), 20.0F),
                        evvirel.commons.util.DensityUtils.dip2px(getApplicationContext(), 20.0F));
                return d;
            }
        };
    }

    public void disableInputButtons() {
        // Buttons are disabled while a record-page recording runs; each view is null-checked.
        if (switchDots != null) {
            switchDots.setEnabled(false);
        }
        if (emojiButton != null) {
            emojiButton.setEnabled(false);
        }
        if (moreButton != null) {
            moreButton.setEnabled(false);
        }
    }

    public void enableInputButtons() {
        if (switchDots != null) {
            switchDots.setEnabled(true);
        }

        if (emojiButton != null) {
            emojiButton.setEnabled(true);
        }
        if (moreButton != null) {
            moreButton.setEnabled(true);
        }
    }

    protected void onPanelsReady() {
    }

    @Override
    public void onRecordProgress(int progress, int current, int total, int amplitude) {
    }

    public void setSendImageAfterResume(Intent intent, SendImageAfterResumeData.ImageSource source) {
        // Reuses one holder object.
        if (pendingImageData == null) {
            pendingImageData = new SendImageAfterResumeData();
        }
        pendingImageData.set(intent, source);
    }

    protected void handleBundle(Bundle savedInstanceState) {
    }

    protected void updateSendButton(EditText editText) {
        // Text made only of blanks counts as empty, so the more button stays shown and the send
        // button stays hidden.
        boolean empty = TextUtils.isEmpty(StringUtil.trimBlank(editText.getText().toString()));
        // Non-blank text swaps the more button for the send button.
        if (!empty) {
            moreButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
        } else {
            editText.setHint(R.string.input_edit_hint);
            sendMessageButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }

        // In input mode 1 the more button is hidden whatever the text holds.
        if (inputMode == 1) {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * 收到他人新消息时显示新消息提示条，忽略退群和踢人通知；否则滚动到列表底部
     */
    @Override
    protected void onNewMessage(IMMessage message, boolean ack) {
        if (!ack) {
            MsgAttachment attachment = message.getAttachment();
            // Leave and kick notices show no tip.
            if (attachment instanceof NotificationAttachment) {
                NotificationAttachment n = (NotificationAttachment) attachment;
                if (n.getType() == NotificationType.LeaveTeam
                        || n.getType() == NotificationType.KickMember) {
                    return;
                }
            }
            // Messages with blank display text show no tip.
            if (CommonHelper.isBlank(MessageHelper.getMessageText(message))) {
                return;
            }
            if (mNotifyBar == null) {
                inflateNewMessageTip();
            }
            // The sender's cached avatar and the text, with emoji rendered, fill the bar.
            PickerImageLoader.loadCachedAvatar(message.getFromAccount(), this.avatarView);
            EmojiHelper.showEmoji(this, mNotifyText, MessageHelper.getMessageText(message), 0);
            mNotifyBar.setVisibility(View.VISIBLE);
            // Restarts the 5000 ms auto-hide.
            handler.removeCallbacks(hideNewMessageTipTask);
            handler.postDelayed(hideNewMessageTipTask, 5000L);
        } else {
            // ack messages only scroll to the bottom.
            ListViewUtil.scrollToBottom(messageListView);
        }

    }
    protected View extraView;
    protected TextView statusText;
    private LinearLayout bindFunctionMask;
    private RelativeLayout unreadBannerLayout; // 消息栏
    private TextView unreadCountText;
    private ImageView backgroundImageView; // 背景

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
        // && binds tighter than ||: the input is hidden when the buddy has left, or is external
        // and not a friend.
        isFunctionHidden = buddy.isLeaved() || ExternalContactHelper.isExternal(buddy) && !buddy.isFriend();
        if (isFunctionHidden) {
            textMessageLayout.setVisibility(View.GONE);
            // A departed buddy, or a friend, gets the left-office hint; an external non-friend
            // gets the no-friend hint.
            if (buddy.isLeaved() || buddy.isFriend()) {
                hintText.setText(R.string.staff_leave_office);
            } else {
                hintText.setText(R.string.p2p_external_contact_no_friend);
            }
            hintText.setVisibility(View.VISIBLE);
            return;
        }
        textMessageLayout.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
    }

    public void setInputEnabled(boolean enabled) {
        // Stores the flag, then shows or hides the input area.
        isInputEnabled = enabled;
        updateInputState();
    }

    /** 统计待处理的纪要提醒消息并显示数量 */
    protected void countSummaryReminders(List<IMMessage> imMessages) {
        // pendingCount adds up across calls; loadUnreadMessages and ClearEvent reset it.
        if (imMessages != null && !imMessages.isEmpty()) {
            for (final IMMessage msg : imMessages) {
                if (msg.getAttachment() instanceof SummaryRemindAttachment){
                    pendingCount++;
                }
            }
        }

        if (pendingCount > 0){
            summaryRemindCountText.setText(String.format(getString(R.string.summary_remind_count),pendingCount));
            summaryRemindCountText.setVisibility(View.VISIBLE);
        }else{
            summaryRemindCountText.setVisibility(View.GONE);
        }
    }

    protected final void insertAtMention(boolean deleteAt, String mentionText) {
        // Inserts "@name " at the cursor and covers it with one span.
        int start = this.inputEdit.getSelectionStart();
        Editable editable = this.inputEdit.getText();
        // deleteAt removes the @ just before the cursor that opened the member picker.
        if (deleteAt) {
            String text = String.valueOf(editable.charAt(start - 1));
            if ("@".equals(text)) {
                // end takes the old position and start moves back by one, so exactly that
                // character is deleted and the insert goes where it was. Example: "hi @" with the
                // cursor at 4 deletes 3..4 and inserts "@A " at 3.
                int end = start--;
                editable.delete(start, end);
            }
        }
        // The span length is the built text, name plus @ and the space.
        SpannableStringBuilder ssb = new SpannableStringBuilder("@");
        ssb.append(mentionText);
        ssb.append(" ");
        editable.insert(start, ssb);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside
        // the mention. The span covers the whole "@name " including the trailing space, so it
        // measures and draws as one unit.
        editable.setSpan(new MeasuredTextSpan(), start, ssb.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean onItemLongClick(View view, View anchor, MsgListItem item) {
        // No menu while recording, but the long click is consumed either way.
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
        // Also applies the chat background and restores the draft before the listeners are bound.
        bottomContainer = (ViewGroup) findViewById(R.id.message_activity_list_view_container);
        bindFunctionMask = (LinearLayout) this.bottomContainer.findViewById(R.id.bind_function_mask);
        backgroundImageView = (ImageView) findViewById(R.id.messageBackgroundImageView);
        ChatBackgroundHelper.applyBackground(backgroundImageView, sessionId);

        activityLayout = (LinearLayout) findViewById(R.id.messageActivityLayout);
        bottomInputLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);// 底部输入框
        textMessageLayout = findViewById(R.id.textMessageLayout);// 文本消息布局控件
        keyboardButton = findViewById(R.id.buttonTextMessage);
        audioMessageButton = findViewById(R.id.buttonAudioMessage);
        moreButton = findViewById(R.id.buttonMoreFuntionInText);
        emojiButton = findViewById(R.id.emoji_button);// 表情按钮
        sendMessageButton = findViewById(R.id.buttonSendMessage);

        inputEdit = (EditText) findViewById(R.id.editTextMessage);// 文本内容
        // The draft saved by saveDraft for this session is loaded back into the box.
        ChatBackgroundHelper.loadDraftText(inputEdit,sessionId);
        // A restored non-empty draft shows the send button straight away, before the user
        // types anything.
        if (inputEdit!=null&&inputEdit.getText()!=null&&inputEdit.getText().toString().length()>0){
            sendMessageButton.setVisibility(View.VISIBLE);
        }
        audioRecordButton = (Button) findViewById(R.id.audioRecord);
        deleteVoiceButton = (ImageView) findViewById(R.id.delVoice);// 删除语音按钮

        audioPlayLayout = (FrameLayout) findViewById(R.id.layoutPlayAudio);// 播放布局
        talkTimer = (Chronometer) findViewById(R.id.timer);
        audioTimeText = (TextView) findViewById(R.id.timer_tip);
        audioBar = (LinearLayout) findViewById(R.id.timer_tip_container);

        emojiLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.message_activity_emoji_viewpager);
        emojiContainer = (LinearLayout) findViewById(R.id.message_activity_emoji_page);
        emojiTabGroup = (RadioGroup) findViewById(R.id.emoj_rg_view);

        keyboardButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);

        unreadBannerLayout = (RelativeLayout) findViewById(R.id.rlMsgUnread);
        unreadCountText = (TextView) findViewById(R.id.tvMsgUnreadCount);
        summaryRemindCountText = (TextView) findViewById(R.id.tv_summary_remind_count);

        firstPanelFrame = (FrameLayout) this.findViewById(R.id.switchLayout);
        audioTextSwitchLayout = (FrameLayout) this.findViewById(R.id.audioTextSwitchLayout);
        recordFrameLayout = (FrameLayout) this.findViewById(R.id.sendLayout);
        hintText = (TextView) findViewById(R.id.tv_staff_leave_office);

        clearInputButton = (ImageView) findViewById(R.id.iv_like);
        clearInputButton.setVisibility(View.GONE);

        // The clear button and the send button state come before the click listeners are bound.
        initInputViews();

        initListeners();
    }

    protected boolean isTextSendable(String text) {
        // Hook for subclasses; every text passes here.
        return true;
    }

    public void inputEmoji(String emojiIndex) {
        Editable editable = inputEdit.getText();
        // "/DEL" sends a delete key event, so the box removes one character as the keyboard would.
        if (emojiIndex.equals("/DEL")) {
            inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }
        // Otherwise the emoji text replaces the current selection.
        int start = inputEdit.getSelectionStart();
        int end = inputEdit.getSelectionEnd();
        start = start < 0 ? 0 : start;
        editable.replace(start, start < 0 ? 0 : end, emojiIndex);
    }

    /**
     * 发送自定义表情的逻辑
     */
    public void sendExpression(ExpressionBean emojiBean) {
        // The add icon opens expression management instead of sending.
        if (emojiBean.isAddicon()){
            ExpressionManageActivity.start(this);
        }else {
            CustomExpressionAttachment attachment = new CustomExpressionAttachment(emojiBean);
            IMMessage customMessage = MessageBuilder.createCustomMessage(this.sessionId, this.getSessionType(), attachment);
            onMessage(customMessage);
        }
    }

    @Override
    public void onInputPanelCollapse() {
    }

    /** Hides the keyboard and the emoji, tip and plugin panels. */
    @Override
    public void collapseInputPanel() {
        hideKeyboard();
        hideInputPanels();
    }

    /** Message menus open on long click unless a voice message is being recorded. */
    @Override
    public boolean isLongClickEnabled() {
        return canStartRecording();
    }

    @Override
    public void onInputPanelExpand() {
        // Panels are reset only while no record-page recording runs.
        if (handlerState == 32) {
            scheduleResetPanels();
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> types) {
        // Adds three refresh handlers to those of the base class.
        super.bindRefreshTypes(types);
        types.put("CHAT_BACKGROUND_CHANGE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                AbsMessageActivity.this.onRefresh(state);
                if (backgroundImageView!=null && !TextUtils.isEmpty(sessionId)){
                    ChatBackgroundHelper.applyBackground(backgroundImageView,sessionId);
                }
            }
        });
        types.put("NOTIFICATION_RE_EDIT", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                // Appends the re-edited text to whatever is already typed and moves the cursor to
                // the end.
                inputEdit.setText(inputEdit.getText()+(state.getString("NOTIFICATION_RE_EDIT")));
                inputEdit.setSelection(inputEdit.getText().length());
            }
        });

        types.put("NOTIFICATION_RE_EDIT_TIMER", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                // Delay = saved time + 300900 ms − now, floored at 0. Example: a value saved 1000
                // ms ago gives 299900 ms; a value older than 300900 ms runs at once.
                long timerS = state.getLong("NOTIFICATION_RE_EDIT_TIMER") + 300900L - System.currentTimeMillis();
                handler.postDelayed(reEditTimerTask, timerS <= 0L ? 0L : timerS);
            }
        });

    }

    protected void copyMessageText(MsgListItem item) {
        // Text-like custom attachments copy their content; other messages their plain content.
        IMMessage message = item.getMessage();
        String text = message.getMsgType() == MsgTypeEnum.custom && ((CustomAttachment)message.getAttachment()).isLongClickTextMessage() ? ((CustomAttachment)message.getAttachment()).getContent() :message.getContent();
        ClipboardUtil.copyToClipboard(this, text);
    }

    protected boolean isCopyableMessage(IMMessage message) {
        return message.getMsgType().equals(MsgTypeEnum.text) || message.getMsgType() == MsgTypeEnum.custom && ((CustomAttachment)message.getAttachment()).isLongClickTextMessage();
    }

    protected boolean canForwardMessage(IMMessage message) {
        // Non-custom messages always pass; custom ones ask their attachment.
        if (message.getMsgType() == MsgTypeEnum.custom) {
            return ((CustomAttachment)message.getAttachment()).canForward();
        }
        return true;
    }

    protected void queryHistory(int pageSize) {
        // The offset is the number of rows already loaded. The results only feed
        // countSummaryReminders; they are not added to the list.
        NIMClient.getService(MsgService.class).queryMessageList(this.sessionId, this.getSessionType(), this.items.size(), pageSize)
                .setCallback(new RequestCallback() {
                    public void onMessageList(List<IMMessage> messages) {
                        if (messages != null && !messages.isEmpty()) {
                            AbsMessageActivity.this.countSummaryReminders(messages);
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
                        List<IMMessage> messages = (List<IMMessage>) o;
                        this.onMessageList(messages);
                    }
                });
    }

    public void sendSticker(String catalog, String chartlet) {
        String chartletF = chartlet;
        // Strips .png and .gif and builds the JSON by hand. Example: ("c", "x.gif") gives
        // {"catalog":"c","chartlet":"x","emoticonId":"x"}.
        if (chartletF.contains(".png")){
            chartletF=chartletF.replace(".png","");
        }
        if (chartletF.contains(".gif")){
            chartletF=chartletF.replace(".gif","");
        }
        String catalogF="\""+catalog+"\"";
        String chartletS="\""+chartletF+"\"";
        String emoticonId = "\""+chartletF+"\"";

        String s="{\"catalog\":"+catalogF+","+"\"chartlet\":"+chartletS+","+"\"emoticonId\":"+emoticonId
                    +"}";

        SFxrzAttachment customAttachment = new SFxrzAttachment(s);
        IMMessage customMessage = MessageBuilder.createCustomMessage(this.sessionId, this.getSessionType(), customAttachment);
        onMessage(customMessage);
    }

    @Override
    public void onItemSelected(String pageType, CustomAttachment2 selectedItem) {
        String typeParam;
        // The event is sent while skipAnalytics is true; an unknown sticker catalog, the add icon
        // and unknown page types set it false.
        boolean skipAnalytics = true;
        switch (pageType) {
            case "emoji":
                typeParam = "emoji";
                EmojiAttachment emojiAttachment = (EmojiAttachment) selectedItem;
                inputEmoji(emojiAttachment.getText());
                break;
            case "sticker":
                Sticker sticker = (Sticker) selectedItem;
                sendSticker(sticker.getCatalog(), sticker.getChartlet());
                // The sticker is sent before its catalog is checked for analytics.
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
        // The loading dialog is shown before any branch runs. A messageType that no branch
        // handles returns first, so no dialog is left open.
        if (messageType != MsgTypeEnum.text && messageType != MsgTypeEnum.audio
                && messageType != MsgTypeEnum.image) {
            return;
        }
        // Loading is shown once the type has passed the check above.
        LoadingDialog.show(AbsMessageActivity.this, AbsMessageActivity.this.getString(R.string.loading), false);

        // Text is posted as content with an empty item list.
        if (messageType == MsgTypeEnum.text) {
            CultureSaveRequest request = new CultureSaveRequest("title",message.getContent(),new JSONArray(), 1);
            request.execute();
        }

        // Audio uploads the local file with its duration.
        if (messageType == MsgTypeEnum.audio) {
            AudioAttachment file = (AudioAttachment) message.getAttachment();
            uploadAudioMessage(file.getPath(),String.valueOf(file.getDuration()));
        }

        // Image uploads the local original, or downloads first and falls back to the thumbnail.
        if (messageType == MsgTypeEnum.image) {
            ImageAttachment file = (ImageAttachment) message.getAttachment();
            String path = "";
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
                    if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
                        uploadImageMessage(((ImageAttachment) message.getAttachment()).getPath());
                    }
                }

                @Override
                public void onFailed(int code) {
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

    protected ImageView inputSwitchImage;
    protected ImageView plusImage;
    protected Chronometer recordChronometer;
    protected Anticlockwise recordCountdown;
    protected View recordLayout;
    protected FrameLayout inputFrame;
    protected View sendView;
    protected TextView titleText;
    private RecordAttachment playingAudio;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Cases that return skip the list refresh at the end; only REQUEST_FORWARD_MSG_3 and 279
        // break and reach it.
        switch (requestCode) {
            case IMAGE_PICKER:
                handleImagePickResult(data, requestCode);
                return;
            case REQUEST_LOCATION:
                double lat = data.getDoubleExtra("latitude", 39.9150000000);
                double lng = data.getDoubleExtra("longitude", 116.4040000000);
                String address = data.getStringExtra("address");

                sendLocation(lat, lng, address);
                return;
            case REQUEST_PICK_FILE:
                // Only the first returned path is sent.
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

                // The chosen contact's display name is used in the confirmation, or the account
                // when that name is empty.
                SelectorBean selector = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");

                final Buddy buddy = BuddyManager.getInstance().getBuddy(selector.getAccount());
                String name = TextUtils.isEmpty(buddy.getDisplayname()) ? selector.getAccount() : buddy.getDisplayname();

                DialogHelper.showWordTipDialog(this, String.format(getString(R.string.set_card), name), new DialogHelper.TwoButtonListener() {
                    @Override
                    public void onConfirm() {

                        GuessAttachment attachment = new GuessAttachment(buddy);

                        IMMessage templateMessage = MessageBuilder.createCustomMessage(sessionId, getSessionType(), attachment);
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

                // Member picked after a typed @ (request 6): the @ is replaced with "@name ", and
                // the bean stores the name with its @ so trimAtMentions can match it in the sent
                // text.
                SelectorBean atSelector = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");

                ATBean bean = new ATBean();
                bean.setName(BuddyManager.getInstance().getDisplayName(atSelector.getAccount()));
                bean.setAccount(atSelector.getAccount());
                bean.setTimeStamp(System.currentTimeMillis());

                insertAtMention(true, bean.getName());

                bean.setName(new StringBuffer("@").append(bean.getName()).toString());

                switchToTextInput(true);

                // Added after the box is updated; sendTextMessage sends the mention notification.
                atList.add(bean);
                return;

            case REQUEST_MEETING:
                Analytics.onEventParam("add_meeting_view", "src", "grp");

                // Chosen attendees; an empty choice returns without opening meeting creation.
                List<SelectorBean> dataList = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");

                if (dataList == null || dataList.isEmpty()) {
                    return;
                }
                ArrayList<String> userIds = new ArrayList<>();

                for (int i = 0; i < dataList.size(); i++) {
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
        // Redraws after the forwarding flows.
        refreshMessageList();
    }

    @Override
    public void onBackPressed() {
        // In multi-select, back leaves the mode instead of closing the screen.
        if (inMultiSelect) {
            inMultiSelect = false;
            // Switches the list adapter out of multi-choose mode, the reverse of enterMultiChooseMode.
            exitMultiChooseMode();
            multiChoseBar.setVisibility(View.GONE);
            bottomInputLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Otherwise the normal back runs, and the tip timer, keyboard and panels are cleaned up.
        super.onBackPressed();
        cancelHideNewMessageTip();

        hideKeyboard();
        hideInputPanels();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order: intent data, views, record timer, input listeners, then player, permissions,
        // guide and EventBus.
        super.onCreate(savedInstanceState);

        initFromIntent();
        initViews();
        initRecordTimer();
        initInputListeners();

        audioPlayer = AudioPlayerManager.getInstance(context);

        resetInput(false);

        // Account switches load in the background; hasFunctionPermission reads whatever has been
        // stored so far.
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
            public void onSuccess(org.json.JSONObject result) {
                Logger2.debug(AbsMessageActivity.class, "load user permession success");
            }
        });

        showMultiMsgGuide();

        // Registers the onEventMainThread handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        mediaHelper = AppManager.getInstance();

        // Created before any multi-select bar can be used.
        this.multiMsgManager = new MergedMsgBuilder();
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        addActionBarButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending re-edit redraw.
        messageHandler.removeCallbacks(reEditTimerTask);
        NameResolver.nameCache.clear();

        // A recorder that exists is ended with cancel.
        if (audioRecorder != null) {
            finishVoiceRecord(true);
        }

        if (null != audioPlayer && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        EventBus.getDefault().unregister(this);

        // Last: saves the draft, recycles holders and drops all callbacks.
        releaseMessageViews();
    }

    public void onEventMainThread(FavorFlagEvent event) {
        // Closes the loading dialog addToFavorites opened, refreshes on success and shows the
        // outcome.
        LoadingDialog.dismiss();
        if (event.success) {
            refreshMessageList();
        }
        FavoriteUtil.showFavoriteResult(context, event.success);
    }

    public void onEventMainThread(EmptyEvent event) {
        // Clears this session's cached mentions.
        ATCacheManager.getInstance().deleteBySessionId(sessionId);
    }

    public void onEventMainThread(LoginResultEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            MysteryWebViewActivity.start(this, event.userName);
        } else {
            ToastUtil.show(this, event.message);
        }
    }

    public void onEventMainThread(LogoutResultEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            MysteryWebViewActivity.start(this, event.userName);
        } else {
            ToastUtil.show(this, event.message);
        }
    }

    //撤回消息消息
    public void onEventMainThread(AckEvent event) {
        if (event.success) {
            // Stores the recalled id and redraws; on failure only a toast appears.
            RecallMessageManager.getInstance(context).saveMessageId(event.message);
            notifyAdapterChanged();
        } else {
            ToastUtil.show(context, getString(R.string.recall_failed));
        }
    }

    public void onEventMainThread(ActiveStateEvent event) {
        LoadingDialog.dismiss();
        // Inactive: send-failed toast. Active: the input is cleared.
        if (!event.isActive()) {
            ToastUtil.show(context, R.string.send_failed);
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
        // P2P only: with more than 20 unread, counts summary reminders in the part beyond the
        // first 20.
        if (minShowCount > 20 && getSessionType() == SessionTypeEnum.P2P) {
            queryHistory(minShowCount - 20);//如果剩余的条数还是够20 或者超过 那么就能查到更多了
        }
    }

    public void onEventMainThread(MessageForwardEvent event) {
        // Sets the forward state from the event, then runs the same result path as request 258.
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
            ToastUtil.show(AbsMessageActivity.this, getString(R.string.task_has_delete));
        }
    }

    public void onEventMainThread(ClearEvent event) {
        // Hides both banners and zeroes their counts.
        audioLayout.setVisibility(View.GONE);
        minShowCount = 0;
        summaryRemindCountText.setVisibility(View.GONE);
        pendingCount = 0;
    }

    public void onEventMainThread(ImMessageEvent event) {
        // Only messages for this session are appended.
        if (event.message != null && TextUtils.equals(sessionId, event.sessionId)) {
            MsgListItem msgListItem = new MsgListItem(event.message);
            items.add(msgListItem);
            List<MsgListItem> temps = new ArrayList<>(1);
            temps.add(msgListItem);
            // The time anchor is updated from the one new row.
            timeAnchorItem = findTimeAnchor(temps, timeAnchorItem);
            adapter.notifyDataSetChanged();

            ListViewUtil.scrollToBottom(messageListView);

            if (chatModel != null) {
                chatModel.onRefresh();
            }
        }
    }

    public void onEventMainThread(CloseEvent event) {
        notifyAdapterChanged();
    }

    @Override
    public void onNavigateUpClicked() {
        // Also closes the input panels.
        super.onNavigateUpClicked();
        hideInputPanels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused playback returns early and skips the rest.
        if (null != audioPlayer && audioPlayer.isPaused()) {
            return;
        }

        // stateHandler is messageHandler, so this clears keep-screen-on.
        if (stateHandler != null && handlerState == 16) {
            Message msg = stateHandler.obtainMessage();
            msg.what = 32;
            stateHandler.sendMessage(msg);

            handlerState = 32;
        }

        resetVoiceRecordState();

        // Mode 1 keeps its input as it is.
        if (inputMode != 1) {
            switchToTextInput(false);
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Completes the action that asked: audio opens the voice panel, location continues the
        // location flow.
        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission) && hasSysPermission(Manifest.permission.RECORD_AUDIO)) {
            togglePluginPanel();
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission) && hasSysPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            handleLocationPlus();
        }
    }

    @Override
    public void onRecordCancel() {
        // Both failure paths clear recordStarted.
        recordStarted = false;
        // On page 1 the cancel button's click path handles the teardown. On page 0 the
        // recording is finished directly.
        if (viewPager.getCurrentItem() == 1) {
            cancelRecordButton.performClick();
            ToastUtil.show(this, R.string.recording_init_failed);
        } else {
            finishVoiceRecord(true);
        }
    }

    @Override
    public void onRecordFail() {
        // Same handling as onRecordCancel, plus a log line.
        recordStarted = false;
        if (viewPager.getCurrentItem() == 1) {
            cancelRecordButton.performClick();
            ToastUtil.show(this, R.string.recording_init_failed);
        } else {
            finishVoiceRecord(true);
        }
        Log.i("MessageActivity", "onRecordFail");
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // Talk page: UI reset and end handed to the recorder with maxTime.
        if (viewPager.getCurrentItem() == 0) {
            resetVoiceUi();

            audioRecorder.handleEndRecord(true, maxTime);
        } else if (viewPager.getCurrentItem() == 1) {
            // Record page: the full length is kept for preview.
            recordDuration = maxTime;
            playingAudio = new RecordAttachment(recordFile.getPath(), recordDuration);

            recordCountdown.setVisibility(View.VISIBLE);
            // The countdown shows the length in seconds, rounded half up.
            recordCountdown.setBaseTime(TimeUtils.toSecondsRoundHalfUp(recordDuration));
        }
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // The hint starts in its non-cancel form.
        recordStarted = true;
        updateRecordingHint(false);

        if (viewPager.getCurrentItem() == 0) {
            showTalkingUi();
        } else if (viewPager.getCurrentItem() == 1) {
            startRecordTimer();
            recordButton.setRecordState(RecordButton.RecordState.RECORD_PROGRESS);
        }

        // The file is kept for the record page only.
        if (viewPager.getCurrentItem() == 1) {
            recordFile = audioFile;
        }
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Talk page sends at once; record page keeps the file for preview and sending.
        if (viewPager.getCurrentItem() == 0) {
            sendAudio(sessionId, getSessionType(), audioFile, audioLength);
        } else if (viewPager.getCurrentItem() == 1) {
            recordFile = audioFile;
            recordDuration = audioLength;
            playingAudio = new RecordAttachment(recordFile.getPath(), recordDuration);

            recordCountdown.setVisibility(View.VISIBLE);
            recordCountdown.setBaseTime(TimeUtils.toSecondsRoundHalfUp(recordDuration));
        }
    }

    @Override
    protected void onResume() {
        // Sends any image picked while paused, restores the volume stream, reattaches the player
        // and drops cached emoji panels.
        super.onResume();
        resumePendingImage();
        setVolumeControlStream(PrefsStore.getInstance().getStreamType(AudioManager.STREAM_MUSIC));
        if (audioPlayer != null) {
            audioPlayer.attach(this);
        }

        if (emojiCache != null) {
            emojiCache.clear();
        }
    }

    protected void addActionBarButtons() {

    }

    public void enterMultiChooseMode() {
        // Puts the adapter into multi-choose mode. exitMultiChooseMode switches it back.
        MsgListAdapter adapter = (MsgListAdapter) messageListView.getViewReclaimer();
        adapter.setMultiChooseMode(true);
    }

    public void exitMultiChooseMode() {
        // Reverse of enterMultiChooseMode.
        MsgListAdapter adapter = (MsgListAdapter) messageListView.getViewReclaimer();
        adapter.setMultiChooseMode(false);
    }

    protected void hideInputExtras() {
        // Removes the emoji, overlay, more and send views and the box's touch and focus handlers.
        hideEmojiButton();
        hideFrameOverlay();
        hideMoreAndSendButtons();
        inputEdit.setOnTouchListener(null);
        inputEdit.setOnFocusChangeListener(null);
    }

    protected void hideMoreAndSendButtons() {
        // The more button always hides.
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

        // The send button is hidden only when the input is empty. Input with text keeps it.
        if (sendMessageButton != null && (inputEdit == null || inputEdit.getText() == null || inputEdit.getText().toString().length() == 0)) {
            sendMessageButton.setVisibility(View.GONE);
        }
    }

    protected void hideFrameOverlay() {
        if (firstPanelFrame != null) {
            firstPanelFrame.setVisibility(View.GONE);
        }
    }

    protected void hideEmojiButton() {
        if (emojiButton != null) {
            emojiButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContentClick() {

    }

    @Override
    public void onContentLongClick() {

    }

    // Members the merged pieces call but none of them defined.

    /** Feature switches of the current account (TeamMessageActivity asks it for "mystery"). */
    protected AppManager featureToggles;

    private static final int MAX_RECORD_SECONDS = 120; // same limit as the AudioRecorder in initAudioRecorder

    /**
     * Receives the record state: 16 when a recording on the record page starts, 32 when it ends.
     * The screen is kept on in between, as the talk page does with its own flag.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 16) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (msg.what == 32) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };
    // Second name for messageHandler, used by onPause.
    private final Handler stateHandler = messageHandler;

    // Built by initRecordTimer and attached to both chronometers.
    private Chronometer.OnChronometerTickListener recordTickListener;

    /** Buttons of the bottom bar: text/voice switch, emoji, send and the "more" panel. */
    private View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == keyboardButton) {
                switchToTextInput(true);
            } else if (v == audioMessageButton) {
                // Without the audio permission, the grant arrives in onPermissionGranted, which
                // opens the panel.
                if (hasSysPermission(Manifest.permission.RECORD_AUDIO)) {
                    togglePluginPanel();
                } else {
                    requestSysPermissions(Manifest.permission.RECORD_AUDIO);
                }
            } else if (v == emojiButton) {
                toggleEmojiPanel();
            } else if (v == sendMessageButton) {
                // Texts that subclasses reject are not sent.
                if (isTextSendable(inputEdit.getText().toString())) {
                    sendTextMessage();
                }
            } else if (v == moreButton) {
                toggleMoreFunctionPanel();
            }
        }
    };

    /** Keeps the send button in step with the text; a typed "@" in a team chat picks a member (request 6). */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on a single @ typed with nothing replaced; pasting "@x" does not open the
            // picker.
            if (getSessionType() == SessionTypeEnum.Team && before == 0 && count == 1
                    && s.charAt(start) == '@') {
                ContactFrameActivity.startSelector(AbsMessageActivity.this, 6,
                        getString(R.string.choose_member_title), sessionId);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton(inputEdit);
        }
    };

    MoreFunctionAdapter.FunctionClickListener pluginPhotoListener = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick() {
            // Album entry.
            handlePhotoPlus();
        }
    };

    MoreFunctionAdapter.FunctionClickListener pluginCameraListener = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick() {
            // Single camera shot, with videos allowed.
            Analytics.onEventParam("plus_view", "type", "camera");
            // the camera returns the picture or video file as KEY_RESULT_FILE
            pickImage(true, 1, 2);
        }
    };

    MoreFunctionAdapter.FunctionClickListener pluginMeetingListener = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick() {
            // The chosen attendees come back to onActivityResult (REQUEST_MEETING).
            if (getSessionType() == SessionTypeEnum.Team) {
                ContactFrameActivity.startSelector(AbsMessageActivity.this, REQUEST_MEETING,
                        getString(R.string.title_select_attendee), sessionId, true);
            } else {
                ContactFrameActivity.startSelector(AbsMessageActivity.this, REQUEST_MEETING,
                        getString(R.string.title_select_attendee), 6, true, true);
            }
        }
    };

    /** Audio/video call entry; the chat type decides what onPanelsReady offers. */
    MoreFunctionAdapter.FunctionClickListener pluginNetworkListener = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick() {
            onPanelsReady();
        }
    };

    /**
     * Record page button: RECORD_IDLE starts a recording, RECORD_PROGRESS stops it (the send and
     * cancel bar then appears), PLAY_IDLE plays the recording back and PLAY_PROGRESS stops the
     * playback.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any state other than the three handled ones starts a recording.
            RecordButton.RecordState state = recordButton.getRecordState();
            if (state == RecordButton.RecordState.RECORD_PROGRESS) {
                // Stopping keeps the file (cancel false); onRecordSuccess stores it for preview.
                audioRecorder.completeRecord(false);
                releaseRecordResources();
                recordButton.setRecordState(RecordButton.RecordState.PLAY_IDLE);
                recordTimer.setVisibility(View.GONE);
                recordPanel.setVisibility(View.VISIBLE);
                initRecordButtons();
            } else if (state == RecordButton.RecordState.PLAY_IDLE) {
                // Nothing to play before a recording has finished.
                if (playingAudio == null) {
                    return;
                }
                recordButton.setProgressMax(playingAudio.getDuration());
                audioPlayer.play(playingAudio, new AbsAudioSender.AudioControllerListener() {
                    @Override
                    public void onAudioControllerReady(com.ixvelor.sfim.common.media.model.MediaItem curAudio, AudioPlayer player) {
                        recordCountdown.setBaseTime(TimeUtils.toSecondsRoundHalfUp(recordDuration));
                    }

                    @Override
                    public void onCompletePlay(com.ixvelor.sfim.common.media.model.MediaItem curAudio) {
                    }

                    @Override
                    public void onEndPlay(com.ixvelor.sfim.common.media.model.MediaItem curAudio) {
                        recordCountdown.stop();
                        recordCountdown.setBaseTime(TimeUtils.toSecondsRoundHalfUp(recordDuration));
                        recordButton.setProgressValue(recordDuration);
                        recordButton.setRecordState(RecordButton.RecordState.PLAY_IDLE);
                    }

                    @Override
                    public void updatePlayingProgress(com.ixvelor.sfim.common.media.model.MediaItem curAudio, long progress) {
                        recordButton.setProgressValue(progress);
                    }
                });
                // Countdown and button state switch to playback.
                recordCountdown.restartCountdown();
                recordButton.setRecordState(RecordButton.RecordState.PLAY_PROGRESS);
            } else if (state == RecordButton.RecordState.PLAY_PROGRESS) {
                audioPlayer.stop();
                recordCountdown.stop();
                recordButton.setRecordState(RecordButton.RecordState.PLAY_IDLE);
            } else {
                // Missing audio permission asks first.
                if (!hasSysPermission(Manifest.permission.RECORD_AUDIO)) {
                    requestSysPermissions(Manifest.permission.RECORD_AUDIO);
                    return;
                }
                // onRecordStart switches the button to RECORD_PROGRESS and starts the timer.
                initAudioRecorder();
                isRecordCanceled = false;
                audioRecorder.startRecord();
                isRecordFinished = false;
            }
        }
    };

    private void initFromIntent() {
        // Reads the intent, then stores the feature toggles.
        readFromIntent();
        featureToggles = AppManager.getInstance();
    }

    protected void initViews() {
        // Views first, then the unread banner, then the video helper.
        findViews();
        readUnreadCount();
        initAudioRecordHelper();
    }

    private void initInputViews() {
        // The clear button empties the box.
        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");
            }
        });
        updateSendButton(inputEdit);
    }

    private void initListeners() {
        // The unread banner is looked up as unreadBannerLayout/unreadCountText; the banner code
        // works on audioLayout/audioLengthText.
        audioLayout = unreadBannerLayout;
        audioLengthText = unreadCountText;
        bindPanelClickListeners();
        bindUnreadBannerClicks();
    }

    /** Both record timers stop at the recorder's limit; the recorder itself then reports the end. */
    private void initRecordTimer() {
        // Example: 120 s after the base, the chronometer stops.
        recordTickListener = new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole seconds since the chronometer's base.
                long seconds = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000L;
                if (seconds >= MAX_RECORD_SECONDS) {
                    chronometer.stop();
                }
            }
        };
    }

    /** Shows or removes the input area after isInputEnabled changed. */
    private void updateInputState() {
        // Enabling only shows the layout again; disabling also removes the extras.
        if (isInputEnabled) {
            bottomInputLayout.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard();
            hideInputPanels();
            hideInputExtras();
        }
    }

    private void hideInputPanels() {
        // Emoji and more panels are always hidden.
        hideEmojiPanel();
        hideMoreFunctionPanel();
        // hidePluginPanel needs the voice panel views, which exist once it was opened.
        if (mPluginPanel != null) {
            hidePluginPanel();
        }
    }

    /** Called last in onDestroy: saves the draft and lets the message views go. */
    private void releaseMessageViews() {
        // The draft is saved before the views are recycled.
        saveDraft();
        releaseViews();
        handler.removeCallbacks(reEditTimerTask);
        uiHandler.removeCallbacks(repeatCheckTask);
        messageHandler.removeCallbacksAndMessages(null);
    }

    /** Redraws the rows for the current mode; leaving multi-select clears the row checks. */
    private void refreshMessageList() {
        // Outside multi-select every tick is cleared.
        if (!inMultiSelect) {
            for (MsgListItem item : items) {
                item.isMultiModelChoose = false;
            }
        }
        // The adapter mode follows the flag.
        MsgListAdapter listAdapter = (MsgListAdapter) messageListView.getViewReclaimer();
        if (listAdapter != null) {
            listAdapter.setMultiChooseMode(inMultiSelect);
        }
        notifyAdapterChanged();
    }

    /**
     * State 2 means a recording is running: a wake lock is taken for a little longer than the
     * 3000 ms repeat of repeatCheckTask, so it runs out by itself once the repeats stop.
     * releaseRecordResources releases it earlier.
     */
    private void refreshRecordState(int state) {
        // Only state 2 takes the lock.
        if (state != 2) {
            return;
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Partial wake lock tagged "sfim:record".
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sfim:record");
            wakeLock.setReferenceCounted(false);
        }
        // Each call resets the 4000 ms timeout.
        wakeLock.acquire(4000L);
    }

    private void showSoftInput(EditText editText, boolean show) {
        // Shows by focusing and requesting the keyboard, hides by window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Opens PickImageActivity (source type 1 the album, 2 the camera, see launchPickImage) with up
     * to maxCount items; mediaKinds 2 lets the album offer videos too. The result comes back as
     * IMAGE_PICKER.
     */
    private void pickImage(boolean camera, int maxCount, int mediaKinds) {
        // isMulti is always true; camera mode passes source type 2.
        hideKeyboard();
        startImagePicker(this, IMAGE_PICKER, rootView, true, maxCount, mediaKinds >= 2, camera ? 2 : 1);
    }

    /**
     * Account permission switches loaded by AccountManager.loadPermissions: a switch stored as 0 is
     * off; a switch the server did not send counts as on.
     */
    private boolean hasFunctionPermission(String name) {
        // Keys are stored encrypted, so the name is encrypted the same way before lookup.
        SharedPreferences prefs = PrefsStore.getInstance().getPermissionPrefs();
        // A missing key gives -1, so it counts as allowed.
        boolean allowed = prefs.getInt(AesHelper.encrypt(name), -1) != 0;
        if (!allowed) {
            ToastUtil.show(context, R.string.no_permission);
        }
        return allowed;
    }

    /** Whether the "more" panel shows the entry with this code; chat types narrow it down. */
    public boolean isMenuItemEnabled(int id) {
        // Default allows every entry.
        return true;
    }

    /** Whether the long-press menu only offers copying. */
    protected boolean isAdvancedMenu() {
        // Default builds the full menu.
        return false;
    }

    /** After a recall succeeded; TeamMessageActivity also reports it to the server. */
    protected void onMessageAction(MsgListItem item) {
    }

    // Toast when a file is not downloaded yet.
    private void handleUndownloaded() {
        ToastUtil.show(context, R.string.file_transfer_state_undownload);
    }

    // Toast for an empty merge.
    private void showEmptyMergeError() {
        ToastUtil.show(context, R.string.not_select);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Passes the bundle to the subclass hook.
        restoreState(savedInstanceState);
    }

    /** State saved before the system recreated the screen; subclasses read their own keys. */
    protected void restoreState(Bundle savedInstanceState) {
    }

    /** A refresh broadcast (e.g. CHAT_BACKGROUND_CHANGE) arrived: the rows are drawn again. */
    protected void onRefresh(Bundle state) {
        // Redraws all rows.
        notifyAdapterChanged();
    }

    // Request codes for onActivityResult. 258, 279 and 6 are written as literals at their call
    // sites.
    private static final int REQUEST_LOCATION = 4112;
    private static final int REQUEST_PICK_FILE = 4099;
    private static final int IMAGE_PICKER = 4120;
    private static final int REQUEST_CARD = 4101;
    private static final int REQUEST_FORWARD_MSG_2 = 12289;

    // Meeting attendees and merged forwarding.
    private static final int REQUEST_MEETING = 0x114;

    private static final int REQUEST_FORWARD_MSG_3 = 0x116;

}
