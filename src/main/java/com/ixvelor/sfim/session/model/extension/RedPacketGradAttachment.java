/*
 * Wraps a RedPacketBean as a custom attachment of type 106 that carries only the sender and
 * receiver accounts. packData writes those two fields and parseData reads them into a new bean, so
 * the batch number and blessing words are neither sent nor restored here.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.redpacket.model.RedPacketBean;

/**
 * 领到红包消息体
 */

public class RedPacketGradAttachment extends CustomAttachment {

    private static final String FROMACCOUNT = "fromAccount";
    private static final String TOACCOUNT = "toAccount";

    private RedPacketBean bean;

    public RedPacketGradAttachment(){
        super(106);
    }

    public RedPacketGradAttachment(RedPacketBean bean){
        super(106);
        this.bean = bean;
    }

    public RedPacketBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(FROMACCOUNT, bean.getFromAccount());
        data.put(TOACCOUNT, bean.getToAccount());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new RedPacketBean();
        bean.setFromAccount(data.getString(FROMACCOUNT));
        bean.setToAccount(data.getString(TOACCOUNT));
    }
}
