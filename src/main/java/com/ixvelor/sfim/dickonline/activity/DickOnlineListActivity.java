/*
 * Shows a paged feed of posts with pull-to-refresh and load-more, lets an admin publish a text,
 * photo, video or voice post, plays voice clips inline, and handles deleting posts and comments
 * and switching comments on or off. Each user action starts a request object, and each result
 * comes back as an EventBus event to one of the onEventMainThread handlers, which changes dataList
 * and tells the adapter. pageIndex, totalSize and the isRefreshing, isLoadingTop and isLoadingMore
 * flags decide how a data event is merged into the list. selectedPosition is set by
 * onDropdownClick and read by the later delete, toggle and modify handlers. playingBean,
 * playingImage and playingText track the one clip that is playing.
 */
package com.ixvelor.sfim.dickonline.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.DickSaveContentEvent;
import com.ixvelor.sfim.common.eventbus.FlagEvent;
import com.ixvelor.sfim.common.eventbus.PageStateEvent;
import com.ixvelor.sfim.common.eventbus.ToggleEvent;
import com.ixvelor.sfim.common.http.request.DickOnlineListRequest;
import com.ixvelor.sfim.common.http.culture.CultureCommentDeleteRequest;
import com.ixvelor.sfim.common.http.culture.CultureDeleteRequest;
import com.ixvelor.sfim.common.http.culture.CultureOpenCloseRequest;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.model.MediaSelection;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.popup.CommonPopupWindow;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.PermissionUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.dickonline.adapter.DickOnlineListAdapter;
import com.ixvelor.sfim.dickonline.media.CommentAudioLauncher;
import com.ixvelor.sfim.dickonline.media.ImagePicker;
import com.ixvelor.sfim.dickonline.media.VideoProcessor;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.dickonline.model.DickOnlineCommentBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineDataEvent;
import com.ixvelor.sfim.dickonline.model.DickOnlineListBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineListEvent;
import com.ixvelor.sfim.dickonline.popup.CommentActionPopup;
import com.ixvelor.sfim.dickonline.popup.CommentPopup;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.sfim.moment.model.MomentAudioSender;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;
import com.ixvelor.sfim.utils.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * Acts as the refresh delegate, the adapter's item-action listener and the dropdown popup's action
 * listener. It is registered with EventBus in onCreate and unregistered in onDestroy, so events
 * arrive only between those two calls.
 */
public class DickOnlineListActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate, DickOnlineListAdapter.OnItemActionListener,CommentActionPopup.ActionListener {

    private BGARefreshLayout refreshLayout;

    private ListView listView;
    private DickOnlineListAdapter adapter;

    /**
     * Zero-based page number sent with a page size of 10. Refresh resets it to 0, load-more
     * increments it, and a failed load-more decrements it again.
     */
    int pageIndex = 0;
    /**
     * Total count reported by the last successful data event. Load-more stops once dataList holds
     * at least this many items, and a successful post delete lowers it by one.
     */
    int totalSize = 0;
    /**
     * This flag and the two below are read only by the DickOnlineDataEvent handler to choose
     * between clearing, prepending and appending, and that handler clears all three.
     */
    boolean isRefreshing = false;
    boolean isLoadingTop = false;
    boolean isLoadingMore = false;
    /**
     * Cleared in onPause and set in onResume. Event handlers check it so they only show toasts
     * while visible; the comment-delete handler skips its list update as well.
     */
    boolean isResumed = true;

    private CommonPopupWindow popupDialog = null;
    private VideoProcessor videoRecorder;
    private ImagePicker mediaPicker;
    private LinearLayout maskLayout;
    private ImageView backIcon;
    private ImageView cameraIcon;
    private RelativeLayout titleBar;
    private TextView titleText;

    private CommentAudioLauncher audioRecorder;

