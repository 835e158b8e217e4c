package com.netease.nimlib.sdk.media.record;

import java.io.File;

/** Stand-in for the IM SDK: the app's listener of AudioRecorder events. */
public interface IAudioRecordCallback {
    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    void onRecordReachedMaxTime(int maxTime);

    default void onRecordProgress(int progress, int current, int total, int amplitude) {
    }
}
