/*
 * Holds one meeting authorization entry as three public strings: id, name and code.
 */
package com.ixvelor.sfim.avchat.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class MeetingAuthBean implements GsonObject, Serializable {

    public String authId;
    public String authName;
    public String authCode;
}
