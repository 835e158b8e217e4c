package com.ixvelor.sfim.session.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.culture.CultureSaveRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.file.FileNameHelper;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.manager.BuddyManager;
import com.ixvelor.sfim.contact.manager.TeamManager;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.multimsg.builder.MergedMsgBuilder;
import com.ixvelor.sfim.session.adapter.MoreFunctionItem;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.helper.VideoProcessHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.CustomExpressionAttachment;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener {
    /**
     * 聊天面板相关
     */
    protected LinearLayout bottomInputLayout;
    protected View voicePanel;

    /**
     * 语音录制需要的组件
     */
    private boolean flagT = false;//flagT表示语音按钮是否有按下过
    private boolean flagU = false;//flagU表示当前是否显示取消录音的提示
    private LinearLayout audioBar;
    private TextView audioTimeText;

    /**
     * 表情相关
     */
    protected LinearLayout emojiContainer;
    protected ViewPager emojiPager;
    protected Map<Integer, String> emojiTextMap;
    protected Map<Integer, Integer> emojiResMap;
    protected Map<Integer, EmojiPanel> emojiCache;

    /**
     * 辅助工具类
     */
    protected VideoProcessHelper sessionHelper;


    /**
     * 多选 启动标志
     */
    private boolean inMultiSelect = false;
    protected ImageView deleteVoiceButton;


    /**
     * 转发消息选组后的发送代理
     */
    private void forwardMessage(Intent in) {
        final SessionTypeEnum type = (SessionTypeEnum) in.getSerializableExtra("ForwardType");//会话类型


        // pendingItem is read when the forward starts, not when the user confirms, so the message
        // chosen at that moment is the one sent.
        final IMMessage forwardMessage = pendingItem.getMessage();//消息
        final String account = in.getStringExtra("account");


        // Without a target account nothing can be sent, so the dialog is never shown and the
        // forward is dropped without any notice.
        if (account == null) {
            return;
        }


        ConfirmDialog2.showConfirmDialog(context, getString(R.string.forward_to), in.getStringExtra("name"), false, new ConfirmDialog2.ConfirmCallback() {
            @Override
            public void onCancel() {
                Logger2.debug(AbsMessageActivity.class, "cancel forward message");
            }

            @Override
            public void onConfirm() {
                // The target session is opened before the message is built and sent, so the copy
                // is sent while that session is showing.
                switch (type) {
                    case P2P:
                        P2PMessageActivity.start(context, account);
                        break;
                    case Team:
                        TeamMessageActivity.start(context, account);
                        break;
                    // A System target does not forward at all: the attachment is only opened, and
                    // the activity stays open because of the return.
                    case System:
                        openMessageAttachment(forwardMessage);
                        return;
                    default:
                        break;
                }

                // Which branch runs depends on messageType, not on the attachment class, so
                // messageType must describe pendingItem's message or the casts below throw
                // ClassCastException.
                if (messageType == MsgTypeEnum.audio) {
                    AudioAttachment attachment = (AudioAttachment) forwardMessage.getAttachment();
                    IMMessage message = MessageBuilder.createAudioMessage(account, type, new File(attachment.getPath()), attachment.getDuration());
                    onMessage(message);

                    // When the target is the session already shown, the activity stays open so the
                    // user sees the sent copy; in every other case it falls through to finish().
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
                        // With no local original the send must wait for the download, so this
                        // branch returns at once and finish() is called only from the callbacks.
                        if (TextUtils.isEmpty(path)) {
                            // 本地没有原图时先下载附件，下载失败则改发缩略图
                            NIMClient.getService(MsgService.class).downloadAttachment(forwardMessage, false).setCallback(new RequestCallback() {
                                @Override
                                public void onException(Throwable exception) {
                                    Toast.makeText(AbsMessageActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    // If the original cannot be downloaded, the local thumbnail is
                                    // sent instead, so the recipient gets a smaller image rather
                                    // than nothing.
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
                                    // A reported success with an empty path sends nothing and
                                    // shows no toast.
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
                        // An empty save path means the file is not on disk, so it is downloaded
                        // first and both sending and finish() happen only in onSuccess.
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
                                        // The downloaded file is also opened locally before it is
                                        // forwarded.
                                        CommonHelper.openAttachment(attachment);

                                        String path = attachment.getPathForSave();
                                        // The extension is added only if the path lacks it, so "a"
                                        // with extension "pdf" becomes "a.pdf" while "a.pdf" stays
                                        // as it is.
                                        if (!TextUtils.isEmpty(attachment.getExtension()) && !path.endsWith("." + attachment.getExtension())) {
                                            path = path + "." + attachment.getExtension();
                                        }

                                        File file = new File(path);
                                        String name = attachment.getDisplayName();
                                        // A file with no display name is sent under the file name
                                        // taken from its path.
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
                            // Same extension rule as the download path, so both ways send the file
                            // under the same name.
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

                finish();
            }
        }, type, account).show();

    }


    /**
     * 在消息操作菜单中添加“多选”项
     */
    private void addMultiSelectAction(final MsgListItem item, ActionDialog dialog) {
        dialog.addAction(getString(R.string.multi_choose), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                inMultiSelect = true;
                String title = "";
                // A Team message takes the team name as the title. For P2P the title joins the
                // other party's name and the current user's name.
                if (item.getMessage().getSessionType() == SessionTypeEnum.Team) {
                    title = TeamManager.getInstance().getTeamName(sessionId);
                } else if (getSessionType2() == SessionTypeEnum.P2P) {
                    title = BuddyManager.getInstance().getBuddyName(sessionId) + "\u4e0e"
                            + BuddyManager.getInstance().getBuddyName(AccountManager.getInstance().userId);
                }
                multiMsgManager.setTitle(title);
                // The input bar is hidden while multi-select is on so that no new message can be
                // typed during selection.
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
        File file = new File(filePath);

        // Files over the size limit are not sent; an alert is shown instead, and the user only has
        // to dismiss it.
        if (!CommonHelper.isFileSizeWithinLimit(file)) {

            AlertDialogs.showAlertDialog(this, null, getString(R.string.external_share_file_too_large), new
                    String[]{getString(R.string.confirm)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, true, false);
            return;
        }
        sendFile(sessionId, getSessionType2(), file);
    }


    private MergedMsgBuilder multiMsgManager;


    private MsgListItem pendingItem;

    private MsgTypeEnum messageType;


    // 设置录音中的更新的UI
    private void setVoiceRecording(boolean ok) {
        // Before the voice button has been pressed there is no recording, so the cancel hint is
        // never shown.
        if (!flagT) {
            return;
        }

        // The hint is redrawn only when the cancel state actually changes, so repeated move events
        // with the same state do nothing.
        if (flagU == ok) {
            return;
        }

        flagU = ok;
        updateRecordingHint(ok);


        Log.e("监听录音按钮状态", "取消正在录音中");
    }

    /**
     * 上报当前表情页的类型
     *
     * @param position 当前页数
     */
    private void reportEmoticonView(int position) {

        String type;

        // The page kind comes from emojiResMap: 0 is emoji, 1 is user-defined, and 2 is a sticker
        // set named by its tag in emojiTextMap.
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

                // Only these two sticker tags are reported; any other tag, an empty tag, or an
                // unknown page kind sends no event.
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


    /**
     * 滑动窗口适配器
     */
    public class ViewPagerAdapter extends PagerAdapter {

        List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Each page is one fixed View from the list, so removing it by position undoes
         * instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page View itself as
            // the key.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }
    }

    /**
     * The span reports the plain text width, rounded to whole pixels, as its size, and draws the
     * text unchanged on the baseline.
     */
    private static class MeasuredTextSpan extends ReplacementSpan {

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Rounding means 12.4 px takes 12 and 12.5 px takes 13.
            return Math.round(measureText(paint, text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }
    }

    // 把消息中的自定义表情加入自己的表情，并刷新自定义表情页
    private void addCustomExpression(MsgListItem item) {
        LoadingDialog.show(this, getString(R.string.adding_expression), false);
        CustomExpressionAttachment mAttachment = (CustomExpressionAttachment) item.getMessage().getAttachment();
        ExpressionBean expression = mAttachment.getValue();

        // The expression is saved right away, so the loading dialog is dismissed on the next line.
        ExpressionDao.getInstance(this).addExpression(expression);
        LoadingDialog.dismiss();
        // The user-defined panel is rebuilt and put in the cache under its page id, replacing the
        // old one, so the page shows the new expression. If there is no cache yet, nothing is
        // built here.
        if (emojiCache != null) {
            EmojiPanel panel = new EmojiPanel(this,  this, emojiPager, emojiContainer, 1);
            panel.refresh();
            emojiCache.put(R.id.expression_note, panel);
        }
        DialogHelper.showFinishedDialogWithConfirm((Context) this, R.drawable.icon_addemoji_sucess, getString(R.string.add_success), (DialogHelper.ConfirmListener) null);

        Analytics.onEventParam("user_defined", "type", "msg_add");
    }


    private void uploadImageMessage(String imageFilepath) {
        String filepath = imageFilepath;
        String compressFile = BitmapCache.compressImage(filepath);

        FileTransfer.uploadFile(this, CurrentOperatorHolder.current.getKmsBase() + "/cultureupload/image", compressFile, new TransferCallback() {
            @Override
            public void onProgress(int size, int totalSize) {
                Logger2.debug(AbsMessageActivity.class, "on progress");
            }

            @Override
            public void onFailure() {
                FileTransfer.setDebugMode(true);
                // The failure toast shows only while the loading dialog is open, so a failure
                // after the dialog has closed stays silent.
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                    Toast.makeText(NimApplication.getInstance(), R.string.publish_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseInfo, String imageUrls) {
                // The uploaded URL is wrapped as a single image entry in the contents array before
                // it is saved.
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
        // Audio goes through the same upload endpoint as images.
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
                // Audio entries also carry extendData, passed in unchanged by the caller.
                optionObj.put("extend", extendData);
                contents.add(optionObj);

                new CultureSaveRequest("title", "", contents, 1).execute();

            }
        });
    }

    private void updateRecordingHint(boolean ok) {
        // ok means the finger is in the cancel zone: the text, icon and red background warn that
        // releasing will cancel. Otherwise the normal icon and move-to-cancel hint come back and
        // the background is cleared.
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


    /**
     * 当前可用的待显示的功能项列表
     */
    protected List<MoreFunctionItem> attachTabs;


    // 收集可用的item
    private void collectAttachment(int i) {
        // An item is added only if its function is enabled and a panel item can be built for it; a
        // null item is skipped.
        if (isFunctionEnabled(i)) {
            MoreFunctionItem item = createPanelItem(i);
            if (item != null) {
                attachTabs.add(item);
            }
        }
    }


    /**
     * The item is removed from the list only after the server confirms the recall; on failure or
     * exception it stays and a toast is shown.
     */
    private void revokeMessage2(final MsgListItem item) {

        NIMClient.getService(MsgService.class).revokeMessage(item.getMessage()).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                deleteItem(item);


                onMessageAction(item);
                MessageHelper.recallMessage(item.getMessage());
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showToast(context, getString(R.string.recall_failed));
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showToast(context, getString(R.string.recall_failed));
            }
        });
    }
}
