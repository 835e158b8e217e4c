/*
 * Holds one primitive friendId, which defaults to 0, and implements GsonObject.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class AttentionParams implements GsonObject{

    public long friendId;
}
