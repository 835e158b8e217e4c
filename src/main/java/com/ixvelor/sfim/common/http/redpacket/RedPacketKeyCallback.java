package com.ixvelor.sfim.common.http.redpacket;

/**
 * Result of a red-packet call; onFailure receives a user-facing message.
 */
public interface RedPacketKeyCallback {
    void onSuccess(String url);
    void onFailure(String msg);
}
