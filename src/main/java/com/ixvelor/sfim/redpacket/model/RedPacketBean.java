/*
 * Serializable holder for one red packet's batch number, sender and receiver account ids and
 * blessing text. It has plain getters and setters with no checks, so each field stays null until
 * its setter is called and any value, empty or null, is accepted.
 */
package com.ixvelor.sfim.redpacket.model;

import java.io.Serializable;

public class RedPacketBean implements Serializable {

    private String reBatchNo; //红包批次号;
    private String fromAccount;//发送人的accountId;
    private String toAccount;//接受人的accountId;
    private String blessWord;//红包祝福语;

    public String getBlessWord() {
        return blessWord;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getReBatchNo() {
        return reBatchNo;
    }

    public String getToAccount() {
        return toAccount;
    }

    public void setBlessWord(String blessWord) {
        this.blessWord = blessWord;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setReBatchNo(String reBatchNo) {
        this.reBatchNo = reBatchNo;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }
}
