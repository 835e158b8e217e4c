/*
 * Starts this web screen with the page address and a flag saying whether the token cookie may be
 * attached. start() takes the opposite sense of openSite().
 */
package com.ixvelor.sfim.microservice;

import android.content.Context;
import android.content.Intent;

import com.ixvelor.sfim.main.activity.WebViewActivity;

/**
 * A web page opened from a micro-service. The user's token cookie goes only to sites of the
 * white list; an external site gets none.
 */
public class ServiceExternalSiteActivity extends WebViewActivity {

    public static void start(Context context, String url, boolean isExternal) {
        // isExternal true means no cookie is attached.
        openSite(context, url, !isExternal);
    }

    public static void openSite(Context context, String url, boolean isInWhiteList) {
        Intent intent = new Intent(context, ServiceExternalSiteActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("ATTACH_COOKIE", isInWhiteList);
        context.startActivity(intent);
    }
}
