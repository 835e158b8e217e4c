/*
 * Holds a favorited subscription entry: the originating message ids and the source's id, name and
 * avatar URL, added to the inherited metadata. Its interface methods are served by the base
 * getters.
 */
package com.ixvelor.sfim.favor.bean;

public class FavorSubscriptionBean extends FavorBaseBean implements FavorStrategy{
    private String messageFromAccount;
    private String messageId;
    /**
     * Uses the same source id and name pair as FavorArticleBean, but adds a source avatar instead
     * of article fields. The two classes share no code beyond their base.
     */
    private String sourceId;
    private String sourceName;
    private String sourceAvatarUrl;

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSourceAvatarUrl() {
        return sourceAvatarUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSourceAvatarUrl(String sourceAvatarUrl) {
        this.sourceAvatarUrl = sourceAvatarUrl;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
