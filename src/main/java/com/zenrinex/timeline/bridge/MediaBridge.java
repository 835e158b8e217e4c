/*
 * Pluggable file hook, held in TimelineRegistry, that opens a file, uploads a cached file while
 * reporting to a FileCallback, and cancels an upload.
 */
package com.zenrinex.timeline.bridge;

import android.content.Context;

import com.zenrinex.baselibrary.request.callback.FileCallback;

public abstract class MediaBridge {
    public abstract void openFile(Context context, String filePath, boolean openInApp);

    public abstract void uploadFile(Context context, String cachePath, String fileName, FileCallback callback);

    public abstract void cancelUpload();;
}
