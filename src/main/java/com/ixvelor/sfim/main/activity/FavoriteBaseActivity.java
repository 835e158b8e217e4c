/*
 * Shared behaviour for the favorites screens: it reads launch extras that switch a screen between
 * browsing and forwarding mode, then turns taps on list rows into either opening a favorite or
 * forwarding it to a chosen contact. A tap takes the row's FavorStrategy bean from favorItems and
 * branches on its concrete class. In forwarding mode, pictures and audio are first fetched to a
 * local file, then ShareUtil sends the item, and confirming the success dialog posts
 * FavorClearEvent, which every registered favorites screen answers by finishing. A long press
 * sends a delete request and records the row in deletePosition, so that a subclass can remove it
 * when the reply arrives. Subclasses fill favorItems, favorAdapter and recyclerView, and override
 * getFavorType.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.eventbus.favor.FavorClearEvent;
import com.ixvelor.sfim.common.http.favorite.collect.DeleteFavorRequest;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorArticleBean;
import com.ixvelor.sfim.favor.bean.FavorAudioBean;
import com.ixvelor.sfim.favor.bean.FavorChatLogBean;
import com.ixvelor.sfim.favor.bean.FavorPictureBean;
import com.ixvelor.sfim.favor.bean.FavorStrategy;
import com.ixvelor.sfim.favor.bean.FavorSubscriptionBean;
import com.ixvelor.sfim.favor.bean.FavorSummaryBean;
import com.ixvelor.sfim.favor.bean.FavorTextBean;
import com.ixvelor.sfim.favor.item.AbsFavorItem;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.activity.SubscriptionDetailActivity;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummarySharedActivity;
import com.ixvelor.sfim.moment.model.MomentAudioSender;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;
import com.ixvelor.sfim.multimsg.activity.MergedMsgDisplayActivity;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.utils.CryptoUtil;
import com.ixvelor.sfim.utils.ShareUtil;
import com.solrodor.sfexpressapp.AsyncImageLoader;
import com.solrodor.sfexpressapp.PhotoViewActivity;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 *  收藏基类，添加复用的方法
 */
public class FavoriteBaseActivity extends TActionBarActivity implements FavorDataAdapter.FavorDataListener {


    protected FavorDataAdapter favorAdapter;
    /**
     * Paging state for subclasses: pageNum is the page being requested and starts at 1, and
     * pageSize is the number of items asked for per request.
     */
    protected int startPage = 1;
    protected int pageNum = 1;
    protected int pageSize = 20;

    protected List<AbsFavorItem> favorItems;
    protected RecyclerView recyclerView;
    protected LinearLayout footerView;
    /**
     * -1 means no delete is pending; the delete action sets it, and the subclass's delete-reply
     * handler uses it as the row index to remove.
     */
    protected int deletePosition = -1;
    /**
     * onPause stops and drops this player only when it is set and playing.
     */
    protected MomentAudioSender momentPlayer;

    protected MomentAudioBean currentAudio = null;
    protected TextView timeView = null;
    protected MomentAudioBean pendingAudio = null;
    protected ImageView playIcon = null;

    protected TextView durationView = null;
    /**
     * When true, a tap forwards the favorite to sendContact instead of opening it, and long-press
     * delete is disabled; it is set only from the launch intent.
     */
    public boolean sendMsgFlag;
    /**
     * Recipient handed to ShareUtil.shareFavor; it stays null when the intent carries no such
     * extra.
     */
    protected SelectorBean sendContact;


    /**
     * Created in onCreate and used only by downloadPicture to fetch pictures that are not yet
     * cached.
     */
    private AsyncImageLoader imageLoader;




