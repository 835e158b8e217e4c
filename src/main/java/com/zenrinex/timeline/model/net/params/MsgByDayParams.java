/*
 * Request parameters for one day's messages, keyed by a long message time.
 */
package com.zenrinex.timeline.model.net.params;

public class MsgByDayParams {

    public Long msgtime;
    public String labelid;
    public String account;
    public String tid;
    public String groupType;

}
