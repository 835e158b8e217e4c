/*
 * Holds a favorited text message: the originating message id and from-account plus the text
 * itself, layered on the shared favorite metadata.
 */
package com.ixvelor.sfim.favor.bean;

public class FavorTextBean extends FavorBaseBean implements FavorStrategy{
    private String messageFromAccount;
    private String messageId;
    /**
     * Stored as given. It is null until setTextContent runs, and no length or empty check is made.
     */
    private String textContent;

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

}
