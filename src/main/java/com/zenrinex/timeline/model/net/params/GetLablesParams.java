/*
 * Request parameters for fetching labels, all passed as strings.
 */
package com.zenrinex.timeline.model.net.params;

public class GetLablesParams {

    public String option;
    public String allflag;
    public String tid;
    public String groupType;
    public String optionType;

}
