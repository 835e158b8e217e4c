/*
 * Login response: user id, user name, phone number and session token.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class LoginUserInfo implements GsonObject{
    public String userId;
    public String userName;
	public String phoneNumber;
	public String token;

}
