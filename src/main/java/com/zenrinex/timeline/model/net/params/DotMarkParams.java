/*
 * Request parameters for marking a message with labels; every value, including the message time,
 * is a string.
 */
package com.zenrinex.timeline.model.net.params;

public class DotMarkParams {

    public String labels;
    public String msgid;
    public String account;
    public String tid;
    public String content;
    public String msgtime;
    public String groupType;

}
