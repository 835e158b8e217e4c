/*
 * Sends contact search requests to the contact search URL and turns the JSON reply into Buddy
 * objects for a BuddyCallback. The class is a singleton created eagerly and reached through
 * getInstance. Both search methods post the same JSON body, built from the keyword and the current
 * user's mobile and company id. They differ only in what reaches onSuccess: searchBuddies passes a
 * List<Buddy>, and searchBuddiesWithFlag passes a JSONObject holding isAll and contactList.
 * Failures carry the HTTP client's code, "10001" for a reply that does not parse to an object, or
 * "0" when posting throws.
 */
package com.ixvelor.sfim.search.remote;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.commoncontact.contactlist.ContactManager;
import com.ixvelor.sfim.common.http.NimHttpClient;
import com.ixvelor.sfim.common.serveraddress.ServerUrls;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * 联系人搜索模块操作类
 */
public class BuddySearcher {
    private static final String TAG = "a";

    private static BuddySearcher instance = new BuddySearcher();
    private BuddyDao store = BuddyDao.getInstance();
    private ContactManager commonContacts = ContactManager.getInstance();

    private BuddySearcher() {

    }

    public static BuddySearcher getInstance() {
        return instance;
    }


    public void searchBuddies(String owner, String keyword, final BuddyCallback callback) {
        String action = ServerUrls.getContactSearchUrl();
        // A current user must be set, because its mobile and currentCompanyId are read directly
        // into the body.
        MeBean meBean = AccountManager.getCurrentUser();
        // Only the keyword goes through JSON.toJSONString, which adds the surrounding quotes and
        // escapes quotes or backslashes inside it. The other values are fixed text or plain
        // concatenation, and size asks for at most 100 users.
        String content = "{\n" +
                "\"key\":" + JSON.toJSONString(keyword) + ",\n" +
                "\"indexType\":\"0\",\n" +
                "\"size\":\"100\",\n" +
                "\"mobile\":\"" + meBean.mobile + "\",\n" +
                "\"userFlag\":\"1\",\n" +
                "\"companyId\":\"" + meBean.currentCompanyId + "\"\n" +
                "}";
        try {
            NimHttpClient.getInstance().post(action, null, content, new NimHttpClient.ResponseCallback() {
                @Override
                public void onResponse(String resp, int code, String errorMsg) {
                    // A non-zero code from the HTTP client goes to onFailure as a string, together
                    // with its message.
                    if (code != 0) {
                        callback.onFailure(String.valueOf(code), errorMsg);
                    } else {
                        JSONObject jsonObject = JSON.parseObject(resp);
                        if (null == jsonObject) {
                            callback.onFailure(String.valueOf(10001), null);
                            return;
                        }

                        // The users array is serialized back to text and parsed as Buddy objects.
                        // A missing array yields an empty list, which is still delivered through
                        // onSuccess.
                        JSONArray jsonArray = jsonObject.getJSONArray("users");
                        List<Buddy> result = new ArrayList<>();
                        if (null != jsonArray) {
                            String rsStr = JSONObject.toJSONString(jsonArray);
                            if (!TextUtils.isEmpty(rsStr)) {
                                Logger2.info(BuddySearcher.class, "-----search result: " + rsStr);
                                result.addAll(JSONObject.parseArray(rsStr, Buddy.class));
                            }
                        }
                        if (result.size() >= 0) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(String.valueOf(10001), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while posting reports code "0" with no message, then is logged.
            callback.onFailure("0", null);
            Logger2.error(BuddySearcher.class, "Exception.", e);
        }
    }

    /**
     * 搜索通讯录
     *
     * @param owner    当前用户id
     * @param keyword  关键词
     * @param callback 回调
     */
    public void searchBuddiesWithFlag(String owner, String keyword, final BuddyCallback callback) {
        String action = ServerUrls.getContactSearchUrl();
        MeBean meBean = AccountManager.getCurrentUser();
        String content = "{\n" +
                "\"key\":" + JSON.toJSONString(keyword) + ",\n" +
                "\"indexType\":\"0\",\n" +
                "\"size\":\"100\",\n" +
                "\"mobile\":\"" + meBean.mobile + "\",\n" +
                "\"userFlag\":\"1\",\n" +
                "\"companyId\":\"" + meBean.currentCompanyId + "\"\n" +
                "}";
        try {
            NimHttpClient.getInstance().post(action, null, content, new NimHttpClient.ResponseCallback() {
                @Override
                public void onResponse(String resp, int code, String errorMsg) {
                    if (code != 0) {
                        callback.onFailure(String.valueOf(code), errorMsg);
                    } else {
                        JSONObject jsonObject = JSON.parseObject(resp);
                        if (null == jsonObject) {
                            callback.onFailure(String.valueOf(10001), null);
                            return;
                        }
                        JSONObject orgRet = new JSONObject();
                        // isAll defaults to 1 when the reply lacks it, so ContactSearchFragment
                        // treats such a reply as complete.
                        orgRet.put("isAll", jsonObject.containsKey("isAll") ? jsonObject.getInteger("isAll") : 1);

                        JSONArray jsonArray = jsonObject.getJSONArray("users");
                        List<Buddy> contactList = new ArrayList<>();
                        if (null != jsonArray) {
                            String rsStr = JSONObject.toJSONString(jsonArray);
                            if (!TextUtils.isEmpty(rsStr)) {
                                Logger2.info(BuddySearcher.class, "-----search result: " + rsStr);
                                contactList.addAll(JSONObject.parseArray(rsStr, Buddy.class));
                            }
                        }
                        // contactList is always present as a list, possibly empty, never null.
                        orgRet.put("contactList", contactList);
                        if (contactList.size() >= 0) {
                            callback.onSuccess(orgRet);
                        } else {
                            callback.onFailure(String.valueOf(10001), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure("0", null);
            Logger2.error(BuddySearcher.class, "getNetBuddies net errer.", e);
        }
    }

}
