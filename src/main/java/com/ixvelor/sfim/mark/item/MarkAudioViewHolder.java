/*
 * Plays the audio attachment of a mark row and keeps its seek bar and play icon in step with a
 * player from MomentAudioSender.getInstance. A content click runs loadAudio. It plays the local
 * copy, or first downloads the file behind a loading dialog and plays it on success. Playback
 * position is stored on the TimelineMessage through setPosition and getPosition, so a rebound view
 * picks it up. togglePlayback clears the flag on every item in the adapter before flagging this
 * one, so after a toggle only this item is flagged.
 */
package com.ixvelor.sfim.mark.item;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.moment.model.MomentAudioSender;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;
import com.zenrinex.timeline.model.DayGroup;
import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import java.util.List;

public class MarkAudioViewHolder extends MarkBaseViewHolder {

    private TextView audioLengthText;

    private RelativeLayout seekBarLayout;
    private SeekBar seekBar;
    private ImageView playButton;

    private MomentAudioSender player;
    private MomentAudioBean audioBean = null;
    private String audioUrl = null;

    /**
     * Last progress, in milliseconds, reported by updatePlayingProgress. onEndPlay stores it on
     * the message so a stopped item keeps its place.
     */
    private int playedPosition = 0;
    /**
     * True only between a drag that stopped this item's playback and the release that restarts it.
     * onEndPlay reads it to keep the pause icon during the drag.
     */
    private boolean wasPlaying = false;

    private TimelineMessage messageItem;
    private TimelineAdapter adapter;
    private Handler handler;

