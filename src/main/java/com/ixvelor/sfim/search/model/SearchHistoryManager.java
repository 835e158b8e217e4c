/*
 * Keeps search history as an in-memory list of strings and mirrors it to app preferences as JSON
 * shaped like {"historyrecordLabel": [...]}. One shared instance is created lazily by getInstance.
 * load rebuilds the list from preferences, and addHistory prepends a keyword and passes the whole
 * list back through toJson. load should run before addHistory, since addHistory hands on only what
 * the list holds in memory.
 */
package com.ixvelor.sfim.search.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.db.AppPreferences;

import java.util.ArrayList;

import evvirel.commons.util.Logger2;

public class SearchHistoryManager {

    private static SearchHistoryManager instance;

    public ArrayList<String> history=new ArrayList<>();
    private Context context;
    private SearchHistoryManager(Context context){
        this.context=context;
    }
    /**
     * Only the first call's context is kept; the argument of any later call is ignored once the
     * instance exists.
     */
    public static SearchHistoryManager getInstance(Context context){
        if(instance==null){
            synchronized (SearchHistoryManager.class){
                if(instance==null){
                    instance=new SearchHistoryManager(context);
                }
            }
        }
        return instance;
    }
    public String toJson(ArrayList history){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("historyrecordLabel",history);
            return jsonObject.toString();
        } catch (JSONException e) {
            Logger2.error(SearchHistoryManager.class,"Json parse exception.",e);
        }
        return  "";
    }
    public void load(){
        try {
            if(!history.isEmpty()) history.clear();
            String historyjson= AppPreferences.getHistoryRecord(null);
            if(!TextUtils.isEmpty(historyjson)){
                JSONObject jsonstrobject =(JSONObject) JSONObject.parse(historyjson);
                if(jsonstrobject==null) return;
                // Each array element is cast to String, so the stored array must hold only
                // strings; missing, empty or null data returns early and leaves the list empty.
                JSONArray historyrecordObject =  JSONArray.parseArray(jsonstrobject.getString("historyrecordLabel"));
                if (historyrecordObject==null) return;
                if(historyrecordObject.size()==0) return;
                int size= historyrecordObject.size();
                for (int i =0;i<size;i++){
                    String item = (String) historyrecordObject.get(i);
                    history.add(item);
                }
            }

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }
    public void addHistory(String news){
        if(history!=null && !TextUtils.isEmpty(news)){
            // Newest first: with ["b"], adding "a" gives ["a","b"]; adding "b" again changes
            // nothing and does not move it, yet the list is still written out.
            if(!history.contains(news))
                history.add(0,news);
        }
        //最后持久化
        AppPreferences.setHistoryRecord(toJson(history));
    }
}
