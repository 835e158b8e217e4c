/*
 * Plain holder with one getter and one setter per field. Nothing is validated or derived, so any
 * string field stays null until it is set.
 */
package com.ixvelor.sfim.address.model;

import java.io.Serializable;

/**
 * One delivery address of the user (name, mobile, province/city/area, detail, post code), as listed by
 * /fsserver/app/mysticthing/list and passed between the address screens as an intent extra.
 */
public class MyAddressBean implements Serializable {
    /**
     * Nothing here keeps the id non-null or unique.
     */
    private String addressId;
    private String name;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String detailAddress;
    private String postCode;
    /**
     * A primitive, so an address that was never marked as default reads false. Its accessors are
     * isDefault() and setDefault().
     */
    private boolean isDefault;

    /**
     * Returns the stored value as is. None of the getters apply defaults or formatting.
     */
    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
