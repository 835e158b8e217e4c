/*
 * Static helpers that forward content of many kinds to IM conversations chosen by the user, each
 * conversation given as a SelectorBean with an account and a session type. Eleven of the public
 * methods validate their input and then open a DialogHelper share dialog. On confirm, each builds
 * one message per selector with MessageBuilder, sends it through NimServices, and sends the note
 * typed in the dialog as a second text message when that note is non-empty. Afterwards they either
 * show a completion dialog or post an InfoRefreshEvent, with success set on confirm and left unset
 * on cancel. shareFavor, shareMicroServiceToSessions and shareCloudFiles send at once with no
 * dialog, and shareNewInformation first loads "news" data asynchronously and sends in either
 * outcome through sendNewInformation.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.eventbus.ImMessageEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoRefreshEvent;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.favor.bean.FavorStrategy;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.servicenum.model.MicroServiceShareBean;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;
import com.ixvelor.sfim.session.model.extension.MicroServiceShareAttchment;
import com.ixvelor.sfim.session.model.extension.SFCloudFileShareAttachment;
import com.ixvelor.sfim.sfcloud.SFCloudFileShareBean;

import java.io.File;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.task.ResultCallback;

public class ShareUtil {
    /**
     * 赞的分享
     */
    public static void shareFavor(Context context, FavorStrategy favorStrategy, SelectorBean selectorBean) {
        // Returns silently on null input; nothing is sent and no event is posted.
        if (null == favorStrategy || selectorBean == null)  return;

        IMMessage favorMessage = FavorUtil.parseFavorData(favorStrategy, selectorBean);
        // FavorUtil.parseFavorData may give null, in which case nothing is sent.
        if (null != favorMessage) {
            NimServices.sendMessage(favorMessage, false);
            // Posts the sent message together with the target account, so EventBus subscribers can
            // show it.
            EventBus.getDefault().post(new ImMessageEvent(favorMessage,selectorBean.getAccount()));
        }
    }
    /**
     * 转发文章或者新闻
     */
    public static void shareInfoAttach(Context context, final InfoAttachBean attach,
                                       final List<SelectorBean> selectors) {
        // A null or empty recipient list, or a null attach, returns before any dialog is shown.
        if (selectors == null || selectors.size() <= 0)  return;
        if (attach == null) return;
        // A CancelListener is used so that dismissing the dialog is also reported through an
        // event, not only confirming it.
        DialogHelper.showShareContentDialog(context, attach, selectors, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {
                // On cancel the event is posted with success left unset, which lets subscribers
                // tell a cancel apart from the confirm path below.
                InfoRefreshEvent event = new InfoRefreshEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onConfirm(String content) {
                // One attachment is built once and reused for every recipient; only the target
                // account and session type change per message.
                InformationAttachment attachment = new InformationAttachment(attach);

                // For each recipient the card is sent first and the note second, so in every
                // conversation the note follows the card.
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
                    IMMessage message = MessageBuilder.createCustomMessage(viewId,
                            sessionTypeEnum, attachment);
                    NimServices.sendMessage(message, false);

                    // TextUtils.isEmpty is true for both null and "", so a blank note sends
                    // nothing extra.
                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }

                //添加成功，刷新列表
                InfoRefreshEvent event = new InfoRefreshEvent();
                // success is set only here, after every recipient's messages have been handed to
                // NimServices.
                event.success = true;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 转发订阅号
     */
    public static void shareInformation(Context context, final InformationBean information,
                                        final List<SelectorBean> selectors) {
        // Nothing happens for a null or empty recipient list or a null information.
        if (selectors == null || selectors.size() <= 0)  return;

        if (information == null) return;

        // Only a ConfirmListener is given, so cancelling this dialog posts no event and sends
        // nothing.
        DialogHelper.showShareContentDialog(context, information, selectors, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                // The card points at the subscription account, not at an article: its title and
                // image come from the account, its type is "subscribe", and the content URL,
                // content title and article id are left empty.
                InfoAttachBean attach = new InfoAttachBean();
                attach.setTitle(information.getName());
                attach.setImageUrl(information.getHeadImgUrl());
                attach.setType("subscribe");
                attach.setContentUrl("");
                // The subscription id comes from information.getInfoId() so the card can identify
                // the account.
                attach.setSubId(information.getInfoId());
                attach.setContentTitle("");
                attach.setArticleId("");
                InformationAttachment attachment = new InformationAttachment(attach);
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
                    IMMessage message = MessageBuilder.createCustomMessage(viewId,
                            sessionTypeEnum, attachment);
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }
                // After all recipients are sent, a completion dialog is shown on the same context
                // instead of posting an InfoRefreshEvent.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                        context.getString(R.string.share_complete), null);
                // Records the share for this information with the "ly_details_share" label, once
                // per confirm and not once per recipient.
                InformationTracker.trackShare(information, "ly_details_share");
            }
        });
    }

    /**
     * 转发文章
     */
    public static void shareArticle(Context context, final InformationItemContentBean content,
                                    final InformationBean information,
                                    final List<SelectorBean> selectors,
                                    final String subId, final String title) {
        // Returns without a dialog for a null or empty recipient list or a null content;
        // information is not checked and is not read.
        if (selectors == null || selectors.size() <= 0)  return;

        if (content == null) return;

        DialogHelper.showShareContentDialog(context, content, selectors, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String contentstr) {
                InfoAttachBean attach = new InfoAttachBean();
                // The card title comes from the title parameter, while the article's own title
                // goes into contentTitle below.
                attach.setTitle(title);
                attach.setDescribe(content.getIntro());
                attach.setImageUrl(content.getPicurl());
                // Marked "essay" so the card is built for an article, with its detail URL, article
                // id and subId filled from the arguments.
                attach.setType("essay");
                attach.setContentUrl(content.getDetailurl());
                attach.setSubId(subId);
                attach.setContentTitle(content.getTitle());       //文章标题
                attach.setArticleId(content.getArticleid()); //文章ArticleId
                // The article's share flag is copied onto the card unchanged.
                attach.setCanShare(content.getCanShared());//是否可分享
                InformationAttachment attachment = new InformationAttachment(attach);
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
                    IMMessage message = MessageBuilder.createCustomMessage(viewId,
                            sessionTypeEnum, attachment);
                    NimServices.sendMessage(message, false);
                    // Unlike shareInformation, this method posts an ImMessageEvent for each sent
                    // card, and for the note below as well.
                    EventBus.getDefault().post(new ImMessageEvent(message,viewId));

                    //转发留言
                    if (!TextUtils.isEmpty(contentstr)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, contentstr);
                        NimServices.sendMessage(textMessage, false);
                        EventBus.getDefault().post(new ImMessageEvent(textMessage,viewId));
                    }

                }
                // The completion dialog is shown once, after the loop has sent to every recipient.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                        context.getString(R.string.share_complete), null);
            }
        });
    }

    /**
     * 转发新资讯文章
     */
    public static void shareNewInformation(final Context context, final NewInformationBean information,
                                           final List<SelectorBean> selectors) {
        // A null or empty recipient list or a null information ends the call before any dialog or
        // loading.
        if (selectors == null || selectors.size() <= 0)  return;

        if (information == null) return;

        DialogHelper.showShareContentDialog(context, information, selectors, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(final String content) {
                // On confirm the "news" data is loaded first, and the messages are only built
                // inside the callback.
                DataLoadTasks.getInstance().loadInformation(false, "news", new ResultCallback<NewInformation>() {
                    @Override
                    public void onSuccess(NewInformation value) {
                        // On success the loaded NewInformation supplies the card's title and
                        // subscription id.
                        sendNewInformation(context,value, information, selectors, content);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the share still goes ahead: null is passed on, and
                        // sendNewInformation replaces it with a new empty NewInformation.
                        sendNewInformation(context,null, information, selectors, content);
                    }
                });
            }
        });
    }



    /**
     * 转发会议纪要
     */
    public static void shareMeetingSummary(Context context, final MeetingSummaryBean summary, final List<SelectorBean> selectors) {
        // Returns early on a null or empty recipient list or a null summary.
        if (selectors == null || selectors.size() <= 0)  return;
        if (summary == null) return;
        DialogHelper.showShareContentDialog(context, summary, selectors, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                //转发会议纪要
                MeetingSummaryAttachment attachment = new MeetingSummaryAttachment(summary);
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
                    IMMessage message = MessageBuilder.createCustomMessage(viewId,
                            sessionTypeEnum, attachment);
                    // Each message is handed to NimServices as it is built; no ImMessageEvent is
                    // posted for meeting summaries.
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }
                // Shown once after the loop; cancelling the dialog skips this and sends nothing.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                        context.getString(R.string.share_complete), null);
            }
        });
    }

    /**
     * 转发微服务卡片
     */
    public static void shareMicroServiceCard(Context context, final MicroServiceShareBean shareBean, final List<SelectorBean> selectors) {
        // Returns early on a null or empty recipient list or a null share bean.
        if (selectors == null || selectors.size() <= 0)  return;
        if (shareBean == null) return;
        DialogHelper.showShareContentDialog(context, shareBean, selectors, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                //转发微服务卡片
                MicroServiceShareAttchment attachment = new MicroServiceShareAttchment(shareBean);
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
                    IMMessage message = MessageBuilder.createCustomMessage(viewId,
                            sessionTypeEnum, attachment);
                    // The card is sent first, and the optional note follows it in the same
                    // conversation.
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }
                // Ends with the completion dialog; no refresh event is posted by this method.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                        context.getString(R.string.share_complete), null);
            }
        });
    }


    /**
     *分享图片
     */
    public static void shareImage(final Context context,final List<SelectorBean> selectors,final String path) {
        // An empty or null path returns early, as does a null or empty recipient list; whether the
        // file exists is not checked here.
        if (selectors == null || selectors.size() <= 0)  return;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // This message is addressed to the current account and exists only for the dialog to
        // preview; it is never sent.
        final IMMessage imageMessage = MessageBuilder.createImageMessage(AccountManager.getAccount(),
                SessionTypeEnum.P2P,new File(path));
        DialogHelper.showExternalShareDialog(context, imageMessage,selectors, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();

                    // A separate image message is built per recipient because each IMMessage
                    // carries its own target account and session type.
                    IMMessage message = MessageBuilder.createImageMessage(viewId,
                            sessionTypeEnum,new File(path));
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }
                // Completion is shown as a dialog; shareImageWithEvent does the same sending but
                // reports through InfoRefreshEvent instead.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                        context.getString(R.string.share_complete), null);
            }
        });
    }

    /**
     *分享图片，结果通过事件通知
     */
    public static void shareImageWithEvent(final Context context,final List<SelectorBean> selectors,final String path) {
        // Same checks as shareImage: a null or empty recipient list or an empty path ends the
        // call.
        if (selectors == null || selectors.size() <= 0)  return;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Preview-only message for the dialog, never sent.
        final IMMessage imageMessage = MessageBuilder.createImageMessage(AccountManager.getAccount(),
                SessionTypeEnum.P2P,new File(path));
        DialogHelper.showExternalShareDialog(context, imageMessage,selectors, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {
                // Cancel posts a refresh event with success unset, so the caller learns that the
                // dialog closed without sending.
                InfoRefreshEvent event = new InfoRefreshEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onConfirm(String content) {
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();

                    // Each recipient gets its own image message built from the same path.
                    IMMessage message = MessageBuilder.createImageMessage(viewId,
                            sessionTypeEnum,new File(path));
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }

                InfoRefreshEvent event = new InfoRefreshEvent();
                // success marks that the loop ran to the end for every recipient.
                event.success = true;
                EventBus.getDefault().post(event);
            }
        });
    }
    /**
     * 分享音频
     */
    public static void shareAudio(Context context, List<SelectorBean> selectors, String path, long duration) {
        // Returns on a null or empty recipient list or an empty path.
        if (selectors == null || selectors.size() <= 0)  return;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // One File object is shared by the preview and by every recipient's message.
        final File audioFile = new File(path);

        // Preview message for the dialog only; duration is passed on unchanged, in whatever unit
        // the caller supplied.
        IMMessage audioMsg = MessageBuilder.createAudioMessage(AccountManager.getAccount(), SessionTypeEnum.P2P,
                audioFile, duration);
        DialogHelper.showExternalShareDialog(context, audioMsg,selectors, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {
                InfoRefreshEvent event = new InfoRefreshEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onConfirm(String content) {
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
                    // Each recipient gets a new audio message with the same file and duration.
                    IMMessage message = MessageBuilder.createAudioMessage(viewId,
                            sessionTypeEnum, audioFile, duration);
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }

                //添加成功，刷新列表
                InfoRefreshEvent event = new InfoRefreshEvent();
                // Posted only after every recipient has been sent to; cancel posts the same event
                // type without success set.
                event.success = true;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     *分享文件
     */
    public static void shareFile(final Context context,final List<SelectorBean> selectors,final String path) {
        // Returns on a null or empty recipient list or an empty path.
        if (selectors == null || selectors.size() <= 0)  return;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        // The display name is the last path segment, so for a path such as
        // "/sdcard/docs/report.pdf" the name is "report.pdf".
        final IMMessage fileMessage = MessageBuilder.createFileMessage(AccountManager.getAccount(), SessionTypeEnum.P2P,
                file, file.getName());
        // The preview message is only shown in the dialog; recipients get the messages built in
        // the loop below.
        DialogHelper.showExternalShareDialog(context, fileMessage,selectors, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {
                InfoRefreshEvent event = new InfoRefreshEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onConfirm(String content) {
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();

                    // Each recipient gets a new file message with the same file and name.
                    IMMessage message = MessageBuilder.createFileMessage(viewId,
                            sessionTypeEnum,file,file.getName());
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }

                //添加成功，刷新列表
                InfoRefreshEvent event = new InfoRefreshEvent();
                // Signals the end of the confirm path to subscribers; cancel posts the same event
                // type with success unset.
                event.success = true;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     *分享文本
     */
    public static void shareText(final Context context,final List<SelectorBean> selectors,final String text) {

        // Returns on a null or empty recipient list, or when text is null or "".
        if (selectors == null || selectors.size() <= 0)  return;
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Preview message addressed to the current account for display in the dialog; it is not
        // sent.
        final IMMessage textMessage = MessageBuilder.createTextMessage(AccountManager.getAccount(), SessionTypeEnum.P2P
                ,text);
        DialogHelper.showExternalShareDialog(context, textMessage,selectors, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {
                InfoRefreshEvent event = new InfoRefreshEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onConfirm(String content) {
                for (int i = 0; i < selectors.size(); i++) {
                    String  viewId = selectors.get(i).getAccount();
                    SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();

                    // The shared text goes first, and a non-empty note becomes a second text
                    // message, so each recipient can receive up to two texts.
                    IMMessage message = MessageBuilder.createTextMessage(viewId,
                            sessionTypeEnum,text);
                    NimServices.sendMessage(message, false);

                    if (!TextUtils.isEmpty(content)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                                sessionTypeEnum, content);
                        NimServices.sendMessage(textMessage, false);
                    }
                }

                //添加成功，刷新列表
                InfoRefreshEvent event = new InfoRefreshEvent();
                // Posted once after the loop, not once per recipient.
                event.success = true;
                EventBus.getDefault().post(event);
            }
        });
    }



    /**
     * 转发派信数据
     */
    public static void shareMicroServiceToSessions(MicroServiceShareBean bean){
        // Sends at once with no dialog; a null bean does nothing.
        if(bean == null) return;
        MicroServiceShareAttchment attachment = new MicroServiceShareAttchment(bean);
        // The recipients come from the bean itself rather than from a parameter.
        List<SelectorBean> sessionList = bean.getSessionList();
        for (int i = 0; i < sessionList.size(); i++) {
            // Every conversation in the list gets the same attachment, and an ImMessageEvent is
            // posted for each message.
            IMMessage message = MessageBuilder.createCustomMessage(sessionList.get(i).getAccount(),
                    sessionList.get(i).getSessionType(), attachment);
            NimServices.sendMessage(message, false);
            EventBus.getDefault().post(new ImMessageEvent(message,sessionList.get(i).getAccount()));
        }
    }

    /**
     * 私有方法，发送新资讯文章内容
     */
    private static void sendNewInformation(Context context,NewInformation newInformation,NewInformationBean information, List<SelectorBean> selectors, String content) {

        // A null result from the failed load is replaced by an empty NewInformation, so the field
        // reads below do not throw and the title and subId take that object's default values.
        if (newInformation == null) newInformation = new NewInformation();

        InfoAttachBean attach = new InfoAttachBean();
        // The card title comes from the loaded "news" data, while the article's own title goes
        // into contentTitle.
        attach.setTitle(newInformation.title);                      //标题
        attach.setDescribe(information.getIntro());                 //描述,摘要
        attach.setImageUrl(information.getPicUrl());
        attach.setType("essay");                                    //表明是哪个消息类型
        attach.setContentUrl(information.getDetailUrl());           //文章跳转地址
        // The subscription id is taken from the loaded type field, not from the article bean.
        attach.setSubId(newInformation.type);                       //订阅号Id
        attach.setContentTitle(information.getTitle());             //文章标题
        attach.setArticleId(information.getId());                    //文章ArticleId
        // A watermarked article is marked not shareable: isWaterMark() true gives "N", false gives
        // "Y".
        attach.setCanShare(information.isWaterMark() ? "N" : "Y");  //是否可分享
        // One attachment is reused for all recipients, as in the other share methods.
        InformationAttachment attachment = new InformationAttachment(attach);
        for (int i = 0; i < selectors.size(); i++) {
            String viewId = selectors.get(i).getAccount();
            SessionTypeEnum sessionTypeEnum = selectors.get(i).getSessionType();
            IMMessage message = MessageBuilder.createCustomMessage(viewId,
                    sessionTypeEnum, attachment);
            NimServices.sendMessage(message, false);
            // Both the card and the optional note are posted as ImMessageEvents, as in
            // shareArticle.
            EventBus.getDefault().post(new ImMessageEvent(message,viewId));
            //转发留言
            if (!TextUtils.isEmpty(content)) {
                IMMessage textMessage = MessageBuilder.createTextMessage(viewId,
                        sessionTypeEnum, content);
                NimServices.sendMessage(textMessage, false);
                EventBus.getDefault().post(new ImMessageEvent(textMessage,viewId));
            }
        }
        // Runs inside the load callback, so the completion dialog appears only after the data load
        // has finished, whether it succeeded or failed.
        DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                context.getString(R.string.share_complete), null);
    }

    /**
     * 质星云文件
     */
    public static void shareCloudFiles(SelectorBean selectorBean, List<SFCloudFileShareBean> cloudFileShareBeans) {
        // Sends at once with no dialog; a null or empty file list or a null selector does nothing.
        if (null == cloudFileShareBeans || cloudFileShareBeans.isEmpty()) return;
        if (selectorBean == null) return;
        // Each file becomes its own attachment and its own message to the single target
        // conversation, so three files give three messages.
        int size = cloudFileShareBeans.size();
        for (int index = 0; index < size; index++) {
            SFCloudFileShareAttachment cloudFileShareAttachment = new SFCloudFileShareAttachment(cloudFileShareBeans.get(index));
            IMMessage message = MessageBuilder.createCustomMessage(selectorBean.getAccount(), selectorBean.getSessionType(), cloudFileShareAttachment);
            NimServices.sendMessage(message, false);
            // An ImMessageEvent is posted per file message, with the target account.
            EventBus.getDefault().post(new ImMessageEvent(message,selectorBean.getAccount()));
        }

    }
}
