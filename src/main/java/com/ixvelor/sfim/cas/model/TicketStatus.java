/*
 * Ticket-call outcomes, which Gson reads from the status name; getTicketBySystemUrl sets
 * NETWORK_ERROR itself when a request fails.
 */
package com.ixvelor.sfim.cas.model;

public enum TicketStatus {
    PARAM_ERROR,
    SUCCESS,
    FAIL,
    TICKET_NOT_EXISTS,
    DEVICE_CHANGED,
    ACCOUNT_LOCKED,
    PASSWORD_EXPIRED,
    LOGIN_FAILED,
    NETWORK_ERROR,//自定义错误码,请求失败
    FORWAR_401;
}
