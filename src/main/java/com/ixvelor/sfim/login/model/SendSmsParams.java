/*
 * SMS send request: phone number, SMS type text and country code.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class SendSmsParams implements GsonObject {
    public String telphone;
    public String type;
    public String countryCode;

}
