package com.ixvelor.sfim.me.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * Request body of services/user/phone/update: the new mobile number.
 */
public class PhoneBean implements GsonObject {
    public String mobile;

    public PhoneBean(String mobile) {
        this.mobile = mobile;
    }
}
