/*
 * Stores subscription articles in the subscription_content table, one row per artistID, with the
 * row's sub-articles packed into a JSON array in its content column. save turns an
 * InformationItemBean into that JSON and either inserts a row or rewrites the content of an
 * existing one. The read methods join each row to the information table by inforId, page by
 * pubtime and rebuild beans through readBean. markAsRead and markRecalled parse a row's array, set
 * one flag on the matching entries and write the whole array back, so the JSON keys written by
 * save and read by readBean must stay in step.
 */
package com.ixvelor.sfim.subscription.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.information.adapter.InformationFlowAdapter;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCache {

    private static SubscriptionCache instance;
    private Context context;

    private SubscriptionCache(Context context) {
        this.context = context;
    }

    /**
     * When a stored instance exists it is returned. Otherwise a new cache is built around the
     * given context; clearInstance sets the stored field back to null.
     */
    public static synchronized SubscriptionCache getInstance(Context context) {
        if (instance == null) {
            return new SubscriptionCache(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns followed rows of one information type, newest pubtime first, at most limit of them.
     * A non-empty beforePubTime keeps only rows strictly older than it, so passing the pubtime of
     * the last item shown loads the next page.
     */
    public List<InformationItemBean> getFlowList(InformationFlowAdapter.FlowType type, int limit, String beforePubTime) {
        List<InformationItemBean> result = new ArrayList<>();
        Cursor cursor;
        String t;
        // The flow type picks the information.type value: OFFICEACCOUNT matches "2", and every
        // other type matches "3".
        if (type == InformationFlowAdapter.FlowType.OFFICEACCOUNT) {
            t = "2";
        } else {
            t = "3";
        }
        // An empty or null beforePubTime takes the first page. For example, with limit 20 this
        // gives the 20 newest followed rows of that type.
        if (TextUtils.isEmpty(beforePubTime)) {
            cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content sc LEFT JOIN information infor on sc.inforId=infor.inforid where infor.type = ? and follow = 1 order by sc.pubtime desc limit 0, ?", new String[]{t, String.valueOf(limit)});
        } else {
            cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content sc LEFT JOIN information infor on sc.inforId=infor.inforid where infor.type = ? and sc.pubtime < ? and follow = 1 order by sc.pubtime desc limit 0, ?", new String[]{t, beforePubTime, String.valueOf(limit)});
        }

        while (cursor.moveToNext()) {
            InformationItemBean item = readBean(cursor);
            if (item != null) {
                result.add(item);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the newest rows of one information entry, limited to limit rows and sorted by
     * pubtime descending.
     */
    public List<InformationItemBean> getLatestByInforId(String inforid, int limit) {
        List<InformationItemBean> result = new ArrayList<>();
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content sc LEFT JOIN information infor on sc.inforId=infor.inforid where sc.inforId = ? order by sc.pubtime desc limit 0, ?", new String[]{inforid, String.valueOf(limit)});
        while (cursor.moveToNext()) {
            InformationItemBean item = readBean(cursor);
            if (item != null) {
                result.add(item);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns every row of one information entry that is newer than time. There is no limit and no
     * order by, so the caller must not rely on the order of the results.
     */
    public List<InformationItemBean> getAfterByInforId(String inforid, String time) {
        List<InformationItemBean> result = new ArrayList<>();
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content sc LEFT JOIN information infor on sc.inforId=infor.inforid where sc.inforId = ? and sc.pubtime > ?", new String[]{inforid, time});
        while (cursor.moveToNext()) {
            InformationItemBean item = readBean(cursor);
            if (item != null) {
                result.add(item);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Pages backwards through one information entry, returning at most limit rows strictly older
     * than time, newest first.
     */
    public List<InformationItemBean> getBeforeByInforId(String inforid, String time, int limit) {
        List<InformationItemBean> result = new ArrayList<>();
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content sc LEFT JOIN information infor on sc.inforId=infor.inforid where sc.inforId = ? and sc.pubtime < ? order by sc.pubtime desc limit 0, ?", new String[]{inforid, time, String.valueOf(limit)});
        while (cursor.moveToNext()) {
            InformationItemBean item = readBean(cursor);
            if (item != null) {
                result.add(item);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Rebuilds a bean from a joined row. Each element of the content JSON array becomes one
     * InformationItemContentBean, and keys left out by older writes fall back to the defaults set
     * below.
     */
    private InformationItemBean readBean(Cursor cursor) {
        String artistid = cursor.getString(cursor.getColumnIndex("artistID"));
        String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String inforid = cursor.getString(cursor.getColumnIndex("inforid"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String topEndTime = cursor.getString(cursor.getColumnIndex("topEndTime"));

        List<InformationItemContentBean> list = new ArrayList<>();
        JSONArray subarray = JSON.parseArray(content);
        for (int j = 0; j < subarray.size(); j++) {
            JSONObject subobj = subarray.getJSONObject(j);
            String title = subobj.getString("title");
            String intro = subobj.getString("intro");
            String picurl = subobj.getString("picurl");
            String detailurl = subobj.getString("detailurl");
            // Only the string "3" counts as recalled, which is the value markRecalled writes; any
            // other stored status reads as false.
            boolean isRecall = false;
            if(subobj.containsKey("isRecall")){
                isRecall = TextUtils.equals("3",subobj.getString("isRecall"));
            }
            // The sub-article id is stored under the key subArtistID, and markAsRead and
            // markRecalled match on that same key.
            String subArticleId = subobj.getString("subArtistID");
            String textType = "";
            if (subobj.containsKey("textType")) {
                textType = subobj.getString("textType");
            }
            String picurl2 = subobj.getString("picurl2");
            String picurl3 = subobj.getString("picurl3");
            // canShared defaults to "N", and textType to an empty string, when the key is absent.
            String canShared = "N";
            if (subobj.containsKey("canShared")) {
                canShared = subobj.getString("canShared");
            }
            // isRead and isPreview stay false unless the key is present.
            boolean isRead = false;
            if (subobj.containsKey("isRead")) {
                isRead = subobj.getBoolean("isRead");
            }

            boolean isPreview = false;
            if(subobj.containsKey("isPreview")){
                isPreview = subobj.getBoolean("isPreview");
            }

            String labelName = subobj.getString("labelName");
            String labelId = subobj.getString("labelId");
            InformationItemContentBean itemContentBean = new InformationItemContentBean(title, intro, picurl, detailurl, isRecall, subArticleId, textType, picurl2, picurl3, canShared, isRead, isPreview);
            itemContentBean.setLabelName(labelName);
            itemContentBean.setLabelId(labelId);
            list.add(itemContentBean);
        }
        // The bean takes artistID, pubtime, name and topEndTime from the joined row, along with
        // the parsed list.
        return new InformationItemBean(artistid, pubtime, inforid, name, list, topEndTime);
    }

    /**
     * Sets isRead to true on the entries whose subArtistID equals subArticleID, then writes the
     * whole rebuilt array back to the row. Entries with an empty or missing id never match.
     */
    public void markAsRead(String artistID, String subArticleID) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content where artistID = ?", new String[]{artistID});
        while (cursor.moveToNext()) {
            String artistid = cursor.getString(cursor.getColumnIndex("artistID"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            JSONArray subarray = JSON.parseArray(content);
            for (int j = 0; j < subarray.size(); j++) {
                JSONObject subobj = subarray.getJSONObject(j);
                String subArtistID = subobj.getString("subArtistID");
                if (!TextUtils.isEmpty(subArtistID) && subArtistID.equals(subArticleID)) {
                    subobj.put("isRead", true);
                }
            }
            // The array is written back even when nothing matched, which leaves the stored content
            // unchanged apart from reserialization.
            String updatedContent = subarray.toJSONString();
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", updatedContent);
            String selection = "artistID = ?";
            String[] selectionArgs = {artistid};
            DbManager.writableDatabase().update("subscription_content", contentValues, selection, selectionArgs);
        }
        cursor.close();
    }

    /**
     * Serializes every sub-article into the JSON array that readBean expects. It returns false
     * when a new row was inserted and true when an existing row for the artistID was updated.
     */
    public boolean save(InformationItemBean listBean) {
        String artistid = listBean.getArtistid();
        String pubtime = listBean.getPubTime();
        JSONArray subarray = new JSONArray();
        for (int j = 0; j < listBean.getList().size(); j++) {
            InformationItemContentBean subListBean = listBean.getList().get(j);
            JSONObject subobj = new JSONObject();
            subobj.put("title", subListBean.getTitle());
            subobj.put("detailurl", subListBean.getDetailurl());
            subobj.put("picurl", subListBean.getPicurl());
            subobj.put("intro", subListBean.getIntro());
            subobj.put("subArtistID", subListBean.getArticleid());
            // The publication status goes under isRecall, and readBean treats the value "3" as
            // recalled.
            subobj.put("isRecall", subListBean.getPubStatus());
            subobj.put("canShared", subListBean.getCanShared());
            subobj.put("textType", subListBean.getTextTypeWithoutDefault());
            subobj.put("picurl2", subListBean.getPicurl2());
            subobj.put("picurl3", subListBean.getPicurl3());
            // isRead is always written as false, so saving over an existing row clears any read
            // marks that markAsRead had set on it.
            subobj.put("isRead", false);
            subobj.put("isPreview",subListBean.isPreview());
            subobj.put("labelName",subListBean.getLabelName());
            subobj.put("labelId",subListBean.getLabelId());
            subarray.add(subobj);
        }
        String content = subarray.toJSONString();

        String inforid = listBean.getInforId();

        String topEndTime = listBean.getTopEndTime();
        // The existence check and the insert run as two separate statements against the table.
        if (!exists(artistid)) {
            DbManager.writableDatabase().execSQL("insert into subscription_content(artistID,pubtime,content,inforId,topEndTime)values(?,?,?,?,?)", new Object[]{artistid, pubtime, content, inforid, topEndTime});
            return false;
        } else {
            // On an existing row only content is replaced; pubtime, inforId and topEndTime keep
            // their stored values.
            ContentValues contentValue = new ContentValues();
            contentValue.put("content", content);

            String selection = "artistID = ?";
            String[] selectionArgs = {artistid};
            DbManager.writableDatabase().update("subscription_content", contentValue, selection, selectionArgs);
        }
        return true;
    }

    /**
     * Works like markAsRead but sets isRecall to "3" on the matching entries, the value readBean
     * maps to a recalled item.
     */
    public void markRecalled(String artistID, String subArticleID) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content where artistID = ?", new String[]{artistID});
        while (cursor.moveToNext()) {
            String artistid = cursor.getString(cursor.getColumnIndex("artistID"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            JSONArray subarray = JSON.parseArray(content);
            for (int j = 0; j < subarray.size(); j++) {
                JSONObject subobj = subarray.getJSONObject(j);
                String subArtistID = subobj.getString("subArtistID");
                if (!TextUtils.isEmpty(subArtistID) && subArtistID.equals(subArticleID)) {
                    subobj.put("isRecall", "3");
                }
            }
            String updatedContent = subarray.toJSONString();
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", updatedContent);
            String selection = "artistID = ?";
            String[] selectionArgs = {artistid};
            DbManager.writableDatabase().update("subscription_content", contentValues, selection, selectionArgs);
        }
        cursor.close();
    }

    /**
     * Counts every row with this artistID and reports true when at least one exists.
     */
    public boolean exists(String artistID) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from subscription_content where artistID = ?", new String[]{artistID});
        int count = 0;
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Removes every row for the artistID, along with all of its sub-articles and their read and
     * recall flags.
     */
    public void deleteByArtistId(String artistID) {
        DbManager.writableDatabase().delete("subscription_content", "artistID=?", new String[]{artistID});
    }
}
