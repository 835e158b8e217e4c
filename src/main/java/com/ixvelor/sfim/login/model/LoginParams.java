/*
 * Login request fields: credentials, ch, device id, country code and image code.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class LoginParams implements GsonObject {
    public String userName;
    public String password;

	public String ch;
	public String deviceId;
	public String countryCode;
	public String imageCode;
}
