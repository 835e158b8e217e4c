/*
 * Stores honor medal level-up records in honor_level_update and shows a dialog for newly earned
 * medals. saveMedal first drops a message whose msgid is already stored. It then reads the latest
 * stored record for the same medal key and inserts the new row. If the new award time is later
 * than that record's, it posts a dialog to the current activity's handler. A lazily created
 * singleton built on the application instance serves callers. resetInstance discards it so the
 * next getInstance builds a fresh one.
 */
package com.ixvelor.sfim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.honor.dialog.HonorDialog;
import com.ixvelor.sfim.honor.model.HonorMedalBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 荣誉管理
 */

public class HonorMedalManager {

    private static HonorMedalManager instance = null;
    private String tableName = "honor_level_update";
    private Context context = null;

    private HonorMedalManager(Context context) {
        this.context = context;
    }

    public static HonorMedalManager getInstance() {
        if (instance == null) {
            synchronized (HonorMedalManager.class) {
                if (instance == null) {
                    instance = new HonorMedalManager(NimApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Maps each remaining cursor row to a bean, and a null cursor gives an empty list. An empty or
     * null gettime becomes 0, while any other text goes through Long.parseLong.
     */
    private List<HonorMedalBean> readMedals(Cursor cursor) {
        if (cursor == null) return new ArrayList<>();
        List<HonorMedalBean> medals = new ArrayList<HonorMedalBean>();
        while (cursor.moveToNext()) {
            HonorMedalBean medal = new HonorMedalBean();
            medal.setMedalKey(cursor.getString(cursor.getColumnIndex("medalkey")));
            medal.setMedalName(cursor.getString(cursor.getColumnIndex("medalname")));
            medal.setLevelKey(cursor.getString(cursor.getColumnIndex("levelkey")));
            medal.setLevelName(cursor.getString(cursor.getColumnIndex("levelname")));
            medal.setLevelOrder(cursor.getString(cursor.getColumnIndex("levelorder")));
            medal.setSysKey(cursor.getString(cursor.getColumnIndex("syskey")));
            medal.setSysName(cursor.getString(cursor.getColumnIndex("sysname")));
            String getTime = cursor.getString(cursor.getColumnIndex("gettime"));
            medal.setGetTime(TextUtils.isEmpty(getTime) ? 0 : Long.parseLong(getTime));
            medal.setState(cursor.getString(cursor.getColumnIndex("state")));
            medal.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
            medals.add(medal);
        }
        return medals;
    }

    // 是否已经通知过
    private boolean hasMsgId(String msgId) {
        // Any matching row counts, so a msgid seen once is not inserted again. The cursor is
        // closed on both branches.
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from " + tableName
                + " where msgid = ?", new String[]{msgId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }

    /**
     * SQLite column names are case-insensitive, so medalKey and getTime match the medalkey and
     * gettime columns. The first row of the descending order is returned, or null when the key has
     * no rows.
     */
    private HonorMedalBean getLatestMedal(String medalKey) {
        Cursor cursor = DbManager.writableDatabase().rawQuery("select * from " + tableName
                + " where medalKey = ? order by getTime desc", new String[]{medalKey});
        List<HonorMedalBean> medals;
        // The finally block closes the cursor even if reading a row throws, as Long.parseLong does
        // on non-numeric gettime text.
        try {
            medals = readMedals(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
        if (medals == null || medals.size() == 0) return null;
        return medals.get(0);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Synchronized so the duplicate check, the latest-record lookup and the insert run as one step
     * for calls on this instance.
     */
    public synchronized void saveMedal(final HonorMedalBean honorMedal) {
        if (null == honorMedal) return;
        if (hasMsgId(honorMedal.getMsgId())) return;
        // Read before the insert so the comparison below is against the previously stored record,
        // not the one being added.
        HonorMedalBean localMedal = getLatestMedal(honorMedal.getMedalKey());
        ContentValues values = new ContentValues();
        values.put("medalkey", honorMedal.getMedalKey());
        values.put("medalname", honorMedal.getMedalName());
        values.put("levelkey", honorMedal.getLevelKey());
        values.put("levelname", honorMedal.getLevelName());
        values.put("levelorder", honorMedal.getLevelOrder());
        values.put("syskey", honorMedal.getSysKey());
        values.put("sysname", honorMedal.getSysName());
        values.put("gettime", honorMedal.getGetTime());
        values.put("state", honorMedal.getState());
        values.put("msgid", honorMedal.getMsgId());
        DbManager.writableDatabase().insert(tableName, null, values);
        // 大于本地才通知
        if (localMedal == null || honorMedal.getGetTime() - localMedal.getGetTime() > 0) {
            // The dialog is posted when no earlier record exists or the new time is strictly
            // later. For example, local 1000 and new 1200 gives 200 > 0 and posts, while equal
            // times post nothing.
            DelayedHandlerHelper.getHandler(ActivityHolder.getInstance().getActivity()).post(new Runnable() {
                @Override
                public void run() {
                    // The label is the medal name plus the level: name A with level order 3 gives
                    // "A · Lv3". Only the MEDAL_BAMS_1 key opens the dialog, and the activity is
                    // looked up again when the runnable runs.
                    String level = honorMedal.getMedalName() + " · Lv" + honorMedal.getLevelOrder();
                    if (TextUtils.equals("MEDAL_BAMS_1", honorMedal.getMedalKey())) {
                        HonorDialog.show(ActivityHolder.getInstance().getActivity(), level, R.drawable.ico_schedule_honor);
                    }
                }
            });
        }
    }
}
