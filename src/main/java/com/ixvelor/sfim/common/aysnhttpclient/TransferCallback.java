/*
 * Receives the outcome and byte progress of FileTransfer uploads and downloads.
 */
package com.ixvelor.sfim.common.aysnhttpclient;

public interface TransferCallback {

    void onFailure();

    void onSuccess(int code, String msg, String url);

    void onProgress(int bytesWritten, int bytesTotal);
}
