/*
 * Holds a favorited voice message: the originating message ids plus the audio's length, remote URL
 * and local path, with a toString for logging.
 */
package com.ixvelor.sfim.favor.bean;

public class FavorAudioBean extends FavorBaseBean implements FavorStrategy{
    private String messageFromAccount;
    private String messageId;
    /**
     * This is a primitive long, so it reads 0 rather than null until setAudioLength is called.
     */
    private long audioLength;
    private String audioLocalPath;
    private String audioUrl;

    public long getAudioLength() {
        return audioLength;
    }

    public String getAudioLocalPath() {
        return audioLocalPath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public void setAudioLocalPath(String audioLocalPath) {
        this.audioLocalPath = audioLocalPath;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        // The output starts with Class.toString() and runs straight into the literal, e.g. class
        // com.ixvelor.sfim.favor.bean.FavorAudioBeanFavorAudioBean{messageId='m1', ...}. Unset
        // strings print as 'null', and the inherited FavorBaseBean fields are not included.
        return getClass() +
                "FavorAudioBean{" +
                "messageId='" + messageId + '\'' +
                ", messageFromAccount='" + messageFromAccount + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", audioLength=" + audioLength +
                ", audioLocalPath='" + audioLocalPath + '\'' +
                '}';
    }
}
