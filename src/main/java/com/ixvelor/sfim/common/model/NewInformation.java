/*
 * Serializable data holder for one information entry: title, publish time, last message, update
 * count, pin and do-not-disturb flags, icon, type, and app and PC URLs. The constants are the type
 * codes this class defines.
 */
package com.ixvelor.sfim.common.model;

import java.io.Serializable;

/**
 * 新信息对象
 */
public class NewInformation implements GsonObject, Serializable {
    /**
     * 消息类型：
     * rqsq  入群申请
     * bossOnline  老板在线
     */
    public static final String TYPE_GROUP_APPLY = "rqsq";
    public static final String TYPE_BOSS_ONLINE = "bossOnline";

    public static final String TYPE_NEWS = "news"; //用于对信息类型的区分

    public String title;
    public long pubTime;
    public String lastMessage;
    public String updateNum;
    public boolean topping;
    public boolean DND;
    public String icon;
    public String type;
    public String appUrl;
    public String pcUrl;
}
