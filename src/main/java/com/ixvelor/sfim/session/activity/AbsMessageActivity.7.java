package com.ixvelor.sfim.session.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.util.text.StringUtil;
import com.ixvelor.sfim.contact.team.TeamManager;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.main.model.FavoriteBean;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.session.adapter.MoreFunctionItem;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.CustomExpressionAttachment;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;
import com.ixvelor.sfim.team.model.ATBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements
        IAudioRecordCallback, EmojiSendListener {

    // 页面恢复后待发送图片的数据
    private static class SendImageAfterResumeData {
        public Intent intent;
        public ImageSource source;

        public void set(Intent intent, ImageSource source) {
            this.intent = intent;
            this.source = source;
        }

        public enum ImageSource {
            picker,
            preview,
        }

    }

    protected InputMethodManager inputMethodManager;

    protected LinearLayout bottomInputLayout;

    protected View textMessageButton;
    protected ImageView deleteVoiceButton;

    protected View audioMessageButton;

    protected TextView hintTextView;

    // input
    protected EditText inputEdit;
    protected View mLabelView;

    protected ViewGroup leftToolbar;
    protected View emojiButton;
    protected View functionPanel;
    protected View mPluginPanel;
    private LinearLayout emojiLayout;
    protected View cameraView;
    protected View cardButton;
    protected View mAddButton;

    private View mNotifyBar;
    private TextView mNotifyText;
    private XCRoundImageView avatarView;

    protected int inputMode;

    protected List<MoreFunctionItem> attachTabs;

    protected RadioGroup emojiTabGroup;

    protected Map<Integer, EmojiPanel> emojiCache;

    protected boolean isInputEnabled = true;

    private SendImageAfterResumeData pendingImageData;

    private boolean mInitialized = false;

    // @
    protected List<ATBean> atList = new ArrayList<>();
    private String atInputText;

    private MoreFunctionItem createPanelItem(int code) {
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
            case 13:
                // Code 13 shares one icon and listener, but P2P sessions get the video-call label
                // while other sessions get the conference label.
                if(getSessionType2() == SessionTypeEnum.P2P){
                    return new MoreFunctionItem(R.drawable.selector_message_plus_avchat,
                            R.string.input_panel_video_call, pluginNetworkListener);
                }else{
                    return new MoreFunctionItem(R.drawable.selector_message_plus_avchat,
                            R.string.input_panel_video_conference, pluginNetworkListener);
                }

            // Unknown codes yield null, so callers must skip null items.
            default:
                return null;
        }
    }

    private void collectMessage(IMMessage message) {
        if (!canCollect2(message)) {
            showNotCollectable();
            return;
        }
        addToFavorites(message, message.getMsgType(), false);
    }


    private FavoriteBean createTextFavorite(IMMessage message) {
        FavoriteBean favoriteBean = new FavoriteBean();
        favoriteBean.setFavorType("1");
        favoriteBean.setContentId(message.getUuid());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        // The cast assumes every custom message carries a CustomAttachment. Long-press text inside
        // a custom message stores the attachment content instead of the message body.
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
        favoriteBean.setFavorType("2");
        // Unlike the other favorites, audio uses the attachment URL as the content id rather than
        // the message uuid.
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
        favoriteBean.setFavorType("5");
        favoriteBean.setContentId(mValue.getSubId());
        JSONObject json = new JSONObject();
        json.put("msgId", message.getUuid());
        json.put("fromAccount", message.getFromAccount());
        json.put("sourceId", mValue.getSubId());
        json.put("sourceAvatar", mValue.getImageUrl());
        // The title is preferred, and the description is used when the title is empty.
        json.put("sourceName", !TextUtils.isEmpty(mValue.getTitle()) ? mValue.getTitle()
                : mValue.getDescribe());
        favoriteBean.setFavorParams(json);
        return favoriteBean;
    }

    private FavoriteBean createArticleFavorite(IMMessage message) {
        InfoAttachBean mValue = ((InformationAttachment) message.getAttachment()).getValue();
        FavoriteBean favoriteBean = new FavoriteBean();
        favoriteBean.setFavorAccount(AccountManager.getAccount());
        favoriteBean.setFavorType("8");
        favoriteBean.setClientType("Android");
        // Falls back to the message uuid when the article has no id, so the content id is never
        // empty.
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
        // A negative index means the message is no longer in the loaded list, so no resend dialog
        // is shown.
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
        // This returns true only for a team that exists, is not dismissed and still includes the
        // current user. The message must also be markable and in the success, read or unread
        // state.
        boolean result = false;
        // 自己不在群里不显示
        Team team = TeamManager.getInstance().getTeam(sessionId);
        if (team != null && !TeamManager.getInstance().isDismissed(team) && team.isMyTeam()) {
            boolean canMark;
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
    private boolean canRecall2(IMMessage item) {
        // Only custom messages can be refused here; every other type is recallable as far as this
        // check goes.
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
    private boolean canCollect2(IMMessage item) {
        // Custom messages defer to their attachment. Among the other types only text, image and
        // audio qualify, and even those only once the status is success or read.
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
        // Only custom-expression attachments are checked against the local library; any other
        // message counts as not missing.
        boolean b = false;
        if (message.getMsgType() == MsgTypeEnum.custom) {
            if (message.getAttachment() instanceof CustomExpressionAttachment) {
                ExpressionBean bean = ((CustomExpressionAttachment) message.getAttachment())
                        .getValue();
                b = !ExpressionDao.getInstance(this).existsByUrl(bean.getUrl());
            }
        }
        return b;
    }


    // 发送文本消息
    protected void sendTextMessage() {
        // Input mode 1 sends the text with a "keyword" extension set to "input". Every other mode
        // sends plain text.
        if (inputMode == 1) {
            Map<String, Object> data = new HashMap<>();
            data.put("keyword", "input");
            super.sendTextWithExtension(inputEdit.getText().toString(), data);
        } else {
            super.sendText(inputEdit.getText().toString());
        }

        // The text is read again after sending so resetInput and trimAtMentions work from what was
        // just sent.
        atInputText = inputEdit.getText().toString();
        // resetInput gets false only for a team session whose text starts with this prefix; every
        // other message passes true.
        resetInput(!(getSessionType2() == SessionTypeEnum.Team && atInputText.startsWith("[\u56de\u6267\u6d88\u606f]")));

        trimAtMentions();

        // 发送@消息
        if (atList != null && atList.size() > 0 && !TextUtils.isEmpty(lastMessageUuid)) {
            CustomNotification notification = new CustomNotification();
            notification.setFromAccount(AccountManager.getCurrentUser().accid);
            notification.setSendToOnlineUserOnly(false);
            notification.setSessionId(sessionId);
            notification.setSessionType(SessionTypeEnum.Team);
            StringBuilder builder = new StringBuilder("[");
            for (ATBean bean : atList) {
                builder.append("\"");
                builder.append(bean.getAccount());
                builder.append("\",");
            }
            // Drops the trailing comma left by the loop; the list is non-empty here, so the
            // builder always holds at least one entry to trim. Two accounts "a" and "b" give
            // ["a","b"].
            builder.delete(builder.length() - 1, builder.length());
            builder.append("]");
            // The contact list is inserted as a raw JSON array, and the session id and message
            // uuid are inserted as quoted strings. Subtype 500 marks this content as an @
            // notification.
            notification.setContent(String.format(
                    "{\"subtype\":500,\"content\":{\"sessionId\":\"%1$s\",\"contacts\":%2$s,\"messageId\":\"%3$S\"}}",
                    sessionId, builder, lastMessageUuid));
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);

            // Clearing the list after sending keeps the same mentions from going out again with
            // the next message.
            atList.clear();
        }
    }

    protected void togglePluginPanel() {
        // Any state other than GONE, including INVISIBLE, counts as open and gets hidden.
        if (mPluginPanel != null && mPluginPanel.getVisibility() != View.GONE) {
            hidePluginPanel();
        } else {
            showVoicePanel();
        }

    }

    protected void toggleEmojiPanel() {
        if (functionPanel != null && functionPanel.getVisibility() != View.GONE) {
            hideEmojiPanel();
        } else {
            showMoreFunctionPanel();
        }
    }

    protected void hideTipPanel() {
        // Removing the pending show task first stops a delayed show from making the panel visible
        // again right after this hide.
        handler.removeCallbacks(showKeyboardPanelTask);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    protected void hideEmojiPanel() {
        // A queued showEmojiPanelTask is cancelled so it cannot reopen the function panel after it
        // was hidden.
        handler.removeCallbacks(showEmojiPanelTask);
        if (functionPanel != null) {
            functionPanel.setVisibility(View.GONE);
        }
    }

    protected void hidePluginPanel() {
        // Voice recording state is reset before the panel closes, and the text input is made
        // visible again in its place.
        resetVoiceRecordState();
        handler.removeCallbacks(showPluginPanelTask);
        // mAddButton and mLabelView are used without null checks, so this must not run before the
        // views are bound.
        mAddButton.setVisibility(View.GONE);
        mLabelView.setVisibility(View.VISIBLE);
        if (mPluginPanel != null) {
            mPluginPanel.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
        }
    }

    private Runnable showKeyboardPanelTask = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showEmojiPanelTask = new Runnable() {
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

    public void loadPanelItems() {
        // Panels load only after initialisation has finished; until then this is a no-op and
        // attachTabs keeps its old value.
        if (!mInitialized)
            return;
        // A fresh list is created before the renderers and pager are built, so items from an
        // earlier load do not pile up.
        attachTabs = new ArrayList<>();
        initMessageRenderers();
        initFunctionPager();
    }

    public Html.ImageGetter createImageGetter() {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The source string must be a drawable resource id in decimal. Any other text
                // throws NumberFormatException.
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                // Each inline image is set to a square of the same size on both axes.
                d.setBounds(0, 0, com.kymjs.a.a.a.a.a(getApplicationContext(), 20.0F),
                        com.kymjs.a.a.a.a.a(getApplicationContext(), 20.0F));
                return d;
            }
        };
    }

    public void disableInputButtons() {
        if (mAddButton != null) {
            mAddButton.setEnabled(false);
        }
        if (emojiButton != null) {
            emojiButton.setEnabled(false);
        }
        if (cameraView != null) {
            cameraView.setEnabled(false);
        }
    }

    public void enableInputButtons() {
        if (mAddButton != null) {
            mAddButton.setEnabled(true);
        }

        if (emojiButton != null) {
            emojiButton.setEnabled(true);
        }
        if (cameraView != null) {
            cameraView.setEnabled(true);
        }
    }

    protected void onPanelsReady() {
    }

    @Override
    public void onRecordProgress(int progress, int current, int total, int amplitude) {
    }

    public void setSendImageAfterResume(Intent intent, SendImageAfterResumeData.ImageSource source) {
        // One holder object is reused, so a later call replaces the pending intent and source
        // rather than queuing a second image.
        if (pendingImageData == null) {
            pendingImageData = new SendImageAfterResumeData();
        }
        pendingImageData.set(intent, source);
    }

    protected void handleBundle(Bundle savedInstanceState) {
    }

    protected void updateSendButton(EditText editText) {
        // Text made only of blanks counts as empty, so the camera button stays shown and the card
        // button stays hidden.
        boolean empty = TextUtils.isEmpty(StringUtil.trimBlank(editText.getText().toString()));
        if (!empty) {
            cameraView.setVisibility(View.GONE);
            cardButton.setVisibility(View.VISIBLE);
        } else {
            editText.setHint(R.string.input_edit_hint);
            cardButton.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }

        // In input mode 1 the camera button is hidden whatever the text holds.
        if (inputMode == 1) {
            cameraView.setVisibility(View.GONE);
        }
    }

    /**
     * 收到他人新消息时显示新消息提示条，忽略退群和踢人通知；否则滚动到列表底部
     */
    @Override
    protected void onNewMessage(IMMessage message, boolean ack) {
        // Messages with ack false come from other people and show the tip bar. Acknowledged
        // messages only scroll the list to the bottom.
        if (!ack) {
            MsgAttachment attachment = message.getAttachment();
            if (attachment instanceof NotificationAttachment) {
                NotificationAttachment n = (NotificationAttachment) attachment;
                // Leave-team and kick-member notifications show no tip.
                if (n.getType() == NotificationType.LeaveTeam
                        || n.getType() == NotificationType.KickMember) {
                    return;
                }
            }
            // Messages with no displayable text show no tip, which also keeps the bar from
            // appearing empty.
            if (CommonHelper.isBlank(MessageHelper.getMessageText(message))) {
                return;
            }
            // The tip bar is inflated lazily on the first message that needs it, which fills
            // mNotifyBar, mNotifyText and avatarView.
            if (mNotifyBar == null) {
                inflateNewMessageTip();
            }
            PickerImageLoader.loadAvatar(message.getFromAccount(), this.avatarView);
            EmojiHelper.setEmojiText(this, mNotifyText, MessageHelper.getMessageText(message), 0);
            mNotifyBar.setVisibility(View.VISIBLE);
            // Any pending hide is cancelled first, so each new message keeps the bar visible for a
            // full 5 seconds from its arrival.
            handler.removeCallbacks(hideNewMessageTipTask);
            handler.postDelayed(hideNewMessageTipTask, 5000L);
        } else {
            ListViewUtil.scrollToBottom(messageListView);
        }

    }

    private Runnable hideNewMessageTipTask = new Runnable() {
        @Override
        public void run() {
            mNotifyBar.setVisibility(View.GONE);
        }
    };

    /**
     * Each page view must be attached to no other parent, since instantiateItem adds it to the
     * pager directly.
     */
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
            // The page object is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }
    }

    // 按文本宽度测量并直接绘制文本的span
    private static class MeasuredTextSpan extends ReplacementSpan {
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is rounded to whole pixels because getSize must return an int.
            return Math.round(measureText(paint, text, start, end));
        }
    }
}
