/*
 * Shows a full-screen player for a video message attachment. onCreate reads the serialized
 * attachment from the launching intent, binds and sizes the views, wires the controls, starts a
 * progress ticker and then picks a video source. prepareSource shows a thumbnail, then looks for
 * an existing local file in three places and either plays it at once or downloads it through the
 * NOS service and plays it on success. The playing flag is the shared state: button handlers,
 * seek-bar drags and completion change it, and the background ticker reads it to decide whether to
 * post a progress message to the main-thread handler that moves the seek bar and the time label.
 */
package com.ixvelor.sfim.common.media.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.nos.NosService;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.util.image.BitmapLoader;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WatchSmallVideoActivity extends TActionBarActivity {
    private static final String TAG = "WatchSmallVideoActivity";

    // view
    private VideoView videoView;
    private ImageView thumbView;
    private ImageView closeButton;
    private LinearLayout loadingLayout;
    private ImageView loadingCircle;

    // control
    private ImageView playButton;
    private LinearLayout controlLayout;
    private ImageView playPauseButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    private LinearLayout seekBarLayout;

    // data
    private VideoAttachment attachment;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    private boolean videoReady;
    private boolean playing;
    /**
     * One thread is enough because the executor only ever runs progressRunnable.
     */
    private final int poolSize = 1;
    private ScheduledExecutorService progressExecutor;
    private Handler progressHandler;
    /**
     * The ticker fires every 100 ms, so the seek bar and time label refresh about ten times a
     * second while playing.
     */
    private final long progressIntervalMs = 100L;
    /**
     * The code that tags the ticker's messages; the handler ignores any message with another code.
     */
    private final int PROGRESS_MSG = 0x101;

    /**
     * Runs on the executor thread, not the UI thread, so it touches no views and only posts a
     * message for the handler to act on. While paused nothing is sent, so the seek bar stays where
     * the user left it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing){
                progressHandler.sendEmptyMessage(PROGRESS_MSG);
            }
        }
    };


    /**
     * A null attachment returns without starting anything. The attachment travels as a
     * Serializable extra under the same key that readAttachment reads back, so the two keys must
     * match.
     */
    public static void launch(Context context, VideoAttachment attachment) {
        if (attachment == null) {
            return;
        }
        Intent intent = new Intent(context, WatchSmallVideoActivity.class);
        intent.putExtra("key_video_attachment", attachment);
        context.startActivity(intent);
    }

    /**
     * Hides the control bar and the large centre play button together, which keeps the user from
     * starting playback while the file is still being downloaded.
     */
    private void setControlsVisible(boolean visible) {
        controlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void readAttachment() {
        attachment = (VideoAttachment) getIntent().getSerializableExtra("key_video_attachment");
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.video_view_watch_small_video);
        thumbView = (ImageView) findViewById(R.id.iv_watch_small_video_thumb);
        closeButton = (ImageView) findViewById(R.id.iv_watch_small_video_close);
        playButton = (ImageView) findViewById(R.id.iv_watch_small_video_play);
        controlLayout = (LinearLayout) findViewById(R.id.ll_watch_small_video_control);
        playPauseButton = (ImageView) findViewById(R.id.iv_watch_small_video_play_pause);
        currentTimeText = (TextView) findViewById(R.id.tv_watch_small_video_current_time);
        totalTimeText = (TextView) findViewById(R.id.tv_watch_small_video_total_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar_watch_small_video);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_layout);
        loadingCircle = (ImageView) findViewById(R.id.iv_loading_circle);
        seekBarLayout = (LinearLayout) findViewById(R.id.ll_seekbar_layout);

        // This first pass passes the screen size as the video size, so resizeVideoView yields a
        // screen-sized box (1080x1920 gives 1920*1080/1920 = 1080 wide). probeDuration resizes
        // again once the real video size is known.
        resizeVideoView(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchSmallVideoActivity.this.finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayback();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the branch. true resumes through startPlayback, which
                // also swaps the icon to pause and shows the video view.
                playing = !playing;
                if (playing) {
                    startPlayback();
                } else {
                    playPauseButton.setImageResource(R.drawable.icon_video_play_small);
                    videoView.pause();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback so the ticker stops moving the thumb under the user's
                // finger. Releasing the thumb does not resume playback; the user has to tap play
                // again.
                if (playing) {
                    playing = false;
                    playPauseButton.setImageResource(R.drawable.icon_video_play_small);
                    videoView.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's max is the duration in milliseconds (set in playDownloadedVideo),
                // so progress is already a position in ms that can go straight to seekTo.
                int progress = seekBar.getProgress();
                videoView.seekTo(progress);
                currentTimeText.setText(TimeUtils.formatMinuteSecond(progress));
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the clip ends the screen returns to its idle look: video view hidden, large
                // play button shown, time and progress back to zero.
                resetPlayback();
            }
        });

        seekBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Widens the seek bar's touch target. Touches within 50 px above or below its hit
                // rect are forwarded to it; touches farther away return false, so the layout does
                // not consume them.
                Rect seekBarRect = new Rect();
                seekBar.getHitRect(seekBarRect);
                if (event.getY() < seekBarRect.top - 50 || event.getY() > seekBarRect.bottom + 50) {
                    return false;
                }

                // The forwarded event is pinned to the bar's vertical centre, and its x is made
                // bar-local and clamped to 0..width. For example, with left 40 and width 600, a
                // touch at x 20 becomes 0 and a touch at x 700 becomes 600.
                float y = seekBarRect.top + seekBarRect.height() / 2;
                float x = event.getX() - seekBarRect.left;
                if (x < 0) {
                    x = 0;
                }

                if (x > seekBarRect.width()) {
                    x = seekBarRect.width();
                }

                MotionEvent seekBarEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                return seekBar.onTouchEvent(seekBarEvent);
            }
        });
    }

    private void prepareSource() {
        // 视频缩略图
        String thumbPath = attachment.getThumbPath();
        // A thumbnail file that exists locally is decoded directly. Otherwise a frame URL derived
        // from the video URL is loaded, with avatar_def as the placeholder.
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
            Bitmap bm = BitmapLoader.loadBitmap(thumbPath, false);
            thumbView.setImageBitmap(bm);
        } else {
            String url = PickerImageLoader.toVideoFrameUrl(attachment.getUrl());
            PickerImageLoader.loadImage(this, url, thumbView, R.drawable.avatar_def);
        }

        // 视频源
        String localPath = StorageUtils.getVideoPath(attachment.getMd5(), null);
        // Sources are tried in order: the attachment's own path, then the md5-named cache file
        // without an extension, then the same name with the extension. The first file that exists
        // wins; if none exists, the video is downloaded.
        String localPathWithExtension = StorageUtils.getVideoPath(attachment.getMd5(), attachment.getExtension());
        String attPath = attachment.getPath();
        if (!TextUtils.isEmpty(attPath) && new File(attPath).exists()) {
            videoPath = attPath;
        } else if (new File(localPath).exists()) {
            videoPath = localPath;
        } else if (new File(localPathWithExtension).exists()) {
            videoPath = localPathWithExtension;
        } else {
            // 未下载视频,则下载后播放
            videoReady = false;
            setControlsVisible(false);
            startDownload();
            return;
        }
        // Reached only when a local file was found; playback starts immediately without showing
        // the loading view.
        videoReady = true;
        playDownloadedVideo();
    }

    private void resetPlayback() {
        playing = false;
        playButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        currentTimeText.setText("00:00");
        playPauseButton.setImageResource(R.drawable.icon_video_play_small);
        seekBar.setProgress(0);
    }

    private void startDownload() {
        showLoading();
        // 启动下载
        loadingLayout.setVisibility(View.VISIBLE);
        // 要存放的文件地址
        videoPath = attachment.getPathForSave();
        // Saves into getPathForSave, and videoPath is set to that path first so the success
        // callback can check and play the same file.
        NIMClient.getService(NosService.class).download(attachment.getUrl(), null, videoPath).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                hideLoading();
                // A success callback counts as success only if the file is actually on disk;
                // otherwise it is handled like a failure.
                if (new File(videoPath).exists()) {
                    setControlsVisible(true);
                    playDownloadedVideo();
                } else {
                    showDownloadFailed();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                hideLoading();
                LogUtil.error(TAG, "download attchment failed, url = " + attachment.getUrl() + " errorCode = " + errorCode);
                showDownloadFailed();
            }

            @Override
            public void onException(Throwable throwable) {
                hideLoading();
                LogUtil.error(TAG, "download attchment failed, url = " + attachment.getUrl() + " error = " + LogUtil.getStackTrace(throwable));
                showDownloadFailed();
            }
        });
    }

    private void showDownloadFailed() {
        // Clicking the dialog's button finishes the activity, so after a download failure the user
        // leaves this screen.
        ConfirmDialog2.showWarningDialog(this, null, getString(R.string.download_video_fail),null,false,getResources().getColor(R.color.red_fb5359),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchSmallVideoActivity.this.finish();
            }
        });
    }

    private void playDownloadedVideo() {
        // The thumbnail is hidden and the duration is probed synchronously before start, so the
        // seek bar's max and the total time are set before the first tick.
        thumbView.setVisibility(View.GONE);
        setControlsVisible(true);
        videoView.setVideoPath(videoPath);
        currentTimeText.setText("00:00");

        // probeDuration returns 0 on failure, which leaves a seek bar with max 0 and a total time
        // built from 0.
        int duration = probeDuration(videoPath);
        seekBar.setMax(duration);
        totalTimeText.setText(TimeUtils.formatMinuteSecond(duration));
        startPlayback();
    }

    private void startPlayback() {
        playing = true;
        videoView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.drawable.icon_video_pause_small);
        videoView.start();
    }

    /**
     * Uses a throwaway MediaPlayer, prepared synchronously on the calling thread, only to read the
     * size and the duration in ms. It is released in finally whether or not prepare threw, and it
     * resizes the views to the video's aspect ratio as a side effect.
     */
    private int probeDuration(String videoPath) {
        int duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            resizeVideoView(videoWidth, videoHeight);
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            LogUtil.error(TAG, Log.getStackTraceString(e));
        } finally {
            mediaPlayer.release();
        }

        return duration;
    }

    /**
     * Must run before the first startPlayback: the ticker starts right away but only reaches
     * progressHandler once playing is true, and by then the handler has been assigned.
     */
    private void startProgressUpdates() {
        progressExecutor = Executors.newScheduledThreadPool(poolSize);
        progressExecutor.scheduleAtFixedRate(progressRunnable, 0L, progressIntervalMs, TimeUnit.MILLISECONDS);
        // The no-argument Handler binds to the looper of the creating thread, here the main thread
        // since this runs from onCreate, so handleMessage may update views.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROGRESS_MSG) {
                    int currentPosition = videoView.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    currentTimeText.setText(TimeUtils.formatMinuteSecond(currentPosition));
                }
            }
        };
    }

    /**
     * Height is always the screen height, and the width is scaled to keep the aspect ratio with
     * the multiplication done first in integers. For example, screen height 1920 and a 640x480
     * video give a width of 1920*640/480 = 2560, wider than the screen. A non-positive height
     * falls back to the screen width.
     */
    private void resizeVideoView(int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams videoLP = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        RelativeLayout.LayoutParams thumbLP = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        videoLP.height = ScreenUtil.getScreenHeight();
        thumbLP.height = ScreenUtil.getScreenHeight();
        if (videoHeight <= 0) {
            videoLP.width = ScreenUtil.getScreenWidth();
            thumbLP.width = ScreenUtil.getScreenWidth();
        } else {
            videoLP.width = ScreenUtil.getScreenHeight() * videoWidth / videoHeight;
            thumbLP.width = ScreenUtil.getScreenHeight() * videoWidth / videoHeight;
        }

        videoView.setLayoutParams(videoLP);
        thumbView.setLayoutParams(thumbLP);
    }

    /**
     * 开始加载视图的动画显示过程
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.rotatecirclelinear);
        // A linear interpolator keeps the loading circle spinning at constant speed; hideLoading
        // clears the animation.
        LinearInterpolator lin = new LinearInterpolator();
        circleAnimation.setInterpolator(lin);
        loadingCircle.startAnimation(circleAnimation);
    }

    /**
     * 取消加载视图的动画显示过程
     */
    public void hideLoading() {
        loadingCircle.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is built without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_watch_small_video);

        // The order matters: the attachment and views must exist before the listeners and source
        // are set up, and the ticker must be running before prepareSource, which may start
        // playback at once.
        readAttachment();
        bindViews();
        setListeners();
        startProgressUpdates();
        prepareSource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker thread, which would otherwise keep running after the activity is gone.
        progressExecutor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar is hidden again on every resume, not only at creation.
        isShowActionBar(false);
    }
}
