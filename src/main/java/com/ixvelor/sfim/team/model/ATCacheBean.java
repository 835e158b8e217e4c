/*
 * Holds one cached mention record (a session id, a message id and a contacts string), filled by
 * ATCacheManager from a message attachment and stored through ATCacheBeanDao.
 */
package com.ixvelor.sfim.team.model;

public class ATCacheBean {

    private String sessionId;
    private String messageId;
    /**
     * Comma-terminated list as ATCacheManager builds it, e.g. "u1,u2,".
     */
    private String contacts;

    public ATCacheBean(){

    }

    public ATCacheBean(String sessionId, String messageId, String contacts) {
        this.sessionId = sessionId;
        this.messageId = messageId;
        this.contacts = contacts;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }
}
