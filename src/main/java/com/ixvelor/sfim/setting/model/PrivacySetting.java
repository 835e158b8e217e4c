/*
 * Gson-mapped privacy settings for the current user. It holds four "1"/"0" visibility flags plus
 * the company name, phone, email and position shown for the current company. Getters turn the
 * flags into booleans, and setters force every stored flag back to "1" or "0".
 */
package com.ixvelor.sfim.setting.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class PrivacySetting implements GsonObject {

    /**
     * The string values the flag fields hold; the getters and setters compare only against YES.
     */
    public static final String YES = "1";
    public static final String NO = "0";

    public String visible; // 是否显示联系方式

    public String mobile; // 是否显示电话
    public String email; // 是否显示邮箱
    public String position; // 是否显示职位

    public String defaultCompanyName; //默认公司名名字
    public String currentCompanyMobile; // 当前公司电话
    public String currentCompanyEmail; //当前公司邮箱
    public String currentCompanyPosition; //当前公司职位


    /**
     * A null or unexpected flag value reads as false, because only an exact "1" matches.
     */
    public boolean isVisible() {
        return YES.equals(visible);
    }

    public boolean isShowMobile() {
        return YES.equals(mobile);
    }

    public boolean isShowEmail() {
        return YES.equals(email);
    }

    public boolean isShowPosition() {
        return YES.equals(position);
    }

    /**
     * Normalises input: "1" is stored as YES, and anything else, including null, is stored as NO.
     * The same rule holds for the three setters below.
     */
    public void setVisible(String visible) {
        this.visible = YES.equals(visible) ? YES : NO;
    }

    public void setShowMobile(String showMobile) {
        this.mobile = YES.equals(showMobile) ? YES : NO;
    }

    public void setShowEmail(String showEmail) {
        this.email = YES.equals(showEmail) ? YES : NO;
    }

    public void setShowPosition(String showPosition) {
        this.position = YES.equals(showPosition) ? YES : NO;
    }

}