    /**
     * Fetched lazily from MomentAudioSender.getInstance. onPause sets it to null when it stops
     * playback, so onAudioClick fetches it again.
     */
    private MomentAudioSender audioPlayer;
    /**
     * The clip last clicked, with the row icon and time label it was shown in. onAudioClick uses
     * them to reset the previous row when another clip starts.
     */
    private MomentAudioBean playingBean = null;
    private ImageView playingImage = null;
    private TextView playingText = null;
    /**
     * Elapsed whole seconds of the playing clip, written by updatePlayingProgress. onAudioLoaded
     * reads it when it rebinds the playing row.
     */
    private int playingSeconds = 0;
    /**
     * The same list instance is handed to the adapter in initList, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private List<DickOnlineListBean> dataList;
    /**
     * List index of the post whose dropdown was last opened. onForbidComment, onDeleteItem and the
     * FlagEvent, ToggleEvent and DickOnlineListEvent handlers all act on this index.
     */
    int selectedPosition;

    /**
     * Returns a file named oriName in the image directory, copying temp there only if no file with
     * that name exists yet. A failure to create the directory is only logged, in which case the
     * copy fails and is logged too.
     */
    private File getCacheFile(String oriName, File temp) {
        File oriFile = StorageUtils.getImageDir();
        if (!oriFile.exists()) {
            try {
                oriFile.mkdir();
            } catch (Exception e) {
                Log.e("PickImageActivity", Log.getStackTraceString(e));
            }
        }
        File file = new File(oriFile, oriName);
        if (!file.exists()) {
            copyFile(temp, file);
        }

        return file;
    }

    private ArrayList<String> toFileUriList(ArrayList<String> arrayList){
        ArrayList<String> result = new ArrayList<>();
        if(arrayList == null || arrayList.isEmpty()) return result;
        for(int i=0;i<arrayList.size();i++){
            String temp = arrayList.get(i);
            if(!temp.startsWith("file:")){
                temp=  "file://"+temp;
            }
            result.add(temp);
        }
        return result;
    }

    /**
     * Collects each item's path in selection order, unchanged and without a file scheme.
     */
    private ArrayList<String> toPathList(List<MediaItem> arrayList){
        ArrayList<String> result = new ArrayList<>();
        if(arrayList.isEmpty()) return result;
        for(int i=0;i<arrayList.size();i++){
            result.add(arrayList.get(i).getPath());
        }
        return result;
    }

    /**
     * Replaces mediaPicker with one bound to pickType. A picked ".mp4" path goes to the video
     * processor. A picked ".jpg" is copied into the cache under a random name, its source is
     * deleted, and the copy opens the picture-comment screen. Other extensions do nothing.
     */
    private void initMediaPicker(final int pickType){
        mediaPicker = new ImagePicker(this, new ImagePicker.ResultListener() {
            @Override
            public void onImagePicked(Intent intent) {
                String picUrl = intent.getStringExtra("file_path");

                // The comparison uses toLowerCase, so "CLIP.MP4" also counts as a video.
                if (picUrl.toLowerCase().endsWith(".mp4")) {
                    // The VideoProcessor reports back through onVideoReady, set up in
                    // initVideoRecorder, which opens CommentWithVideoActivity.
                    videoRecorder.processVideo(picUrl);
                    return;
                }

                if (picUrl.toLowerCase().endsWith(".jpg")) {
                    File oriFile = new File(picUrl);//原图
                    // A random base name keeps the cached copy from colliding with earlier copies
                    // in the image directory.
                    String oriFullName = generateFileName(oriFile.getName());
                    File file = getCacheFile(oriFullName, oriFile);//缓存图

                    FileExistenceChecker.deleteFile(picUrl);//删除源图

                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(file.getAbsolutePath());
                    ArrayList<String> imageUrls = toFileUriList(pathList);
                    CommentWithPicActivity.start(DickOnlineListActivity.this,imageUrls);
                }
            }

            @Override
            public void onCameraCaptured(Intent intent) {
                List<MediaItem> selected = MediaSelection.getPreviewImages(intent);
                ArrayList<String> imageUrls = toPathList(selected);
                CommentWithPicActivity.start(DickOnlineListActivity.this,imageUrls);
            }
        }, pickType);
    }

    /**
     * Keeps everything from the last dot onward. For example, "a.b.jpg" becomes the random name
     * plus ".jpg", and a name with no dot gets the random name alone.
     */
    private String generateFileName(String originName) {
        String fileName = StringUtil.randomName();
        int pos = originName.lastIndexOf(".");
        if (pos != -1) {
            String extension = originName.substring(pos);
            return fileName + extension;
        }
        return fileName;
    }



