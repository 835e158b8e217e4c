/*
 * Holds an add-external-buddy request: a String friendId, a message, and a source that, by the
 * field comment, takes one of the four SOURCE_ values.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class RequestAddExternalBuddyParams implements GsonObject {


    /**
     * These are the four values that the source comment lists; nothing in this class checks that
     * source holds one of them.
     */
    public static final String SOURCE_SEARCH = "SEARCH";
    public static final String SOURCE_QRCODE = "QRCODE";
    public static final String SOURCE_PHONEBOOK = "PHONEBOOK";
    public static final String SOURCE_BUSINESSCARD = "BUSINESSCARD";

    public String friendId;
    public String msg;
    //    SEARCH: 搜索
    //    QRCODE: 二维码
    //    PHONEBOOK: 通讯录
    //    BUSINESSCARD:名片
    public String source;

}
