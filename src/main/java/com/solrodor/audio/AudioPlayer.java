/*
 * Plays one audio file at a time for the web layer through a single shared MediaPlayer. execute
 * shows a toast when the music volume is low, then hands play or stop work to Cordova's thread
 * pool. The play and stop tasks and releasePlayer all lock the plugin instance while they touch
 * the shared field. A play request gets a kept OK result with end false once playback starts, then
 * a final success with end true on completion, after which the player is released. A stop request
 * that finds a player gets end true once it has stopped.
 */
package com.solrodor.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class AudioPlayer extends CordovaPlugin {

    private static final String TAG = "AudioPlayer";
    private MediaPlayer mediaPlayer;

    /**
     * Ties the end of one playback to the callback of the play request that started it; each play
     * creates its own listener.
     */
    private class CompletionListener implements OnCompletionListener {

        private final CallbackContext callback;

        public CompletionListener(CallbackContext callback) {
            this.callback = callback;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            // The final result has end true and does not keep the callback, so the pending
            // JavaScript call is closed; the player is then released under the plugin lock.
            callback.success(buildResult(true));
            releasePlayer();
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callback) throws JSONException {
        // An unrecognised action still runs this task, which does nothing, and returns true, so no
        // result is sent for it.
        Runnable task = createNoopRunnable();
        if ("startPlaying".equalsIgnoreCase(action)) {
            AudioManager am = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A headset lowers the warning threshold by one: with a headset, volume 2 warns and 3
            // does not; without one, 3 warns and 4 does not. The toast only warns, and playback
            // goes ahead either way.
            if (am.isWiredHeadsetOn() ? currentVolume < 3 : currentVolume < 4) {
                Toast.makeText(cordova.getActivity(), "音量较小，可能听不到哦！", Toast.LENGTH_SHORT).show();
            }
            task = createPlayRunnable(args.getString(0), callback);
        } else if ("stopPlaying".equalsIgnoreCase(action)) {
            task = createStopRunnable(callback);
        }
        // Preparing a player blocks, so both tasks run on the pool rather than on the thread that
        // called execute.
        cordova.getThreadPool().execute(task);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player when the plugin is torn down; no pending callback is answered.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private Runnable createPlayRunnable(final String path, final CallbackContext callback) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (AudioPlayer.this) {
                // Any earlier player is released before a new one is assigned to the shared field.
                if (mediaPlayer != null) {
                    releasePlayer();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    // A failure while resolving, setting or preparing the source is caught below
                    // and reported through callback.error with the exception message.
                    String finalPath = resolvePath(path);
                    Log.i(TAG, "Playing audio: " + finalPath);

                    mediaPlayer.setDataSource(finalPath);
                    // prepare is synchronous and must finish before start; the listener is
                    // attached before start so that the end of a short clip is not missed.
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new CompletionListener(callback));
                    mediaPlayer.start();

                    // keepCallback leaves the JavaScript callback open, so the end true result
                    // from CompletionListener can still reach it.
                    PluginResult progressUpdate = new PluginResult(PluginResult.Status.OK, buildResult(false));
                    progressUpdate.setKeepCallback(true);
                    callback.sendPluginResult(progressUpdate);
                } catch (Exception e) {
                    callback.error(e.getMessage());
                    Logger2.error(AudioPlayer.class, "Exception.", e);
                }
                }

            }

        };
    }

    private Runnable createStopRunnable(final CallbackContext callback) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (AudioPlayer.this) {
                // With no player, the task returns without answering the stop callback.
                if (mediaPlayer == null) {
                    return;
                }
                // Release also sets the field to null, so a later stop request finds nothing to
                // stop.
                mediaPlayer.stop();
                releasePlayer();

                callback.success(buildResult(true));
                }
            }
        };
    }

    private String resolvePath(String originalPath) {
        Log.i(TAG, "Playing audio: original path: " + originalPath);
        if (originalPath.startsWith("file://")) {
            return originalPath;
        }
        CordovaResourceApi resourceApi = webView.getResourceApi();
        Uri uri = Uri.parse(originalPath);
        Uri remapUri = resourceApi.remapUri(uri);
        return remapUri.getPath();
    }

    /**
     * Always returns an object; if put fails, the error is logged and the object is returned
     * without the end key.
     */
    private JSONObject buildResult(boolean isEnd) {
        JSONObject result = new JSONObject();
        try {
            result.put("end", isEnd);
        } catch (JSONException e) {
            Logger2.error(AudioPlayer.class, "json parse exception..", e);
        }
        return result;
    }

    private Runnable createNoopRunnable() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Synchronized on the same instance lock that the tasks hold; the lock is reentrant, so the
     * tasks can call it while holding it. A null field causes a NullPointerException that is
     * caught and logged.
     */
    private synchronized void releasePlayer() {
        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            Logger2.error(AudioPlayer.class, "json parse exception..", e);
        }
    }
}
