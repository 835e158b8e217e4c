/*
 * Shows a sent voice message as a list row with a seek bar sized to the audio duration, a length
 * label and a play/pause button. bind() restores the position saved in the adapter's MsgListItem,
 * and, when the shared AudioPlayerManager is on this message, registers audioCallback. Playback
 * events then move the seek bar, swap images through updateControls and store positions through
 * saveProgress. A drag that starts during playback pauses it, and releasing the drag calls play
 * again. onRecycle removes the callback only if the manager still holds this holder's own
 * callback.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.model.AbsAudioSender.AudioControllerListener;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.model.MsgListItem;

/**
 * 语音消息ViewHolder（右，即发送的消息）
 */
public class AudioRightItem extends MsgViewHolder {
	
	public TextView audioLengthView;
	
	public View playStartView;
	
	private RelativeLayout layout;
	
	private SeekBar seekBar;
	
	private RelativeLayout seekBarLayout;
	
	private ImageView playButton;
	
	/**
	 * Last position reported by updatePlayingProgress; onEndPlay stores it in the list item.
	 */
	private int progress = 0;
	
	private long duration;
	
	/**
	 * True only from a drag start that paused playback until that drag is released.
	 */
	private boolean playing = false;
	
	private Handler handler;
	
	private IMMessage message;
	
	private AudioPlayer player;
	
	private AudioPlayerManager audioManager;
	
	/**
	 * Records the list position that received the ready event in onAudioControllerReady.
	 */
	private int progressId;
	
	@Override
	protected int getLayoutId() {
		return R.layout.audio_message_view_right_item;
	}
	
	@Override
	protected int getSide() {
		// 1 marks the sent (right) side; AudioLeftItem returns 0.
		return 1;
	}
	
