/*
 * Reads and clears the CAS cookies persisted as JSON under the SFEXP preference key token. It also
 * tells whether an HTML page still carries a login-ticket field. CasCookieUtil uses
 * getSavedCookies to restore the CASTGC cookie into the WebView. The constructor also builds HTTP
 * params and a connection manager, which are held in fields.
 */
package com.ixvelor.sfim.cas;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.net.ConnectionManagerFactory;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.List;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import evvirel.commons.util.Logger2;

public class CasSessionManager {
    public static final String TAG_NAME = "a";

    private ClientConnectionManager connectionManager;

    private HttpParams httpParams;

    private Callback callback = new NoopCallback();

    private Context context;

    public CasSessionManager(Context context) {
        this.context = context;
        initHttpClient();
    }

    /**
     * Finds a ticket in either of two places: text inside an lt element, or a non-empty value on
     * any element whose name attribute is lt, such as a hidden input. Either one alone is enough.
     * CasVerifyTask treats a 200 page with this field as the login form coming back.
     */
    public static boolean hasLoginTicket(String content) {
        boolean hasLoginTicket = false;

        Document document = Jsoup.parse(content);
        Elements elements = document.select("lt");
        if (elements != null && !StringUtil.isEmpty(elements.text())) {
            hasLoginTicket = true;
        }
        elements = document.select("[name=lt]");
        if (elements != null && !StringUtil.isEmpty(elements.val())) {
            hasLoginTicket = true;
        }
        return hasLoginTicket;

    }

    private void initHttpClient() {
        httpParams = new BasicHttpParams();
        connectionManager = ConnectionManagerFactory.createConnectionManager(httpParams);
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON for a
     * list of BasicClientCookie. A parse error is logged, not thrown.
     */
    public List<Cookie> getSavedCookies() {
        String json = PreferenceUtil.getString(context, "SFEXP", "token");
        if (StringUtil.isEmpty(json)) {
            return null;
        }

        Gson gson = new GsonBuilder().create();

        try {
            return gson.fromJson(json, new TypeToken<List<BasicClientCookie>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger2.error(CasSessionManager.class, "JsonSyntaxException.", e);
            return null;
        }
    }

    /**
     * Writes an empty string, which getSavedCookies then reads back as null.
     */
    public void clearCookies() {
        PreferenceUtil.putString(context, "SFEXP", "token", "");
    }

    private interface Callback {

    }

    private class NoopCallback implements Callback {

    }

}
