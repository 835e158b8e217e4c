/*
 * Shows a full-screen, swipeable viewer for the image and video messages of a chat. It starts from
 * the message in the intent's Option and extends the list in both directions with paged history
 * queries. Each query result is prepended or appended, the current index is found again, and the
 * pager is rebound. Each page's view is tagged with its position, and loadPage uses that tag to
 * choose between a cached local file, a thumbnail with a view-original prompt, or an attachment
 * download whose completion arrives through the message status observer. A long press builds a
 * menu whose collect and forward actions park the shown message in static fields, which the
 * forward result later posts over EventBus.
 */
package com.ixvelor.sfim.common.media.watch.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.halilibo.bettervideoplayer.utility.Util;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.MessageForwardEvent;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.fragment.VideoPlayerFragment;
import com.ixvelor.sfim.common.http.favorite.collect.AddFavorRequest;
import com.ixvelor.sfim.common.qrcode.QrDecodeTask;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.image.ImageUtil;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.main.model.FavoriteBean;
import com.ixvelor.sfim.me.service.sfdownload.common.util.FileSizeUtil;
import com.ixvelor.sfim.meeting.util.UserGuideHelper;
import com.ixvelor.sfim.meeting.util.UserPicGuideView;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.setting.activity.ChatPicSettingActivity;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.utils.ViewUtils;
import com.solrodor.sfexpressapp.HackyViewPager;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Hides its action bar so the pager fills the screen. In safe mode it lays a full-size
 * TopLayerView over the pager.
 */
public class WatchMessagePictureActivity extends TActionBarActivity {

    /**
     * Static, so every instance shares them. setSource fills them just before collect or forward,
     * and onActivityResult reads them back once the contact selector returns. A later setSource
     * from any instance overwrites them.
     */
    private static MsgListItem sourceListItem;
    private static MsgTypeEnum sourceMsgType;

    /**
     * Key for the serialized Option: start writes it and readIntentOption reads it back.
     */
    private static final String INTENT_EXTRA_OPTION = "INTENT_EXTRA_OPTION";

    /**
     * The message the viewer treats as shown. onPageSelected and downloadMessage update it, and
     * the status observer drops every event whose message is not this one.
     */
    private IMMessage currentMessage;

    /**
     * Kept oldest to newest: older query results go in at index 0 and newer ones at the end. Pager
     * positions are indexes into this list, so any prepend shifts every position.
     */
    private List<IMMessage> messages = new ArrayList<>();
    private PagerAdapter pagerAdapter;

    private ActionBar actionBar;
    private HackyViewPager viewPager;
    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;
    /**
     * The attachment download for the page in view. showPosition and onDestroy abort it, so at
     * most one is kept.
     */
    private AbortableFuture downloadFuture;
    private View loadingView;

    private ImageView videoPlayView;// 查看视频小图标

    /**
     * currentIndex is the page setupPager jumps to and instantiateItem loads at once.
     * currentPosition is the page that the action menu and saveToDevice read from.
     */
    private int currentIndex = 0;// 当前展示的index
    private int currentPosition = 0; // 当前正在查看的位置
    /**
     * Set by onPageSelected and cleared once the scroll offset reaches zero. A newly selected page
     * therefore loads once, after it settles, and not on every scroll frame.
     */
    private boolean isPageChanging = false; // 是否正在切换过程中

    /**
     * True when the last query in that direction returned a full page of 50, so more may exist.
     * onPageSelected checks these flags before querying again.
     */
    private boolean hasMoreOld = false;
    private boolean hasMoreNew = false;

    private FrameLayout rootLayout;

    private TopLayerView topLayerView;

    private ImageView queryAllView;

    private TextView originTextView;// 原图大小或视频时长
    /**
     * One dialog reused for every long press; showActionMenu clears and rebuilds its items each
     * time.
     */
    protected ActionDialog optionsDialog;

    /**
     * Created in onCreate; refreshAfterDownload posts its delayed redraw through it.
     */
    private Handler handler;

