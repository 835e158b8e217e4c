/*
 * Generic response envelope with code, message, payload string and option fields.
 */
package com.zenrinex.timeline.model.net;

public class BaseModel {

    public String code;
    public String msg;
    public String datas;
    public String option;

}
