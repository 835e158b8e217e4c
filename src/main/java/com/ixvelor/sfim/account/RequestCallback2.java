/*
 * Receives loadPermissions results: the decoded body, or an error code or exception.
 */
package com.ixvelor.sfim.account;

import org.json.JSONObject;

public interface RequestCallback2 {

    void onSuccess(JSONObject body);

    void onError(int errorCode);

    void onError(Exception e);

}