    // 是否关闭了纯净版
    private boolean isSettingOff;

    /**
     * Travels whole as an intent extra. By default safe mode, the show-all button and sliding are
     * all on.
     */
    public static class Option implements Serializable {
        public IMMessage mMessage;
        public boolean mIsSafeModel = true; // 是否开启安全模式
        public boolean mIsShowAll = true; // 是否需要查看全部图片
        public boolean mIsSlide = true; // 是否可以滑动浏览聊天的其他图片
    }

    /**
     * Wraps the option in an explicit intent for this activity and starts it from the caller's
     * context.
     */
    public static void start(Context context, Option option) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_OPTION, option);
        intent.setClass(context, WatchMessagePictureActivity.class);
        context.startActivity(intent);
    }

    private Option option;

    // 消息收发状态变化Observer
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Events for any other message are ignored, checked by class and by isTheSame. Events
            // after destroy are also ignored, because both handlers touch views. Other statuses,
            // such as one still in transfer, leave the screen as it is.
            if (!message.getClass().isInstance(currentMessage) || !message.isTheSame(currentMessage)) {
                return;
            }
            if (isDestroyedCompatible()) {
                return;
            }
            if (isDownloaded(message)) {
                // 下载成功
                refreshAfterDownload(message);
            } else {
                if (message.getAttachStatus() == AttachStatusEnum.fail) {
                    showDownloadFailed();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The option must be read before initViews and loadInitialMessages use it,
        // and the views must exist before setupPager touches viewPager. The observer is registered
        // last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_watch_picture_activity);
        readIntentOption();
        readChatSetting();
        initViews();
        loadInitialMessages();
        handler = new Handler();
        observeStatus(true);
    }

    private void readIntentOption(){
        if(getIntent() == null) finish();
        // Every later step reads option and its message, so this cast result drives the whole
        // screen.
        option = (Option)getIntent().getSerializableExtra(INTENT_EXTRA_OPTION);
        currentMessage = option.mMessage;
    }

    /**
     * isSettingOff is true only when the "chatSetting" preference equals "off". loadPage then
     * downloads originals straight away instead of showing a thumbnail and the size prompt.
     */
    private void readChatSetting() {
        isSettingOff = TextUtils.equals("off",PreferenceUtil.getString(this, AppPreferences.getSettingFileName(), "chatSetting"));
    }

    /**
     * With only the starting message in the list, locateCurrentMessage sets index 0 and the pager
     * shows one page. When sliding is off, no query runs and it stays that way.
     */
    private void loadInitialMessages() {
        if (currentMessage != null) {
            messages.add(currentMessage);
            locateCurrentMessage();
            setupPager();
        }

        if (option.mIsSlide) {
            queryMessages(currentMessage, QueryDirectionEnum.QUERY_OLD);
            queryMessages(currentMessage, QueryDirectionEnum.QUERY_NEW);
        }
    }

    /**
     * 查询其他图片消息
     */
    private void queryMessages(final IMMessage anchor, final QueryDirectionEnum direction) {
        // Only image and video messages are fetched, and loadPage's casts rely on this, treating
        // every non-video as an image.
        List<MsgTypeEnum> types = Arrays.asList(MsgTypeEnum.image, MsgTypeEnum.video);
        // Asks for up to 50 image or video messages from the anchor in the given direction. Each
        // direction gets its own callback.
        NIMClient.getService(MsgService.class).queryMessageListByTypes(types, anchor, 0L, direction, 50, true).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                List<IMMessage> messageList = (List<IMMessage>) o;
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    // Example: the list holds only the current message. An old query returns 50
                    // messages, so the list grows to 51, the current message moves to index 50,
                    // and hasMoreOld becomes true.
                    messages.addAll(0, messageList);
                    if (isFullPage(messageList)) {
                        hasMoreOld = true;
                    } else {
                        hasMoreOld = false;
                    }
                } else {
                    messages.addAll(messageList);
                    if (isFullPage(messageList)) {
                        hasMoreNew = true;
                    } else {
                        hasMoreNew = false;
                    }
                }
                // The list has been reordered, so the index must be found again before the pager
                // is rebound at that position.
                locateCurrentMessage();
                setupPager();
            }

            // On failure or exception, the list and the hasMore flags keep their previous values.
            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * 50 matches the query limit, so exactly 50 counts as full. For example, 49 results means no
     * more, and a null list also gives false.
     */
    private boolean isFullPage(List<IMMessage> messages) {
        return messages != null && messages.size() >= 50;
    }

    /**
     * 订阅消息收发状态
     */
    private void observeStatus(boolean register) {
        // true subscribes and false unsubscribes; onDestroy passes false so events stop reaching
        // this activity.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
    }

    /**
     * Drops any download started for the previous page before loading the new one.
     */
    private void showPosition(int position) {
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadFuture = null;
        }
        loadPage(position);
        currentPosition = position;
    }

    @Override
    protected void onDestroy() {
        observeStatus(false);
        // Clearing the adapter makes the pager remove its pages through destroyItem.
        viewPager.setAdapter(null);
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadFuture = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        optionsDialog = new ActionDialog(this);
        loadingView = findViewById(R.id.loading_layout);

        // The button opens the all-pictures screen and is shown only when the option asks for it.
        queryAllView = (ImageView) findViewById(R.id.iv_query_all);
        if (option.mIsShowAll) {
            queryAllView.setVisibility(View.VISIBLE);
        } else {
            queryAllView.setVisibility(View.GONE);
        }
        queryAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllMessages();
            }
        });

        viewPager = (HackyViewPager) findViewById(R.id.view_pager_image);

        actionBar = getSupportActionBar();
        actionBar.hide();

        rootLayout = (FrameLayout) findViewById(R.id.watch_picture_activity_layout);

        // Built from the current user's mobile field and added after the pager at full size, so it
        // draws on top. It is visible only in safe mode.
        topLayerView = new TopLayerView(this, AccountManager.getCurrentUser()
                .mobile);
        FrameLayout.LayoutParams topLayerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.addView(topLayerView, topLayerParams);

        if (option.mIsSafeModel) {
            topLayerView.setVisibility(View.VISIBLE);
        } else {
            topLayerView.setVisibility(View.GONE);
        }
    }

    private void openAllMessages() {
        // mContext is inherited. The safe-mode flag is passed on so the all-pictures screen gets
        // the same setting.
        WatchAllMessagePictureFragment.start(mContext, currentMessage, option.mIsSafeModel);
    }

    private void selectForwardTarget(MsgListItem item, MsgTypeEnum msgType) {
        // The arguments go unused, because the source already sits in the static fields. The
        // request code links the selector's result back to onActivityResult.
        ContactFrameActivity.startSelector(WatchMessagePictureActivity.this, REQUEST_FORWORD_SELECT, getString(R.string.send_to), 4, true, true);
    }

    private void addToFavorites(MsgListItem item, MsgTypeEnum msgType) {
        // The ImageAttachment cast holds because showActionMenu offers this item only for image
        // attachments. The picture URL serves as both the content id and a parameter, next to the
        // message uuid and sender.
        ImageAttachment attach = ((ImageAttachment) item.getMessage().getAttachment());
        FavoriteBean bean = new FavoriteBean();
        bean.setFavorAccount(AccountManager.getAccount());
        bean.setSourceType("1");
        bean.setClientType("Android");
        bean.setFavorType("3");
        bean.setContentId(attach.getUrl());
        JSONObject params = new JSONObject();
        params.put("msgId", item.getMessage().getUuid());
        params.put("fromAccount", item.getMessage().getFromAccount());
        params.put("pictureUrl", attach.getUrl());
        bean.setFavorParams(params);
        // The loading dialog stays up until a FavorFlagEvent reaches onEventMainThread.
        LoadingDialog.show(WatchMessagePictureActivity.this, getString(R.string.loading), false);
        new AddFavorRequest(bean).execute();
    }

    private void setupPager() {
        // The adapter is created once and reused. Each call sets it again, jumps to currentIndex
        // and replaces the page listener. The offscreen limit keeps up to two pages alive on each
        // side.
        if (pagerAdapter == null) {
            pagerAdapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    return messages == null ? 0 : messages.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Inflated without a parent and added by hand. The position tag is how
                    // loadPage finds this view later.
                    ViewGroup group = (ViewGroup) LayoutInflater.from(WatchMessagePictureActivity.this).inflate(R.layout.image_layout_multi_touch, null);
                    group.setBackgroundColor(Color.BLACK);
                    container.addView(group);
                    group.setTag(position);

                    // Only the page at currentIndex loads here. Other pages stay blank until they
                    // are selected and the scroll settles.
                    if (position == currentIndex) {
                        showPosition(position);
                    }

                    return group;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    View view = (View) object;
                    PhotoView imageView =
                            (PhotoView) view.findViewById(R.id.watch_image_view);
                    if (imageView != null) {
                        // Recycles the bitmap reported by the page's PhotoView before the view
                        // leaves the container.
                        Bitmap bitmap = imageView.getVisibleRectangleBitmap();
                        if (null != bitmap) {
                            bitmap.recycle();
                        }
                    }
                    container.removeView(view);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    // Every page reports as changed, so a data-set change rebuilds all pages
                    // instead of keeping views with stale position tags.
                    return PagerAdapter.POSITION_NONE;
                }
            };
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: a swipe from page 3 to page 4 calls onPageSelected(4), which sets the
                // flag. Frames with offsets like 0.4 are skipped, and the final frame at offset 0
                // on position 4 loads page 4 once.
                if (ViewUtils.floatEquals(positionOffset, 0.0F) && isPageChanging) {
                    isPageChanging = false;
                    showPosition(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                isPageChanging = true;
                // Switched before the page loads, so status events are matched against the newly
                // selected page.
                currentMessage = messages.get(position);
                if (option.mIsSlide) {
                    // Reaching index 1 while older messages may remain queries further back from
                    // the first message. Reaching the last index while newer ones may remain
                    // queries forward from the pager's current item.
                    if (position == 1 && hasMoreOld) {
                        queryMessages(messages.get(0), QueryDirectionEnum.QUERY_OLD);
                    } else if (position == pagerAdapter.getCount() - 1 && hasMoreNew) {
                        queryMessages(messages.get(viewPager.getCurrentItem()), QueryDirectionEnum.QUERY_NEW);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Linear search by uuid where the first match wins. If nothing matches, both indexes keep
     * their old values. Both are set together so the menu acts on the page the pager jumps to.
     */
    private void locateCurrentMessage() {
        IMMessage msg;
        for (int i = 0; i < messages.size(); i++) {
            msg = messages.get(i);
            if (isSameMessage(currentMessage, msg)) {
                currentIndex = i;
                currentPosition = currentIndex;
                return;
            }
        }
    }

    protected boolean isSameMessage(IMMessage msg1, IMMessage msg2) {
        return msg1.getUuid().equals(msg2.getUuid());
    }

    /**
     * Needs both the transferred status and a non-empty local path, and the attachment is read as
     * a FileAttachment for either type.
     */
    private boolean isDownloaded(IMMessage message) {
        return message.getAttachStatus() == AttachStatusEnum.transferred &&
                !TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPath());
    }

    /**
     * 加载图片
     */
    private void loadImage(IMMessage message) {
        // A video shows its thumbnail path and an image its full local path. An empty path gives
        // the default drawable, and a failed decode gives a toast plus the failed drawable.
        String path;
        if (message.getMsgType() == MsgTypeEnum.video) {
            path = ((VideoAttachment) message.getAttachment()).getThumbPath();
        } else {
            path = ((ImageAttachment) message.getAttachment()).getPath();
        }
        if (TextUtils.isEmpty(path)) {
            photoView.setImageBitmap(BitmapCache.getBitmap(getDefaultImageRes()));
        } else {
            Bitmap bitmap = BitmapCache.getBitmap(path, ImageUtil.computeImageSize(path, false));
            if (bitmap == null) {
                Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
                photoView.setImageBitmap(BitmapCache.getBitmap(getFailedImageRes()));
            } else {
                photoView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 缺省图片
     */
    private int getDefaultImageRes() {
        return R.drawable.watch_image_default;
    }

    private int getFailedImageRes() {
        return R.drawable.watch_image_download_failed;
    }

    /**
     * Draws on the photoView set by the most recent loadPage.
     */
    private void showDownloadFailed() {
        loadingView.setVisibility(View.GONE);
        photoView.setImageBitmap(BitmapCache.getBitmap(getFailedImageRes()));
        Toast.makeText(this, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * 下载消息
     */
    private void downloadMessage(IMMessage message) {
        // The spinner shows only while there is no local path. currentMessage is set so the
        // observer matches this download, and the future is kept so it can be aborted.
        updateLoadingVisibility(message);
        currentMessage = message;
        downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
    }

    protected void showActionMenu() {
        // A long press while the menu is open only closes it; otherwise the items are cleared and
        // rebuilt for the page in view.
        if (optionsDialog.isShowing()) {
            optionsDialog.dismiss();
            return;
        }
        optionsDialog.clearItems();

        // Guards the index, since currentPosition can fall outside the list.
        if (currentPosition < 0) return;
        if (currentPosition >= messages.size()) return;

        // 视频消息没有图片操作菜单
        final IMMessage shown = messages.get(currentPosition);
        MsgAttachment msgAttachment = shown.getAttachment();
        if (!(msgAttachment instanceof ImageAttachment)) return;
        ImageAttachment attachment = (ImageAttachment) msgAttachment;

        // Falls back to the thumbnail. With neither path, no menu appears.
        String path = attachment.getPath();
        if (TextUtils.isEmpty(path)) {
            path = attachment.getThumbPath();
        }
        if (TextUtils.isEmpty(path)) return;

        String title = getString(R.string.save_to_device);
        optionsDialog.addItem(title, new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // 保存
                saveToDevice();
            }
        });

        String collect = getString(R.string.collect_has_blank);
        optionsDialog.addItem(collect, new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // Collect and forward act on the page shown; forward's result reads it back as the
                // source.
                setSource(new MsgListItem(shown), shown.getMsgType());
                addToFavorites(sourceListItem, sourceMsgType);
            }
        });

        String forward = getString(R.string.forward_has_blank);
        optionsDialog.addItem(forward, new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                setSource(new MsgListItem(shown), shown.getMsgType());
                selectForwardTarget(sourceListItem, sourceMsgType);
            }
        });

        // Decodes a QR code from the same local file in the background. When text is found, an
        // identify item is added and show is called again to display it.
        final QrDecodeTask task = new QrDecodeTask(path, new QrDecodeTask.DecodeCallback() {
            @Override
            public void onQrDecoded(final Result result) {
                if (result == null) return;
                final String link = result.getText();
                if (TextUtils.isEmpty(link)) return;

                optionsDialog.addItem(getString(R.string.identify_qrcode), new ActionDialog.ActionCallback() {
                    @Override
                    public void onClick() {
                        QrcodePictureUtil.handleScanResult(
                                WatchMessagePictureActivity.this, result.getText());
                    }
                });
                optionsDialog.show();
            }
        });
        // Closing the menu cancels a decode that is still running. The listener is set before
        // show, and the task starts after the menu is up.
        optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        });
        optionsDialog.show();
        task.execute();
    }

    /**
     * 保存图片
     */
    public void saveToDevice() {
        // Uses the same path fallback as the menu. Example: file name "abc" with extension "png"
        // gives "abc.png" in the image save directory.
        ImageAttachment attachment =
                (ImageAttachment) messages.get(currentPosition).getAttachment();
        String path = attachment.getPath();
        if (TextUtils.isEmpty(path)) {
            path = attachment.getThumbPath();
        }
        if (TextUtils.isEmpty(path)) return;

        String fileName = attachment.getFileName();
        if (!TextUtils.isEmpty(attachment.getExtension())) {
            fileName += "." + attachment.getExtension();
        } else { // 如果没有扩展名，则当作jpg处理
            fileName += ".jpg";
        }
        String saveAs = StorageUtils.getImageSaveDir() + fileName;

        // copyFile returns false when the copy failed. On success the file is registered in
        // MediaStore, always as image/jpeg, and any exception from that step shows the failure
        // toast.
        boolean success = FileExistenceChecker.copyFile(path, saveAs);
        if (success) {
            try {
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, saveAs);
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Toast.makeText(this, getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
                return;
            } catch (Exception e) {
                Logger2.error(WatchMessagePictureActivity.class, "savePicture exception.", e);
            }
        }
        Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
    }

    protected void loadPage(final int position) {
        // If the tagged page does not exist yet, the call repeats on each animation frame until it
        // does.
        View view = viewPager.findViewWithTag(position);
        if (view == null) {
            ViewCompat.postOnAnimation(viewPager, new Runnable() {
                @Override
                public void run() {
                    loadPage(position);
                }
            });
            return;
        }
        // The page's views become fields, so loadImage, showDownloadFailed and
        // refreshAfterDownload all draw on this page.
        photoView = (PhotoView) view.findViewById(R.id.watch_image_view);

        originTextView = (TextView) view.findViewById(R.id.tv_watch_origin_img);

        videoPlayView = (ImageView) view.findViewById(R.id.iv_video_play);

        loadingView.setVisibility(View.GONE);

        final IMMessage message = messages.get(position);

        // A fresh attacher per load: a tap behaves like back, and a long press opens the action
        // menu.
        photoViewAttacher = new PhotoViewAttacher(photoView);
        photoViewAttacher.setZoomable(true);
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v2) {
                onBackPressed();
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showActionMenu();
                return false;
            }
        });

        IMMessage lastMsg = messages.get(position);

        // Video pages show the duration, the play icon and the thumbnail. Play opens
        // VideoPlayerFragment with the message stored under "KEY_VIDEO_MSG".
        if (lastMsg.getMsgType() == MsgTypeEnum.video) {
            VideoAttachment attachment =
                    (VideoAttachment) lastMsg.getAttachment();
            originTextView.setVisibility(View.VISIBLE);
            videoPlayView.setVisibility(View.VISIBLE);
            originTextView.setText(Util.getDurationString(attachment.getDuration(), false));
            loadImage(message);

            // 点击播放视频
            videoPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putSerializable("KEY_VIDEO_MSG", (Serializable) messages.get(position));
                    GenericFragmnetActivity.startFromContext(WatchMessagePictureActivity.this,
                            VideoPlayerFragment.class, args);
                }
            });
        } else {
            videoPlayView.setVisibility(View.GONE);
            // Image pages show the local file when it is downloaded. Otherwise the setting chooses
            // between downloading the original and showing a thumbnail plus a prompt.
            if (isDownloaded(messages.get(position))) {
                originTextView.setVisibility(View.GONE);
                loadImage(message);
                photoViewAttacher.setZoomable(true);
            } else {
                if (isSettingOff) {//关闭了纯净版，直接下载原图
                    originTextView.setVisibility(View.GONE);
                    downloadMessage(message);
                } else {// 开启纯净版，显示缩略图以及查看原图提示
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                    String thumbPic = attachment.getThumbPath();
                    Bitmap thumbBmp = null;
                    if (!TextUtils.isEmpty(thumbPic)) {
                        thumbBmp = BitmapCache.getBitmap(thumbPic,
                                ImageUtil.computeImageSize(thumbPic, false));
                    }
                    if (null != thumbBmp) {
                        photoView.setImageBitmap(thumbBmp);
                    }

                    originTextView.setVisibility(View.VISIBLE);
                    long size = attachment.getSize();
                    // The prompt fills the watch_origin string with the formatted size of the
                    // original.
                    originTextView.setText(String.format(getString(R.string.watch_origin), FileSizeUtil.formatSize(size)));

                    originTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            downloadMessage(message);
                            // The guide appears only while the "watchPicFirst" preference is
                            // empty, and that same key is passed to showPicGuide. The analytics
                            // event is logged on every tap.
                            String hasWatch = PreferenceUtil.getString(WatchMessagePictureActivity.this, AppPreferences.getSettingFileName(), "watchPicFirst");
                            if(TextUtils.isEmpty(hasWatch)){
                                showMaskGuide();
                            }

                            Analytics.onEvent("original_pic_view");

                        }
                    });
                }
            }
        }
    }

    private void updateLoadingVisibility(IMMessage message) {
        // Casts to ImageAttachment, because only image pages reach downloadMessage.
        if (TextUtils.isEmpty(
                ((ImageAttachment) message.getAttachment())
                        .getPath())) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void refreshAfterDownload(final IMMessage message) {
        // Hides the spinner, then 5 ms later draws the downloaded image on the current page's
        // views, enables zoom and hides the prompt.
        loadingView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadImage(message);
                photoViewAttacher.setZoomable(true);
                originTextView.setVisibility(View.GONE);
            }
        }, 5L);
    }

    /**
     * Passed to the contact selector and checked on its result.
     */
    private static final int REQUEST_FORWORD_SELECT = 275;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancel, is ignored and the static source stays as it
        // is.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_FORWORD_SELECT) {
            // Subscribers carry out the forward using the selector's data and the stored source;
            // the viewer then closes.
            EventBus.getDefault().post(new MessageForwardEvent(data, sourceListItem, sourceMsgType));
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        // Only delegates to the base class.
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * EventBus delivers this on the main thread, and only while the activity is registered between
     * onResume and onPause. It closes the dialog opened by addToFavorites and shows the outcome.
     */
    public void onEventMainThread(FavorFlagEvent event) {
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(this, event.success);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Static, so it must run right before the collect or forward that reads the fields.
     */
    public static void setSource(MsgListItem imMessage, MsgTypeEnum type) {
        sourceListItem = imMessage;
        sourceMsgType = type;
    }

    /**
     * The guide's settings click opens chat picture settings and closes this viewer. Any exception
     * while building the guide is logged and no guide appears.
     */
    private void showMaskGuide(){
        try {
            UserPicGuideView.PicGuideOption option = new UserPicGuideView.PicGuideOption();
            option.targetView = null;

            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pic_mask_tip);
            Bitmap tipBmp = null;
            if(bitmapDrawable != null){
                tipBmp = bitmapDrawable.getBitmap();
            }
            BitmapDrawable closeDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pic_mask_close);
            Bitmap closeBmp = closeDrawable.getBitmap();
            BitmapDrawable settingDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pic_mask_setting);
            Bitmap settingBmp = settingDrawable.getBitmap();
            option.tipBitmap = tipBmp;
            option.dashed = true;
            option.offsetY = 100;
            option.topBitmap = closeBmp;
            // Example: with a screen width of 1080, 45 dp as 135 px and a close image 60 wide, x
            // is 1080 − 135 − 60 = 885.
            option.topBitmapX = ScreenUtil.screenWidth - ScreenUtil.dpToPx(45.0F) - closeBmp.getWidth();
            option.topBitmapY = ScreenUtil.dpToPx(165.0F);
            option.bottomBitmap = settingBmp;
            // Centres the settings image horizontally and places its bottom edge 57 dp above the
            // screen bottom.
            option.bottomBitmapX = ScreenUtil.screenWidth/2 - settingBmp.getWidth()/2;
            option.bottomBitmapY = ScreenUtil.screenHeight - ScreenUtil.dpToPx(57.0F) - settingBmp.getHeight();
            option.clickListener = new UserPicGuideView.PicGuideClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(WatchMessagePictureActivity.this, ChatPicSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            UserGuideHelper.showPicGuide(this, "watchPicFirst", option);
        } catch (Exception e) {
            Log.e("addWatchPicMask",Log.getStackTraceString(e));
        }
    }
}
