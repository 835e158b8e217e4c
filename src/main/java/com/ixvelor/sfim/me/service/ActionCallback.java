/*
 * Single-method callback that receives an Android Context and a string of data.
 */
package com.ixvelor.sfim.me.service;

import android.content.Context;

public interface ActionCallback {
    void onAction(Context context, String data);
}
