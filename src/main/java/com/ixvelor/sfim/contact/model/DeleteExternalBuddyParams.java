/*
 * Holds friendId as a String, unlike the long friendId in DeleteBuddyParams.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class DeleteExternalBuddyParams implements GsonObject {
    public String friendId;
}
