/*
 * Reuses the read tab's list and event handling, adds a one-time status request, and lists the
 * receipt's unread array instead of the read one.
 */
package com.ixvelor.sfim.session.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.sfim.common.http.receipt.ReceiptStatusProtocol;
import com.ixvelor.sfim.session.model.ReceiptMessageBean;

/**
 * "Unread" tab of ReceiptMessageStatusActivity. It gets the message id (argument "id") and starts
 * the status query whose answer both tabs show.
 */
public class ReceiptMessageUnreadFragment extends ReceiptMessageReadFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super registers for events first, so this tab is listening before its request can
        // answer; a missing or empty id sends no request.
        super.onCreate(savedInstanceState);
        String messageId = getArguments() != null ? getArguments().getString("id") : null;
        if (!TextUtils.isEmpty(messageId)) {
            new ReceiptStatusProtocol(messageId).execute();
        }
    }

    @Override
    protected JSONArray accountsOf(ReceiptMessageBean receipt) {
        return receipt.getUnreadArray();
    }
}
