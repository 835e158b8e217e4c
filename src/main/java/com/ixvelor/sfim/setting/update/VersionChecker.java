/*
 * Checks for an app update by posting an AES-encrypted request with the account from
 * AccountManager, the given version and type 1 to the version URL. A reply with code 0 is
 * decrypted with the second key, recorded, parsed as a JSONObject and handed to onSuccess; a
 * non-zero code, or an exception while building and sending, goes to onFailure. One eagerly
 * created instance serves all callers.
 */
package com.ixvelor.sfim.setting.update;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.http.NimHttpClient;
import com.ixvelor.sfim.common.serveraddress.ServerUrls;
import com.ixvelor.sfim.commoncontact.contactlist.ContactManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.setting.activity.UpdateVersionActivity;

import evvirel.commons.util.Logger2;

public class VersionChecker {
    private static VersionChecker instance = new VersionChecker();
    private BuddyDao chatDatabase = BuddyDao.getInstance();
    private ContactManager contactCache = ContactManager.getInstance();
    private VersionChecker() {
    }

    public static VersionChecker getInstance() {
        return instance;
    }

    public void requestVersionUpdate(final BuddyCallback callback,final String version){
        try {
            UpdateVersionActivity.getInstance();
            String url = ServerUrls.getVersionUrl();
            Log.i("url: ", url);
            // The body is hand-built text with single-quoted values and is encrypted as a whole
            // before sending.
            String json = "{userAccount: '" + AccountManager.getAccount() + "'," +
                    "version: '"+version+"'," +
                    "type: 1"+
                    "}";
            Log.i("json",json);
            String encryptjson = AesHelper.encrypt(json);
            NimHttpClient.getInstance().post(url, null, encryptjson, new NimHttpClient.ResponseCallback() {
                @Override
                public void onResponse(String response, int code, String errorMsg) {
                    // A non-zero code is passed on as a string with the error message, and the
                    // response is not decrypted.
                    if (code != 0) {
                        callback.onFailure(String.valueOf(code),errorMsg);
                        return;
                    }
                    String decrypt = AesHelper.decryptSecondKey(response);
                    AccountManager.recordEvent("net_response:",decrypt);
                    JSONObject jsonObject = JSON.parseObject(decrypt);
                    callback.onSuccess(jsonObject);
                }
            });
        }catch (Exception e){
            // Exceptions raised while building, encrypting or posting are reported as code "0"
            // with a null message.
            callback.onFailure("0",null);
            Logger2.error(VersionChecker.class,"set sound errer.",e);
        }
    }

}
