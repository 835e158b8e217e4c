package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the IM SDK: plays one audio file over android.media.MediaPlayer. The present code
 * only passes it around; these are the plain player members.
 */
public class AudioPlayer {
    private MediaPlayer player;
    private String path;

    public AudioPlayer(Context context) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void start(int audioStreamType) {
        stop();
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(audioStreamType);
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }
}
