/*
 * One method per answer, so an implementation handles confirm and cancel separately.
 */
package com.zenrinex.baselibrary.request.callback;

/** The user's answer to a file confirmation dialog. */
public interface FileCallback {

    void onConfirm();

    void onCancel();
}
