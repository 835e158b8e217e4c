/*
 * Wraps a list in data whose Conditions entries each hold one accid and domain pair.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class GetBuddyDetailByAccidParams implements GsonObject {

    public List<Conditions> data;

    public static class Conditions implements GsonObject {

        public String accid;
        public String domain;
    }
}
