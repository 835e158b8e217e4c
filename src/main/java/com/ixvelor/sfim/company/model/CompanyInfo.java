/*
 * Gson-mapped company record with its creator and a nested list of admins; Serializable, so it can
 * be stored in a Bundle or an Intent.
 */
package com.ixvelor.sfim.company.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.List;

public class CompanyInfo implements GsonObject, Serializable {
    public Long companyId;
    public String name;
    public String icon;
    public Long creatorId;
    public String creatorName;
    public List<CompanyAdminInfo> admins;
    public boolean defaultCompany;
    public boolean currentCompany;

    public static class CompanyAdminInfo implements GsonObject, Serializable {
        public Long adminId;
        public String adminName;
    }
}
