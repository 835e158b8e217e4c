package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the IM SDK: voice recording over android.media.MediaRecorder (AAC in ADTS) into
 * the cache directory; reports to an IAudioRecordCallback. maxDuration is in seconds.
 */
public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                callback.onRecordReachedMaxTime(maxDuration);
            }
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The output is always AAC in ADTS, whatever recordType says, which is only handed
            // back to the callback; the SDK records AMR when given RecordType.AMR.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            file.createNewFile(); // prepare() opens the output file, as the platform recorder does
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            callback.onRecordFail();
            return;
        }
        startTime = System.currentTimeMillis();
        callback.onRecordStart(file, recordType);
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Stops recording: cancel drops the file, otherwise the recording is reported. */
    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        handleEndRecord(!cancel, (int) ((System.currentTimeMillis() - startTime) / 1000));
    }

    /** Stops recording and reports success with the given length (seconds), or a cancel. */
    public void handleEndRecord(boolean success, int duration) {
        if (recorder == null) {
            return;
        }
        long lengthMs = Math.min(System.currentTimeMillis() - startTime, duration * 1000L + 999);
        release();
        if (!success) {
            file.delete();
            callback.onRecordCancel();
        } else if (file.exists()) {
            callback.onRecordSuccess(file, lengthMs, recordType);
        } else {
            callback.onRecordFail();
        }
    }

    private void release() {
        handler.removeCallbacks(maxTimeReached);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stop() throws when nothing was recorded yet
        }
        recorder.release();
        recorder = null;
    }
}
