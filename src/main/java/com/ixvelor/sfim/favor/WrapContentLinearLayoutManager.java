/*
 * A default (vertical) LinearLayoutManager that catches IndexOutOfBoundsException during child
 * layout. It logs the exception instead of letting it crash the app.
 */
package com.ixvelor.sfim.favor;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager for lists whose adapter data is replaced while a layout pass runs:
 * an inconsistent adapter position ends the pass instead of crashing the list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the exception is caught, the pass ends early and the list shows whatever this
            // pass had laid out. Any other exception still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
