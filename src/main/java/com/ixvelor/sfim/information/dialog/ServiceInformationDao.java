/*
 * Keeps the "service_information" table, keyed by syskey, in step with the server's service list
 * through a single shared instance that runs every query on DbManager.writableDatabase(). Flags
 * are stored as "Y"/"N" text and publish time as a numeric string, which cursorToList turns back
 * into ServiceInformationBean fields. Writes announce themselves on the default EventBus with a
 * ServiceInfoEvent: inserts and updates set its service field, while deletions set enabled to true
 * and put the syskey in text. syncList reconciles the whole table against a server list, and
 * saveIfNewer replaces a single row only when the incoming publish time is later.
 */
package com.ixvelor.sfim.information.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.eventbus.information.ServiceInfoEvent;
import com.ixvelor.sfim.information.model.ServiceInformationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 业务信息数据表 操作类
 *  将服务端发的变化数据保存入库
 */
public class ServiceInformationDao {

    private String tag = getClass().getSimpleName();

    //业务信息数据表 属性
    private final String tableName = "service_information";
    /**
     * Key column used by every lookup, update and delete in this class.
     */
    private final String columnSyskey = "syskey";

    private final String columnServiceName = "serviceName";
    private final String columnServiceLogoUrl = "serviceLogoUrl";

    private final String columnTitle = "title";
    private final String columnMessageId = "messageId";
    private final String columnPubTime = "pubTime";
    private final String columnUnread = "unread";
    private final String columnJumpParams = "jumpParams";
    private final String columnIsDelete = "isDelete";

    /**
     * Shared instance built with the first context passed in; clearInstance drops it.
     */
    private static ServiceInformationDao instance;

    //上下文
    private Context context;

