/*
 * Gson-mapped company details: name, description, trade and scale ids, and the members to add.
 */
package com.ixvelor.sfim.company.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class CompanyParams implements GsonObject {
    public String name;
    public String description;
    public long tradeId;
    public long scaleId;
    public List<CompanyMemberInfo> users;
}
