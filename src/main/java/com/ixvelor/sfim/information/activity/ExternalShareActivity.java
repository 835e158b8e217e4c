/*
 * Receives content that another app shares into this one, works out what kind of share it is, lets
 * the user pick recipients and hands the content to ShareUtil. onCreate first makes sure the buddy
 * cache is filled, loading it from the server if it is empty, and only then calls dispatchIntent.
 * dispatchIntent reads the intent's MIME type and has one of the handle methods fill the shared
 * fields and shareType. selectShareTarget opens the contact selector, and onActivityResult routes
 * the picked receivers to onPickResult, which calls the ShareUtil method matching shareType. The
 * activity stays registered with EventBus for its whole life and finishes when an InfoRefreshEvent
 * arrives.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.information.InfoRefreshEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.common.util.uri.FilePathResolver;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.utils.ShareUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

public class ExternalShareActivity extends TActionBarActivity {

    private static final String TAG = ExternalShareActivity.class.getSimpleName();

    /**
     * Created in onCreate with this activity as its context and used only for the buddy-list
     * request.
     */
    private ApiRequests buddyRequest;

    // 分享类型：1 文本，2 图片，3 音频，4 链接，5 文件
    private int shareType = -1;

    // 分享的文件路径
    private String sharedFilePath;

    /**
     * Link card built by buildInfoAttachBean; it is read only when shareType is 4.
     */
    private InfoAttachBean shareInfo;

    /**
     * Raw EXTRA_TEXT of a text share; it is set for every text intent, but only the type 1 branch
     * in onPickResult reads it.
     */
    private String sharedText;

    /**
     * Audio length in milliseconds, measured by handleAudioIntent and passed on to
     * ShareUtil.shareAudio.
     */
    private long audioDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so that onEventMainThread can receive the
        // InfoRefreshEvent that closes the activity.
        EventBus.getDefault().register(this);
        buddyRequest = new ApiRequests(this);

        // Recipients are chosen from the buddy cache, so an empty cache is filled from the server
        // before the intent is processed; otherwise the intent is handled at once.
        if (BuddyManager.getInstance().isEmpty()) {
            // Cancelling the loading dialog abandons the share by finishing the activity.
            LoadingDialog.show(this, getString(R.string.loading)).setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishActivity();
                        }
                    });

            buddyRequest.getBuddyList(new ResultCallback<BaseEntity<List<Buddy>>>() {

                @Override
                public void onSuccess(BaseEntity<List<Buddy>> entity) {
                    LoadingDialog.dismiss();
                    onBuddiesLoaded(entity);
                }

                @Override
                public void onError(Throwable error) {
                    // On failure the share cannot continue: the dialog is dismissed, the activity
                    // finished and a request-failure toast shown.
                    Logger2.error(MainActivity.class, "requesting buddies failed.", error);
                    LoadingDialog.dismiss();
                    finishActivity();
                    ToastUtil.show(ExternalShareActivity.this,
                            getString(R.string.request_failure));
                }
            });
        } else {
            dispatchIntent();
        }

    }

    /**
     * Splits shared text at the last occurrence of "http" into a leading part and a link, and
     * packs them into a shareable link attachment. For text "Weekly report httpXYZ " the name is
     * "Weekly report " and the url is "httpXYZ" after the trim. Both callers check first that the
     * text contains "http", so the index is never -1. When a subject is given, it becomes the
     * title and the leading text becomes the description; otherwise the leading text is the title.
     */
    private InfoAttachBean buildInfoAttachBean(String text, String infoTitle, String imageURL) {
        int index = text.lastIndexOf("http");
        String name = text.substring(0, index);

        String url = text.substring(index, text.length()).trim();
        InfoAttachBean attachBean = new InfoAttachBean();

        if (TextUtils.isEmpty(infoTitle)) {
            attachBean.setContentTitle(name);
        } else {
            attachBean.setContentTitle(infoTitle);
            attachBean.setDescribe(name);
        }

        attachBean.setContentUrl(url);
        attachBean.setImageUrl(imageURL);
        attachBean.setType("interlinking");
        attachBean.setCanShare("Y");

        return attachBean;
    }

    /**
     * The intent's MIME type, not its action, selects the handler; each handler sets shareType and
     * the matching field before selectShareTarget opens the picker. A missing type is reported as
     * unsupported.
     */
    private void dispatchIntent() {

        Intent intent = getIntent();
        String action = intent.getType();

        if (!TextUtils.isEmpty(action)) {
            if (action.startsWith("text/")) {
                handleTextIntent(intent);
            } else if (action.startsWith("image/")) {
                handleImageIntent(intent);
            } else if (action.startsWith("audio/")) {
                handleAudioIntent(intent);
            } else {
                // Any type other than text, image or audio is treated as a generic file and must
                // pass the size limit before type 5 is set.
                sharedFilePath = getSharedFilePath(intent);

                if (CommonHelper.isFileSizeWithinLimit(new File(sharedFilePath))) {
                    shareType = 5;
                } else {
                    // An oversized file ends the share: the activity closes when this dialog is
                    // dismissed, and the return keeps the picker from opening.
                    AlertDialogs.showDialog(this, null,
                            getString(R.string.external_share_file_too_large),
                            new String[]{ getString(R.string.confirm) }, null, true, false)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishActivity();
                                }
                            });
                    return;
                }
            }

            selectShareTarget();
        } else {
            showUnsupportedType();
        }

    }

    private void showUnsupportedType() {
        ToastUtil.show(this, getString(R.string.unsupported_sharetype));
        finishActivity();
    }

    private void selectShareTarget() {
        String title = getString(R.string.share_to);

        // shareType is still -1 when no handler accepted the content, which leads to the
        // unsupported toast. Otherwise the contact selector opens with the request code that
        // onActivityResult matches to forward the picked receivers.
        if (shareType > 0) {
            // 选择分享对象，结果在 onActivityResult 中处理
            ContactFrameActivity.startSelector(this, 262,
                    title, 4,
                    true, true);
        } else {
            showUnsupportedType();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the selector, or any other non-OK result, closes the activity without
        // sharing.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case 262:
                onPickResult(data);
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the buddy cache only when the server returned a non-empty list, then adds the
     * current user's own entry to it. The intent is dispatched either way.
     */
    private void onBuddiesLoaded(BaseEntity<List<Buddy>> entity) {
        List<Buddy> buddies = entity.obj;

        if (buddies != null && !buddies.isEmpty()) {
            BuddyManager.getInstance().invalidate();
            BuddyManager.getInstance().addBuddies(buddies);

            Buddy meBuddy = AccountManager.getCurrentUser().toBuddy();
            BuddyManager.getInstance().addBuddy(meBuddy);
        }

        dispatchIntent();
    }

    private void onPickResult(Intent data) {
        if (data != null) {
            // The selector returns its picks as a serializable list under "RESULT_DATA_LIST"; an
            // empty or missing list returns without sharing and leaves the activity open.
            List receivers = (List) data.getSerializableExtra("RESULT_DATA_LIST");

            if (receivers == null || receivers.isEmpty()) {
                return;
            }

            // Image and audio shares need a resolved path; getSharedFilePath yields an empty
            // string when resolution throws, and that case is caught here.
            if ((shareType == 2 || shareType == 3)
                    && TextUtils.isEmpty(sharedFilePath)) {
                ToastUtil.show(this, getString(R.string.file_path_err));
                finishActivity();
                return;
            }

            // The activity is not finished after the hand-off; it closes once an InfoRefreshEvent
            // reaches onEventMainThread.
            if (shareType == 3) {
                ShareUtil.shareAudio(this, receivers, sharedFilePath, audioDuration);
            } else if (shareType == 4) {
                ShareUtil.shareInfoAttach(this, shareInfo, receivers);
            } else if (shareType == 2) {
                ShareUtil.shareImage(this, receivers, sharedFilePath);
            } else if (shareType == 1) {
                ShareUtil.shareText(this, receivers, sharedText);
            } else if (shareType == 5) {
                ShareUtil.shareFile(this, receivers, sharedFilePath);
            }
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Resolves the EXTRA_STREAM URI to a file path with FilePathResolver. Any exception is logged
     * and the empty string returned, so callers check the result with TextUtils.isEmpty.
     */
    private String getSharedFilePath(Intent intent) {
        Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
        String path = "";
        try {
            path = FilePathResolver.getFilePathFromUri(this, uri);
        } catch (Exception e) {
            LogUtil.error("ExternalShareActivity==", "外部分享异常" + Log.getStackTraceString(e));
        }

        return path;
    }

    /**
     * Measures the shared audio by preparing a MediaPlayer on its URI; if that throws, duration
     * stays 0 and the clip passes the length check. Clips over 12000 ms are rejected with a toast
     * and the activity closes, leaving shareType at -1.
     */
    private void handleAudioIntent(Intent intent) {
        Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
        int duration = 0;

        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(this, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            LogUtil.error(TAG, Log.getStackTraceString(e));
        }

        if (duration > 12000) {
            //大于12秒的文件不允许分享
            ToastUtil.show(this,
                    getString(R.string.over_maxaudiolength_tip));
            finishActivity();
            return;
        }

        sharedFilePath = getSharedFilePath(intent);
        audioDuration = duration;
        shareType = 3;
    }

    /**
     * An image shared with text containing "http" becomes a link card that uses the image path as
     * its picture; otherwise it is a plain image share.
     */
    private void handleImageIntent(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (!TextUtils.isEmpty(text) && text.contains("http")) {
            String infoTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            shareInfo = buildInfoAttachBean(text, infoTitle, getSharedFilePath(intent));
            shareType = 4;
        } else {
            sharedFilePath = getSharedFilePath(intent);
            shareType = 2;
        }
    }

    /**
     * Text containing "http" becomes a link card with the resolved stream path as its image; any
     * other text is sent as it is.
     */
    private void handleTextIntent(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        sharedText = text;

        if (!TextUtils.isEmpty(text) && text.contains("http")) {
            String infoTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            shareInfo = buildInfoAttachBean(text, infoTitle, getSharedFilePath(intent));
            shareType = 4;
        } else {
            shareType = 1;
        }
    }

    /**
     * Reuses the caller's intent, so the incoming MIME type and extras reach dispatchIntent
     * unchanged.
     */
    public static void start(Context cxt, Intent intent) {
        intent.setClass(cxt, ExternalShareActivity.class);
        cxt.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the share flow: a successful refresh shows a completion dialog whose confirm closes the
     * activity, and a failed one closes it straight away.
     */
    public void onEventMainThread(InfoRefreshEvent event) {
        if (event.success) {
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {

                @Override
                public void onConfirm(String msg) {
                    finishActivity();
                }
            };

            DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.finished,
                    getString(R.string.share_complete), listener);

        } else {
            finishActivity();
        }

    }

}
