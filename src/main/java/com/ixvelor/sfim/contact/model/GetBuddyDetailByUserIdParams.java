/*
 * Wraps a list in data whose Conditions entries each hold one boxed userId, which may be null.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class GetBuddyDetailByUserIdParams implements GsonObject {

    public List<Conditions> data;

    public static class Conditions implements GsonObject {

        public Long userId;
    }
}
