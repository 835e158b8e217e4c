/*
 * Days-list response holding a count and one long value per day.
 */
package com.zenrinex.timeline.model.net;

import java.util.List;

public class MsgDaysListResultModel {

    public long count;
    public List<Long> data;

}
