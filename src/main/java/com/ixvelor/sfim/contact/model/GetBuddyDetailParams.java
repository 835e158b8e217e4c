/*
 * Wraps userFriends, a list whose FriendInfo entries each hold one primitive friendId that
 * defaults to 0.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class GetBuddyDetailParams implements GsonObject {

    public List<FriendInfo> userFriends;

    public static class FriendInfo implements GsonObject {

        public long friendId;
    }
}
