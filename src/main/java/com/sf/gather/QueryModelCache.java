/*
 * Abstract base for per-appId builders that turn EventEntity objects into QueryModel batches
 * through fit and closeOnce, whose grouping subclasses define. It holds the state they share: a
 * header map or a ready header string, a creation time, a time range starting at -1, a running
 * count and a maxCount defaulting to 50.
 */
package com.sf.gather;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;

import java.util.HashMap;

public abstract class QueryModelCache{
    protected static final String TAG = "QueryModelCache";
    protected String appId;
    protected HashMap<String, String> headers;
    protected String headerStr;
    protected long createTime;
    protected long fromTime = -1;
    protected long toTime = -1;
    protected int count = 0;
    protected int maxCount = 50;

    public QueryModelCache(String appId) {
        this.appId = appId;
    }

    public abstract QueryModel closeOnce();

    public abstract QueryModel fit(EventEntity entity);

    public String getHeader(){
        // An explicitly set, non-empty header string takes precedence. Otherwise the map is
        // serialised with fastjson on every call.
        if(TextUtils.isEmpty(headerStr)){
            return JSON.toJSONString(headers);
        }
        return this.headerStr;
    }

    public void setHeaderStr(String header) {
        this.headerStr = header;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
