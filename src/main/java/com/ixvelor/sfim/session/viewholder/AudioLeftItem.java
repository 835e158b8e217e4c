/*
 * Shows a received voice message as a list row with a seek bar sized to the audio duration, a
 * length label, a play/pause button, and download and unread indicators. bind() reads the
 * message's AudioAttachment and restores the saved position from the adapter's MsgListItem. If the
 * shared AudioPlayerManager is on this message, bind() hands it audioCallback, so playback events
 * move the seek bar, swap images through updateControls and write positions back through
 * saveProgress. Dragging pauses active playback when the touch starts and calls play again when it
 * is released. onRecycle takes the callback back off the manager, but only when the manager still
 * holds this row's own callback.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.model.AbsAudioSender.AudioControllerListener;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.model.MsgListItem;

/**
 * 语音消息ViewHolder(左，即接收的消息)
 */
public class AudioLeftItem extends MsgViewHolder {

	/**
	 * Shown only while the attachment status is transferring.
	 */
	private ProgressBar downloadProgress;
	
	public TextView audioLengthView;
	
	private AudioPlayer player;
	
	private AudioPlayerManager audioManager;
	
	public View playStartView;
	
	/**
	 * Unread marker inside statusLayout; it is visible for a transferred attachment until the
	 * message status is read, and a tap on play hides it.
	 */
	private ImageView statusIcon;
	
	private View statusLayout;
	
	private LinearLayout layout;
	
	private RelativeLayout seekBarLayout;
	
	private SeekBar seekBar;
	
	private ImageView playButton;
	
	/**
	 * Last position reported by updatePlayingProgress; onEndPlay stores it in the list item so a
	 * later play resumes from it.
	 */
	private int progress = 0;
	
	/**
	 * Attachment duration; it is both the seek bar maximum and the value shown by showAudioLength.
	 */
	private long duration;
	
	/**
	 * True only from a drag start that paused active playback until that drag is released;
	 * onEndPlay reads it to keep the active images during that pause.
	 */
	private boolean playing = false;
	
	/**
	 * Recreated on each bind; it is used only to post the reset to zero after playback completes.
	 */
	private Handler handler;
	
	private IMMessage message;
	
	@Override
	protected int getLayoutId() {
		return R.layout.audio_message_view_left_item;
	}

	@Override
	protected int getSide() {
		// 0 marks the received (left) side; AudioRightItem returns 1.
		return 0;
	}

