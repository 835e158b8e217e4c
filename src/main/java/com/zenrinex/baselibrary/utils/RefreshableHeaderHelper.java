/*
 * Passes a pull-to-refresh header view to CommonHelper.styleRefreshHeader, which applies the app's
 * header style to it.
 */
package com.zenrinex.baselibrary.utils;

import android.view.View;

import com.ixvelor.sfim.common.db.CommonHelper;

/** Gives the library's pull-to-refresh headers the app's header style. */
public class RefreshableHeaderHelper {

    public static void init(View header) {
        CommonHelper.styleRefreshHeader(header);
    }
}