    private ServiceInformationDao(Context context){
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; later calls ignore their
     * context argument.
     */
    public static synchronized ServiceInformationDao getInstance(Context context) {
        if(instance == null)
           instance = new ServiceInformationDao(context);
        return instance;
    }


    // 数据表各列属性也绑定到一个Java对象
    private List<ServiceInformationBean> cursorToList(Cursor cursor){
        // Reads columns by literal names that must match the column constants. The cursor is not
        // closed here, so each caller closes it after this returns.
        List<ServiceInformationBean> list = new ArrayList<ServiceInformationBean>();
        while(cursor.moveToNext()){
            ServiceInformationBean serviceInformationBean = new ServiceInformationBean();

            serviceInformationBean.setSyskey(cursor.getString(cursor.getColumnIndex("syskey")));

            serviceInformationBean.setSysName(cursor.getString(cursor.getColumnIndex("serviceName")));

            serviceInformationBean.setServiceLogoUrl(cursor.getString(cursor.getColumnIndex("serviceLogoUrl")));

            serviceInformationBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));

            serviceInformationBean.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));

            // Publish time is stored as text, so a null or non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            serviceInformationBean.setPubTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("pubTime"))));

            String unread = cursor.getString(cursor.getColumnIndex("unread"));
            // Only an exact "Y" means unread; null, "", "N" or any other value means read.
            if(!TextUtils.isEmpty(unread) && unread.equals("Y")){
                serviceInformationBean.setUnread(true);
            }else{
                serviceInformationBean.setUnread(false);
            }

            serviceInformationBean.setJumpParams(cursor.getString(cursor.getColumnIndex("jumpParams")));

            String isDelete = cursor.getString(cursor.getColumnIndex("isDelete"));
            // Same "Y" rule as unread: only an exact "Y" marks the row as deleted.
            if(!TextUtils.isEmpty(isDelete) && isDelete.equals("Y")){
                serviceInformationBean.setDelete(true);
            }else{
                serviceInformationBean.setDelete(false);
            }

            list.add(serviceInformationBean);
        }
        return list;
    }


    /**
     * After this, the next getInstance call builds a fresh instance with its own context.
     */
    public static void clearInstance() {
        instance = null;
    }

    // 通过 业务的唯一标识  查找指定业务的消息
    public ServiceInformationBean findBySyskey(String syskey){
        // Parameterized lookup that returns the first matching row, or null when none matches.
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + tableName + " where " + columnSyskey + " = ?", new String[]{syskey});
        List<ServiceInformationBean> list = cursorToList(cursor);
        cursor.close();
        if(list!= null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }


    // 更新删除标识列
    public void updateDeleteFlag(String deleteFlag, ServiceInformationBean sysMessage, boolean setState){
        // The flag is written as given, and only an exact "Y" reads back as deleted in
        // cursorToList.
        if(sysMessage == null) return;

        Map<String,String> updateMap = new HashMap<String,String>();
        updateMap.put(columnIsDelete,deleteFlag);
        updateFields(sysMessage.getSyskey(), updateMap, setState);
    }

    // 更新对应标识的消息
    public void updateFields(String id,Map<String, String> fields, boolean setState){
        // Copies the map into ContentValues, updates the row with that syskey, then reads the row
        // again so the event carries the stored state. If no row matches, the read gives null and
        // no event is posted, whatever setState is.
        ContentValues newValues = new ContentValues();
        for (Map.Entry<String, String> item : fields.entrySet()) {
            newValues.put(item.getKey(), fields.get(item.getKey()));
        }
        DbManager.writableDatabase().update(tableName, newValues, columnSyskey + " = ?", new String[]{id});

        ServiceInformationBean saved = findBySyskey(id);

        if(saved != null && setState){
            ServiceInfoEvent serviceInfoEvent = new ServiceInfoEvent();
            serviceInfoEvent.service = saved;
            EventBus.getDefault().post(serviceInfoEvent);
        }
    }


    // 同步消息
    public void syncList(List<ServiceInformationBean> serviceInformationBeans){
        // Reconciles the table with the server list. For example, with rows A, B and C and
        // incoming A and D, A is updated, D is inserted, and B and C are deleted, each step
        // posting its own event.
        List<String> syskeys = new ArrayList<String>();
        List<ServiceInformationBean> needtodelete = null;
        if(serviceInformationBeans != null && serviceInformationBeans.size() > 0){
            int size = serviceInformationBeans.size();
            for(int i = 0;i< size; i++){
                ServiceInformationBean item = serviceInformationBeans.get(i);
            String syskey = item.getSyskey();
                // For existing rows only the name and logo are refreshed; title, message, time and
                // flags are left as stored.
                if(exists(syskey)){
                    Map<String,String> updateMap = new HashMap<String,String>();
                    updateMap.put(columnServiceName,item.getSysName());
                    updateMap.put(columnServiceLogoUrl,item.getServiceLogoUrl());
                    updateFields(syskey, updateMap, true);
                }else{
                    insertIfAbsent(item, true);
                }
                syskeys.add(syskey);
            }
            if(syskeys.isEmpty()){
                return;
            }
            // Deletes every row whose syskey was not in this batch.
            needtodelete = findNotIn(syskeys);
        }else{
            // A null or empty incoming list clears the whole table. findAll is used here because
            // findNotIn returns nothing for an empty key list.
            needtodelete = findAll();
        }
        deleteList(needtodelete);
    }

    // 插入一条新消息信息并保存入库
    public synchronized boolean insertIfAbsent(ServiceInformationBean serviceInformationBean, boolean sendEvent){
        // Synchronized with saveIfNewer on the same instance, so their existence check and insert
        // do not interleave with each other. A null or empty syskey makes exists return false, so
        // such a bean is still inserted.
        if(serviceInformationBean == null) return false;

        String syskey = serviceInformationBean.getSyskey();
        if(!exists(syskey)){
            ContentValues values = new ContentValues();
            values.put(columnSyskey,serviceInformationBean.getSyskey());
            values.put(columnServiceName,serviceInformationBean.getSysName());
            values.put(columnServiceLogoUrl,serviceInformationBean.getServiceLogoUrl());
            values.put(columnTitle,serviceInformationBean.getTitle());
            values.put(columnMessageId,serviceInformationBean.getMessageId());
            values.put(columnPubTime,String.valueOf(serviceInformationBean.getPublishTime()));
            values.put(columnUnread, serviceInformationBean.isUnread()?"Y":"N");
            values.put(columnJumpParams,serviceInformationBean.getJumpParams());
            values.put(columnIsDelete,serviceInformationBean.isDelete()?"Y":"N");
            DbManager.writableDatabase().insert(tableName, null, values);
            // The event carries the bean that was passed in, not a row read back from the table.
            if(sendEvent){
                ServiceInfoEvent serviceInfoEvent = new ServiceInfoEvent();
                serviceInfoEvent.service = serviceInformationBean;
                EventBus.getDefault().post(serviceInfoEvent);
            }
            return true;
        }
        return false;
    }


    // 查找所有表中的记录
    public List<ServiceInformationBean> findAll(){
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + tableName, null);
        List<ServiceInformationBean> list = cursorToList(cursor);
        cursor.close();
        return list;
    }

    // 查找 syskey 不在给定列表中的所有记录
    public List<ServiceInformationBean> findNotIn(List<String> syskeys){
        List<ServiceInformationBean> list = new ArrayList<ServiceInformationBean>();
        // An empty or null key list returns an empty result, not all rows.
        if(syskeys == null || syskeys.size() <= 0) return list;

        String query = "SELECT * FROM " + tableName + " where " + columnSyskey +" not in (";
        String[] args = new String[syskeys.size()];
        for(int i = 0;i < syskeys.size();i++){
            // Adds one placeholder per key; for three keys the query ends with "not in (?,?,?)".
            query += (i==0?"?":",?");

            args[i] = syskeys.get(i);
        }
        query = query + ")";
        Cursor cursor = DbManager.writableDatabase().rawQuery(query, args);
        list = cursorToList(cursor);
        cursor.close();
        return list;
    }


    /**
     * Inserts when the syskey is absent; otherwise overwrites every column except syskey, but only
     * when the incoming time is strictly later. For example, with a stored time of 100, an
     * incoming 100 changes nothing and an incoming 101 replaces the row.
     */
    public synchronized void saveIfNewer(ServiceInformationBean serviceInformationBean, boolean setState){
        if(serviceInformationBean == null){
            return;
        }

        String syskey = serviceInformationBean.getSyskey();
        if(!exists(syskey)){
            insertIfAbsent(serviceInformationBean, setState);
        }else{
            ServiceInformationBean configInHand = findBySyskey(syskey);
            long lastPublishTime = configInHand.getPubTime();

            long publishTime = serviceInformationBean.getPubTime();


            if(publishTime > lastPublishTime){
                ContentValues newValues = new ContentValues();
                newValues.put(columnTitle,serviceInformationBean.getTitle());
                newValues.put(columnServiceName,serviceInformationBean.getSysName());
                newValues.put(columnServiceLogoUrl,serviceInformationBean.getServiceLogoUrl());
                newValues.put(columnMessageId,serviceInformationBean.getMessageId());
                newValues.put(columnPubTime,String.valueOf(serviceInformationBean.getPublishTime()));
                newValues.put(columnUnread, serviceInformationBean.isUnread()?"Y":"N");
                newValues.put(columnJumpParams,serviceInformationBean.getJumpParams());
                newValues.put(columnIsDelete,serviceInformationBean.isDelete()?"Y":"N");

                DbManager.writableDatabase().update(tableName,newValues,columnSyskey+"=?",new String[]{syskey});

                // The posted bean is the incoming one; the row is not read back.
                if(setState){
                    ServiceInfoEvent serviceInfoEvent = new ServiceInfoEvent();
                    serviceInfoEvent.service = serviceInformationBean;
                    EventBus.getDefault().post(serviceInfoEvent);
                }
            }
        }
    }

    /**
     * A null or empty syskey returns false without querying. Otherwise any matching row counts,
     * and the cursor is closed on both paths.
     */
    public boolean exists(String syskey){
        if(TextUtils.isEmpty(syskey)){
            return  false;
        }
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + tableName + " where " + columnSyskey + " = ?", new String[]{syskey});
        if(cursor != null && cursor.getCount() > 0){
            cursor.close();
            return true;
        }
        if(cursor != null){
            cursor.close();
        }
        return false;
    }

    /**
     * Sets unread to "N" through updateFields, which posts the re-read row only when setState is
     * true and the row exists.
     */
    public void markRead(ServiceInformationBean serviceInfo, boolean setState){
        if(serviceInfo == null){
            return;
        }

        Map<String,String> updateMap = new HashMap<String,String>();
        updateMap.put(columnUnread,"N");
        updateFields(serviceInfo.getSyskey(), updateMap, setState);
    }

    /**
     * The deletion event is posted even when no row matched, and it carries no bean, only the
     * syskey in text.
     */
    public void deleteBySyskey(String syskey){
        if(TextUtils.isEmpty(syskey)) return;
        DbManager.writableDatabase().delete(tableName, columnSyskey+"=?",new String[]{syskey});
        ServiceInfoEvent serviceInfoEvent = new ServiceInfoEvent();
        serviceInfoEvent.enabled = true;
        serviceInfoEvent.text = syskey;
        EventBus.getDefault().post(serviceInfoEvent);
    }

    /**
     * Deletes one row at a time, so each bean produces its own delete and its own deletion event.
     */
    public void deleteList(List<ServiceInformationBean> needtoDelete){
        if(needtoDelete == null || needtoDelete.size() <= 0) return;
        int size = needtoDelete.size();
        for(int index = 0;index < size;index++){
            ServiceInformationBean serviceInformationBean = needtoDelete.get(index);
            deleteBySyskey(serviceInformationBean.getSyskey());
        }
    }

}
