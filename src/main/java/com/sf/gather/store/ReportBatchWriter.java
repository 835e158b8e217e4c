/*
 * Buffers QueryModel objects in a concurrent queue and writes them to ReportDao in batches from a
 * WorkerThread. save enqueues a model, or drops it once the pending counter is over maxPending,
 * and posts a delayed message 1 if none is scheduled. handleMessage flushes and reposts itself,
 * adding backoff after each flush that finds nothing, until the backoff reaches maxBackoffMs and
 * scheduling stops until the next save. flushAll drains everything at once on the caller's thread.
 * Both flush paths lock on the class object, so flushes from every instance are serialised, and
 * both pass the DAO's saved count to the FlushListener.
 */
package com.sf.gather.store;

import android.os.Handler;
import android.os.Message;

import com.sf.gather.log.Logger2;
import com.sf.gather.model.QueryModel;
import com.sf.gather.util.WorkerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件缓存队列，定时批量写入数据库
 */
public class ReportBatchWriter implements Handler.Callback{
    private long flushInterval = 4000;
    private long backoffMs = 0;
    private long maxBackoffMs = 2*60*1000;
    private boolean scheduled;
    /**
     * Counts models offered but not yet polled. save and pollOne consult it instead of the queue
     * itself.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private int maxPending = 80; // 超过后开始丢弃，这个越大，内存占用越多
    private ReportDao dao;
    private WorkerThread scheduler;
    private ConcurrentLinkedQueue<QueryModel> queue;
    protected FlushListener listener;

    public interface FlushListener{
        void onEventSaveToDb(int savedCount);
    }

    public ReportBatchWriter(ReportDao dao) {
        this.dao = dao;
        this.scheduler = new WorkerThread("DaoImpl", this);
        queue = new ConcurrentLinkedQueue<QueryModel>();
    }

    private QueryModel pollOne(){
        // Polls only while the counter is positive, decrementing it before taking from the queue.
        if (pendingCount.get()>0){
            pendingCount.decrementAndGet();
            return queue.poll();
        }
        return null;
    }

    private void flushOnce(){
        Logger2.debug("DaoImpl", "flushOnce-begin");
        synchronized (ReportBatchWriter.class){
            List<QueryModel> list = new ArrayList<QueryModel>();
            // 每次写db最多取4000毫秒，防止饥饿
            QueryModel model;
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 4000L) {
                model = pollOne();
                if (model != null) {
                    list.add(model);
                } else {
                    break;
                }
            }
            if (!list.isEmpty()) {
                // The listener gets the DAO's summed count, which can differ from list.size().
                int sumExpandCount = dao.insertAll(list);
                if (listener!=null){
                    listener.onEventSaveToDb(sumExpandCount);
                }
                Logger2.debug("DaoImpl", "flushOnce-size=" + list.size() + "; saved=" + sumExpandCount);
                backoffMs =0;
            }else {
                // Each empty flush adds 4000 ms, and a non-empty one resets it. With the defaults,
                // delays grow 8000, 12000, and so on; after 30 empty flushes the backoff reaches
                // 120000 and rescheduling stops.
                backoffMs += 4000L;
            }
        }
    }

    public void flushAll(){
        Logger2.debug("DaoImpl", "flushAll");
        synchronized (ReportBatchWriter.class){
            List<QueryModel> list = new ArrayList<QueryModel>();
            QueryModel model;
            // Drains until the counter reaches zero, with no time limit, and leaves the backoff
            // and scheduling state untouched.
            while ((model = pollOne()) != null) {
                list.add(model);
            }
            if (!list.isEmpty()) {
                int sumExpandCount = dao.insertAll(list);
                if (listener!=null){
                    listener.onEventSaveToDb(sumExpandCount);
                }
                Logger2.debug("DaoImpl", "flushAll-size=" + list.size() + "; saved=" + sumExpandCount);
            }
        }
    }

    public void setMaxPending(int maxPending) {
        this.maxPending = maxPending;
    }
    public void setMaxBackoff(long maxBackoffMs) {
        this.maxBackoffMs = maxBackoffMs;
    }

    public void setFlushListener(FlushListener listener) {
        this.listener = listener;
    }

    public void save(QueryModel model) {
        // Admits while the count is at most maxPending, so a single thread can leave maxPending+1
        // pending (81 with the default). Dropped models are only logged.
        if (pendingCount.get() <= maxPending) {
            queue.offer(model);
            pendingCount.incrementAndGet();
            Logger2.debug("DaoImpl","save; count="+model.count);
        } else {
            Logger2.errorMessage("DaoImpl", "save-fail; count="+model.count);
        }
        if (!scheduled) {
            // 尚未调度时，安排一次延时刷盘
            scheduled = scheduler.sendDelayed(1, flushInterval);
        }
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is handled; any other message is passed on by returning false.
        if(msg.what!=1){
            return false;
        }
        Logger2.debug("DaoImpl","handleMessage; flushInterval="+flushInterval+"; flushIntervalUp="+backoffMs);
        flushOnce();
        // 连续空刷时逐步延长间隔，超过上限后停止调度，等待下次 save 重新调度
        if (backoffMs < maxBackoffMs) {
            scheduler.sendDelayed(1, flushInterval + backoffMs);
        } else {
            // Pushing the backoff past the limit means a later empty flush stops again at once.
            // Only a non-empty flush resets it to 0.
            backoffMs = maxBackoffMs+1;
            scheduled = false;
        }
        return false;
    }
}
