/*
 * Stores and reads rows of the new_information table through the encrypted database helper from
 * DbManager, one row per type, with flags held as the strings "1" and "0". schemaMigration
 * supplies the create and upgrade steps for the table. saveAll inserts or updates rows by type,
 * keeps the locally set topping and dnd flags, and raises localState again whenever pubtime
 * changes. It can also mark every type missing from the new list as inactive (state '0').
 * findByType and findPendingLocal only return active rows (state '1'), and the small setters
 * change single columns in place for one type.
 */
package com.ixvelor.sfim.common.db;

import android.text.TextUtils;

import com.ixvelor.sfim.common.model.NewInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * new_information 表的数据库操作类
 */
public final class NewInformationDao {

    /**
     * Returns a callback whose onCreate builds the full current table on a fresh install and whose
     * onUpgrade walks older tables forward to the same columns.
     */
    public static SchemaCallback schemaMigration() {
        return new SchemaCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A fresh table gets appUrl, pcUrl and dnd directly, so none of the ALTER steps
                // from onUpgrade run on it.
                StringBuilder sb = new StringBuilder()
                        .append("CREATE TABLE IF NOT EXISTS new_information").append("(")
                        .append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append(" type TEXT,") // 唯一标识
                        .append(" icon TEXT,") // 图标
                        .append(" pubtime INTEGER,") // 公开时间
                        .append(" title TEXT,")
                        .append(" updateNum TEXT,")
                        .append(" lastMessage TEXT,")
                        .append(" appUrl TEXT,")
                        .append(" pcUrl TEXT,")
                        .append(" state TEXT,")
                        .append(" localState TEXT,")
                        // 置顶 -> 仅仅存在于本地
                        .append(" topping TEXT,")
                        // 免打扰
                        .append(" dnd TEXT")
                        .append(")");
                db.execSQL(sb.toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // No case ends with break, so each case falls through into the later ones. For
                // example, oldVersion 4 runs the two ALTERs for appUrl and pcUrl and then the one
                // for dnd, while oldVersion 5 or 6 adds only dnd. Version 7 and above reaches
                // default and changes nothing.
                switch (oldVersion) {
                    case 1:
                    case 2:
                    case 3: {
                        // This is the older table layout: it has pubtimeRead and lacks appUrl,
                        // pcUrl and dnd, which the fall-through cases below add. If the table
                        // already exists, CREATE IF NOT EXISTS does nothing and the ALTERs still
                        // run.
                        StringBuilder sb = new StringBuilder()
                                .append("CREATE TABLE IF NOT EXISTS new_information").append("(")
                                .append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                                .append(" type TEXT,") // 唯一标识
                                .append(" icon TEXT,") // 图标
                                .append(" pubtime INTEGER,") // 公开时间
                                .append(" title TEXT,")
                                .append(" updateNum TEXT,")
                                .append(" lastMessage TEXT,")
                                .append(" pubtimeRead INTEGER,")
                                .append(" state TEXT,")
                                .append(" localState TEXT,")
                                // 置顶 -> 仅仅存在于本地
                                .append(" topping TEXT")
                                .append(")");
                        db.execSQL(sb.toString());
                    }
                    case 4: {
                        // 新增字段
                        db.execSQL("ALTER TABLE new_information ADD appUrl TEXT");
                        db.execSQL("ALTER TABLE new_information ADD pcUrl TEXT");
                    }
                    case 5:
                    case 6: {
                        db.execSQL("ALTER TABLE new_information ADD dnd TEXT");
                    }
                    default:
                }
            }
        };
    }

    /**
     * Returns null when no active row has this type. Long.parseLong throws NumberFormatException
     * if the pubtime column is null.
     */
    public static NewInformation findByType(String type) {
        Map<String, String> raw = DbManager.getHelper().queryFirst(
                "select * from new_information where state = '1' and type = ?", new String[] { type });
        if (raw == null) {
            return null;
        }

        NewInformation ni = new NewInformation();
        ni.type = raw.get("type");
        ni.icon = raw.get("icon");
        ni.pubTime = Long.parseLong(raw.get("pubtime"));
        ni.title = raw.get("title");
        ni.updateNum = raw.get("updateNum");
        ni.lastMessage = raw.get("lastMessage");
        ni.appUrl = raw.get("appUrl");
        ni.pcUrl = raw.get("pcUrl");
        // Only the exact string "1" becomes true; "0", null or any other value gives false.
        ni.topping = "1".equals(raw.get("topping"));
        ni.DND = "1".equals(raw.get("dnd"));

        return ni;
    }

    /**
     * 存储数据，更新原有记录
     *
     * @param list 新的数据
     * @param replaceAll 为 true 时，不在 list 中的类型标记为失效
     */
    public static void saveAll(List<NewInformation> list, boolean replaceAll) {
        EncryptedDbHelper helper = DbManager.getHelper();

        // 存入数据 -> 之前的记录要刷新
        StringBuilder builder = new StringBuilder();
        // Starts empty so that a null list still gives a non-null array for the final update.
        List<String> targets = new ArrayList<>();

        if (list != null) {
            targets = new ArrayList<>(list.size());
            for (NewInformation ni : list) {
                // 每个类型一个占位符，第一个逗号在后面去掉
                builder.append(",?");
                // 新的目标
                targets.add(ni.type);

                // 检测待插入的数据类型是否已经存在
                Map<String, String> temp = helper.queryFirst(
                        "select pubtime, localState, topping, dnd from new_information where type = ?",
                        new String[] { ni.type });
                // An unknown type is inserted as active and pending (state "1", localState "1"),
                // with topping and dnd off. continue skips the update path below.
                if (temp == null) {
                    // 需要插入
                    helper.execute("insert into new_information(type, icon, pubtime, title, updateNum, lastMessage, appUrl, pcUrl, state, localState, topping, dnd) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                            ni.type,
                            ni.icon,
                            Long.toString(ni.pubTime),
                            ni.title,
                            ni.updateNum,
                            ni.lastMessage,
                            ni.appUrl,
                            ni.pcUrl,
                            "1",
                            "1",
                            "0",
                            "0");
                    continue;
                }

                // 需要更新
                // 公开时间变化时 localState 重新置为 1
                String localState = "1";
                // Compares as strings: stored "100" against a new pubTime of 100 keeps the old
                // localState, while 120 makes it "1" again. A null stored pubtime would throw
                // NullPointerException here.
                if (temp.get("pubtime").equals(Long.toString(ni.pubTime))) {
                    // 公开时间一致，仍然取旧的
                    localState = temp.get("localState");
                }
                // 保留本地的置顶和免打扰
                String topping = temp.get("topping");
                String dnd = temp.get("dnd");

                // state is always written as "1", so a type marked inactive by an earlier
                // replaceAll becomes active again when it reappears.
                String update = "update new_information set icon = ?, pubtime = ?, title = ?, updateNum = ?, lastMessage = ?, appUrl = ?, pcUrl = ?, state = ?, localState = ?, topping = ?, dnd = ? where type = ?";
                helper.execute(update,
                        ni.icon,
                        Long.toString(ni.pubTime),
                        ni.title,
                        ni.updateNum,
                        ni.lastMessage,
                        ni.appUrl,
                        ni.pcUrl,
                        "1",
                        localState,
                        topping,
                        dnd,
                        ni.type);
            }
        }

        // Each list entry appended both ",?" and its type, so the placeholders and targets always
        // match in count. If the list is null or empty, no where clause is added and every row is
        // set to state '0'.
        if (replaceAll) {
            // 其余类型标记为失效
            StringBuilder sb = new StringBuilder();
            sb.append("update new_information set state = '0'");
            final String paramsList = builder.toString();
            if (!TextUtils.isEmpty(paramsList)) {
                // 去掉第一个逗号
                String subParams = paramsList.substring(1);
                // With types A and B, builder holds ",?,?", which becomes "where type not in
                // (?,?)" with targets [A, B]. A duplicate type adds an extra placeholder and
                // argument but matches the same rows.
                sb.append(" where type not in (").append(subParams).append(")");
            }

            helper.execute(sb.toString(), targets.toArray(new String[targets.size()]));
        }
    }

    /**
     * Writes the flag for the given type whether or not the row is active. saveAll keeps this
     * value across later updates.
     */
    public static void setTopping(boolean topping, String type) {
        DbManager.getHelper().execute("update new_information set topping = ? where type = ?",
                topping ? "1" : "0", type);
    }

    /**
     * A row is pending from its insert, or from a pubtime change in saveAll, until clearLocalState
     * sets it to '0'.
     */
    public static List<NewInformation> findPendingLocal() {
        // 查找所有等待更新的
        List<Map<String, String>> candidates = DbManager.getHelper().queryList(
                "select * from new_information where state = '1' and localState = '1'",
                null);

        List<NewInformation> retVal = new ArrayList<>(candidates.size());
        for (Map<String, String> raw : candidates) {
            NewInformation ni = new NewInformation();
            ni.type = raw.get("type");
            ni.icon = raw.get("icon");
            ni.pubTime = Long.parseLong(raw.get("pubtime"));
            ni.title = raw.get("title");
            ni.updateNum = raw.get("updateNum");
            ni.lastMessage = raw.get("lastMessage");
            ni.appUrl = raw.get("appUrl");
            ni.pcUrl = raw.get("pcUrl");
            ni.topping = "1".equals(raw.get("topping"));
            ni.DND = "1".equals(raw.get("dnd"));
            retVal.add(ni);
        }
        return retVal;
    }

    /**
     * The '0' value survives later saveAll calls as long as pubtime stays the same.
     */
    public static void clearLocalState(String type) {
        // 置为无更新状态
        DbManager.getHelper().execute("update new_information set localState = '0' where type = ?", type);
    }

    /**
     * Stored as "1" or "0"; saveAll copies the existing value back, so server data never
     * overwrites it.
     */
    public static void setDnd(boolean dnd, String type) {
        DbManager.getHelper().execute("update new_information set dnd = ? where type = ?",
                dnd ? "1" : "0", type);
    }

    /**
     * Only the local copy changes; the next saveAll for this type writes the server's updateNum
     * again.
     */
    public static void clearUpdateNum(String type) {
        DbManager.getHelper().execute("update new_information set updateNum = ? where type = ?",
                "0", type);
    }
}
