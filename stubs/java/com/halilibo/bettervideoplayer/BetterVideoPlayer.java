package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Stand-in for BetterVideoPlayer: a platform VideoView under a Toolbar. Plays once prepared; a tap
 * toggles play/pause and the toolbar.
 */
public class BetterVideoPlayer extends FrameLayout {
    private final VideoView video;
    private final Toolbar toolbar;
    private BetterVideoCallback callback;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        toolbar = new Toolbar(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        video.setOnPreparedListener(mp -> {
            if (callback != null) callback.onPrepared(this);
            mp.setOnBufferingUpdateListener((m, percent) -> {
                if (callback != null) callback.onBuffering(percent);
            });
            start();
        });
        video.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(this);
        });
        video.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        setOnClickListener(v -> {
            if (video.isPlaying()) pause();
            else start();
            boolean show = toolbar.getVisibility() != View.VISIBLE;
            toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
            if (callback != null) callback.onToggleControls(this, show);
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setSource(Uri source) {
        if (callback != null) callback.onPreparing(this);
        video.setVideoURI(source);
    }

    public void start() {
        video.start();
        if (callback != null) callback.onStarted(this);
    }

    public void pause() {
        video.pause();
        if (callback != null) callback.onPaused(this);
    }

    public void release() {
        video.stopPlayback();
    }
}
