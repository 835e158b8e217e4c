/*
 * Caches, per process and until reset(), the lower-cased hosts taken from the current account's
 * service list, and answers whether a given host falls outside them. The set is built lazily on
 * the first isExternalHost call. A service list that changes later is therefore seen only after
 * reset() drops the instance.
 */
package com.ixvelor.sfim.microservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvelor.sfim.main.manager.AppManager;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Knows the hosts of the current account's micro-services (the "host", "loadurl", "loginurl" and
 * "visiturl" of every stored service). A host that is none of them, nor a sub-domain of one, is
 * external. Per account: MainActivity calls reset() when the account changes.
 */
public class MicroServiceManager {

    private static final String[] URL_FIELDS = {"host", "loadurl", "loginurl", "visiturl"};

    private static MicroServiceManager instance;

    private Set<String> serviceHosts;

    private MicroServiceManager() {
    }

    /**
     * The context is not used; one instance serves every caller until reset().
     */
    public static synchronized MicroServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new MicroServiceManager();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /** True when host belongs to no micro-service of the account; an empty host is external. */
    public synchronized boolean isExternalHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return true;
        }
        if (serviceHosts == null) {
            serviceHosts = loadServiceHosts();
        }
        // Known hosts are stored lower-cased, so the comparison ignores case.
        String h = host.toLowerCase(Locale.ROOT);
        for (String known : serviceHosts) {
            // The dot keeps the suffix match to whole labels: with a known host k, both k and x.k
            // match, but a name that merely ends in the letters of k does not.
            if (h.equals(known) || h.endsWith("." + known)) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> loadServiceHosts() {
        Set<String> hosts = new HashSet<>();
        for (JSONObject service : AppManager.getInstance().getServiceList()) {
            for (String field : URL_FIELDS) {
                String host = hostOf(service.optString(field));
                if (host != null) {
                    hosts.add(host);
                }
            }
        }
        return hosts;
    }

    private static String hostOf(String url) {
        // Only values starting with "http" count. A bare host name without a scheme, or a missing
        // field (read as an empty string), adds nothing.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? null : host.toLowerCase(Locale.ROOT);
    }
}
