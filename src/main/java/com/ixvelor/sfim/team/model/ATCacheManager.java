/*
 * Keeps at most one cached mention per session in the ATCACHE_BEAN table. handleJsonMessage parses
 * an attachment and keeps it only when its contacts list names the current user by accid or name.
 * It then passes the bean to insertBean, which deletes any earlier row for that session, inserts
 * the new one and posts a CloseEvent on the default EventBus. existsSession reports whether a
 * session currently has a cached row.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.eventbus.CloseEvent;
import com.ixvelor.sfim.xcbean.MeBean;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class ATCacheManager {

    private static ATCacheManager instance;

    private ATCacheManager(){

    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static ATCacheManager getInstance(){
        if(instance == null){
            instance = new ATCacheManager();
        }
        return instance;
    }

    public void insertBean(ATCacheBean bean){
        // Deleting by key first turns the insert into a replace, since a plain insert with an
        // existing primary key would fail.
        getInstance().deleteBySessionId(bean.getSessionId());
        DbManager.getDaoSession().getATCacheBeanDao().insert(bean);
        EventBus.getDefault().post(new CloseEvent());
    }

    public void deleteBySessionId(String sessionId){
        DbManager.getDaoSession().getATCacheBeanDao().deleteByKey(sessionId);
    }

    public void handleJsonMessage(JSONObject attachementJsonObject) {
        ATCacheBean cacheBean = new ATCacheBean();
        try {
            if(attachementJsonObject.has(ATCacheBeanDao.Properties.contacts.name)) {
                JSONArray contacts = attachementJsonObject.getJSONArray(ATCacheBeanDao.Properties.contacts.name);
                StringBuffer stringBuffer = new StringBuffer();

                for (int i = 0; i < contacts.length(); i++) {
                    stringBuffer.append(contacts.getString(i)).append(",");
                }
                String contactArr = stringBuffer.toString();
                MeBean user = AccountManager.getCurrentUser();

                // 只缓存提到当前用户的消息
                if(("," + contactArr).contains("," + user.accid + ",") || ("," + contactArr).contains("," + user.name + ",")){
                    cacheBean.setContacts(contactArr);

                    if(attachementJsonObject.has(ATCacheBeanDao.Properties.sessionId.name)){
                        String sessionId = attachementJsonObject.getString(ATCacheBeanDao.Properties.sessionId.name);
                        cacheBean.setSessionId(sessionId);
                    }

                    if(attachementJsonObject.has(ATCacheBeanDao.Properties.messageId.name)) {
                        String messageId = attachementJsonObject.getString(ATCacheBeanDao.Properties.messageId.name);
                        cacheBean.setMessageId(messageId);
                    }

                    // Without a session id there is no primary key, so the bean is not stored.
                    if(cacheBean.getSessionId() != null) {
                        insertBean(cacheBean);
                    }
                }
            }
        } catch (JSONException e) {
            Logger2.error(ATCacheManager.class , "json parse exception." , e);
        }
    }

    public boolean existsSession(String sessionId) {
        QueryBuilder<ATCacheBean> builder = DbManager.getDaoSession().getATCacheBeanDao().queryBuilder();
        builder.where(ATCacheBeanDao.Properties.sessionId.eq(sessionId)).list();

        // True when at least one row has this session id.
        return builder.count() > 0;
    }
}
