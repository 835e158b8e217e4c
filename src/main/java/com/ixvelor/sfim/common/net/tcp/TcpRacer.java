/*
 * Picks the first reachable server among several TCP addresses by racing blocking connects in
 * parallel. connect delegates to raceAddresses, which starts one RaceTask per address on a thread
 * pool sized to the list. It returns whichever address connects first, then interrupts the others
 * and shuts the pool down. Each probe opens a socket, connects and closes it at once, so only
 * reachability is tested and no connection is kept.
 */
package com.ixvelor.sfim.common.net.tcp;

import android.os.SystemClock;
import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvirel.commons.util.Logger2;

/**
 * 竞速算法
 * 阻塞IO方式连接
 */
public class TcpRacer {
    private static final String TAG = "a";

    public TcpRacer() {

    }


    /**
     * Returns null for a null or empty list, or when every task fails. timeout is the per-connect
     * limit in milliseconds passed to Socket.connect, where 0 means no limit.
     */
    private InetSocketAddress raceAddresses(List<InetSocketAddress> list, int timeout) {
        Log.e(TAG, "========开始跑马========");
        if (list == null || list.isEmpty()) {
            return null;
        }

        // One thread per address, so every connect starts at once instead of queueing.
        ExecutorService service = Executors.newFixedThreadPool(list.size());
        List<RaceTask> tasks = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Log.e(TAG, "horse address-跑马-" + list.get(i).toString());

            RaceTask task = new RaceTask(i, list.get(i), timeout);
            tasks.add(task);
        }

        InetSocketAddress address;
        try {
            long t1 = SystemClock.elapsedRealtime();
            // invokeAny blocks until one task returns normally and cancels the rest; if all of
            // them throw, it throws ExecutionException, which is caught below.
            address = service.invokeAny(tasks);

            long t2 = SystemClock.elapsedRealtime();

            Log.e(TAG, "TCP horse race successed!" + (t2 - t1));
            service.shutdownNow();
            return address;
        } catch (Exception e) {
            Logger2.error(TcpRacer.class, "TCP horse race failed exception.", e);
            // The pool is shut down on failure as well, so no race threads are left running.
            service.shutdownNow();
        }
        return null;
    }


    public InetSocketAddress connect(List<InetSocketAddress> list, int timeout) {
        InetSocketAddress inetSocketAddress = null;
        try {
            inetSocketAddress = raceAddresses(list, timeout);
            if (inetSocketAddress != null) {
                String ip = inetSocketAddress.getAddress() + ":" + inetSocketAddress.getPort();
                Log.e(TAG, "跑马成功----ip " + ip);
            }
        } catch (Exception e) {
            Logger2.error(TcpRacer.class, "getInetSocketAddress exception.", e);
        }

        return inetSocketAddress;
    }

    /**
     * 取线程里面 最快返回的服务器地址
     */
    class RaceTask implements Callable<InetSocketAddress> {
        private int index;
        private InetSocketAddress address;
        private int timeout;

        public RaceTask(int index, InetSocketAddress address, int timeout) {
            this.index = index;
            this.address = address;
            this.timeout = timeout;
        }

        public InetSocketAddress probe() throws Exception {
            Log.e(TAG, "No." + index + " horse start!");
            SocketChannel channel = SocketChannel.open();
            // Blocking mode is required for a timed socket().connect on a channel; in non-blocking
            // mode that call throws.
            channel.configureBlocking(true);
            channel.socket().connect(address, timeout);// 尝试连接到服务器端

            Log.e(TAG, "No." + index + " horse goal!");
            channel.close();
            return address;
        }

        @Override
        public InetSocketAddress call() throws Exception {
            return probe();
        }
    }

}
