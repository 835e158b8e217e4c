package com.ixvelor.sfim.session.activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.model.MediaSelection;
import com.ixvelor.sfim.common.media.picker.model.PickedMedia;
import com.ixvelor.sfim.common.media.picker.model.VideoItem;
import com.ixvelor.sfim.common.pager.SfViewPager;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.file.FileNameHelper;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.multimsg.builder.MergedMsgBuilder;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.helper.MediaPickerHelper;
import com.ixvelor.sfim.session.helper.VideoProcessHelper;
import com.ixvelor.sfim.session.helper.VideoTaskHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements
                                                                          IAudioRecordCallback, EmojiSendListener {

    protected ImageView emojiIcon;
    protected EditText inputEdit; //输入框
    protected TextView countText;

    protected boolean isFunctionHidden = false;

    private LinearLayout activityLayout;

    private View multiChoseBar;
    protected int inputMode;
    private MergedMsgBuilder multiMsgManager;

    protected Map<Integer, EmojiPanel> emojiCache;

    protected AudioRecorder audioRecorder;
    private SfViewPager viewPager;
    protected View rootView;
    protected VideoProcessHelper sessionHelper;

    private MsgTypeEnum messageType;
    private MsgListItem pendingItem;

    // 正在压缩的视频数量
    private int audioState=0;



    private void onPickerResult(Intent data) {
        // This flag is reset for each new pick, so the size notice can be shown again for this
        // batch.
        fileTooLargeNotified = false;
        List<MediaItem> items = MediaSelection.getPreviewImages(data);
        // A null selection means the picker result could not be read. The user is told, and
        // nothing is sent.
        if(items == null) {
            Toast.makeText(context, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The "is_original" flag applies to every image in the selection. It is passed on to
        // pickFile for each one.
        boolean isOri = data.getBooleanExtra("is_original", false);
        for (MediaItem item : items) {
            if(item instanceof PickedMedia) {
                MediaPickerHelper.pickFile(this, isOri, item, new MediaPickerHelper.FileCallback() {
                    @Override
                    public void onFileSelected(File file) {
                        sendImage(sessionId, getSessionType2(), file);
                    }
                });
            } else if(item instanceof VideoItem) {
                // Here the output path is the picked path with "/Camera" removed, while the source
                // path stays item.getName(). The duration is captured now because the callback
                // needs it later.
                final String filePath = item.getName().replace("/Camera","");
                final long length = ((VideoItem) item).getDuration();
                VideoTaskHelper.startVideoTask(item.getName(), filePath,new VideoTaskHelper.TaskListener() {
                    @Override
                    public void onStart() {
                        // The dialog is shown only once for a batch. Picking three videos raises
                        // the count to 3, and the dialog stays up until the last of them finishes.
                        audioState++;
                        if(!LoadingDialog.isShowing()){
                            LoadingDialog.show(AbsMessageActivity.this,getString(R.string.video_data_compress),false);
                        }

                    }

                    @Override
                    public void onProgress(float rate) {}

                    @Override
                    public void onSuccess() {

                        // The count is lowered before the video is handed on. This way the dialog
                        // is closed even if several compressions end in a row.
                        audioState--;
                        // The record helper may not exist yet when the first compressed video
                        // comes back, so it is created on demand before processVideo is called.
                        if (sessionHelper == null) {
                            initAudioRecordHelper();
                        }
                        sessionHelper.processVideo(filePath, length);
                        if(audioState==0) {
                            if(LoadingDialog.isShowing()){
                                LoadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed compression must also lower the count. Otherwise the loading
                        // dialog would never be dismissed for the rest of the batch.
                        audioState--;
                        if(audioState==0) {
                            if(LoadingDialog.isShowing()){
                                LoadingDialog.dismiss();
                            }
                        }
                        ToastUtil.showToast(AbsMessageActivity.this,R.string.compress_video_fail);
                    }
                });
            }
        }
    }

    //进入多选模式
    private void enterMultiSelectMode(final MsgListItem item) {
        item.isMultiModelChoose=true;
        // The bar is inflated without a parent and added to activityLayout below at full width and
        // 50dp height.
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
                            deleteSelectedMessages();
                            finishMultiSelect();
                        }
                    }).show();
            }
        });
        multiChoseBar.findViewById(R.id.multiKeep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepSelectedMessages();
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
                                // Request code 279 starts single forwarding. The 278 used for
                                // merge forwarding must stay different so that the two results can
                                // be told apart.
                                ContactFrameActivity.startSelector(AbsMessageActivity.this, 279,
                                        getString(R.string.send_to), 4,true,true);
                            }
                        }).addSheetItem(getResources().getString(R.string.merge_forward), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The merged items are prepared before the check. If they cannot
                                // all be transferred, the builder is cleared so that a later try
                                // starts from nothing.
                                prepareMergeItems();
                                if (!multiMsgManager.isAllTransable()) {
                                    showMergeLimitTip();
                                    multiMsgManager.clear();
                                    return;
                                }
                                ContactFrameActivity.startSelector(AbsMessageActivity.this, 278,
                                        getString(R.string.send_to), 4, true, true);
                            }
                        }).show();
            }
        });
        // The height is 50dp converted to pixels for this screen. For example, at density 3.0 it
        // becomes 150px.
        activityLayout.addView(multiChoseBar,-1,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, getResources().getDisplayMetrics()));
        getImagePath();
    }

    /**
     * Reports the rounded width of its own text and draws the text unchanged on the baseline. The
     * span therefore takes up exactly the space of the plain text.
     */
    private static class MeasuredTextSpan extends ReplacementSpan {
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {
            return Math.round(measureText(paint, text, start, end));
        }
    }

    //发送失败的消息添加重发选项
    private void addResendOption(final MsgListItem item, IMMessage message, final ActionDialog dialog) {
        // Resend is offered only for messages whose status is fail.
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
                deleteItem(item);
                Analytics.onEvent("msg_del_tap");
            }
        });
    }

    /**
     * 复制文本消息
     */
    private void addCopyOption(final MsgListItem item, final ActionDialog dialog, MsgTypeEnum msgType) {
        // A custom message counts as text only when its attachment says it is long-click text. The
        // cast assumes every custom attachment is a CustomAttachment.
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
        audioRecorder.completeRecord(cancel);
        // Page 0 clears the keep-screen-on flag and resets the voice UI. Page 1 releases the
        // record resources instead. Any other page only completes the recording.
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
        // The entries are removed through the iterator. Removing them from the map directly while
        // looping would throw ConcurrentModificationException.
        Iterator<Map.Entry<Integer, EmojiPanel>> iterator = emojiCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, EmojiPanel> pageEntry = iterator.next();
            // The key is unboxed from Integer and then compared by value against remain, so this
            // is not an identity comparison.
            if (pageEntry.getKey() != remain) {
                iterator.remove();
            }
        }
    }

    /**
     * A pager over a fixed list of views, where each page is its own view object. isViewFromObject
     * therefore compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    private void forwardToContacts(Intent data) {
        final ArrayList<SelectorBean> results = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
        // pendingItem is read before the empty check, so it must already be set when this result
        // comes in.
        final IMMessage original = pendingItem.getMessage();
        // If no contact was chosen, nothing is forwarded and no confirm dialog appears.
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
                        // Text forwarded to a session whose account starts with "robot" gets a
                        // "keyword" = "input" remote extension. An existing extension map is
                        // reused, or a new one is created if none exists.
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
                        // Audio is sent here and then skips the shared onMessage at the end of the
                        // loop. Without continue, the message would be sent twice.
                        onMessage(imMessage);
                        continue;
                    } else if (messageType == MsgTypeEnum.video) {//发送视频消息
                        VideoAttachment videoAttachment = (VideoAttachment) original.getAttachment();
                        imMessage = MessageBuilder.createVideoMessage(sessionId, sessionTypeEnum,
                                new File(videoAttachment.getPath()), videoAttachment.getDuration(), videoAttachment.getWidth(),
                                videoAttachment.getHeight(), FileNameHelper.getFileName(videoAttachment.getPath()));
                    } else if (messageType == MsgTypeEnum.custom) {//发送自定义消息
                        // A custom message flagged as long-click text is forwarded as plain text
                        // built from its content. Any other custom attachment is forwarded as is.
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
                        // If the image has no local path, it is downloaded first and sent from the
                        // callback. The loop then continues, so these sends happen asynchronously
                        // and may arrive after the completion dialog.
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
                                    // When the download fails, the thumbnail is sent in place of
                                    // the full image if there is one. Only when both are missing
                                    // does the user see the failure toast.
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
                        // A file with no save path is downloaded first and sent from the callback.
                        // The continue below skips the synchronous send at the bottom of the loop.
                        if(TextUtils.isEmpty(filePath)) {
                            NIMClient.getService(MsgService.class).downloadAttachment(original, false).setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    FileAttachment attachment = (FileAttachment) original.getAttachment();
                                    if(!TextUtils.isEmpty(attachment.getPathForSave())) {
                                        CommonHelper.openAttachment(attachment);
                                        String path = attachment.getPathForSave();
                                        // The extension is added only when it is missing. For
                                        // example, "/a/report" with extension "pdf" becomes
                                        // "/a/report.pdf", while "/a/report.pdf" stays unchanged.
                                        if (!TextUtils.isEmpty(attachment.getExtension()) && !path.endsWith("." + attachment.getExtension())) {
                                            path += "." + attachment.getExtension();
                                        }
                                        File file = new File(path);
                                        String displayName = attachment.getDisplayName();
                                        // If the file has no display name, the file name of the
                                        // resolved path is used instead.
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
                        // Message types not listed here are skipped quietly for every recipient.
                        continue;
                    }
                    onMessage(imMessage);
                }

                // The completion dialog is shown once the loop ends, even while downloads started
                // above are still pending.
                DialogHelper.showFinishedDialogWithConfirm(context,R.drawable.finished,context.getString(R.string.forward_complete),null);

            }

        };
        String cancle = getString(R.string.cancel_has_blank);
        String forward = getString(R.string.forward_has_blank);
        String tip = getString(R.string.forward_sure_tip);
        // Nothing is forwarded until the user confirms in this two-button dialog.
        DialogHelper.showTwoButtonTipDialog(context,tip,cancle,forward,confirmListener);
    }

    private void showItemMenu(final MsgListItem item) {
        final IMMessage message = item.getMessage();
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Menu entries are added by buildMessageMenu before the dialog is shown. Touching outside
        // the dialog, or pressing back, closes it without taking any action.
        buildMessageMenu(item, message, dialog);
        dialog.show();
    }

}
