/*
 * Request parameters for listing the days that have messages.
 */
package com.zenrinex.timeline.model.net.params;

public class MsgDaysListParams {

    public String labelid;
    public String account;
    public String tid;
    public String groupType;

}
