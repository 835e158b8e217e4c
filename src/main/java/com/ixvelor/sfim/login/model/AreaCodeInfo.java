/*
 * Holds one country or region entry: numeric id, country code, several name forms and phone code.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class AreaCodeInfo implements GsonObject {
    public int countryId;

    public String countryCode;

    public String nameZh;

    public String nameEnUpper;

    public String nameEnLower;

    public String nameShort;

    public String nameLong;

	public String phonecode;

}
