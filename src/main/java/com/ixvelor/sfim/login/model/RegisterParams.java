/*
 * Registration request: phone, password, SMS code, source, image code and country code.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class RegisterParams implements GsonObject {
	public String telphone;
	public String password;
	public String smsCode;
	public String source;
	public String imageCode;
	public String countryCode;


}
