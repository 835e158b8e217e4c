package com.ixvelor.sfim.session.audio;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Plays voice messages of the chat (and a just-recorded clip before it is sent), one at a time.
 * The callback receiving the play events can be swapped while a clip plays, so the list row that
 * currently shows the playing message gets them. Pausing stops the clip; playing the same message
 * again starts it over, and setProgress moves it to the position the row kept.
 */
public class AudioPlayerManager extends AbsAudioSender<IMMessage> {

    private static AudioPlayerManager instance;

    private AudioControllerListener callback;
    private IMMessage playingMessage;
    private boolean paused;

    private AudioPlayerManager(Context context) {
        super(context, true);
    }

    public static synchronized AudioPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayerManager(context);
        }
        return instance;
    }

    /** Plays a voice message after delay ms; tapping the message that plays pauses it. */
    @Override
    public void sendAudio(long delay, IMMessage message, AudioControllerListener listener, int streamType) {
        if (message == null || !(message.getAttachment() instanceof AudioAttachment)) {
            return;
        }
        if (isPlaying() && playingMessage != null && playingMessage.isTheSame(message)) {
            callback = listener;
            pause();
            return;
        }
        // The clip that plays ends first, so its own row hears onEndPlay.
        stop();
        paused = false;
        callback = listener;
        playingMessage = message;
        playAudio(new MessageAudio(message), relay, streamType, true, delay);
    }

    /** Plays back a recorded clip that is not sent yet. */
    public void play(RecordAttachment record, AudioControllerListener listener) {
        stop();
        paused = false;
        callback = listener;
        playingMessage = null;
        playAudio(record, relay, AudioManager.STREAM_MUSIC, true, 0);
    }

    /** Stops the clip and remembers that it was paused rather than ended. */
    public void pause() {
        if (isPlaying()) {
            paused = true;
            stop();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStopped() {
        return !isPlaying();
    }

    /** A screen that shows again takes the player back; the pause it left is over. */
    public void attach(Context context) {
        paused = false;
    }

    public void setCallback(AudioControllerListener callback) {
        this.callback = callback;
    }

    public AudioControllerListener getCallback() {
        return callback;
    }

    /** Moves the clip that plays to position ms. */
    public void setProgress(int position) {
        if (position > 0) {
            seekTo(position);
        }
    }

    /** The voice message that plays or waits to start, else null. */
    public IMMessage getPlayingMessage() {
        return isPlaying() ? playingMessage : null;
    }

    /** Marks item as the row that plays (or not) and redraws the list. */
    public void updateSpeaker(boolean playing, HolderAdapter adapter, MsgListItem item) {
        if (item != null) {
            item.isPlay = playing;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Passes the play events on to whichever callback is set at the time. */
    private final AudioControllerListener relay = new AudioControllerListener() {
        @Override
        public void onAudioControllerReady(MediaItem item, AudioPlayer player) {
            if (callback != null) {
                callback.onAudioControllerReady(item, player);
            }
        }

        @Override
        public void onEndPlay(MediaItem item) {
            playingMessage = null;
            if (callback != null) {
                callback.onEndPlay(item);
            }
        }

        @Override
        public void onCompletePlay(MediaItem item) {
            playingMessage = null;
            if (callback != null) {
                callback.onCompletePlay(item);
            }
        }

        @Override
        public void updatePlayingProgress(MediaItem item, long position) {
            if (callback != null) {
                callback.updatePlayingProgress(item, position);
            }
        }
    };

    /** A voice message as a playable clip: its local file, its length in ms. */
    private static class MessageAudio implements MediaItem {
        private final IMMessage message;

        MessageAudio(IMMessage message) {
            this.message = message;
        }

        @Override
        public String getKey() {
            return ((AudioAttachment) message.getAttachment()).getPath();
        }

        @Override
        public long getTime() {
            return ((AudioAttachment) message.getAttachment()).getDuration();
        }

        @Override
        public boolean isSameAs(MediaItem that) {
            return that instanceof MessageAudio
                    && TextUtils.equals(message.getUuid(), ((MessageAudio) that).message.getUuid());
        }
    }
}
