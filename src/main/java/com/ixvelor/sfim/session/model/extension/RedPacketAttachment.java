/*
 * Wraps a RedPacketBean as a custom attachment of type 105. packData writes the batch number,
 * blessing words and sender and receiver accounts under four keys, and parseData reads the same
 * four keys into a new bean.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.redpacket.model.RedPacketBean;

/**
 * 红包消息体
 */

public class RedPacketAttachment extends CustomAttachment {

    /**
     * Key strings shared by packData and parseData; renaming one stops parseData from finding
     * values packed under the old name.
     */
    private final String REBATCHNO = "reBatchNo";
    private final String BLESSWORD = "blessWord";
    private final String FROMACCOUNT = "fromAccount";
    private final String TOACCOUNT = "toAccount";


    private RedPacketBean bean;

    public RedPacketAttachment(){
        super(105);
    }

    public RedPacketAttachment(RedPacketBean bean){
        super(105);
        this.bean = bean;
    }

    public RedPacketBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(REBATCHNO, bean.getReBatchNo());
        data.put(BLESSWORD, bean.getBlessWord());
        data.put(FROMACCOUNT, bean.getFromAccount());
        data.put(TOACCOUNT, bean.getToAccount());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new RedPacketBean();
        bean.setReBatchNo(data.getString(REBATCHNO));
        bean.setBlessWord(data.getString(BLESSWORD));
        bean.setFromAccount(data.getString(FROMACCOUNT));
        bean.setToAccount(data.getString(TOACCOUNT));
    }
}
