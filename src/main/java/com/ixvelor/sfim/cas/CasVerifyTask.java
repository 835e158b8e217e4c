/*
 * Turns a CAS grant for ticketOrUrl into a logged-in page through a chain of AsyncTasks, each
 * handling its result on the main thread in onPostExecute. The outer task asks CasUtils for a
 * service ticket. On success, LoginRedirectTask fetches ticketOrUrl with that ticket appended,
 * syncs the cookies, and passes either the page body or a failure status to the listener. When the
 * ticket-granting ticket no longer exists, RetryLoginTask logs in again and starts a second verify
 * task flagged as a retry, and that second task never retries. Analytics events and log lines
 * record every failure and every retry outcome.
 */
package com.ixvelor.sfim.cas;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.cas.auth.CasUtils;
import com.ixvelor.sfim.cas.model.GrantServiceResp;
import com.ixvelor.sfim.cas.model.LoginResp;
import com.ixvelor.sfim.cas.model.LoginStatus;
import com.ixvelor.sfim.cas.model.TicketStatus;
import com.ixvelor.sfim.common.eventbus.RefreshEvent;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.net.ConnectionManagerFactory;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import evvirel.commons.util.Logger2;

/**
 * 校验ticket合法性的Task
 */
public class CasVerifyTask extends AsyncTask<Void, Void, GrantServiceResp> {
    private Context appContext;

    /**
     * Target URL. It is also the base to which the service ticket is appended.
     */
    private String ticketOrUrl;

    /**
     * Caller tag, sent with the failure and redirect-error analytics.
     */
    private String source;

    private CasVerifyListener listener;

    /**
     * True only on the task started by RetryLoginTask. It blocks a second retry and turns on the
     * retry analytics.
     */
    private boolean isRetry;

    public CasVerifyTask(@NonNull Context appContext,
                         @NonNull String ticketOrUrl,
                         @NonNull String source,
                         @NonNull CasVerifyListener listener) {
        // A first attempt, so a missing ticket-granting ticket triggers one retry.
        this(appContext, ticketOrUrl, source, listener, false);
    }

    public CasVerifyTask(@NonNull Context appContext,
                         @NonNull String ticketOrUrl,
                         @NonNull String source,
                         @NonNull CasVerifyListener listener,
                         boolean isRetry) {
        this.appContext = appContext;
        this.ticketOrUrl = ticketOrUrl;
        this.source = source;
        this.listener = listener;
        this.isRetry = isRetry;
    }

    /**
     * Does nothing on a first attempt. On a retry, SUCCESS logs retry_success. Any other status
     * logs retry_failed, plus a second event naming that status.
     */
    private void logRetryLogin(TicketStatus status) {
        if (isRetry) {
            if (status == TicketStatus.SUCCESS) {
                Analytics.onEventParam("cas_retry_login_view",
                        "status", "retry_success");
                LogUtil.info("CasVerifyTask", "cas_retry_login_view" +
                        "--status--retry_success");
            } else {
                Analytics.onEventParam("cas_retry_login_view",
                        "status", "retry_failed");
                LogUtil.info("CasVerifyTask", "cas_retry_login_view" +
                        "--status--retry_failed");
                Analytics.onEventParam("cas_retry_login_failed_view",
                        "status", status.toString());
                LogUtil.info("CasVerifyTask", "cas_retry_login_failed_view" +
                        "--status--" + status.toString());
            }
        }
    }

    /**
     * Sends cas_login_failed_view with source and status. It then sends cas_token_not_exist_view,
     * whose value joins the timestamp, account, the ticket passed through
     * AesHelper.encryptFirstKey, and the status with '|'. For example, ts 1000 and account u1 give
     * "1000|u1|<encrypted>|PASSWORD_EXPIRED". The log line also appends the device id.
     */
    private void logLoginFailure(TicketStatus status, String ticket) {
        Map<String, String> row = new HashMap();
        row.put("src", source);
        row.put("status", status.toString());
        Analytics.getInstance().sendEvent("cas_login_failed_view", row);
        LogUtil.info("CasVerifyTask", "cas_login_failed_view--src--" + source);
        LogUtil.info("CasVerifyTask", "cas_login_failed_view--status--" + status.toString());

        long ts = System.currentTimeMillis();
        String account = AccountManager.getAccount();
        String encryptedTicket = AesHelper.encryptFirstKey(ticket);
        String statusString = String.valueOf(status);
        String imei = DeviceUtils.getDeviceId(NimApplication.getInstance());

        Analytics.onEventParam("cas_token_not_exist_view",
                "trgt", ts + "|" + account + "|" + encryptedTicket + "|" + status);

        LogUtil.info("CasVerifyTask", "cas_token_not_exist_view--trgt--" + ts + "|"
                + account + "|" + encryptedTicket + "|" + statusString + "|" + imei);
    }

