/*
 * Mutable serializable record of one comment on a feed entry. Its fields say who wrote it, when,
 * what it says, and whom it replies to. Every field is set and read through plain accessors, with
 * no checks.
 */
package com.ixvelor.sfim.dickonline.model;

import java.io.Serializable;

/**
 * A comment on a feed entry; a comment with a receiver is a reply to that user.
 */
public class DickOnlineCommentBean implements Serializable {

    /**
     * Comment id as given by the server.
     */
    private int id;

    /**
     * Creation time as a long, stored exactly as received; nothing here converts or formats it.
     */
    private long createDate;

    private String content;

    /**
     * Reference to the creator's avatar image, kept as text.
     */
    private String creatorHeadImage;

    private String creatorId;

    private String creatorName;

    /**
     * Set together with receiverName on replies. The bean does not check that the two agree or
     * that both are present.
     */
    private String receiverId;

    private String receiverName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorHeadImage() {
        return creatorHeadImage;
    }

    public void setCreatorHeadImage(String creatorHeadImage) {
        this.creatorHeadImage = creatorHeadImage;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}
