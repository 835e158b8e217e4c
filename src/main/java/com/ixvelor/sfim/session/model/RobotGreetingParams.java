/*
 * Request holder with a single public accid string, implementing GsonObject.
 */
package com.ixvelor.sfim.session.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 获取机器人问候Bean
 */

public class RobotGreetingParams implements GsonObject {
    public String accid;
}
