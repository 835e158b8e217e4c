/*
 * Downloads a video from a URL into local storage and plays it on a SurfaceView, with
 * tap-to-play/pause and a remaining-time countdown. onCreate reads the URL and the expected
 * length, derives the local path from the URL's file name, and then either schedules playback of
 * the cached file or starts a FileTransfer download whose progress, success and failure callbacks
 * drive the download bar. A MediaPlayer is created in onResume and released in onPause, and
 * playVideo refuses to attach it until surfaceCreated has set surfaceReady. playState selects what
 * a tap on the surface does, and countdownRunnable reposts itself every second on uiHandler while
 * the player is playing.
 */
package com.ixvelor.sfim.common.media.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;

import evvirel.commons.util.Logger2;

/**
 * 下载并播放视频
 */
public class WatchVideo2Activity extends TActionBarActivity implements SurfaceHolder.Callback, TransferCallback {

	private static final String TAG = "WatchVideo2Activity";

	private String videoUrl;
	private String localVideoPath;
	/**
	 * countdownRunnable treats this as seconds, multiplying it by 1000 to compare against the
	 * player's millisecond position; zero or less hides the countdown.
	 */
	private long durationSeconds = 0L;

	/**
	 * 显示文件下载进度
	 */
	private View downloadLayout;
	private ImageView downloadButton;

	/**
	 * 进度条的背景
	 */
	private View downloadBackground;
	/**
	 * 进度条前景（已经完成部分）
	 */
	private View downloadForeground;
	/**
	 * 显示下载进度文字
	 */
	private TextView downloadProgressText;
	/**
	 * 剩余时长
	 */
	private TextView remainingTimeText;
	/**
	 * 播放标记
	 */
	private View playIcon;
	protected TextView durationText;

	// 视频窗体
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;

	private MediaPlayer mediaPlayer;

	/**
	 * Created on the main thread at field initialisation; it carries the delayed start and the
	 * countdown ticks.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; playVideo will not attach the display
	 * while it is false.
	 */
	private boolean surfaceReady = false;

	// 播放状态
	// 1 正在播放
	// 2 停止了
	// 3 暂停了
	private int playState = 2;

	/**
	 * The URL and length go under the keys that readIntentExtras reads back, so those keys must
	 * match.
	 */
	public static void launch(Context c, String fileUrl, long videoLength, String fileName) {
		Intent i = new Intent();
		i.putExtra("VIDEO_FILE_URL", fileUrl);
		i.putExtra("VIDEO_DURATION", videoLength);
		i.setClass(c, WatchVideo2Activity.class);
		c.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.watch_video_activity);

		readIntentExtras();
		// 视图对象
		bindViews();

		showDuration();

