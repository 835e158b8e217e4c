/*
 * Request parameters for deleting marked messages; every field is sent as a string.
 */
package com.zenrinex.timeline.model.net.params;

public class DoDeleteParams {

    public String labels;
    public String account;
    public String tid;
    public String alldelete;
    public String msgid;
    public String groupType;

}
