/*
 * Contact-card attachment, code 101, that carries one Buddy. packData flattens the buddy into
 * fixed JSON keys and adds a "domain" taken either from the buddy itself or from the signed-in
 * user. parseData rebuilds an ExternalBuddy from those keys. Recall, mark and forward are enabled.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.xcbean.MeBean;

public class GuessAttachment extends CustomAttachment {

    private Buddy buddy;

    public GuessAttachment() {
        super(101);
    }

    public GuessAttachment(Buddy buddy) {
        super(101);
        this.buddy = buddy;
    }

    public Buddy getValue() {
        return buddy;
    }

    @Override
    public boolean canRecall() {
        return true;
    }

    @Override
    public boolean canMark() {
        return true;
    }

    @Override
    public boolean canForward() {
        return true;
    }

    @Override
    protected JSONObject packData() {
        // Requires buddy to be set. The pinyin value is written under two keys, "pinyin" and "py",
        // and "isDeleted" is always 0.
        JSONObject data = new JSONObject();
        data.put("account", buddy.accid);
        data.put("deptId", buddy.deptId);
        data.put("deptName", buddy.deptName);
        data.put("email", buddy.friendEmail);
        data.put("gender", buddy.friendGender);
        data.put("imgUrl", buddy.friendIcon);
        data.put("isDeleted", 0);
        data.put("mobile", buddy.friendMobile);
        data.put("name", buddy.friendName);
        data.put("pinyin", buddy.friendPinyin);
        data.put("post", buddy.friendPosition);
        data.put("py", buddy.friendPinyin);
        data.put("signature",buddy.remark);
        data.put("telephone", buddy.friendPhone);
        data.put("friendCompanyId", buddy.friendId);
        // For a buddy of another company, the cast to ExternalBuddy supplies its own domain.
        // Otherwise the current user's domain is used, and the key is left out entirely when no
        // user is signed in.
        if (AccountManager.isOtherCompanyBuddy(buddy)) {
            data.put("domain", ((ExternalBuddy) buddy).domain);
        } else {
            MeBean me = AccountManager.getCurrentUser();
            if (me != null) {
                data.put("domain", me.domain);
            }
        }
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Always an ExternalBuddy, whatever company the card came from, so the "domain" read at
        // the end has a field to land in. The "py" and "isDeleted" keys are not read back.
        buddy = new ExternalBuddy();
        buddy.accid = data.getString("account");
        buddy.deptId = data.getLong("deptId");
        buddy.deptName = data.getString("deptName");
        buddy.friendEmail = data.getString("email");
        buddy.friendGender = data.getInteger("gender");
        buddy.friendIcon = data.getString("imgUrl");
        buddy.friendMobile = data.getString("mobile");
        buddy.friendName = data.getString("name");
        buddy.friendPinyin = data.getString("pinyin");
        buddy.friendPosition = data.getString("post");
        buddy.remark = data.getString("signature");
        buddy.friendPhone = data.getString("telephone");
        buddy.friendCompanyId = data.getLong("friendCompanyId");
        ((ExternalBuddy) buddy).domain = data.getString("domain");
    }
}
