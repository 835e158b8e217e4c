/*
 * Extends Buddy with seven String fields about the external company, domain and permission status.
 * equals, hashCode and toString build on the Buddy versions and add these fields.
 */
package com.ixvelor.sfim.contact.model;

import java.io.Serializable;
import java.util.Objects;

public class ExternalBuddy extends Buddy implements Serializable {

    public String domain;
    public String domainName;
    public String friendCompanyDesc;
    public String friendCompanyExtInfo;
    public String friendCompanyUUID;
    public String friendExtInfo;
    public String friendCdStatus;

    /**
     * Equal only when both objects have the exact same class, the Buddy fields match, and the
     * seven extra fields match, with Objects.equals treating two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        super.equals(o);
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ExternalBuddy that = (ExternalBuddy) o;
        return Objects.equals(friendCompanyUUID, that.friendCompanyUUID) &&
                Objects.equals(domain, that.domain) &&
                Objects.equals(domainName, that.domainName) &&
                Objects.equals(friendCompanyDesc, that.friendCompanyDesc) &&
                Objects.equals(friendCompanyExtInfo, that.friendCompanyExtInfo) &&
                Objects.equals(friendExtInfo, that.friendExtInfo) &&
                Objects.equals(friendCdStatus, that.friendCdStatus);
    }

    /**
     * True only when friendCdStatus is exactly "1"; null or any other value gives false.
     */
    public boolean hasExternalPermission() {
        return "1".equals(friendCdStatus);
    }

    /**
     * Combines the Buddy hash with the seven extra fields, the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        super.hashCode();
        return Objects.hash(super.hashCode(), friendCompanyUUID, domain, domainName, friendCompanyDesc, friendCompanyExtInfo, friendExtInfo, friendCdStatus);
    }

    @Override
    public String toString() {
        // Prefixes the Buddy text, so the output starts with ExternalBuddy{.
        return "External" + super.toString();
    }
}
