/*
 * Callback with a success hook and a failure hook that carries an error code and message.
 */
package com.veldetra.core.manifest;

public interface ManifestCallback {

    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
