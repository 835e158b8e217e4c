/*
 * Holds one primitive friendId, which defaults to 0, and implements GsonObject.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class DeleteBuddyParams implements GsonObject{

    public long friendId;
}
