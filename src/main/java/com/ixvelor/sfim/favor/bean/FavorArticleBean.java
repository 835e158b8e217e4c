/*
 * Holds a favorited article: on top of the shared favorite metadata inherited from FavorBaseBean,
 * it stores the originating message ids, the source id and name, and the article's id, intro,
 * thumbnail, link, title and share flag. All of these are strings set and read through plain
 * accessors.
 */
package com.ixvelor.sfim.favor.bean;

/**
 * Every FavorStrategy method is met by a getter inherited from FavorBaseBean, so this class adds
 * no interface code of its own.
 */
public class FavorArticleBean extends FavorBaseBean implements FavorStrategy{
    private String messageFromAccount;
    private String messageId;
    private String sourceId;
    private String sourceName;
    private String articleId;
    private String articleIntro;
    private String articleThumb;
    private String articleUrl;
    private String articleTitle;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text. Like every field
     * here, it stays null until its setter runs, because no constructor assigns anything.
     */
    private String canShare;

    public String getArticleId() {
        return articleId;
    }

    public String getArticleIntro() {
        return articleIntro;
    }

    public String getArticleThumb() {
        return articleThumb;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getCanShare() {
        return canShare;
    }

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setArticleIntro(String articleIntro) {
        this.articleIntro = articleIntro;
    }

    public void setArticleThumb(String articleThumb) {
        this.articleThumb = articleThumb;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setCanShare(String canShare) {
        this.canShare = canShare;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

}
