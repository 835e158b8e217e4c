/*
 * Gson-mapped pair of a company id and a set-as-default flag.
 */
package com.ixvelor.sfim.company.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class ChangeCompanyParams implements GsonObject {
    public long companyId;
    public boolean setDefault;
}
