/*
 * Single static delegate that forwards its arguments unchanged to
 * CommonHelper.queryBuddyDetailByAccid and returns its handle.
 */
package com.ixvelor.sfim.common.http;

import android.app.Activity;

import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.contact.callback.RequestCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;

import java.util.List;

import evvirel.commons.task.LifecycleTask;

/** Buddy lookups for screens outside the contact module. */
public class HttpHelper {

    public static LifecycleTask.Handle queryBuddyDetailByAccid(Activity activity, GetBuddyDetailByAccidParams params,
                                                               RequestCallback<List<Buddy>> callback) {
        // The Activity reaches CommonHelper as a Context, so the Activity-bound ApiRequests is
        // used; fetched buddies are cached in BuddyManager before the callback runs.
        return CommonHelper.queryBuddyDetailByAccid(activity, params, callback);
    }
}