		// For a cached file, playOrDownload runs 200 ms later, after onResume has created the
		// player; if the surface has not been created by then, playVideo shows a retry toast
		// instead of playing.
		if (isVideoCached(localVideoPath)) {
			// 已经缓存了视频，所以隐藏下载控件界面
			downloadLayout.setVisibility(View.GONE);
			// 显示播放图标
			playIcon.setVisibility(View.VISIBLE);
			// 播放状态归零
			resetPlayState();
			// 尝试播放视频
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					playOrDownload();
				}
			}, 200);
		} else {
			// 下载视频文件
			downloadVideo();
		}
	}

	/**
	 * 取视频url、本地地址、视频时长
	 */
	private void readIntentExtras() {
		videoUrl = getIntent().getStringExtra("VIDEO_FILE_URL");
		durationSeconds = getIntent().getLongExtra("VIDEO_DURATION", 0);
		// The cache file is named after the last part of the URL, so two URLs with the same file
		// name share one local file.
		localVideoPath = StorageUtils.getWritePath (NimApplication.getInstance(), StringUtil.getFileName(videoUrl),StorageType.TYPE_VIDEO);
		Log.i(TAG, "video url [" + videoUrl + "],length " + durationSeconds + " file [" + localVideoPath + "]");

	}

	/**
	 * 绑定view对象<br>
	 * onCreate 里面调用
	 */
	private void bindViews() {

		downloadLayout = findViewById(R.id.layoutDownload);

		downloadBackground = findViewById(R.id.downloadProgressBackground);
		downloadForeground = findViewById(R.id.downloadProgressForeground);
		downloadProgressText = (TextView) findViewById(R.id.downloadProgressText);

		// 三角播放图标
		playIcon = findViewById(R.id.videoIcon);

		surfaceView = (SurfaceView) findViewById(R.id.videoView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		remainingTimeText = (TextView) findViewById(R.id.lblVideoTimes);
		remainingTimeText.setVisibility(View.INVISIBLE);

		durationText = (TextView) findViewById(R.id.lblVideoFileInfo);

		remainingTimeText.setVisibility(View.INVISIBLE);

		downloadButton = (ImageView) findViewById(R.id.control_download_btn);
		downloadButton.setVisibility(View.GONE);
	}

	// 释放 mediaPlayer
	private void releasePlayer() {
		// The player is nulled after release so later calls see no player; onResume creates a
		// fresh one.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 重置播放状态
	 */
	private void resetPlayState() {
		playIcon.setVisibility(View.VISIBLE);
		// State 2 makes the next tap run a full playVideo from the start, and removing the
		// countdown stops stale updates.
		playState = 2;
		// 重新归零
		remainingTimeText.setText("00:00");
		uiHandler.removeCallbacks(countdownRunnable);
	}

	private void setupPlayerListeners() {

		// Listeners are set again on each playVideo, after reset and before prepareAsync.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// 播放结束
				resetPlayState();

			}
		});

		// 遭遇错误时，使用外部安装好的播放器播放
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Hands the local file to any app that handles ACTION_VIEW for video/3gp and closes
			// this screen. If no app can take it, the exception is caught, a toast is shown and
			// the screen stays. Returning true also keeps MediaPlayer from calling the completion
			// listener.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					// 使用外部播放器
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + localVideoPath), "video/3gp");
					startActivity(intent);

					finish();

				} catch (Exception e) {
					// 未找到可以使用的播放器
					Toast.makeText(WatchVideo2Activity.this, R.string.look_video_fail, Toast.LENGTH_SHORT).show();
					Logger2.error(WatchVideo2Activity.class, "start video/3gp exception.", e);
				}

				// 错误已经被处理，返回true来告诉系统
				return true;
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Once prepared, the video size is known, so the layout is fitted now and the
			// countdown starts 100 ms later.
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
				adjustVideoLayout();

				uiHandler.postDelayed(countdownRunnable, 100);
			}
		});

	}

	// 每秒更新剩余时长
	private Runnable countdownRunnable = new Runnable() {
		// Reschedules itself only while the player is playing, so it stops after a pause or when
		// playback ends; resumeVideo and onPrepared restart it. It also marks playState as
		// playing, which is how state 1 is first reached after prepare.
		public void run() {
			if (mediaPlayer == null)
				return;

			if (mediaPlayer.isPlaying()) {
				playState = 1;
				// 是否有预知的时长
				if (durationSeconds <= 0) {
					remainingTimeText.setVisibility(View.INVISIBLE);
					return;
				}

				// 取媒体正在播放当前位置。
				int pos = mediaPlayer.getCurrentPosition();
				// For example, with 15 s expected and position 12300 ms, remaining is 2700 ms,
				// which is rounded to seconds before formatting; a position past the end clamps to
				// 0.
				int remaining = (int) (durationSeconds * 1000 - pos);
				if (remaining < 0)
					remaining = 0;

				// 这里显示右侧的剩余时间
				remainingTimeText.setVisibility(View.VISIBLE);

				long dur = TimeUtils.toSecondsRoundHalfUp(remaining);

				remainingTimeText.setText(TimeUtils.formatDuration((int) dur));

				// 一秒后再次更新
				uiHandler.postDelayed(this, 1000);
			}

		}
	};

	// 调整视频布局
	private void adjustVideoLayout() {

		if (mediaPlayer == null)
			return;

		// Returns without touching the layout while the video size is unknown (0).
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		if (videoWidth <= 0)
			return;
		if (videoHeight <= 0)
			return;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int w = dm.widthPixels;
		int h = dm.heightPixels;

		// The usable height excludes the action bar when it is shown and the status bar unless the
		// window is fullscreen.
		if (getSupportActionBar().isShowing())
			h -= getSupportActionBar().getHeight();

		if (!ScreenUtil.isFullScreen(this)) {
			h -= ScreenUtil.getStatusBarHeight(this);
		}

		float screenAspect = (float) w / h;
		float videoAspect = (float) videoWidth / videoHeight;

		// Letterboxes the surface. For example, in a 1080x1800 area a 640x480 video (aspect 1.33
		// against 0.6) takes the else branch: height 1080*480/640 = 810, with (1800-810)/2 = 495
		// px of margin above and below.
		if (screenAspect > videoAspect) {
			// video is narrower - use full height
			int sw = h * videoWidth / videoHeight;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sw, h);
			int sp = (w - sw) / 2;
			lp.setMargins(sp, 0, sp, 0);
			surfaceView.setLayoutParams(lp);
		} else {
			// video is wider - use full width
			int sh = w * videoHeight / videoWidth;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, sh);
			int sp = (h - sh) / 2;
			lp.setMargins(0, sp, 0, sp);
			surfaceView.setLayoutParams(lp);
		}
	}

	// 显示视频时长
	private void showDuration() {

		long dur = TimeUtils.toSecondsRoundHalfUp(durationSeconds);

		durationText.setText("\u65f6\u957f: " + String.valueOf(dur) + " \u79d2");
	}

	/**
	 * 处理下载事务，使用 FileTransfer 实现功能
	 */
	private void downloadVideo() {
		// 下载完成后在 onSuccess() 中调用 playOrDownload()
		try {
			// Passes this activity as the TransferCallback; an exception thrown while starting the
			// download is only logged, and the download view stays as it is.
			FileTransfer.downloadFile(this, videoUrl, localVideoPath,this);
		} catch (Exception e) {
			Log.e("WatchVideo2Activity", Log.getStackTraceString(e));
		}

	}

	private void playOrDownload() {

		// Does nothing when no cached file exists. Otherwise it installs the tap handler that maps
		// state 3 to resume, state 1 to pause and state 2 to a fresh play, and then plays from the
		// start.
		boolean cached = isVideoCached(localVideoPath);
		if (cached)
		// If we have cached file, play it right now
			surfaceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(playState==3){
						resumeVideo();
					} else if(playState==1) {
						pauseVideo();
					} else if(playState==2) {
						playVideo();
					}
				}
			});

		if (cached) {
			playVideo();
		}

	}

	// 暂停
	protected void pauseVideo() {

		// The play icon is shown even when the player was not playing; the state changes only if a
		// pause actually happened.
		playIcon.setVisibility(View.VISIBLE);

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				uiHandler.removeCallbacks(countdownRunnable);
				playState = 3;
			}

		}

	}

	protected void resumeVideo() {

		playIcon.setVisibility(View.GONE);

		if (mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				playState = 1;
				uiHandler.postDelayed(countdownRunnable, 100);
			}
		}
	}

	// 从头播放本地视频
	protected void playVideo() {

		Log.d(TAG, "playVideo is run ......");

		// With no player (after onPause), only the icon changes. A playing player is stopped and
		// restarted from the beginning; an idle one first needs the surface and gets the display
		// attached.
		playIcon.setVisibility(View.GONE);

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			else {
				if (!surfaceReady) {
					Toast.makeText(this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT).show();
					return;
				}
				mediaPlayer.setDisplay(surfaceHolder);
			}

			mediaPlayer.reset();

			// 使用本地视频设置参数
			try {
				mediaPlayer.setDataSource(localVideoPath);
			} catch (Exception e) {
				Toast.makeText(this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT).show();

				Logger2.error(WatchVideo2Activity.class, "playVideo exception.", e);

				return;
			}

			// 播放监听器
			setupPlayerListeners();
			// Preparation is asynchronous; playback begins in the onPrepared listener.
			mediaPlayer.prepareAsync();

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged is run......");

		// Refits the surface to the display metrics after a configuration change.
		adjustVideoLayout();
	}

	// 检查本地文件是否存在
	private boolean isVideoCached(String path) {
		// 判断是否存在这个路径的文件
		if (StorageUtils.isFileExists(path))
			return true;

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}

			}

		} catch (Exception e) {
			// Exceptions from stopping the player here are only logged.
			Log.i(TAG, Log.getStackTraceString(e));
		}

	}

	/**
	 * 下载失败，显示下载按钮
	 */
	public void onFailure() {
		// Leaves the progress view in place and additionally shows the download button and a
		// failure toast.
		downloadButton.setVisibility(View.VISIBLE);
		Toast.makeText(this, R.string.download_video_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		releasePlayer();
	}

	/**
	 * 每下载一部分，更新一次 当前下载进度 数据
	 * 
	 * @param current
	 * @param total
	 */
	public void onProgress(int current, int total) {
		updateDownloadProgress(getString(R.string.download_video), current, total);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new player is created on every resume because onPause released the previous one;
		// playback restarts here only if the surface already exists.
		mediaPlayer = new MediaPlayer();

		if (surfaceReady)
			playOrDownload();

	}

	/**
	 * The three arguments are not read. The state is reset to stopped before playOrDownload so
	 * playback starts from the beginning.
	 */
	public void onSuccess(int identifiers, String dstType, String value) {
		// 隐藏进度部分
		downloadLayout.setVisibility(View.GONE);

		// 尝试播放
		// 需要在UI线程执行，所以加了 runOnUiThread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				resetPlayState();
				playOrDownload();
			}
		});
	}

	/**
	 * 更新当前下载进度 数据
	 * 
	 * @param fileName
	 * @param current
	 * @param total
	 */
	private void updateDownloadProgress(final String fileName, final long current, final long total) {
		// 总量下载完成的百分比, 0-1之间的 float 值
		final float progress = (float) ((double) current / total);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 下载完成百分比作为进度条宽度
				ViewGroup.LayoutParams params = downloadForeground.getLayoutParams();
				params.width = (int) (downloadBackground.getWidth() * progress);
				// 修改进度条宽度后，重新设置控件界面
				downloadForeground.setLayoutParams(params);
				downloadProgressText.setText(String.format(getString(R.string.download_progress_description), fileName, FileUtil.formatSize(current),
						FileUtil.formatSize(total)));
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// SurfaceView的尺寸发生变化的时候触发
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// SurfaceView第一次创建后会立马调用
		Log.d(TAG, "surfaceCreated is run......");

		// Only sets the flag; playback starts on the next call to playOrDownload, such as the
		// delayed start, onResume, download success or a tap.
		if (!surfaceReady)
			surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 销毁SurfaceView
		surfaceReady = false;
		Log.d(TAG, "surfaceDestroyed is run......");
	}

}
