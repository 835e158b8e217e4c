/*
 * Helps an Activity or Fragment get a File from the media picker. pickFile saves a selected
 * MediaItem, and receiveFile copies the file named in a picker result Intent. Both run through a
 * DataLoadTasks bound to the caller. Only successful results reach the FileCallback, because both
 * onError handlers are empty.
 */
package com.ixvelor.sfim.session.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;

import java.io.File;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;

public class MediaPickerHelper {

    /**
     * Receives the resulting File on success only and is not called on failure.
     */
    public interface FileCallback{
        void onFileSelected(File file);

    }

    /**
     * 选取文件
     */
    public static LifecycleTask.Handle pickFile(Activity activity, boolean picker, MediaItem mediaItem, final FileCallback callback){
        return startPicker(activity,picker,mediaItem,callback);
    }

    /**
     * 选取文件
     */
    public static LifecycleTask.Handle pickFile(Fragment fragment, boolean picker, MediaItem mediaItem, final FileCallback callback){
        return startPicker(fragment,picker,mediaItem,callback);
    }

    /**
     * Shared by both pickFile overloads; parent is typed Object so one body serves both kinds of
     * host.
     */
    private static LifecycleTask.Handle startPicker(Object parent, boolean picker, MediaItem mediaItem, final FileCallback callback){
        // A Fragment host is tested first, and anything that is neither a Fragment nor an Activity
        // falls back to the shared DataLoadTasks instance.
        DataLoadTasks dataLoadTasks = parent instanceof Fragment ? new DataLoadTasks((Fragment)parent)
                : parent instanceof Activity ? new DataLoadTasks((Activity)parent)
                : DataLoadTasks.getInstance();

        // The first argument is false on every call here, and the returned handle is what callers
        // keep to track the running task.
        return dataLoadTasks.saveSelectedPhoto(false,picker,mediaItem,new ResultCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // callback may be null, in which case the saved file is simply discarded.
                if (null != callback){
                    callback.onFileSelected(result);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 处理选取结果中的文件
     */
    public static void receiveFile(Activity activity, Intent intent, final FileCallback callback){
        receiveFile((Object) activity,intent,callback);
    }

    /**
     * 处理选取结果中的文件
     */
    public static void receiveFile(Fragment fragment, Intent intent, final FileCallback callback){
        receiveFile((Object) fragment,intent,callback);
    }

    /**
     * 处理选取结果中的文件
     */
    public static void receiveFile(Object parent, Intent intent, final FileCallback callback){
        // The path comes from the "KEY_RESULT_FILE" extra, so intent must be non-null.
        String filePath = intent.getStringExtra("KEY_RESULT_FILE");
        ResultCallback<File> resultCallback = new ResultCallback<File>() {
            @Override
            public void onSuccess(File result) {
                if (null != callback){
                    callback.onFileSelected(result);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };

        // There is no fallback instance here: a parent that is not a Fragment is cast to Activity,
        // so any other object throws ClassCastException.
        DataLoadTasks dataLoadTasks = parent instanceof Fragment ? new DataLoadTasks((Fragment)parent)
                : new DataLoadTasks((Activity)parent);

        dataLoadTasks.copyPickedFile(false,filePath,resultCallback);
    }

}