    /**
     * The value is sent with every delete request; it is 0 here, and the search screen overrides
     * it to return 2.
     */
    public int getFavorType (){
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any tap is handled, because sendMsgFlag chosen here decides what
        // onFavorClick does.
        readIntentExtras();
        imageLoader = new AsyncImageLoader(this, true, false,    false);

        // Registering delivers FavorClearEvent here and any event handlers a subclass declares;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a shared instance, so it is stopped and its listener cleared, so that it
        // stops playing and no longer holds a listener from this destroyed screen.
        MomentAudioSender mp = MomentAudioSender.getInstance(mContext);
        mp.stop();
        mp.setAudioControllerListener((AbsAudioSender.AudioControllerListener)null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted after a forward is confirmed; each favorites screen still registered finishes,
     * closing the whole forwarding flow at once.
     */
    public void onEventMainThread(FavorClearEvent event) {
        finish();
    }

    @Override
    public void onFavorClick(int position, View view) {
        // The row at position is cast to FavorDataItem, so only data rows may reach this callback.
        final FavorStrategy strategy = ((FavorDataItem) favorItems.get(position)).mFavorBean;
        if (sendMsgFlag) {
            if (strategy instanceof FavorArticleBean) {
                // An article can be forwarded only when canShare is exactly "Y"; null or any other
                // value shows a toast and stops.
                if (!TextUtils.equals("Y", ((FavorArticleBean) strategy).getCanShare())) {
                    ToastUtil.show(this, getString(R.string.unsupported_forward_article));
                    return;
                }
            }
            // Forwarding starts only after the user confirms the tip dialog; cancelling does
            // nothing.
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    dispatchForward(strategy);
                }
            };
            DialogHelper.showSimpleTipDialog(FavoriteBaseActivity.this, getString(R.string.forward_sure_tip), listener);
        } else {
            openFavor(strategy, view);
        }
    }

