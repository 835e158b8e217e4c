/*
 * Data holder for a reply made of a `success` string and an `obj` holding four contact and link
 * strings, with public fields and no logic.
 */
package com.ixvelor.sfim.main.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class AddressBean implements GsonObject, Serializable {
    public String success;
    public AddressObj obj;

    public static class AddressObj implements GsonObject, Serializable {
        public String hotline;
        public String suggestUrl;
        public String handbookUrl;
        public String barrierSubmitUrl;
    }
}
