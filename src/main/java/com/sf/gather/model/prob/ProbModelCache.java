/*
 * Gathers Base64 protobuf events into one Messages batch. fit decodes each EventEntity and adds it
 * to a builder, which is started with a freshly signed envelope on the first event of each batch.
 * closeOnce encodes the batch and resets the count. Both methods lock the class object, so every
 * instance shares a single lock.
 */
package com.sf.gather.model.prob;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sf.gather.QueryModelCache;
import com.sf.gather.log.Logger2;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;

public class ProbModelCache extends QueryModelCache {

    private ProbEventMaker eventMaker;
    private MessageOuterClass.Messages.Builder builder;

    public ProbModelCache(String appId, ProbEventMaker eventMaker) {
        super(appId);
        this.eventMaker = eventMaker;
    }

    @Override
    public QueryModel fit(EventEntity item) {
        synchronized (ProbModelCache.class) {
            if (count == 0) {
                createTime = System.currentTimeMillis();
                fromTime = item.createTime;
                builder = eventMaker.getBatchParam();
                builder.setEventId("batch");
                builder.setType("batch");
            }
            try {
                // If decoding fails, the event is dropped: the trace is printed and count and
                // toTime stay unchanged, so the batch closes only after maxCount events have been
                // decoded.
                builder.addProperties(MessageOuterClass.Message.parseFrom(ProbEventMaker.decodeToBytes(item.data)));
                count++;
                toTime = item.createTime;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

            if (count >= maxCount) {
                return closeOnce();
            }
            return null;
        }
    }

    @Override
    public QueryModel closeOnce() {
        synchronized (ProbModelCache.class) {
            if (count == 0) {
                return null;
            }

            MessageOuterClass.Messages ms = builder.build();
            String data = ProbEventMaker.encodeToStr(ms);
            int tc = count;
            // The builder is not cleared here; the next batch's first event replaces it with a
            // fresh envelope.
            count = 0;
            Logger2.debug("QueryModelCache", "build count=" + tc);
            return new QueryModel(appId, createTime, data, getHeader(), fromTime, toTime, tc);
        }
    }
}