    @Override
    public void onFavorLongClick(int position, View view) {
        // No delete menu is shown while picking an item to forward.
        if(sendMsgFlag){
            return;
        }
        final FavorDataItem item = (FavorDataItem) favorItems.get(position);
        final int pos = position;

        ActionDialog delDialog = new ActionDialog(this);
        delDialog.setCancelable(true);
        delDialog.setCanceledOnTouchOutside(true);
        delDialog.addItem(getString(R.string.del), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // The position is stored before the request so the subclass's reply handler knows
                // which row to remove; the loading dialog cannot be cancelled and is dismissed by
                // that handler.
                deletePosition = pos;
                LoadingDialog.show(FavoriteBaseActivity.this, getString(R.string.loading), false);
                new DeleteFavorRequest(item.getFavorId(), getFavorType()).execute();
                Analytics.onEvent("clt_del_view");
            }
        });
        delDialog.show();
    }

    private void openArticle(FavorArticleBean strategy, final View view) {
        String articleUrl = strategy.getArticleUrl();
        // An article without a URL cannot be opened, so the tap is ignored.
        if (TextUtils.isEmpty(articleUrl)) {
            return;
        }
        // With an article id, the article opens in the in-app web view with share and collect
        // options; without one, the URL is handed to whichever app handles ACTION_VIEW.
        if (!TextUtils.isEmpty(strategy.getArticleId())) {
            NewInformationBean newInformationBean = new NewInformationBean();
            newInformationBean.setTitle(strategy.getArticleTitle());
            newInformationBean.setId(strategy.getArticleId());
            newInformationBean.setDetailUrl(strategy.getArticleUrl());
            newInformationBean.setPicUrl(strategy.getArticleThumb());
            newInformationBean.setIntro(strategy.getArticleIntro());
            newInformationBean.setWaterMark(strategy.getCanShare());
            final WebViewActivity.Options<NewInformationBean> options = new WebViewActivity.Options<NewInformationBean>();
            options.data = newInformationBean;
            // 文章是否可以转发
            options.canShare = !newInformationBean.isWaterMark();
            options.canCollect = true;
            options.showRightBtn = true;
            options.jumpFrom = 1;
            WebViewActivity.startWebViewWithOptions(this, newInformationBean.getDetailUrl(), true, options);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(articleUrl);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void openChatLog(FavorChatLogBean strategy, View view) {
        // A null bean or a bean without merged chat data makes the tap do nothing.
        if (strategy != null) {
            MergedMsgBean mergedMsgBean = strategy.getChatLogData();
            if (mergedMsgBean != null) {
                Intent intent = new Intent();
                intent.setClass(FavoriteBaseActivity.this, MergedMsgDisplayActivity.class);
                intent.putExtra("mergedMsg", mergedMsgBean);
                intent.putExtra("account", AccountManager.getAccount());
                startActivity(intent);
            }
        }
    }

    private void openSubscription(FavorSubscriptionBean strategy, View view) {
        String subscriptionId = strategy.getSourceId();
        if (!TextUtils.isEmpty(subscriptionId)) {
            SubscriptionDetailActivity.start(this, subscriptionId, "3");//收藏页面的传 3
        }
    }

    private void openText(FavorTextBean strategy, View view) {
        String textContent = strategy.getTextContent();
        // Empty text opens nothing.
        if (TextUtils.isEmpty(textContent)) {
            return;
        }
        TextFavoriteDetailActivity.launch(this, textContent);
    }

    private void openPicture(FavorPictureBean strategy, View view) {
        String pictureUrl = strategy.getPictureUrl();
        if (!TextUtils.isEmpty(pictureUrl)) {
            // String.replace swaps the fixed media host prefix for the current operator's image
            // host; a URL without that prefix passes through unchanged.
            String ipHostUrl = pictureUrl.replace("http://media.example",
                    CurrentOperatorHolder.current.getImgHost()); // 处理图片路径
            PhotoViewActivity.startCollectible(this, new String[]{ipHostUrl}, 1, 0, false);
        }
    }

    private void openSummary(FavorSummaryBean strategy, View view) {
        String meetingId = strategy.getMeetingId();
        if (!TextUtils.isEmpty(meetingId)) {
            String summaryTitle = strategy.getMeetingTitle();
            String summaryTime = strategy.getMeetingStartTime();
            // Summary type "1" opens the resolution screen with only the meeting id; any other
            // value, null included, opens the shared-summary screen with title and start time.
            if (TextUtils.equals("1", strategy.getSummaryType())) {
                Intent intent = new Intent();
                intent.putExtra("meetingid", meetingId);
                MeetingResolutionActivity.start(this, intent);
            } else {
                MeetingSummarySharedActivity.start(this, meetingId,
                        summaryTitle, summaryTime);
            }
        }
    }


    /**
     * A null bean does nothing, audio taps are ignored, and a bean of any class not listed falls
     * through with no action.
     */
    private void openFavor(FavorStrategy strategy, View view) {
        if (strategy != null) {
            if (strategy instanceof FavorTextBean) {
                openText((FavorTextBean) strategy, view);
            } else if (strategy instanceof FavorPictureBean) {
                openPicture((FavorPictureBean) strategy, view);
            } else if (strategy instanceof FavorAudioBean) {
                // 音频条目点击不处理
            } else if (strategy instanceof FavorArticleBean) {
                openArticle((FavorArticleBean) strategy, view);
            } else if (strategy instanceof FavorSubscriptionBean) {
                openSubscription((FavorSubscriptionBean) strategy, view);
            } else if (strategy instanceof FavorSummaryBean) {
                openSummary((FavorSummaryBean) strategy, view);
            } else if (strategy instanceof FavorChatLogBean){
                openChatLog((FavorChatLogBean)strategy, view);
            }
        }
    }

    /**
     * Pictures and audio need a local file before they can be sent, so they are downloaded first;
     * every other type is forwarded directly.
     */
    private void dispatchForward(FavorStrategy strategy) {
        if (strategy instanceof FavorPictureBean) {
            downloadPicture((FavorPictureBean)strategy);
        } else if (strategy instanceof FavorAudioBean) {
            downloadAudio((FavorAudioBean)strategy);
        } else {
            sendForward(strategy);
        }
    }

    private void downloadAudio(final FavorAudioBean audioBean) {
        if (audioBean != null) {
            final String audioUrl = audioBean.getAudioUrl();
            String fileName = StringUtil.getFileName(audioUrl);
            // The cache lookup uses the file name taken from the original URL; if that file
            // exists, no download happens and its path is used at once.
            if (StorageUtils.isFileExists(fileName, StorageType.TYPE_AUDIO)) {
                audioBean.setAudioLocalPath(StorageUtils.getFilePath(NimApplication.getInstance(), fileName, StorageType.TYPE_AUDIO));
                sendForward(audioBean);
            } else {
                // The loading dialog is dismissed on every outcome: success, failure callback, or
                // an exception thrown while starting the download.
                LoadingDialog.show(FavoriteBaseActivity.this, getString(R.string.loading), false);
                try {
                    String ipAudioUrl = audioUrl.replace("http://media.example",
                            CurrentOperatorHolder.current.getImgHost());
                    // The target path is built from the original URL's file name, the same name
                    // the existence check above uses, so a later forward of this audio finds the
                    // saved file.
                    final String localPath = StorageUtils.getFilePath(NimApplication.getInstance(), StringUtil.getFileName(audioUrl), StorageType.TYPE_AUDIO);

                    FileTransfer.downloadFile(this, ipAudioUrl,
                            localPath, new TransferCallback() {

                                @Override
                                public void onProgress(int p, int s) {
                                    evvirel.commons.util.Logger2.debug(FavoriteBaseActivity.class, "onProgress " + p);
                                }

                                @Override
                                public void onFailure() {
                                    LoadingDialog.dismiss();
                                    ToastUtil.show(FavoriteBaseActivity.this, getString(R.string.send_failed));
                                }

                                @Override
                                public void onSuccess(int statusCode, String url,
                                                      String response) {
                                    LoadingDialog.dismiss();
                                    // The local path is set before sendForward because forwarding
                                    // audio needs the file on disk.
                                    audioBean.setAudioLocalPath(localPath);
                                    sendForward(audioBean);
                                }
                            });
                } catch (Exception e) {
                    // Any exception while preparing or starting the download is logged and
                    // reported as a send failure instead of reaching the caller.
                    LogUtil.error("downloadAudioFile", Log.getStackTraceString(e));
                    LoadingDialog.dismiss();
                    ToastUtil.show(FavoriteBaseActivity.this, getString(R.string.send_failed));
                }
            }
        }
    }

    private void downloadPicture(final FavorPictureBean picBean) {
        if (picBean != null) {
            String picUrl = picBean.getPictureUrl();
            if (TextUtils.isEmpty(picUrl)) {
                return;
            }
            // The cache key is built from the rewritten URL, so the cache check and the saved file
            // both use the operator-specific address.
            String realPicUrl = picUrl.replace("http://media.example",
                    CurrentOperatorHolder.current.getImgHost());
            // Cached files are named by the MD5 of the rewritten URL inside
            // ImagePickerUtils.cacheDir; a cache hit forwards at once without loading.
            if (ImagePickerUtils.isCached(realPicUrl)) {
                File cacheFile = new File(ImagePickerUtils.cacheDir, CryptoUtil.md5(realPicUrl));
                picBean.setPictureLocalPath(cacheFile.getAbsolutePath());
                sendForward(picBean);
            } else {
                // Dismissed in the load callback before the result is checked.
                LoadingDialog.show(FavoriteBaseActivity.this, null);
                imageLoader.loadBitmap(realPicUrl,
                        new AsyncImageLoader.OnBitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, String url) {
                                LoadingDialog.dismiss();
                                // A null bitmap, or an empty path from saveToCache, falls through
                                // to the failure toast; only a saved file is forwarded.
                                if (bitmap != null) {
                                    String result = ImagePickerUtils.saveToCache(bitmap, url);
                                    if (!TextUtils.isEmpty(result)) {
                                        picBean.setPictureLocalPath(result);
                                        sendForward(picBean);
                                        return;
                                    }
                                }
                                ToastUtil.show(FavoriteBaseActivity.this, getString(R.string.send_failed));
                            }
                        });
            }
        }
    }

    private void sendForward(FavorStrategy strategy) {
        if (strategy != null) {
            // The item is shared with sendContact first, then the success dialog is shown; its
            // confirm button posts FavorClearEvent so all favorites screens close.
            ShareUtil.shareFavor(this, strategy, sendContact);
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    EventBus.getDefault().post(new FavorClearEvent());
                }
            };
            DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.finished, getString(R.string.send_success), listener);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // hasExtra guards keep the defaults, false and null, when the screen is launched without
        // these extras.
        if (intent.hasExtra("sendMsgFlag")) {
            sendMsgFlag = intent.getBooleanExtra("sendMsgFlag", false);
        }
        if (intent.hasExtra("sendContact")) {
            sendContact = (SelectorBean) intent.getSerializableExtra("sendContact");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground, and the reference is dropped so a
        // later pause does not stop it again.
        if (momentPlayer != null && momentPlayer.isPlaying()) {     //暂停时停止播放
            momentPlayer.stop();
            momentPlayer = null;
        }
    }
}
