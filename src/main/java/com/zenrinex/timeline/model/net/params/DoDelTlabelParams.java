/*
 * Request parameters for removing a label, all given as plain strings.
 */
package com.zenrinex.timeline.model.net.params;

public class DoDelTlabelParams {

    public String labelid;
    public String account;
    public String tid;
    public String groupType;


}
