package com.ixvelor.sfim.session.activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.favorite.collect.AddFavorRequest;
import com.ixvelor.sfim.common.pager.SfViewPager;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.file.FileNameHelper;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.location.geocode.LocationHelper;
import com.ixvelor.sfim.location.geocode.LocationSettings;
import com.ixvelor.sfim.main.model.FavoriteBean;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;

import java.io.File;
import java.util.List;

import evvirel.commons.util.Logger2;

public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener {

    protected ImageView deleteVoiceButton;
    protected View leftToolbar;
    protected View mAddButton;
    protected Chronometer recordTimer;
    protected View bottomOverlay;
    protected LinearLayout bottomInputLayout;
    protected Button sendButton;

    private SfViewPager viewPager;

    // 语音对讲
    private ImageView communicationModeImage;
    private Chronometer communicationTimer;
    private TextView pressToTalkTips;

    protected FrameLayout audioPlayLayout;
    protected View recordButton;

    private MsgListItem pendingItem;
    private MsgTypeEnum messageType;
    private PowerManager.WakeLock wakeLock;
    private Chronometer talkTimer;
    private SendImageAfterResumeData pendingImageData;

    private Rect hitRect = null;

    /**
     * Holds a picked or previewed image result until the activity resumes. resumePendingImage
     * dispatches it by imageSource and then clears it.
     */
    private static class SendImageAfterResumeData {
        public enum ImageSource {
            picker,
            preview
        }

        public Intent intent;
        public ImageSource imageSource;

        public void set(Intent data, ImageSource imageSource) {
            this.intent = data;
            this.imageSource = imageSource;
        }
    }

    /**
     * Pages come from a fixed list of views. The same View object is returned as the page key, so
     * isViewFromObject can compare by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter{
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
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position), 0);
            return views.get(position);
        }
    }

    // 按文本实际宽度排版的 span
    static private class MeasuredTextSpan extends ReplacementSpan {

        /**
         * Width of the text range measured with the paint as given. No extra padding or scaling is
         * applied.
         */
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Rounds to the nearest pixel. For example, a measured 12.6 becomes 13 and 12.4
            // becomes 12.
            return Math.round(measureText(paint, text, start, end));
        }
    }

    /**
     * Asks before resending a message. Only confirming calls markSending, and cancelling just
     * logs.
     */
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

    /**
     * Builds a favorite of the kind matching the message type and submits it. A custom message
     * flagged as long-click text is saved as text before the other custom checks are reached.
     * Types not matched by any branch keep the blank bean created first.
     */
    private void addToFavorites(IMMessage msg, MsgTypeEnum msgType, boolean isFromMerged) {
        FavoriteBean favoriteBean = new FavoriteBean();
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
                // An information attachment with no type returns here, before the loading dialog
                // or any request.
                if (TextUtils.isEmpty(infoType)) {
                    return;
                }

                if (infoType.equals("subscribe")) {
                    favoriteBean = createInfoFavorite(msg);
                } else if (infoType.equals("essay") || infoType.equals("interlinking")) {
                    favoriteBean = createArticleFavorite(msg);
                }
            }

            if (attachment instanceof MergedMsgAttarchment) {
                favoriteBean = buildFavoriteBean(msg, isFromMerged);
            }
        }

        // Account, source and client fields are set after the type branch, so every bean that
        // reaches here carries them.
        favoriteBean.setFavorAccount(AccountManager.getAccount());
        favoriteBean.setSourceType("1");
        favoriteBean.setClientType("Android");
        // The loading dialog is shown before the request is executed.
        LoadingDialog.show(this, getString(R.string.loading), false);
        AddFavorRequest addFavorRequest = new AddFavorRequest(favoriteBean);
        addFavorRequest.execute();
    }

    // 把合并消息打包后加入收藏
    private void sendMergedMessage(MergedMsgBean mergeBean) {
        // A null bean and an empty content list both end in the same error message, and nothing is
        // built for either.
        if (mergeBean == null) {
            showEmptyMergeError();
            return;
        }

        List<MergeItemBase> mergeItems = mergeBean.getContent();
        if (mergeItems == null || mergeItems.isEmpty()) {
            showEmptyMergeError();
            return;
        }

        MergedMsgAttarchment mergedMsgAttachment = new MergedMsgAttarchment(mergeBean);
        // The message is built before the keep check. When keeping is not allowed, the user only
        // sees a tip and the message is dropped.
        IMMessage mergeMessage = MessageBuilder.createCustomMessage(sessionId, getSessionType2(), mergedMsgAttachment);
        if (!mergeBean.isCanBeKeep()) {
            DialogHelper.showSingleButtonTipDialog(this,
                    getString(R.string.unsupported_collection_tip), getString(R.string.i_konw), null);
            return;
        }

        // Passes true so that buildFavoriteBean treats this message as coming from a merge.
        addToFavorites(mergeMessage, mergeMessage.getMsgType(), true);
    }

    private void chooseForwardTarget(MsgListItem item, MsgTypeEnum msgType) {
        // The item and its type are stored here so they are still available when the selector
        // result comes back.
        pendingItem = item;
        messageType = msgType;
        IMMessage message = pendingItem.getMessage();
        if (message.getAttachment() instanceof FileAttachment) {
            AttachStatusEnum attachStatusEnum = message.getAttachStatus();
            // A file attachment can be forwarded only when it is transferred and has a saved path.
            // Either a non-transferred status or an empty path leads to the undownloaded handling
            // instead of opening the selector.
            if (attachStatusEnum != AttachStatusEnum.transferred || (attachStatusEnum == AttachStatusEnum.transferred && TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPathForSave()))) {
                handleUndownloaded();
                return;
            }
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
        if (TimeUtils.isRecallable(item.getMessage().getTime()) && item.getMessage().getDirect() == MsgDirectionEnum.Out
                && item.getMessage().getStatus() == MsgStatusEnum.success) {
            dialog.addItem(getString(R.string.recall_has_blank), new ActionDialog.OnItemClickListener() {
                @Override
                public void onClick() {
                    AbsMessageActivity.this.recallMessage(item);
                    Analytics.onEvent("msg_wdr_tap");
                }
            });
        }
    }

    /**
     * Sends every forwardable item to every target by building a new message per target. The user
     * must confirm first. A null or empty item list, or a null or empty target list, returns
     * without showing the dialog.
     */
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
                    // Items rejected by canForwardMessage are skipped for all targets.
                    if (!canForwardMessage(message)) {
                        // 不进行转发
                        continue;
                    }

                    for (int j = 0; j < targets.size(); j++) {
                        String sessionId = targets.get(j).getAccount();
                        SessionTypeEnum sessionType = targets.get(j).getSessionType();
                        // Starts as the source message, but every branch that reaches onMessage
                        // rebuilds it for the current target's session.
                        IMMessage im = message;
                        MsgTypeEnum msgType = im.getMsgType();
                        if (msgType == MsgTypeEnum.audio) {
                            AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                            im = MessageBuilder.createAudioMessage(sessionId, sessionType,
                                    new File(audioAttachment.getPath()), audioAttachment.getDuration());

                            // Copies the source extension onto the new audio attachment, but only
                            // when the source has one.
                            if (!TextUtils.isEmpty(audioAttachment.getExtension())) {
                                ((FileAttachment) im.getAttachment()).setExtension(audioAttachment.getExtension());
                            }
                        } else if (msgType == MsgTypeEnum.video) {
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
                                // With no local image, the original is downloaded and the send
                                // happens in the callback. The continue below skips the immediate
                                // onMessage for this target.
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
                                            // If the download fails, the thumbnail is sent instead
                                            // when one exists. Otherwise the user is told the send
                                            // failed.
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
                                // Same asynchronous pattern as images. An empty save path triggers
                                // a download, and this target is sent from the callback.
                                if (TextUtils.isEmpty(path)) {
                                    AbortableFuture<Void> downloadAttachment = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                                    downloadAttachment.setCallback(new RequestCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void param) {
                                            FileAttachment fileAttachment = ((FileAttachment) message.getAttachment());
                                            if (!TextUtils.isEmpty(fileAttachment.getPathForSave())) {
                                                // The downloaded file is opened before the copy is
                                                // sent.
                                                CommonHelper.openAttachment(fileAttachment);
                                                String path = fileAttachment.getPathForSave();
                                                // The extension is appended only when the path does
                                                // not already end with it. For example, ".../a1b2"
                                                // with "pdf" becomes ".../a1b2.pdf", while
                                                // ".../doc.pdf" stays unchanged.
                                                if (!TextUtils.isEmpty(fileAttachment.getExtension()) && !path.endsWith("." + fileAttachment.getExtension())) {
                                                    path += ("." + fileAttachment.getExtension());
                                                }
                                                File file = new File(path);

                                                String displayName = fileAttachment.getDisplayName();
                                                // Falls back to the file name on disk when the
                                                // attachment has no display name.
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
                                    // Same extension rule as the download callback, applied to a
                                    // file that is already local.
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
                                continue;
                            }
                        } else {
                            // Text is re-sent as a new text message carrying the same content.
                            String content = im.getContent();
                            im = MessageBuilder.createTextMessage(sessionId, sessionType, content);
                        }

                        onMessage(im);
                    }
                }

                // Shown once the loop ends. Image or file sends still waiting on a download may
                // complete after this dialog appears.
                DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished, context.getString(R.string.forward_complete), null);
                }
            };

        String cancelText = getString(R.string.cancel_has_blank);
        String sendText = getString(R.string.forward_has_blank);
        String content = getString(R.string.forward_sure_tip);
        DialogHelper.showTwoButtonTipDialog(context, content, cancelText, sendText, confirmListener);
    }

    /**
     * Closes the keyboard before opening the picker, passing request code 4120 together with the
     * selection and video limits.
     */
    private void startVoiceRecord(boolean isSendOrig, int maxSelectable, int maxVideoDuration) {
        hideKeyboard();
        // 4120: 请求码
        startImagePicker(this, 4120, rootView, true, maxSelectable, true, maxVideoDuration);
    }

    /**
     * Checks whether a screen-coordinate point falls inside the view. The shared hitRect is
     * created once and reused on later calls.
     */
    private boolean isTouchInView(View view, int x, int y) {
        int[] location = new int[2];
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        Log.e("FFFF", view.getLeft() + " " + view.getRight());
        if (hitRect == null) {
            hitRect = new Rect();
        }
        // getDrawingRect gives the view's own extent. Its left and top are replaced by the
        // on-screen position, and the position is added to its right and bottom. For example, a
        // drawing rect of 0,0,200,80 at screen position 50,300 becomes 50,300,250,380.
        view.getDrawingRect(hitRect);
        view.getLocationOnScreen(location);
        hitRect.left = location[0];
        hitRect.top = location[1];
        hitRect.right += location[0];
        hitRect.bottom += location[1];
        // The point and the rect are both in screen coordinates, so the caller must pass raw
        // screen x and y.
        if (hitRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    //语音对讲视图，UI展示
    private void resetVoiceUi() {
        audioPlayLayout.setVisibility(View.GONE);
        talkTimer.stop();
        talkTimer.setBase(SystemClock.elapsedRealtime());
        deleteVoiceButton.setVisibility(View.GONE);
        communicationTimer.stop();
        communicationTimer.setBase(SystemClock.elapsedRealtime());
        communicationModeImage.setImageResource(R.drawable.talk_normal);
        pressToTalkTips.setVisibility(View.VISIBLE);

        // The toolbar, add button and pager swiping are restored only when the toolbar is hidden,
        // so calling this while idle leaves them as they are.
        if (leftToolbar.getVisibility() != View.VISIBLE) {
            leftToolbar.setVisibility(View.VISIBLE);
            mAddButton.setVisibility(View.VISIBLE);
            viewPager.setScrollble(true);
        }
    }

    /**
     * The wake lock is released only while it is held. A failure is logged so that the record
     * timer is still stopped afterwards.
     */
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

    /**
     * Runs the stored image result at most once, because the data is cleared after dispatch. A
     * source matching neither branch is also cleared.
     */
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
     * location permission is requested with code 4112.
     */
    private void requestLocationService() { //开启定位服务
        LocationHelper.init();
        if (!LocationHelper.isLocationEnabled(this)) {
            final ConfirmDialog screenAlarmDialog = new ConfirmDialog(this);
            screenAlarmDialog.setMessage(getString(R.string.location_service_unreachable));
            screenAlarmDialog.addNegativeButton(getString(R.string.cancel), -0x5F5E0FF, -1e8f, v -> screenAlarmDialog.dismiss());
            screenAlarmDialog.addPositiveButton(getString(R.string.set), -0x5F5E0FF, -1e8f, v -> {
                screenAlarmDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opening the settings screen can fail on some devices, so the failure is caught
                // and logged and the dialog is simply already dismissed.
                try {
                    AbsMessageActivity.this.context.startActivity(intent);
                } catch (Exception ex) {
                    LogUtil.error("MessageActivity", "start ACTION_LOCATION_SOURCE_SETTINGS error");
                }
            });
            screenAlarmDialog.show();
        } else {
            // 4112: 请求码
            LocationSettings.openLocationPermission(this, 4112);
        }
    }
}
