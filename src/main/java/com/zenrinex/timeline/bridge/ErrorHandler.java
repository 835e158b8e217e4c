/*
 * Pluggable error sink, held in TimelineRegistry, that receives a context and a throwable.
 */
package com.zenrinex.timeline.bridge;

import android.content.Context;

public abstract class ErrorHandler {

    public abstract void onError(Context context, Throwable e);
}
