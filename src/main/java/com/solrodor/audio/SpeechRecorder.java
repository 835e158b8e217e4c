/*
 * Records speech for the web layer through an AudioRecorder created on first use and returns the
 * recording as a file URI. execute checks the record-audio permission; when it is granted, it
 * posts a start or stop task to Cordova's thread pool, and otherwise it only requests the
 * permission. Start stores its callback, picks a fresh temp path, starts the recorder and sends a
 * kept OK result; stop swaps in its own callback and completes the recording. The recorder's
 * success handler copies the audio to the temp path and answers whichever callback is stored at
 * that moment, so callbackContext is the state that links start, stop and the recorder handlers.
 */
package com.solrodor.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class SpeechRecorder extends CordovaPlugin {

    private static final String TAG = "SpeechRecorder";
    /**
     * Created on first start and cleared by releaseRecorder; a null value makes the next start
     * build a new recorder with fresh handlers.
     */
    private AudioRecorder recorder;
    /**
     * Overwritten by both start and stop; the recorder handlers answer the callback held here at
     * the moment they fire.
     */
    private CallbackContext callbackContext;
    /**
     * Absolute path of the current temp file, set by each start and read by buildResult and
     * onRecordSuccess.
     */
    private String outputPath;
    /**
     * Set only on a successful recording, so onRecordFail deletes the file of an earlier success
     * if one exists.
     */
    private File recordedFile;

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        LOG.d(TAG, "action==" + action);
        // Without the permission, the request is made with code 100 and the call returns true with
        // no result sent; nothing here re-runs the action afterwards.
        boolean hasPermission = PermissionUtil.checkPermission(cordova.getActivity(), Manifest.permission.RECORD_AUDIO);
        if (hasPermission) {
            Runnable task = createNoopRunnable();
            if ("startRecording".equalsIgnoreCase(action)) {
                task = createStartRunnable(callbackContext);
            }

            // Both checks run in turn, so an action that matches neither leaves the no-op task in
            // place.
            if ("stopRecording".equalsIgnoreCase(action)) {
                task = createStopRunnable(callbackContext);
            }
            cordova.getThreadPool().execute(task);
        } else {
            PermissionUtil.requestPermissions(cordova.getActivity(), 100, Manifest.permission.RECORD_AUDIO);
        }
        return true;
    }


    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // Pausing drops the reference only when no recording is in progress; a recording in
        // progress is kept and is cancelled when the plugin is destroyed.
        if (recorder == null || !recorder.isRecording()) {
            releaseRecorder();
        }
    }

    @Override
    public void onDestroy() {
        // Passes true where stopRecorder passes false, before the reference is dropped.
        if (recorder != null && recorder.isRecording()) {
            recorder.completeRecord(true);
        }
        releaseRecorder();
        super.onDestroy();
    }

    /**
     * The callback swap happens when the task is created, on the calling thread, before the pool
     * runs stopRecorder, so the success or error from the recorder goes to the stop call.
     */
    private Runnable createStopRunnable(final CallbackContext callback) {
        // the result of the recording is delivered to this callback
        this.callbackContext = callback;
        return new Runnable() {
            @Override
            public void run() {
                stopRecorder();
            }
        };
    }

    public void beginRecording(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        startRecorder();
        PluginResult progressUpdate = new PluginResult(PluginResult.Status.OK, buildResult(false));
        progressUpdate.setKeepCallback(true);
        callbackContext.sendPluginResult(progressUpdate);
    }

    private JSONObject buildResult(boolean limitReached) {
        JSONObject result = new JSONObject();
        try {
            result.put("limitReached", limitReached);
            result.put("file", Uri.fromFile(new File(outputPath)).toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    private Runnable createStartRunnable(final CallbackContext callback) {
        return new Runnable() {
            @Override
            public void run() {
                beginRecording(callback);
            }
        };
    }

    private void startRecorder() {
        // Each start gets a new path, so consecutive recordings do not overwrite each other unless
        // two start in the same millisecond.
        outputPath = newTempFilePath();
        // An existing recorder is reused, and its handlers read the outputPath field set just
        // above.
        initRecorder();
        recorder.startRecord();
    }

    private void stopRecorder() {
        // Does nothing when no recording is running; in that case the stop callback gets no
        // result.
        if (recorder != null && recorder.isRecording()) {
            recorder.completeRecord(false);
        }
    }

    private void releaseRecorder() {
        recorder = null;
    }

    private void initRecorder() {
        if (recorder == null) {
            // 300 is passed to the recorder as given. The anonymous handlers read the plugin
            // fields when they run, not values captured here.
            recorder = new AudioRecorder(cordova.getActivity(), RecordType.AAC, 300, new IAudioRecordCallback() {
                @Override
                public void onRecordReady() {
                    // The callback stored when the recording starts is kept for the later handlers.
                }

                @Override
                public void onRecordStart(File audioFile, RecordType recordType) {

                }

                @Override
                public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
                    recordedFile = audioFile;
                    // The temp file is deleted and recreated so the copy starts from an empty
                    // file. copyFile logs its own errors, so the existence check below is the only
                    // condition for reporting success.
                    File temp = new File(outputPath);
                    if (temp.exists()) {
                        temp.delete();
                    }
                    try {
                        temp.createNewFile();
                        copyFile(temp, audioFile);
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    if (temp.exists()) {
                        finishRecording(callbackContext);
                    }
                }

                @Override
                public void onRecordFail() {
                    if (recordedFile != null && recordedFile.exists()) {
                        recordedFile.delete();
                    }
                    callbackContext.error("录音失败");
                }

                @Override
                public void onRecordCancel() {
                    callbackContext.error("录音取消");
                }

                @Override
                public void onRecordReachedMaxTime(int maxTime) {
                    callbackContext.error("录音时间达到上限");
                }
            });
        }
    }

    /**
     * Sends the final success with limitReached false and drops the recorder, so the next start
     * creates a new one.
     */
    private void finishRecording(CallbackContext callbackContext) {
        callbackContext.success(buildResult(false));
        releaseRecorder();
    }

    /**
     * Copies source into target (note the order: target first) in 1024-byte chunks, writing only
     * the len bytes that each read returned, so the last short chunk is not padded; read returns
     * -1 at end of stream. Errors are logged rather than thrown, and each stream is closed in its
     * own try, so a failure closing one still closes the other.
     */
    private void copyFile(final File target, final File source) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.error(TAG, Log.getStackTraceString(e));
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.error(TAG, Log.getStackTraceString(e));
                }
        }
    }

    private static String newTempFilePath() {
        // Builds speech_<current milliseconds>.aac under the directory named by the java.io.tmpdir
        // property.
        return new File(System.getProperty("java.io.tmpdir"), "speech_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
    }

    private static Runnable createNoopRunnable() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
}
