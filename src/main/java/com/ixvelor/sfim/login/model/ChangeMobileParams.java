/*
 * Request body for changing the mobile number with SMS and image codes.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class ChangeMobileParams implements GsonObject {
    public String telphone;
    public String smsCode;
    public String imageCode;

}