    public MarkAudioViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * playAudio attaches this listener to the player. bindData also attaches it when this item is
     * the playing one, so the callbacks update whichever view shows that item.
     */
    private AbsAudioSender.AudioControllerListener playerListener = new AbsAudioSender.AudioControllerListener() {
        @Override
        public void onAudioControllerReady(MediaItem item, AudioPlayer audioPlayer) {
            // Resumes from the position stored on the message: 0 for a fresh item, or the drag
            // point after a seek.
            player.seekTo(getCurrentPosition());
            setPlayIcons(R.drawable.seekbar_play_bg_left,
                    R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
            seekBar.setProgress(getCurrentPosition());
        }

        @Override
        public void onEndPlay(MediaItem item) {
            // Saving the last reported progress means the next play resumes there. If a drag
            // stopped playback, the red thumb and pause icon stay, because the release restarts
            // it.
            seekTo(playedPosition);
            if (wasPlaying) {
                setPlayIcons(R.drawable.seekbar_play_bg_left,
                        R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
            } else {
                setPlayIcons(R.drawable.seekbar_play_bg_left,
                        R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
            }
        }

        @Override
        public void onCompletePlay(MediaItem item) {
            // The bar is first filled to the full duration and the stored position is reset to 0,
            // so the next play starts at the beginning. The visible progress goes back to 0 on the
            // handler 10 ms later.
            long progress = msgAttachment.dur;
            seekBar.setProgress((int)progress);
            setPlayIcons(R.drawable.seekbar_play_bg_left,
                    R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
            seekTo(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(0);
                }
            }, 10);
        }

        @Override
        public void updatePlayingProgress(MediaItem item, long millisecond) {
            playedPosition = (int) millisecond;
            // A report past the item's length leaves the bar where it was, though playedPosition
            // is still updated. With a length of 5000, a report of 5020 is stored but not shown.
            if (playedPosition > item.getTime()){
                return;
            }
            seekBar.setProgress(playedPosition);
        }
    } ;

    /**
     * Copying the current progress drawable's bounds lets the new drawable draw at the bar's size
     * without a new layout pass. While playing, the icons are the red thumb with pause; otherwise
     * they are the gray thumb with play.
     */
    private void setPlayIcons(int layoutIcon, int thumbIcon, int playIcon) {
        Drawable drawable = context.getResources().getDrawable(layoutIcon);
        drawable.setBounds(seekBar.getProgressDrawable().getBounds());
        seekBar.setProgressDrawable(drawable);

        drawable = context.getResources().getDrawable(thumbIcon);
        seekBar.setThumb(drawable);

        playButton.setImageResource(playIcon);
    }

    /**
     * Only records the position on the message; the player moves there when onAudioControllerReady
     * next fires.
     */
    private void seekTo(long mesc) {
        messageItem.setPosition(mesc);
    }

    /**
     * url gives the local file name and downloadUrl gives the source; loadAudio passes the same
     * string for both. Every outcome dismisses the loading dialog, and only success goes on to
     * togglePlayback.
     */
    private void downloadAudio(String url, String downloadUrl) {
        try {
            FileTransfer.downloadFile(context, downloadUrl, StorageUtils.getFilePath(StringUtil.getFileName(url), StorageType.TYPE_AUDIO), new TransferCallback() {
                @Override
                public void onProgress(final int progress, final int max) {
                }

                @Override
                public void onSuccess(int statusCode, String url, String path) {
                    LoadingDialog.dismiss();
                    togglePlayback();
                }

                @Override
                public void onFailure() {
                    LoadingDialog.dismiss();
                    ToastUtil.show(context, context.getString(R.string.file_download_failed));
                }
            });
        } catch (Exception e) {
            LogUtil.error("downloadAudioFile", Log.getStackTraceString(e));
            LoadingDialog.dismiss() ;
            ToastUtil.show(context, context.getString(R.string.file_download_failed));
        }
    }

    private void bindSeekBarListeners() {
        // Touches near the seek bar are forwarded to it, with x clamped to its width
        seekBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Rect seekbarRect = new Rect();
                seekBar.getHitRect(seekbarRect);

                // A touch more than 40 px above or below the bar's hit rectangle returns false and
                // is not consumed.
                if (motionEvent.getY() < (seekbarRect.top - 40)
                        || motionEvent.getY() > (seekbarRect.bottom + 40)) {
                    return false;
                }

                // The copied event sits on the bar's vertical centre, with x in bar coordinates.
                // Example: with the bar at left 100 and width 300, a touch at x 450 gives 350,
                // which is clamped to 300, the right end.
                float seekbarY = seekbarRect.top + seekbarRect.height() / 2;
                float seekbarX = motionEvent.getX() - seekbarRect.left;
                if (seekbarX < 0){
                    seekbarX = 0;
                } else if (seekbarX > seekbarRect.width()) {
                    seekbarX = seekbarRect.width();
                }
                MotionEvent event = MotionEvent.obtain(motionEvent.getDownTime(),
                        motionEvent.getEventTime(), motionEvent.getAction(), seekbarX, seekbarY,
                        motionEvent.getMetaState());
                return seekBar.onTouchEvent(event);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The player can be playing while this item is not flagged, so playback stops only
                // when this item is the flagged one.
                if (!player.isPlaying()){
                    return;
                }
                if (messageItem.isFlagged()){
                    wasPlaying = true;
                    player.stop();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release point becomes the stored position. togglePlayback then starts a new
                // play, which seeks there once the controller is ready.
                seekTo(seekBar.getProgress());
                if (wasPlaying){
                    togglePlayback();
                    wasPlaying = false;
                }
            }
        });
    }

    private void loadAudio() {
        // Does nothing without a url. The bean carries the url and duration and points at the
        // local audio path built from the url's file name, the same path downloadAudio writes to.
        String url = msgAttachment.url;
        if (TextUtils.isEmpty(url)) return;
        JSONObject body = new JSONObject();
        body.put("url", url);
        body.put("duration", msgAttachment.dur);
        String path = StorageUtils.getFilePath(StringUtil.getFileName(url),
                StorageType.TYPE_AUDIO);
        audioBean = new MomentAudioBean(body, path);
        audioUrl = url;
        boolean isExist = StorageUtils.isFileExists(StringUtil.getFileName(url),
                StorageType.TYPE_AUDIO);
        if (isExist) {
            togglePlayback();
        } else {
            LoadingDialog.show(context, context.getString(R.string.loading), false);
            downloadAudio(audioUrl, audioUrl);
        }
    }

    /**
     * Starts the player on audioBean with this holder's listener, so loadAudio must set audioBean
     * first.
     */
    private void playAudio() {
        if (player == null) {
            player = MomentAudioSender.getInstance(context);
        }
        player.sendAudio(500L, audioBean, playerListener,
                PrefsStore.getInstance().getStreamType(3));
    }