    /**
     * Streams the source into the target, then broadcasts a media-scanner request so other apps
     * can see the new file. Any exception is only logged, and both streams are closed in finally
     * whether or not the copy succeeded.
     */
    private void copyFile(File sourceFile, File targetFile) {
        InputStream inBuff = null;
        FileOutputStream outBuff = null;
        try {
            inBuff = new FileInputStream(sourceFile);
            outBuff = new FileOutputStream(targetFile);

            byte[] b = new byte[1444];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }

            // This point is reached only when the whole copy finished without an exception, so a
            // partial file is never announced to the scanner.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(targetFile));
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(DickOnlineListActivity.class.getSimpleName(), Log.getStackTraceString(e));
        } finally {
            FileUtil.closeAll(inBuff, outBuff);
        }
    }


    private void initViews() {
        refreshLayout = (BGARefreshLayout) findViewById(R.id.dickonline_refreshview);
        listView = (ListView) findViewById(R.id.dickonline_listview);

        // The true argument enables the holder's load-more footer, which works with
        // setIsShowLoadingMoreView below.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);

        ImageView headerImage = new ImageView(this);
        headerImage.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header image takes list position 0, so the scroll listener in initList treats
        // firstVisibleItem > 0 as the header having scrolled away.
        listView.addHeaderView(headerImage);
        Glide.with(this).load(Integer.valueOf(R.drawable.dickonline_background)).into(headerImage);

        backIcon = (ImageView) findViewById(R.id.iv_dickonline_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        maskLayout = (LinearLayout) findViewById(R.id.main_mask);
        cameraIcon = (ImageView) findViewById(R.id.dickonline_camera_iv);
        titleBar = (RelativeLayout) findViewById(R.id.dickonline_title);
        // The camera icon is the only entry to showActionSheet, so only admins can reach the
        // publishing options.
        cameraIcon.setVisibility(AdminChecker.isAdmin()?View.VISIBLE :View.GONE);
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionSheet();
            }
        });
        titleText = (TextView) findViewById(R.id.dickonline_title_name);
    }

    private void initList(){
        dataList = new ArrayList<>();
        // The adapter receives this activity as its item-action listener, so row clicks and audio
        // binds call back into this activity.
        adapter = new DickOnlineListAdapter(dataList, this, this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header is at the top, the bar is transparent with white icons and no
                // title. Once it scrolls off, the bar turns white, the icons switch to dark and
                // the title appears. This runs on every scroll callback.
                if(firstVisibleItem > 0){
                    backIcon.setImageResource(R.drawable.activity_back_selector);
                    cameraIcon.setImageResource(R.drawable.icon_nav_camera_selector);
                    titleBar.setBackgroundColor(getResources().getColor(com.zenrinex.avchat.R.color.white));
                    titleText.setVisibility(View.VISIBLE);
                }else{
                    backIcon.setImageResource(R.drawable.activity_white_back_selector);
                    cameraIcon.setImageResource(R.drawable.icon_nav_white_camera_selector);
                    titleBar.setBackgroundColor(getResources().getColor(com.zenrinex.avchat.R.color.transparent));
                    titleText.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Offers four choices. Text starts the picture-comment screen with a null image list. Camera
     * and voice first check their permission and otherwise request it with codes 101 and 100,
     * which onRequestPermissionsResult matches to retry the action. Local photo needs no check.
     */
    private void showActionSheet() {
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.dickonline_word), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog
                        .OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        CommentWithPicActivity.start(DickOnlineListActivity.this,null);
                    }
                })
                .addSheetItem(getResources().getString(R.string.dickonline_takephoto), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog
                        .OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if(PermissionUtil.checkPermission(DickOnlineListActivity.this, Manifest.permission.CAMERA)){
                            startCameraCapture();
                        }else {
                            PermissionUtil.requestPermissions(DickOnlineListActivity.this, 101, Manifest.permission.CAMERA);
                        }
                    }
                })
                .addSheetItem(getResources().getString(R.string.dickonline_localphoto), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog
                        .OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        pickLocalPhoto();
                    }
                })
                .addSheetItem(getResources().getString(R.string.dickonline_speech), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog
                        .OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if(PermissionUtil.checkPermission(DickOnlineListActivity.this, Manifest.permission.RECORD_AUDIO)){
                            startSpeechRecording();
                        }else {
                            PermissionUtil.requestPermissions(DickOnlineListActivity.this, 100, Manifest.permission.RECORD_AUDIO);
                        }
                    }
                })
                .show();
    }

    /**
     * Creates the launcher on first use and reuses it afterwards.
     */
    private void startSpeechRecording() {
        if (audioRecorder == null)
            initAudioRecorder();

        audioRecorder.launchAudioComment();
        dismissPopup();
    }

    private void startCameraCapture(){
        // Each picker is fixed to one pick type when built, so a picker built for local photos
        // (type 1) is replaced before capturing (type 2). The video processor is created here
        // because camera results may be ".mp4".
        if (mediaPicker == null || mediaPicker.pickType != 2) {
            initMediaPicker(2);
        }

        if (videoRecorder == null)
            initVideoRecorder();

        mediaPicker.launchPicker();
        dismissPopup();
    }

    private void pickLocalPhoto(){
        if (mediaPicker == null || mediaPicker.pickType != 1)
            initMediaPicker(1);

        mediaPicker.launchPicker();
    }

    /**
     * The mask is hidden only when the popup was actually showing.
     */
    private void dismissPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            hideMask();
        }
    }

    private void hideMask() {
        if (maskLayout != null && maskLayout.getVisibility() == View.VISIBLE)
            maskLayout.setVisibility(View.GONE);
    }

    private void initAudioRecorder() {
        audioRecorder = new CommentAudioLauncher(this, new CommentAudioLauncher.PopupActionListener() {});
    }

    /**
     * Of the values onVideoReady reports, only path, length and duration are passed on to the
     * video-comment screen.
     */
    private void initVideoRecorder() {
        videoRecorder = new VideoProcessor(this, new VideoProcessor.VideoProcessListener() {
            @Override
            public void onVideoReady(File dstFile, long length, int type, int index, String photo, String path, String code, int duration) {
                CommentWithVideoActivity.launch(DickOnlineListActivity.this, path, length, duration);
            }
        });
    }


    /**
     * Sends 0 when the selected post's commentFlag is "1" and 1 otherwise, asking to flip its
     * comment state. The result arrives as a ToggleEvent, whose handler also dismisses this
     * loading dialog.
     */
    @Override
    public void onForbidComment() {
        LoadingDialog.show(this, getString(R.string.loading), false);
        DickOnlineListBean bean = dataList.get(selectedPosition);
        int flag = "1".equals(bean.getCommentFlag()) ? 0:1;
        new CultureOpenCloseRequest(bean.getId(), flag).execute();
    }

    @Override
    public void onDropdownClick(int position, View anchor) {
        // Stored so the popup's later callback (onForbidComment or onDeleteItem) knows which post
        // to act on.
        selectedPosition = position;
        DickOnlineListBean bean = dataList.get(position);
        int flag = "1".equals(bean.getCommentFlag()) ? 0:1;
        CommentActionPopup.show(this,findViewById(R.id.main),anchor,this,flag);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // With isRefreshing set, the data handler clears the list before adding page 0. Clearing
        // isLoadingMore keeps a failed refresh from decrementing pageIndex.
        isRefreshing = true;
        // Both branches of the data handler end with refreshLayout.endLoadingMore() and refreshLayout.endRefreshing(),
        // whatever the result.
        refreshLayout.beginRefreshing();
        pageIndex = 0;
        isLoadingMore = false;
        new DickOnlineListRequest(pageIndex, 10).execute();
    }

    /**
     * Called as the adapter binds an audio row. Tagging the time label with its bean lets
     * onAudioClick and updatePlayingProgress find out which clip the reused view now shows. Only a
     * row whose URL matches the clip that is playing gets the stop icon and elapsed seconds; every
     * other row shows its full duration.
     */
    @Override
    public void onAudioLoaded(MomentAudioBean bean, ImageView leftMaskIcon, TextView audioTime) {
        audioTime.setTag(bean);
        String timeLength;
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            if (playingBean != null && playingBean.getUrl().equals(bean.getUrl())) {
                leftMaskIcon.setImageResource(R.drawable.moment_item_voice_stop);
                timeLength = TimeUtils.toSeconds(playingSeconds) + "\"";
            } else {
                leftMaskIcon.setImageResource(R.drawable.audio_animation_list_left_3);
                timeLength = TimeUtils.toSeconds(bean.getDuration()) + "\"";
            }
        } else {
            leftMaskIcon.setImageResource(R.drawable.audio_animation_list_left_3);
            timeLength = TimeUtils.toSeconds(bean.getDuration()) + "\"";
        }
        audioTime.setText(timeLength);
    }

    @Override
    public void onImageClick(List<String> pics, int index) {
        MomentPic.start(this, (ArrayList<String>) pics, index);
    }

    /**
     * Deletes the post at selectedPosition. The outcome arrives as a FlagEvent, which removes the
     * row and dismisses the loading dialog.
     */
    @Override
    public void onDeleteItem() {
        LoadingDialog.show(this, getString(R.string.loading), false);

        DickOnlineListBean bean = dataList.get(selectedPosition);

        new CultureDeleteRequest(bean.getId()).execute();
    }

    /**
     * Handles three cases. Clicking the clip that is playing stops it and restores its duration.
     * Clicking another clip while one plays resets the old row from playingText's tag and starts
     * the new clip. Clicking with nothing playing just starts the clip. In every case the clicked
     * clip and views become the tracked ones.
     */
    @Override
    public void onAudioClick(MomentAudioBean bean, ImageView leftMaskIcon, TextView audioTime) {
        // onPause may have set audioPlayer to null, so it is fetched again before use.
        if (audioPlayer == null) {
            audioPlayer = MomentAudioSender.getInstance(this);
        }

        if (audioPlayer.isPlaying()) {
            if (playingBean != null && playingBean.getUrl().equals(bean.getUrl())) {
                leftMaskIcon.setImageResource(R.drawable.moment_item_voice_stop);
                audioPlayer.stop();
                audioTime.setText(TimeUtils.toSeconds(bean.getDuration()) + "\"");
            } else {
                MomentAudioBean lastClickedAudioBean = (MomentAudioBean) playingText.getTag();
                playingImage.setImageResource(R.drawable.moment_item_voice_stop);
                audioPlayer.stop();
                playingText.setText(TimeUtils.toSeconds(lastClickedAudioBean.getDuration()) + "\"");

                playVoice(bean, leftMaskIcon, audioTime);
            }
        } else {
            playVoice(bean, leftMaskIcon, audioTime);
        }

        playingBean = bean;
        playingImage = leftMaskIcon;
        playingText = audioTime;
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A negative value means more items remain on the server. For example, 20 loaded of 25
        // gives -5 and loading continues, while 25 of 25 gives 0. Returning false in that case
        // tells the layout not to show its loading-more state.
        int more = dataList.size()-totalSize;
        if(more >= 0) {
            Toast.makeText(this,getString(R.string.dickonline_no_data),Toast.LENGTH_SHORT).show();
            return false;
        }

        // pageIndex is advanced before the request completes, and a failed load rolls it
        // back.
        pageIndex++;
        isLoadingMore = true;
        new DickOnlineListRequest(pageIndex, 10).execute();

        // Returning true keeps the loading-more footer visible until the data handler calls
        // endLoadingMore.
        return true;
    }

    /**
     * Starts playback through the shared player. The listener callbacks update the icon and time
     * label passed in for the clicked row.
     */
    public void playVoice(MomentAudioBean audio, final ImageView picture, final TextView duration) {
        audioPlayer.play(500L, audio, new AbsAudioSender.AudioControllerListener() {
            @Override
            public void onAudioControllerReady(com.ixvelor.sfim.common.media.model.MediaItem audio, AudioPlayer player) {
                // When the player is ready, the row shows 0" with the stop icon and the stored
                // elapsed seconds restart at zero.
                duration.setText("0\"");
                picture.setImageResource(R.drawable.moment_item_voice_stop);
                playingSeconds = 0;
            }

            @Override
            public void onCompletePlay(com.ixvelor.sfim.common.media.model.MediaItem audio) {
                Logger2.debug(DickOnlineListActivity.class, "onCompletePlay");
            }

            @Override
            public void onEndPlay(com.ixvelor.sfim.common.media.model.MediaItem audio) {
                // When playback ends, the row returns to the idle icon and the clip's full length.
                picture.setImageResource(R.drawable.audio_animation_list_left_3);
                duration.setText(TimeUtils.toSeconds(audio.getTime()) + "\"");
            }

            @Override
            public void updatePlayingProgress(com.ixvelor.sfim.common.media.model.MediaItem audio, long playingMs) {
                // Progress past the clip's length is ignored, so the label never shows more than
                // the clip's duration.
                if (playingMs > audio.getTime()) return;
                long playingSeconds = TimeUtils.toSeconds(playingMs);
                DickOnlineListActivity.this.playingSeconds = (int) playingSeconds;

                // The captured label may have been rebound to another clip while scrolling. If its
                // tag no longer matches playingBean, it shows that clip's own duration instead of
                // this clip's progress.
                MomentAudioBean bean = (MomentAudioBean) duration.getTag();

                String timeText;
                if (!bean.getUrl().equals(playingBean.getUrl())) {
                    timeText = TimeUtils.toSeconds(bean.getDuration()) + "\"";
                } else {
                    if (playingSeconds >= 1) {
                        timeText = playingSeconds + "\"";
                    } else {
                        timeText = "0\"";
                    }
                }
                duration.setText(timeText);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are passed on to this activity's own caller and otherwise
        // ignored.
        if (resultCode != RESULT_OK){
            this.setResult(resultCode);
            return;
        }

        switch (requestCode) {
            case 1:
            case 2:
                // Request codes 1 and 2 are handed to the picker, which reports through the
                // ResultListener set up in initMediaPicker.
                mediaPicker.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        if (popupDialog != null && popupDialog.isShowing()) {
            dismissPopup();
        } else
            super.onBackPressed();
    }

    /**
     * Each comment view carries, under R.id.dick_item_comment_id, an Object[] holding the post id
     * (an int) and the comment bean. The delete request sends both, and the result returns as a
     * PageStateEvent.
     */
    public void onCommentLongClick(View anchor){
        CommentPopup.show(this, anchor, new CommentPopup.DeleteListener() {
            @Override
            public void onDelete(View parent, View anchor) {
                Object[] content = (Object[]) anchor.getTag(R.id.dick_item_comment_id);
                int id = (int) content[0];
                DickOnlineCommentBean bean = (DickOnlineCommentBean)content[1];
                if(bean != null) {
                    new CultureCommentDeleteRequest(id, bean.getId()).execute();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dickonlinelist);

        initViews();
        initList();
        // The activity is registered before the first request is sent, so its response event can
        // reach the data handler.
        EventBus.getDefault().register(this);
        if(audioPlayer == null){
            audioPlayer = MomentAudioSender.getInstance(this);
        }

        // The first load uses pageIndex 0 with none of the merge flags set, so page 0 is simply
        // appended. The data handler dismisses this dialog.
        LoadingDialog.show(this, getString(R.string.loading), false);
        new DickOnlineListRequest(pageIndex, 10).execute();

        Analytics.onEvent("Dick_view");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the post whose id equals event.position, lowers its comment count by one, and removes
     * the comment whose id equals event.total. The adapter is notified only when such a comment is
     * found.
     */
    public void onEventMainThread(PageStateEvent event) {
        if (isResumed) {
            if(event.success){
                for(int i=0;i<dataList.size();i++){
                    if(event.position == dataList.get(i).getId()){
                        DickOnlineListBean bean = dataList.get(i);
                        int oldCount = bean.getCommentCount();
                        bean.setCommentCount(oldCount -1);
                        ArrayList<DickOnlineCommentBean> commentList = bean.commentList;
                        if(commentList == null || commentList.isEmpty()) return;
                        for(int j=0;j<commentList.size();j++){
                            if(commentList.get(j).getId() == event.total){
                                commentList.remove(j);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }

                        return;
                    }
                }
            }else {
                Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On success, removes the selected post and lowers totalSize. It then asks for page
     * dataList.size() with page size 1, the single item just after those still shown. For example,
     * with 20 loaded, a delete leaves 19 and page 19 returns the item that was 21st; the data
     * handler appends it.
     */
    public void onEventMainThread(FlagEvent event){
        if(event.success){
            dataList.remove(selectedPosition);
            totalSize -= 1;
            adapter.notifyDataSetChanged();
            new DickOnlineListRequest(dataList.size(), 1).execute();
        } else if(isResumed){
            Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
        }
        if(LoadingDialog.isShowing()) LoadingDialog.dismiss();
    }

    public void onEventMainThread(ToggleEvent event){
        DickOnlineListBean bean = dataList.get(selectedPosition);
        if(event.enabled){
            // The request succeeded, so the local flag is flipped to match: "1" becomes "0" and
            // anything else becomes "1".
            bean.setCommentFlag("1".equals(bean.getCommentFlag())?"0":"1");
            dataList.set(selectedPosition,bean);
            adapter.notifyDataSetChanged();
            if(isResumed) {
                int message = "1".equals(bean.getCommentFlag())?R.string.open_comment_success:R.string.close_comment_success;
                ToastUtil.show(DickOnlineListActivity.this, message);
            }
        } else if(isResumed){
            // On failure the flag is unchanged, so a flag of "1" means the attempt to close
            // comments failed.
            int message = "1".equals(bean.getCommentFlag())?R.string.close_comment_failed:R.string.open_comment_failed;
            ToastUtil.show(this, message);
        }
        if(LoadingDialog.isShowing()) LoadingDialog.dismiss();
    }

    public void onEventMainThread(DickSaveContentEvent event){
        // A new post was saved. Fetching page 0 with page size 1 gets the newest item, and
        // isLoadingTop makes the data handler prepend it.
        if (event.success) {
            isLoadingTop = true;
            new DickOnlineListRequest(0, 1).execute();
        } else {
            ErrorReporter.report(this, "error", "dickonline", event.content);
        }
    }

    public void onEventMainThread(DickOnlineDataEvent event){
        if(LoadingDialog.isShowing()) LoadingDialog.dismiss();

        // Merges a page into dataList according to the flags, or reports failure. Whatever the
        // status, it then clears all three flags and ends both refresh and load-more animations.
        if(event.getStatus() == DickOnlineDataEvent.Status.SUCCESS){
            ArrayList<DickOnlineListBean> temp = event.getData();
            totalSize = event.getTotalSize();

            if(isRefreshing){
                dataList.clear();
            }
            if(temp != null && !temp.isEmpty()) {
                // Only the first returned item is used. For example, with 10 shown and a new total
                // of 31, it becomes 11, and since 11 < 31 the last item is dropped back to 10.
                // With 5 shown and a new total of 6, the list grows to 6 and nothing is dropped.
                if(isLoadingTop){
                    dataList.add(0, temp.get(0));
                    // the prepended item pushes the last loaded one onto the next page
                    if(dataList.size() < totalSize){
                        dataList.remove(dataList.size()-1);
                    }
                } else {
                    for (int i = 0; i < temp.size(); i++) {
                        dataList.add(temp.get(i));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }else if(event.getStatus() == DickOnlineDataEvent.Status.FAILED){
            Toast.makeText(this, getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
            // Undoes the increment made in onBGARefreshLayoutBeginLoadingMore so the same page is
            // requested again next time.
            if(isLoadingMore) pageIndex--;
        }

        isLoadingMore = false;
        isLoadingTop = false;
        isRefreshing = false;
        refreshLayout.endLoadingMore();
        refreshLayout.endRefreshing();
    }

    public void onEventMainThread(DickOnlineListEvent event){
        if(adapter == null) return;
        // Replaces or removes the post at selectedPosition. Any other event type returns without
        // notifying the adapter.
        if(event.getType() == DickOnlineListEvent.Type.MODIFY){
            dataList.set(selectedPosition, event.getBean());
        }else if(event.getType() == DickOnlineListEvent.Type.DELETE){
            dataList.remove(selectedPosition);
        } else return;

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissPopup();
        CommentActionPopup.reset();
        // Playback stops on pause and the player reference is dropped only when something was
        // playing. isResumed then turns off the toasts in the event handlers.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // A value of 0 is PackageManager.PERMISSION_GRANTED. A denial does nothing, so the
                // user must pick the action again.
                if(grantResults != null && grantResults.length > 0 && grantResults[0] == 0){
                    startSpeechRecording();
                }
                break;

            case 101:
                if(grantResults != null && grantResults.length > 0 && grantResults[0] == 0){
                    startCameraCapture();
                }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Rebinds every row after returning, so audio rows are redrawn through onAudioLoaded after
        // onPause stopped playback.
        adapter.notifyDataSetChanged();
    }

}
