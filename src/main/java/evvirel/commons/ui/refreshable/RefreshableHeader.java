/*
 * Header that takes its strokes from StoreHouseHeader and only changes when the refresh animation
 * may start. With no strokes, onRefreshing never calls the parent, so a header without text stays
 * still while the layout refreshes.
 */
package evvirel.commons.ui.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh header of {@link RefreshableLayout}: the {@link StoreHouseHeader} stroke
 * animation. Set the shown text with setText; with no text the header stays blank and the loading
 * animation is skipped.
 */
public class RefreshableHeader extends StoreHouseHeader {

    public RefreshableHeader(Context context) {
        super(context);
    }

    public RefreshableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onRefreshing(RefreshableLayout layout, View headerView) {
        // The loading animation divides its duration by the stroke count.
        if (!parts.isEmpty()) {
            // Reached only when at least one stroke exists, so the parent's division by the stroke
            // count never sees zero.
            super.onRefreshing(layout, headerView);
        }
    }
}
