/*
 * Keeps one player, the item it plays and one listener. playAudio replaces them, and a main-thread
 * Handler runs both the delayed start and the progress ticks. finish() is the single place that
 * tears playback down, clears the state and tells the listener how playback ended. Because every
 * pending start and tick sits on that Handler, clearing its queue in finish() is enough to cancel
 * anything still scheduled.
 */
package com.ixvelor.sfim.common.media.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.media.player.AudioPlayer;

/**
 * Plays one audio clip at a time for the voice rows. Subclasses turn their bean into a MediaItem
 * (key = local file path) in sendAudio and hand it to playAudio. Playback starts after the given
 * delay; while it runs the listener gets the progress every PROGRESS_INTERVAL ms, then
 * onCompletePlay when the clip ends by itself or onEndPlay when it is stopped, replaced or fails
 * to start. All calls are expected on the main thread.
 */
public abstract class AbsAudioSender<T> {

    public interface AudioControllerListener {
        void onAudioControllerReady(MediaItem item, AudioPlayer player);

        void onEndPlay(MediaItem item);

        void onCompletePlay(MediaItem item);

        void updatePlayingProgress(MediaItem item, long position);
    }

    private static final long PROGRESS_INTERVAL = 100;

    protected final Context context;
    /** Whether transient audio focus is held while a clip plays. */
    private final boolean requestFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioPlayer player;
    private MediaItem playingItem;
    private AudioControllerListener listener;
    /** True from playAudio until the clip ends, including the delay before it starts. */
    private boolean started;

    protected AbsAudioSender(Context context, boolean requestFocus) {
        // The application context is kept when there is one, so a sender held longer than a screen
        // does not hold that screen's activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.requestFocus = requestFocus;
    }

    /** Plays the clip on the given stream after delay ms. */
    public abstract void sendAudio(long delay, T audio, AudioControllerListener listener, int streamType);

    public void play(long delay, T audio, AudioControllerListener listener) {
        sendAudio(delay, audio, listener, AudioManager.STREAM_MUSIC);
    }

    /**
     * Starts item; with fileChange false a request for the clip already playing only swaps the
     * listener.
     */
    protected void playAudio(final MediaItem item, AudioControllerListener listener, final int streamType,
                             boolean fileChange, long delay) {
        // Only a clip still marked started counts; once it has ended, the same item is played
        // again from the start.
        if (!fileChange && started && playingItem != null && playingItem.isSameAs(item)) {
            this.listener = listener;
            return;
        }
        // Stopping first sends onEndPlay for the old item to the old listener, before the fields
        // below are overwritten.
        stop();
        this.playingItem = item;
        this.listener = listener;
        this.started = true;
        // A negative delay is clamped to 0, and stop() before it fires drops this runnable, so
        // start never runs for a cancelled clip.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start(item, streamType);
            }
        }, Math.max(0, delay));
    }

    private void start(MediaItem item, int streamType) {
        if (requestFocus) {
            // Focus is requested with no focus listener, so nothing here reacts when another app
            // takes focus.
            audioManager().requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        player = new AudioPlayer(context);
        player.setDataSource(item.getKey());
        player.start(streamType);
        // A clip that did not begin playing ends at once as onEndPlay, not onCompletePlay.
        if (!player.isPlaying()) {
            finish(false);
            return;
        }
        if (listener != null) {
            listener.onAudioControllerReady(item, player);
        }
        // The first progress tick runs on the next Handler turn and then repeats every
        // PROGRESS_INTERVAL ms.
        handler.post(progress);
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            // The player no longer playing is how the natural end is detected; a 3 s clip is seen
            // as done on the first tick after about 3000 ms.
            if (!player.isPlaying()) {
                finish(true);
                return;
            }
            if (listener != null) {
                listener.updatePlayingProgress(playingItem, player.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private void finish(boolean completed) {
        // Clears both the pending delayed start and the next progress tick.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
            player = null;
            // Focus is given back only when a player existed; a clip stopped during its delay
            // never asked for focus.
            if (requestFocus) {
                audioManager().abandonAudioFocus(null);
            }
        }
        started = false;
        // The item is taken before the field is cleared so the listener still learns which clip
        // ended.
        MediaItem item = playingItem;
        playingItem = null;
        if (listener != null) {
            if (completed) {
                listener.onCompletePlay(item);
            } else {
                listener.onEndPlay(item);
            }
        }
    }

    /** Stops the clip that is playing or waiting to start; the listener gets onEndPlay. */
    public void stop() {
        if (started) {
            finish(false);
        }
    }

    public boolean isPlaying() {
        // True during the start delay too, before any sound plays.
        return started;
    }

    public void seekTo(int position) {
        // Ignored while no player exists, for example during the delay.
        if (player != null) {
            player.seekTo(position);
        }
    }

    public AudioControllerListener getAudioControllerListener() {
        return listener;
    }

    public void setAudioControllerListener(AudioControllerListener listener) {
        this.listener = listener;
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
