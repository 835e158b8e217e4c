package com.ixvelor.sfim.me.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * Request body of services/user/info/update: the gender, 0 male and 1 female (as in MeBean.gender).
 */
public class PersonInfoBean implements GsonObject {
    public Integer gender;

    public PersonInfoBean(int gender) {
        this.gender = gender;
    }
}
