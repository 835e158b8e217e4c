/*
 * Runs a video conversion off the main thread with AsyncTask and reports start, progress, success
 * and failure to a TaskListener. startVideoTask executes a VideoTask with the input and output
 * paths, and doInBackground hands them to VideoController. Conversion progress is relayed through
 * publishProgress to onProgressUpdate.
 */
package com.ixvelor.sfim.session.helper;

import android.os.AsyncTask;

public class VideoTaskHelper {

    private static final String TAG = "c";

    public static VideoTask startVideoTask(String inputVideoPath, String outputVideoPath, TaskListener listener){
        // Quality is fixed at 3 for every task started here, and the returned task lets callers
        // cancel or query it.
        VideoTask videoTask = new VideoTask(listener,3);
        videoTask.execute(inputVideoPath,outputVideoPath);
        return videoTask;
    }

    public interface TaskListener {
        public void onStart();
        public void onProgress(float progress);
        public void onSuccess();
        public void onFailure();
    }

    public static class VideoTask extends AsyncTask<String, Float, Boolean> {
        private TaskListener listener;
        private int quality;

        public VideoTask(TaskListener listener, int quality) {
            this.listener = listener;
            this.quality = quality;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null){
                listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            // paths[0] is the input and paths[1] the output, in the order startVideoTask passes
            // them; the returned result decides between onSuccess and onFailure.
            return VideoController.getInstance().convertVideo(paths[0],paths[1],quality,new Convert());
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            super.onPostExecute(isOK);
            // listener may be null, in which case the outcome is not reported.
            if (listener != null){
                if (isOK){
                    listener.onSuccess();
                }else{
                    listener.onFailure();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (listener != null){
                listener.onProgress(values[0]);
            }
        }

        /**
         * Bridges VideoController progress into AsyncTask so that listener.onProgress runs on the
         * main thread.
         */
        class Convert implements VideoController.ProgressListener{
            @Override
            public void onProgress(float progress) {
                publishProgress(progress);
            }
        }
    }
}