    /**
     * Tapping the flagged item while the player is playing stops it and leaves no item flagged.
     * Otherwise any current playback is stopped, this item's audio starts, all flags are cleared
     * and this item is flagged.
     */
    private void togglePlayback() {
        if (player == null) {
            player = MomentAudioSender.getInstance(context);
        }
        if (player.isPlaying()) {
            if (messageItem.isFlagged()) {
                player.stop();
                clearSelectedFlags();
                return;
            }
            player.stop();
        }
        playAudio();
        clearSelectedFlags();
        messageItem.setFlagged(true);
    }

    private void clearSelectedFlags() {
        // Walks every item of every day group. Groups with no items are skipped, and a null or
        // empty group list ends the walk at once.
        List<DayGroup> groups = adapter.getDayGroups();
        if (groups == null || groups.isEmpty()) return;
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++) {
            DayGroup group = groups.get(i);
            List<ItemData> dataList = group.getItems();
            if (dataList == null || dataList.isEmpty()) continue;
            int itemCount = group.getItemCount();
            for (int j = 0; j < itemCount; j++) {
                ItemData itemData = group.getItem(j);
                itemData.getTimelineModel().setFlagged(false);
            }
        }
    }

    private int getCurrentPosition() {
        return (int)messageItem.getPosition();
    }

    @Override
    public void initContent() {
        super.initContent();

        audioLengthText = (TextView) itemView.findViewById(R.id.tv_mark_audio_length);

        seekBarLayout = (RelativeLayout) itemView.findViewById(R.id.rl_mark_audio_seekbar);
        seekBar = (SeekBar) itemView.findViewById(R.id.sb_mark_seekBar_audio);

        playButton = (ImageView) itemView.findViewById(R.id.iv_mark_audio_play);

    }

    @Override
    public void bindData(final TimelineAdapter adapter, final int groupPosition, final int itemPosition, final ItemData item, boolean isGroupLastItem) {
        super.bindData(adapter, groupPosition, itemPosition, item, isGroupLastItem);

        // Without an attachment or an item, the base class still binds the header but the audio
        // views keep their old state.
        if(null==msgAttachment){
            return;
        }

        if (item == null) {
            return;
        }

        this.adapter = adapter;
        messageItem = item.getTimelineModel();

        audioLengthText.setText(String.format(context.getString(R.string.favor_audio_length),
                TimeUtils.toSeconds(msgAttachment.dur)));
        // The bar's range is the attachment duration, in the same units as the positions stored on
        // the message.
        seekBar.setMax((int)msgAttachment.dur);
        seekBar.setProgress(getCurrentPosition());

        if (handler == null) {
            handler = new Handler();
        }

        if (player == null) {
            player = MomentAudioSender.getInstance(context);
        }
        int layoutIcon = 0;
        int thumbIcon = 0;
        int playIcon = 0;

        // Only the view showing the flagged item while the player is playing takes over the
        // player's callbacks. Otherwise this holder removes the player's listener only if that
        // listener is its own.
        if (player.isPlaying() && messageItem.isFlagged()) {
            player.setAudioControllerListener(playerListener);
            layoutIcon = R.drawable.seekbar_play_bg_left;
            thumbIcon = R.drawable.seekbar_thum_red;
            playIcon = R.drawable.btn_chat_zantin_selector;
        } else {
            if (player.getAudioControllerListener() != null) {
                if (player.getAudioControllerListener().equals(playerListener)) {
                    player.setAudioControllerListener((AbsAudioSender.AudioControllerListener)null);
                }
            }
            layoutIcon = R.drawable.seekbar_normal_bg_left;
            thumbIcon = R.drawable.seekbar_thum_gray;
            playIcon = R.drawable.btn_chat_bofan_selector;
        }
        setPlayIcons(layoutIcon, thumbIcon, playIcon);
        // The listeners are set again on every bind, replacing the ones from the previous item.
        bindSeekBarListeners();
    }

    @Override
    public void onContentClick() {
        if (msgAttachment == null) return;
        loadAudio();
    }

}
