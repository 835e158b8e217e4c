/*
 * Request body for checking an SMS code, with phone, type and image code.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class CheckSmsParams implements GsonObject {
    public String telphone;
    public String smsCode;
    public String type;
    public String imageCode;

}
