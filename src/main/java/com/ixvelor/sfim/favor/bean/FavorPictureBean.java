/*
 * Holds a favorited picture: the originating message ids and the picture's remote URL and local
 * path, on top of the metadata from FavorBaseBean. All are strings that stay null until their
 * setters run.
 */
package com.ixvelor.sfim.favor.bean;

public class FavorPictureBean extends FavorBaseBean implements FavorStrategy{
    private String messageFromAccount;
    private String messageId;
    /**
     * The remote and local locations are stored independently, and nothing here keeps them in
     * step.
     */
    private String pictureUrl;
    private String pictureLocalPath;

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPictureLocalPath() {
        return pictureLocalPath;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPictureLocalPath(String pictureLocalPath) {
        this.pictureLocalPath = pictureLocalPath;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

}
