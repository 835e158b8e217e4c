/*
 * Parameters for recalling a message, all given as strings.
 */
package com.zenrinex.timeline.model.net.params;

/**
 * 撤回传参
 */
public class ReCallParams {

    public String msgid;
    public String tid;
    public String from;
    public String timetag;
    public String groupType;

}
