package com.ixvelor.sfim.me.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * Request body of services/user/email/update: the new e-mail address.
 */
public class EmailBean implements GsonObject {
    public String email;

    public EmailBean(String email) {
        this.email = email;
    }
}
