/*
 * Group tip attachment, code 124, that round-trips four string fields of a
 * MarkAssociateMsgTipBean: associated account, associated name, group id and associate type. It
 * overrides no capability, so forward, recall, mark and collect stay false from the base class.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.session.model.MarkAssociateMsgTipBean;

/**
 * 相关人消息提示
 */
public class MarkAssociateMsgTipAttachment extends CustomAttachment {

    /**
     * Null after the no-argument constructor until parseData runs. packData reads it without a
     * check, so a tip built without a bean cannot be serialized.
     */
    private MarkAssociateMsgTipBean bean;

    private static final String ASSOCIATEDACCOUNT = "associatedAccount";
    private static final String ASSOCIATEDNAME = "associatedName";
    private static final String GROUPID = "groupId";
    private static final String ASSOCIATETYPE = "associateType";

    public MarkAssociateMsgTipAttachment() {
        super(124);
    }

    public MarkAssociateMsgTipAttachment(MarkAssociateMsgTipBean bean) {
        super(124);
        this.bean = bean;
    }

    public MarkAssociateMsgTipBean getValue() {
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(ASSOCIATEDACCOUNT, bean.getAssociatedAccount());
        data.put(ASSOCIATEDNAME, bean.getAssociatedName());
        data.put(GROUPID, bean.getGroupId());
        data.put(ASSOCIATETYPE, bean.getAssociateType());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new MarkAssociateMsgTipBean();
        bean.setAssociatedAccount(data.getString(ASSOCIATEDACCOUNT));
        bean.setAssociatedName(data.getString(ASSOCIATEDNAME));
        bean.setGroupId(data.getString(GROUPID));
        bean.setAssociateType(data.getString(ASSOCIATETYPE));
    }
}