	@Override
	public void init() {
		super.init();
		audioLengthView = (TextView) rootView.findViewById(R.id.textViewAudioLength);
		seekBarLayout = (RelativeLayout)rootView.findViewById(R.id.rl_audio_seekbar);
		playStartView = rootView.findViewById(R.id.buttonViewStartPlayAudio);
		statusIcon = (ImageView) rootView.findViewById(R.id.imageViewStatus);
		statusLayout = rootView.findViewById(R.id.layoutStatus);
		downloadProgress = (ProgressBar) rootView.findViewById(R.id.msg_progressBar);
		layout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar_audio);
		playButton = (ImageView) rootView.findViewById(R.id.iv_audio_play);
		contentView = playStartView;
		// The manager is a shared instance, so it holds at most one callback at a time; rows
		// compare against it before clearing.
		audioManager = AudioPlayerManager.getInstance(context);
	}

	@Override
	public void bind(Object d) {
		super.bind(d);
	    message = item.getMessage();
		AudioAttachment a = (AudioAttachment) message.getAttachment();

		// setMax takes an int, so the long duration is cast; seek bar positions use the same units
		// as the values updatePlayingProgress reports.
		duration =a.getDuration();
			seekBar.setMax((int)duration);
			// Restores the position stored in this row's list item, so a rebind after scrolling
			// shows where playback or a drag left off.
			seekBar.setProgress(getProgress());
			handler = new Handler();

// 时间显示处理
		showAudioLength(duration);
		// 更新控件状态
		int bgDrawableId;
		int thumbDrawableId;
		int playDrawableId;
		// This row is bound to the message the manager is on, so it takes over the callback and
		// shows the red thumb and pause image.
		if (isSameMessage(audioManager, message)) {
			audioManager.setCallback(audioCallback);
			bgDrawableId = R.drawable.seekbar_play_bg_left;
			thumbDrawableId = R.drawable.seekbar_thum_red;
			playDrawableId = R.drawable.btn_chat_zantin_selector;
		} else {
			// A reused holder may still own the callback from the message it showed before;
			// dropping it stops that playback from moving these views. The equality check leaves
			// another row's callback in place.
			if (audioManager.getCallback() != null && audioManager.getCallback().equals(audioCallback)) {
				audioManager.setCallback(null);
			}
			bgDrawableId = R.drawable.seekbar_normal_bg_left;
			thumbDrawableId = R.drawable.seekbar_thum_gray;
			playDrawableId = R.drawable.btn_chat_bofan_selector;
		}	
		updateControls(bgDrawableId, thumbDrawableId, playDrawableId);
		// Returning true marks long presses on the seek bar area as handled.
		seekBarLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		AttachStatusEnum status = message.getAttachStatus();
		// The default branch hides every indicator for any status not listed; Java matches the
		// cases below regardless of their order.
		switch (status) {
		default:

			downloadProgress.setVisibility(View.GONE);
			alertView.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			break;
		// Downloaded: the status area shows, and the unread icon shows only while the message
		// status is not read.
		case transferred:
			downloadProgress.setVisibility(View.GONE);
			alertView.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			
			if (TextUtils.isEmpty(a.getPath())) {

			} else {
			}
			if (message.getStatus() == MsgStatusEnum.read) {
				statusIcon.setVisibility(View.GONE);
			} else {
				statusIcon.setVisibility(View.VISIBLE);
			}
			audioLengthView.setVisibility(View.VISIBLE);
			break;
		case transferring:
			downloadProgress.setVisibility(View.VISIBLE);
			alertView.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);

			break;
		// The alert view is shown only when the download failed.
		case fail:
			downloadProgress.setVisibility(View.GONE);
			alertView.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.GONE);
			break;
				
		}
	
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
				
				// The dragged position is saved first, so onAudioControllerReady reads it through
				// getProgress when play restarts. For example, a drag to 3000 leads to
				// saveProgress(3000), then play, then the seek bar and manager are set to 3000.
				saveProgress(arg0.getProgress());
				if (playing) {
					if (audioManager != null) {

						Log.i("jjksjg", "-------33333333333333333--------"+position);

						audioManager.play(0,message, audioCallback);
						
						

					}
				}
				// Cleared on every release, so a drag that never paused playback cannot later
				// resume it.
				playing = false;

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback is paused only if a player was handed over, the manager reports playing
				// and updatePlayingProgress has marked the item; only then does the release
				// restart it.
				if (player != null && audioManager.isPlaying() && item.isPlay) {
					playing = true;
					audioManager.pause();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				
			}
		});
		// In select mode a tap toggles the selection checkbox; outside select mode the tap does
		// nothing.
		playStartView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                if(selectMode)
                {
                    boolean flag = selectBox.isChecked();
                    selectBox.setChecked(!flag);
                    return;
                }
            }
        });
		playButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                if(audioManager != null)
                {
                	// Taps do nothing until the attachment has been downloaded.
                	if(message.getAttachStatus()!=AttachStatusEnum.transferred){
                		return;
                	}
                	if (message.getStatus() != MsgStatusEnum.read) {
						statusIcon.setVisibility(View.GONE);
					}
                	((MsgListAdapter) adapter).clearPlayingState();
                	audioManager.play(500,message,audioCallback);
                	audioManager.updateSpeaker(true, adapter,item);
                }
            }
        });
		// Same select-mode toggle as the play-start view, applied to the whole row.
		layout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                if(selectMode)
                {
                    boolean flag = selectBox.isChecked();
                    selectBox.setChecked(!flag);
                    return;
                }
            }
        });
	}
	
	/**
	 * 根据控件状态更新相关的图片
	 * 
	 * @param bgDrawableId 背景图片
	 * @param thumbDrawableId SeekBar当前所在位置图片
	 * @param playDrawableId 播放按钮图片
	 */
	private void updateControls(int bgDrawableId, int thumbDrawableId, int playDrawableId) {
		
		Drawable progressDrawable = context.getResources().getDrawable(bgDrawableId);
		// The new progress drawable takes the current drawable's bounds, so it draws at the right
		// size at once instead of with empty bounds.
		progressDrawable.setBounds(seekBar.getProgressDrawable().getBounds());
		seekBar.setProgressDrawable(progressDrawable);
		
		Drawable thumbDrawable = context.getResources().getDrawable(thumbDrawableId);
		seekBar.setThumb(thumbDrawable);
		
		playButton.setImageResource(playDrawableId);
		
	}

	
	/**
	 * One callback per holder; the manager receives it through play or through bind, and rows
	 * identify it by equality.
	 */
	private AudioControllerListener audioCallback= new AudioControllerListener() {
		@Override
		public void onAudioControllerReady(MediaItem source, AudioPlayer audioPlayer) {

			if (listener != null) {
				listener.onAudioPlayStart();
			}
			
			

			// The player is kept so that a later drag start can tell that playback was started for
			// this row.
			player = audioPlayer;
			
			seekBar.setProgress(getProgress());
			// Seek bar and manager both get the saved position, so playback starts where the last
			// drag or pause left it.
			audioManager.setProgress(getProgress());
			updateControls(R.drawable.seekbar_play_bg_left, R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
		}

		@Override
		public void updatePlayingProgress(MediaItem source, long millisecond) {
			
			// Marking the item lets onStartTrackingTouch pause playback.
			item.isPlay =true;

			progress = (int) millisecond;
			// Positions past the source length are stored but not drawn; for example, with a
			// length of 5000, a report of 5100 sets progress to 5100 and leaves the bar unchanged.
			if (millisecond > source.getTime()) {
				return;
			}
			seekBar.setProgress(progress);
		}

		@Override
		public void onCompletePlay(MediaItem source) {
			((MsgListAdapter) adapter).clearPlayingState();
			seekBar.setProgress((int) duration);
			// The saved position goes back to 0, so the next play starts from the beginning.
			saveProgress(0);

			updateControls(R.drawable.seekbar_normal_bg_left, R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
			// 播放完成后，将进度设置成最开始
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					seekBar.setProgress(0);
				}
			}, 10);

		}
		
		@Override
		public void onEndPlay(MediaItem source) {
			// When the end was caused by a drag pause, the active images stay, because releasing
			// the drag restarts playback.
			if (playing) {
				updateControls(R.drawable.seekbar_play_bg_left, R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
			} else {
				updateControls(R.drawable.seekbar_normal_bg_left, R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
			}
			if (listener != null) {
				listener.onAudioPlayEnd();
			}
			// The last reported position is stored, so a later play resumes from it.
			saveProgress(progress);
		}
	};
	
	@Override
	public void onRecycle() {
		super.onRecycle();
		// Clears the manager's callback only when it is this holder's own, so a recycled row stops
		// receiving events.
		if (audioManager.getCallback() != null && audioManager.getCallback().equals(audioCallback)) {
			audioManager.setCallback(null);
		}
	}
	/**
	 * 显示语音长短
	 * 
	 * @param dura 语音长度
	 */
	private void showAudioLength(long dura) {
		long sec = TimeUtils.toSeconds(dura);
		// Below one second the label is left empty; for a 7-second value it shows 7 followed by a
		// double quote.
		if (sec >= 1) {
			
			audioLengthView.setText(sec + "\"");
		} else {
			audioLengthView.setText("");
		}
	}
	/**
	 * Progress is kept in the adapter's item at this row's position rather than in the holder,
	 * because holders are reused for other messages.
	 */
	private void saveProgress(long progress){
		MsgListItem temp = (MsgListItem) adapter.getItem(position);
		temp.progress = progress;
	}
	private int getProgress(){
		MsgListItem temp = (MsgListItem) adapter.getItem(position);
		// The stored long is cast to int for the seek bar.
		return (int) temp.progress;
	}
}