    /**
     * Called from doInBackground, so it runs off the main thread.
     */
    protected GrantServiceResp requestGrant(Void... p) {
        return CasUtils.getTicketBySystemUrl(ticketOrUrl);
    }

    /**
     * Expects a non-null response. SUCCESS starts the redirect login. TICKET_NOT_EXISTS triggers
     * one retry, or a failure if this task is already the retry. PASSWORD_EXPIRED fails and later
     * posts a refresh. Any other status just fails.
     */
    protected void handleGrantResult(GrantServiceResp grantServiceResp) {
        TicketStatus status = grantServiceResp.getStatus();
        if (status == TicketStatus.SUCCESS) {
            logRetryLogin(status);
            LoginRedirectTask loginRedirectTask
                    = new LoginRedirectTask(listener, grantServiceResp.getSt());
            loginRedirectTask.execute();
        } else if (status == TicketStatus.TICKET_NOT_EXISTS) {
            logLoginFailure(status, grantServiceResp.getTgt());
            logRetryLogin(status);
            // The retry task is built with isRetry true, so at most one RetryLoginTask runs per
            // original request.
            if (!isRetry) {
                Analytics.onEventParam("cas_retry_login_view",
                        "status", "retry_start");
                LogUtil.info("CasVerifyTask", "cas_retry_login_view" +
                        "--status--retry_start");
                RetryLoginTask retryLoginTask = new RetryLoginTask();
                retryLoginTask.execute();
            } else if (listener != null) {
                listener.onFailure(status);
            }
        } else if (status == TicketStatus.PASSWORD_EXPIRED) {
            logLoginFailure(status, grantServiceResp.getTgt());
            logRetryLogin(status);
            if (listener != null) {
                listener.onFailure(status);
            }
            // Posted 2000 ms after onFailure, so the listener sees the failure before the
            // RefreshEvent.
            Handler handler = DelayedHandlerHelper.getHandler(appContext);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }, 2000);
        } else {
            logLoginFailure(status, grantServiceResp.getTgt());
            if (listener != null) {
                listener.onFailure(status);
            }
            logRetryLogin(status);
        }
    }

    @Override
    protected GrantServiceResp doInBackground(Void... p) {
        return requestGrant(p);
    }


    @Override
    protected void onPostExecute(GrantServiceResp grantServiceResp) {
        handleGrantResult(grantServiceResp);
    }

    /**
     * Second step: opens ticketOrUrl with the service ticket, and decides the result from the
     * status code and the page returned.
     */
    class LoginRedirectTask extends AsyncTask<Void, Void, TicketResult> {
        private String serviceTicket;
        private CasVerifyListener listener;

        LoginRedirectTask(CasVerifyListener listener, String serviceTicket) {
            this.listener = listener;
            this.serviceTicket = serviceTicket;
        }

        protected TicketResult loginWithTicket(Void... p) {
            // Clearing first means a failed attempt never leaves an older page stored as the login
            // response.
            CasCookieUtil.clearLoginResponse();
            // Example: /app becomes /app?ticket=ST-1, and /app?x=1 becomes /app?x=1&ticket=ST-1.
            String url = ticketOrUrl.contains("?") ?
                    ticketOrUrl + "&ticket=" + serviceTicket :
                    ticketOrUrl + "?ticket=" + serviceTicket;
            Log.i("CasVerifyTask", "cas login url is [" + ticketOrUrl + "]");
            TicketResult ticketResult = new TicketResult();

            // 允许循环重定向
            HttpParams httpParams = new BasicHttpParams();
            // Without this flag, HttpClient fails the request with a circular-redirect error when
            // a redirect chain revisits a URL.
            httpParams.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

            ClientConnectionManager connectionManager = ConnectionManagerFactory.createConnectionManager(httpParams);

            DefaultHttpClient client = new DefaultHttpClient(connectionManager, httpParams);

            HttpGet httpGet = new HttpGet(url);
            //连接超时和请求超时
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            try {
                HttpResponse response = client.execute(httpGet);
                // Cookies are pushed to the WebView and the HTTP helpers after every completed
                // request, before the status code is checked.
                CasCookieUtil.syncCookies(appContext, client.getCookieStore().getCookies());

                int httpCode = response.getStatusLine().getStatusCode();
                Log.i("CasVerifyTask", "cas login http code is [" + httpCode + "]");
                if (httpCode == 200) {
                    //获取返回响应信息
                    String responseBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    ticketResult.setResponseBody(responseBody);

                    // A 200 page that still carries the login-ticket field means the login form
                    // came back, so the login did not take.
                    if (CasSessionManager.hasLoginTicket(responseBody)) {
                        ticketResult.setStatus(TicketStatus.LOGIN_FAILED);
                        Analytics.onEventParam("cas_redirect_error_view",
                                "src", source);
                        LogUtil.info("CasVerifyTask", "cas_redirect_error_view--src--" + source);
                    } else {
                        ticketResult.setStatus(TicketStatus.SUCCESS);
                    }
                    // The locked-account message overrides both SUCCESS and LOGIN_FAILED.
                    if (responseBody != null && responseBody.contains("用户账号失效或被锁定,请联系系统管理员!")) {
                        ticketResult.setStatus(TicketStatus.ACCOUNT_LOCKED);
                    }
                    // Only a page that ends as SUCCESS is saved as the login response.
                    if (ticketResult.getStatus() == TicketStatus.SUCCESS) {
                        CasCookieUtil.saveLoginResponse(responseBody);
                    }

                } else {
                    ticketResult.setStatus(TicketStatus.NETWORK_ERROR);
                }
                // Reported for any HTTP code. The catch below reports code 0 together with the
                // exception message.
                RequestMonitor.report(url, httpCode, "");
            } catch (Exception e) {
                ticketResult.setStatus(TicketStatus.NETWORK_ERROR);
                RequestMonitor.report(url, 0, e.getMessage());
                Logger2.error(CasVerifyTask.class, "network exception.", e);
            }
            return ticketResult;
        }

        /**
         * Calls the listener with no null check, relying on the non-null listener the outer
         * constructor requires.
         */
        protected void handleRedirectResult(TicketResult ticketResult) {
            TicketStatus status = ticketResult.getStatus();
            Log.i("CasVerifyTask", "cas login status is [" + status + "]");
            if (status == TicketStatus.SUCCESS) {
                listener.onSuccess(ticketResult.getResponseBody());
            } else {
                listener.onFailure(status);
            }

        }

        @Override
        protected TicketResult doInBackground(Void... p) {
            return loginWithTicket(p);
        }


        @Override
        protected void onPostExecute(TicketResult ticketResult) {
            handleRedirectResult(ticketResult);
        }

    }

    /**
     * Logs in again with the stored account, then reruns verification with isRetry set.
     */
    class RetryLoginTask extends AsyncTask<Void, Void, LoginResp> {
        protected LoginResp requestLogin(Void... p) {
            return CasUtils.login(AccountManager.getAccount(), "");
        }

        /**
         * On failure, reports TicketStatus.FAIL rather than the login status. An invalid or
         * expired password also posts a RefreshEvent at once, without the 2000 ms delay used in
         * handleGrantResult.
         */
        protected void handleLoginResult(LoginResp loginResp) {
            if (loginResp.getStatus() == LoginStatus.SUCCESS) {
                CasVerifyTask verifyTask = new CasVerifyTask(appContext,
                        ticketOrUrl, source, listener, true);
                verifyTask.execute();
            } else {
                if (listener != null) {
                    listener.onFailure(TicketStatus.FAIL);
                }
                Analytics.onEventParam("cas_retry_login_view",
                        "status", "retry_failed");
                LogUtil.info("CasVerifyTask", "cas_retry_login_view" +
                        "--status--retry_failed");
                if (loginResp.getStatus() == LoginStatus.INVALID_PASSWORD
                        || loginResp.getStatus() == LoginStatus.PASSWORD_EXPIRED) {
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }
        }

        @Override
        protected LoginResp doInBackground(Void... p) {
            return requestLogin(p);
        }


        @Override
        protected void onPostExecute(LoginResp loginResp) {
            handleLoginResult(loginResp);
        }
    }

    /**
     * The status stays null until it is set; every path in loginWithTicket sets one before
     * returning.
     */
    class TicketResult {
        private TicketStatus status;
        private String responseBody;

        public String getResponseBody() {
            return responseBody;
        }

        public void setStatus(TicketStatus status) {
            this.status = status;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

        public TicketStatus getStatus() {
            return status;
        }
    }

    public interface CasVerifyListener {
        void onSuccess(String body);

        void onFailure(TicketStatus status);
    }

    /** A listener whose failure method is named onFailed. */
    public abstract static class Callback implements CasVerifyListener {
        /**
         * Every onFailure call is forwarded here with the same status, while onSuccess is still
         * left to the subclass.
         */
        public abstract void onFailed(TicketStatus status);

        @Override
        public void onFailure(TicketStatus status) {
            onFailed(status);
        }
    }

}
