/*
 * Request body carrying a password and image code for modify or check.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class ModifyOrCheckPwdParams implements GsonObject {
    public String password;
    public String imageCode;

}
