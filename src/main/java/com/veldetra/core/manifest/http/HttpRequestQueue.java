/*
 * Runs HTTP requests on background worker threads grouped by priority. submit lazily creates the
 * singleton, places the request in a shared pending list according to its mode, then wakes a
 * waiting worker or starts a new one. Priority 1 is served by one thread through primaryScheduler
 * and priority 2 by up to three through secondaryScheduler. The schedulers move requests from
 * pending to active under a shared lock and park idle threads with wait/notify on the thread
 * object. execute performs one blocking connection, sending and recording cookies through
 * CookieStore.
 */
package com.veldetra.core.manifest.http;

import com.sf.gather.log.Logger2;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestQueue {

    private static HttpRequestQueue instance;
    /**
     * Returns the first pending priority-1 request after moving it to activeRequests, or null when
     * none is pending; removing inside the for-each works only because the method returns at once.
     */
    private RequestScheduler primaryScheduler = new RequestScheduler() {
        @Override
        public HttpRequest nextRequest() {
            synchronized (lock) {
                if (pendingRequests.size() > 0) {
                    HttpRequest temp = null;
                    for (HttpRequest request : pendingRequests) {
                        // 只处理优先级为1的请求
                        if (request.getPriority() == 1) {
                            temp = request;
                            pendingRequests.remove(request);
                            activeRequests.add(temp);
                            return temp;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void finishRequest(HttpRequest request) {
            synchronized (lock) {
                Logger2.debug(TAG, "finishHttpRequest befor===" + activeRequests.size());
                activeRequests.remove(request);
                Logger2.debug(TAG, "finishHttpRequest after===" + activeRequests.size());
            }
        }

        @Override
        public void waitThread(RequestThread thread) {
            // The check runs while the thread's monitor is held, and startThread notifies under
            // the same monitor. A request submitted during the check is therefore either seen here
            // or wakes the thread from wait.
            synchronized (thread) {
                try {
                    if (hasPendingRequest(1)) {
                        return;
                    }
                    Logger2.info(TAG, "Thread : " + thread.getName() + " is waiting...");
                    // An interrupt is only printed, and the method returns to the worker as if it
                    // had been woken.
                    thread.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private RequestScheduler secondaryScheduler = new RequestScheduler() {
        @Override
        public HttpRequest nextRequest() {
            synchronized (lock) {
                if (pendingRequests.size() > 0) {
                    HttpRequest temp = null;
                    for (HttpRequest request : pendingRequests) {
                        // 只处理优先级为2的请求
                        if (request.getPriority() == 2) {
                            temp = request;
                            pendingRequests.remove(request);
                            activeRequests.add(temp);
                            return temp;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void finishRequest(HttpRequest request) {
            synchronized (lock) {
                activeRequests.remove(request);
            }
        }

        @Override
        public void waitThread(RequestThread thread) {
            // Parks the worker until startThread notifies it for a new priority-2 submission.
            synchronized (thread) {
                try {
                    Logger2.info(TAG, "Thread : " + thread.getName() + " is waiting...");
                    thread.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private Vector<HttpRequest> pendingRequests = new Vector<HttpRequest>();
    private Vector<HttpRequest> activeRequests = new Vector<HttpRequest>();
    /**
     * Every worker ever started stays here; startThread counts each one not in WAITING state as
     * running.
     */
    private ArrayList<RequestThread> threads = new ArrayList<RequestThread>();
    /**
     * Static monitor that guards both request vectors for every compound check-and-modify.
     */
    private static Object lock = new Object();

    private static final String TAG = "a";

    private HttpRequestQueue() {
    }

    private boolean hasPendingRequest(int priority) {
        synchronized (lock) {
            for (HttpRequest request : pendingRequests) {
                if (request.getPriority() == priority) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wakes one waiting worker of the matching scheduler, or else starts a new worker while under
     * the cap. For example, with priority 2 and three secondary workers all busy, running reaches
     * 3 and nothing is started; with two busy ones, a third is created. Priorities other than 1
     * and 2 start nothing.
     */
    private void startThread(int priority) {
        // 该调度器下未处于等待状态的线程数
        int running = 0;
        if (priority == 1) {
            // 见检查是否有线程在等待，不创建新线程，重用已启动的线程
            for (int i = 0, count = threads.size(); i < count; i++) {
                RequestThread thread = threads.get(i);
                // 跳过其他调度器的线程
                if (thread.getScheduler() != primaryScheduler) {
                    continue;
                }

                // 重用Waiting状态的线程
                synchronized (thread) {
                    // notify must be called while the thread's monitor is held, or it throws
                    // IllegalMonitorStateException.
                    if (thread.getState() == Thread.State.WAITING) {
                        thread.notify();
                        Logger2.info(TAG, "Thread : " + thread.getName() + " is notify...");
                        return;
                    }
                }
                running++;
            }
        } else if (priority == 2) {
            // 见检查是否有线程在等待，不创建新线程，重用已启动的线程
            for (int i = 0, count = threads.size(); i < count; i++) {
                RequestThread thread = threads.get(i);
                // 跳过其他调度器的线程
                if (thread.getScheduler() != secondaryScheduler) {
                    continue;
                }

                // 重用Waiting状态的线程
                if (thread.getState() == Thread.State.WAITING) {
                    synchronized (thread) {
                        thread.notify();
                    }
                    Logger2.info(TAG, "Thread : " + thread.getName() + " is notify...");
                    return;

                }
                running++;
            }
        } else {
            return;
        }

        // 最多创建多少线程，超过则直接返回
        if (priority == 1) {

            // 如果小于1条线程则创建多一条励新线程
            if (running >= 1) {
                return;
            }
        } else {
            // 如果小于三条线程则创建多一条励新线程
            if (running >= 3) {
                return;
            }
        }

        RequestThread thread1 = null;
        if (priority == 1) {
            thread1 = new RequestThread(primaryScheduler);
        } else {
            thread1 = new RequestThread(secondaryScheduler);
        }

        thread1.start();
        threads.add(thread1);
    }

    /**
     * A null request is ignored. A request whose priority is neither 1 nor 2 is still queued, but
     * no worker is started for it.
     */
    public static void submit(HttpRequest request) {
        if (request == null) {
            return;
        }
        if (instance == null) {
            instance = new HttpRequestQueue();
        }

        // 将请求加入到队列
        instance.enqueue(request);

        // 启动线程处理请求
        instance.startThread(request.getPriority());
    }

    /**
     * GET appends the body to the URL through UrlUtils, while POST writes the body to the
     * connection. Returns a response whose status is the HTTP code; its stream is set only for
     * 200.
     */
    public static HttpResponse2 execute(HttpRequest request) throws IOException {
        HttpResponse2 response = new HttpResponse2(request);
        String url = null;
        if ("POST".equals(request.getMethod())) {
            // POST
            url = UrlUtils.encodeUrl(request.getUrl());
            Logger2.debug(TAG, "POST 打开连接：");
        } else {
            // GET
            url = UrlUtils.buildGetUrl(request.getUrl(), request.getBody());
            Logger2.debug(TAG, "GET 打开连接：");
        }

        // 检查URL格式
        url = UrlUtils.normalizeUrl(url);

        Logger2.debug(TAG, url);

        URL urlCon = new URL(url);

        // 连接处理
        HttpURLConnection con;
        // Tests the scheme on the normalized URL; openConnection already returns the HTTPS subtype
        // for https, so the cast only narrows the type.
        if (url.startsWith("https")) {
            con = (HttpsURLConnection) urlCon.openConnection();
        } else {
            con = (HttpURLConnection) urlCon.openConnection();
        }

        con.setDoInput(true);

        // 设置超时参数
        con.setConnectTimeout(request.getConnectTimeout());
        con.setReadTimeout(request.getReadTimeout());

        // 设置cookie
        Object cookies = CookieStore.getCookieHeader(request.getUrl());
        // Cookies are looked up by the host of the raw request URL. getCookieHeader returns a
        // string, which is empty when the host has none.
        con.setRequestProperty("Cookie", cookies != null ? cookies.toString() : null);
        // 保持长连接
        con.setRequestProperty("connection", "keep-alive");
        if ("POST".equals(request.getMethod())) {
            Logger2.info(TAG, "POST Request");
            con.setRequestMethod("POST");

            // 写入请求数据
            PrintStream ps = new PrintStream(con.getOutputStream());
            ps.print(request.getBody());
            ps.close();
            Logger2.info(TAG, "POST Data ：" + request.getBody());

        } else {
            Logger2.info(TAG, "GET Request");
            con.setRequestMethod("GET");
        }
        Logger2.info(TAG, "before connect");
        con.connect();
        Logger2.info(TAG, "after connect");


        // 处理响应，报错处理
        int responseCode = con.getResponseCode();
        Logger2.warn(TAG, "handleResponseHead reponseCode = " + responseCode);
        // A non-200 response disconnects and carries no stream.
        if (responseCode != 200) {
            response.setStatusCode(responseCode);
            con.disconnect();
        } else {
            // 保存各种相应头
            response.setStatusCode(200);
            response.setContentLength(con.getContentLength());
            response.setContentEncoding(con.getContentType());
            response.setLocation(con.getContentEncoding());
        }

        // Set-Cookie headers are recorded whatever the status code is.
        CookieStore.saveCookies(con);

        if (responseCode == 200) {
            // The stream is left open for whoever reads the response.
            response.setStream(con.getInputStream());
        }


        return response;
    }

    /**
     * Each branch checks and modifies the vectors under lock, so a scheduler never sees a
     * half-applied change.
     */
    private void enqueue(HttpRequest request) {
        switch (request.getMode()) {
            case 2:
                synchronized (lock) {
                    if (pendingRequests.contains(request) || activeRequests.contains(request)) {
                        Logger2.error(TAG, "忽略重复请求：" + request.getUrl());
                    } else {
                        Logger2.info(TAG, "成功添加请求：" + request.getUrl());
                        // Mode 2 inserts at the head; because nextRequest scans from index 0, the
                        // request runs before older pending ones of the same priority.
                        pendingRequests.add(0, request);
                    }
                }
                break;
            case 1:
                // 移除同优先级的待处理请求
                synchronized (lock) {
                    // Mode 1 keeps only the newest pending request per priority, without a
                    // duplicate check or touching active requests. For example, pending [A(p1),
                    // B(p2), C(p1)] plus a new D(p1) leaves [B, D].
                    for (int i = 0, count = pendingRequests.size(); i < count; i++) {
                        HttpRequest temp = pendingRequests.get(i);
                        if (temp.getPriority() == request.getPriority()) {
                            pendingRequests.remove(temp);
                            // Stepping i and count back keeps the index on the element that
                            // shifted into the removed slot.
                            i--;
                            count--;
                        }
                    }

                    pendingRequests.add(request);
                }
                break;
            default: {
                synchronized (lock) {
                    // The duplicate test relies on HttpRequest.equals, covering both queued and
                    // in-flight requests.
                    if (pendingRequests.contains(request) || activeRequests.contains(request)) {
                        Logger2.error(TAG, "忽略重复请求：" + request.getUrl());
                    } else {
                        pendingRequests.add(request);
                    }
                }
            }
        }
    }

}
