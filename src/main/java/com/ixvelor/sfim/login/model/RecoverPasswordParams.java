/*
 * Password recovery request: phone, new password, SMS code and image code.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class RecoverPasswordParams implements GsonObject {
	public String telphone;
	public String password;
	public String smsCode;
	public String imageCode;


}
