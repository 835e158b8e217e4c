/*
 * Collects JSON event strings from JsonEventMaker into one JSON array and wraps that array in a
 * signed batch envelope. fit appends events under a lock on the buffer and closes the batch itself
 * once the inherited maxCount is reached. closeOnce can also be called on its own to flush a
 * partial batch, and it resets the count and the buffer for the next batch.
 */
package com.sf.gather.model.json;

import com.alibaba.fastjson.JSON;
import com.sf.gather.QueryModelCache;
import com.sf.gather.log.Logger2;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;

import java.util.Map;

public class JsonModelCache extends QueryModelCache {

    /**
     * Capacity in chars above which the buffer is shrunk after a batch, so one large batch doesn't
     * keep its memory.
     */
    private static final int BUFFER = 1024 * 2;
    private JsonEventMaker eventMaker;
    private StringBuilder propBuilder = new StringBuilder();

    public JsonModelCache(String appId, JsonEventMaker eventMaker) {
        super(appId);
        this.eventMaker = eventMaker;
    }

    @Override
    public QueryModel fit(EventEntity item) {
        synchronized (propBuilder) {
            // The first event of a batch records the wall-clock creation time and its own time as
            // fromTime; later events add a separator first, so events a, b, c build "[a,b,c".
            if (count == 0) {
                createTime = System.currentTimeMillis();
                fromTime = item.createTime;
                propBuilder.append('[');
            } else {
                propBuilder.append(',');
            }
            String msg = item.data;
            propBuilder.append(msg);
            count++;
            toTime = item.createTime;
            if (count >= maxCount) {
                // closeOnce takes the same lock again, which works because Java monitors are
                // reentrant.
                return closeOnce();
            }
            return null;
        }
    }

    @Override
    public QueryModel closeOnce() {
        synchronized (propBuilder) {
            if (count == 0) {
                return null;
            }
            propBuilder.append(']');

            String props = propBuilder.toString();
            int tc = count;
            count = 0;

            propBuilder.setLength(0);
            if (propBuilder.capacity() > BUFFER) {
                propBuilder.trimToSize();
            }

            Map<String, Object> batchParam = eventMaker.getBatchParam();
            batchParam.put(JsonEventMaker.EVENT_ID, "batch");
            batchParam.put(JsonEventMaker.EVENT_TYPE, "batch");
            // Putting the array in as a string would make fastjson escape it. So a placeholder is
            // serialized instead, and its quoted form is then replaced by the raw array text:
            // "properties":"%prop%" becomes "properties":[{...},{...}].
            batchParam.put(JsonEventMaker.PROPERTIES, "%prop%");
            String temp = JSON.toJSONString(batchParam);
            String data = temp.replace("\"%prop%\"", props);
            Logger2.debug("QueryModelCache", "build count=" + tc);
            return new QueryModel(appId, createTime, data,
                    getHeader(), fromTime, toTime, tc);
        }
    }
}