	@Override
	public void init() {
		super.init();
		audioLengthView = (TextView) rootView.findViewById(R.id.textViewAudioLength);
		seekBarLayout = (RelativeLayout)rootView.findViewById(R.id.rl_audio_seekbar);
		
		playStartView = rootView.findViewById(R.id.buttonViewStartPlayAudio);
		layout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar_audio);
		playButton = (ImageView) rootView.findViewById(R.id.iv_audio_play);
		contentView = playStartView;
		audioManager = AudioPlayerManager.getInstance(context);
	}


	@Override
	public void bind(Object d) {
		super.bind(d);
		message = item.getMessage();
		// Recreated on each bind; it posts the reset to zero after playback completes.
		handler = new Handler();
		AudioAttachment a = (AudioAttachment) message.getAttachment();

		if (TextUtils.isEmpty(a.getPath())) {
			if (message.getAttachStatus() == AttachStatusEnum.transferred) {
			} else {

			}
		} else {
		}
		duration = a.getDuration();
		// The long duration is cast for setMax; positions use the same units as the progress
		// updates.
		seekBar.setMax((int) duration);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// The drag position is saved before play, so onAudioControllerReady picks it up
				// through getProgress.
				saveProgress(arg0.getProgress());
				if (playing) {
					if (audioManager != null) {
						audioManager.play(0,message, audioCallback);
						
					}
				}
				// Cleared on every release, so only a drag that paused playback restarts it.
				playing = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Pauses only when a player was handed over, the manager is playing and
				// onAudioControllerReady has set isPlay.
				if (player != null && audioManager.isPlaying() && item.isPlay) {
					playing = true;
					audioManager.pause();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				
			}
		});
		// Returning true marks long presses on the seek bar area as handled.
		seekBarLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		// Restores the saved position, so a rebound row shows where playback or a drag left off.
		seekBar.setProgress(getProgress());
		// 时间显示处理
		showAudioLength(duration);
		// 更新控件状态
		int bgDrawableId;
		int thumbDrawableId;
		int playDrawableId;
		// When the manager is on this message, this holder takes the callback and shows the active
		// images.
		if (isSameMessage(audioManager, message)) {
			audioManager.setCallback(audioCallback);
			bgDrawableId = R.drawable.seekbar_play_bg_right;
			thumbDrawableId = R.drawable.seekbar_thum_red;
			playDrawableId = R.drawable.btn_chat_zantin_selector;
		} else {
			// A reused holder releases the callback it kept from its previous message, but never
			// clears another row's callback.
			if (audioManager.getCallback() != null && audioManager.getCallback().equals(audioCallback)) {
				audioManager.setCallback(null);
			}
			bgDrawableId = R.drawable.seekbar_normal_bg_right;
			thumbDrawableId = R.drawable.seekbar_thum_gray;
			playDrawableId = R.drawable.btn_chat_bofan_selector;
		}	
		updateControls(bgDrawableId, thumbDrawableId, playDrawableId);
		playStartView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                // In select mode a tap toggles the selection checkbox; otherwise the tap does
                // nothing.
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
                	// Unlike the received side, this does not check the attachment status, and it
                	// clears the adapter's playing state after calling play.
                	audioManager.play(500,message,audioCallback);
                	((MsgListAdapter) adapter).clearPlayingState();
                }
            }
        });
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
		// The replacement drawable takes the current bounds, so it draws at the right size
		// immediately.
		progressDrawable.setBounds(seekBar.getProgressDrawable().getBounds());
		seekBar.setProgressDrawable(progressDrawable);
		
		Drawable thumbDrawable = context.getResources().getDrawable(thumbDrawableId);
		seekBar.setThumb(thumbDrawable);
		
		playButton.setImageResource(playDrawableId);
		
	}
	
	/**
	 * One callback per holder, passed to the manager and matched by equality.
	 */
	private AudioControllerListener audioCallback = new AudioControllerListener() {

		@Override
		public void onAudioControllerReady(MediaItem source, AudioPlayer audioPlayer) {
			
			if (listener != null) {
				listener.onAudioPlayStart();
			}
			progressId = position;

			player = audioPlayer;
			// The manager and the seek bar are both set to the saved position, so playback resumes
			// where it stopped.
			audioManager.setProgress(getProgress());
			updateControls(R.drawable.seekbar_play_bg_right, R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
			seekBar.setProgress(getProgress());
			// isPlay is set as soon as the player is ready, which enables pausing on a drag start.
			item.isPlay =true;
		}

		@Override
		public void updatePlayingProgress(MediaItem source, long millisecond) {
			progress = (int) millisecond;
			// Values beyond the source length are stored but not drawn; for example, with a length
			// of 5000, 5200 leaves the bar where it was.
			if (progress > source.getTime()) {
				return;
			}
			seekBar.setProgress(progress);
		}

		@Override
		public void onCompletePlay(MediaItem source) {
			((MsgListAdapter) adapter).clearPlayingState();
			seekBar.setProgress((int) duration);
			updateControls(R.drawable.seekbar_normal_bg_right, R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
			// The saved position is reset, so the next play starts from 0.
			saveProgress(0);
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
			// A drag pause keeps the active images, because releasing the drag restarts playback.
			if (playing) {
				updateControls(R.drawable.seekbar_play_bg_right, R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
			} else {
				updateControls(R.drawable.seekbar_normal_bg_right, R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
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

		// Clears the manager's callback only when it is this holder's own.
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
		// Under one second the label is empty; a 12-second value shows 12 followed by a double
		// quote.
		if (sec >= 1) {
			
			audioLengthView.setText(sec + "\"");
		} else {
			audioLengthView.setText("");
		}
	}
	/**
	 * Progress lives in the adapter item at this position, because holders are reused across
	 * messages.
	 */
	private void saveProgress(long progress){
		MsgListItem temp = (MsgListItem) adapter.getItem(position);
		temp.progress = progress;
	}
	private int getProgress(){
		MsgListItem temp = (MsgListItem) adapter.getItem(position);
		return (int) temp.progress;
	}
}
