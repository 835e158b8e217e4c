/*
 * Backs a draggable grid of service rows held as JSON objects. The drag base class reports a long
 * press through notifyEditStart, the dragged cell through setSelectedPosition and each swap
 * through moveItem, which reorders the caller's own list so the caller can save the new order.
 * getView draws each cell from the row's fields and hides the dragged cell's slot, while editMode
 * and removable decide what the corner mark means.
 */
package com.ixvelor.sfim.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.gridview.BaseDragAdapter;
import com.ixvelor.sfim.database.MessageStore;

import org.json.JSONObject;

import java.util.List;

/**
 * Grid of services (JSON rows of the app list) on the Services tab. A long press drags a cell and
 * puts the page in edit mode (Listener.onDragStart); the list given is reordered in place.
 */
public class ServiceGridAdapter extends BaseDragAdapter {

    public interface Listener {
        void onDragStart();

        /** A drag started (true) or the dragged cell was let go (false). */
        void onDragChanged(boolean start);
    }

    private final List<JSONObject> items;
    private final Context context;
    private Listener listener;
    private boolean editMode;
    private boolean removable = true;
    /**
     * -1 means no cell is being dragged; otherwise it is the dragged cell's position.
     */
    private int selectedPosition = -1;

    public ServiceGridAdapter(List<JSONObject> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Whether cells of this grid may be removed while editing; shows the remove mark then. */
    public void setRemovable(boolean removable) {
        // No redraw happens here; the new value shows at the next getView, for example after
        // setEditMode.
        this.removable = removable;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void notifyEditStart() {
        if (listener != null) {
            listener.onDragStart();
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        // Only the edges fire the listener: -1 to 3 is a start and 3 to -1 an end, while 3 to 5
        // during the drag fires nothing.
        boolean start = selectedPosition == -1 && position != -1;
        boolean end = selectedPosition != -1 && position == -1;
        selectedPosition = position;
        if (listener != null && (start || end)) {
            listener.onDragChanged(start);
        }
        notifyDataSetChanged();
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Remove, then insert: for [A,B,C,D], moving 0 to 2 first gives [B,C,D] and then
        // [B,C,A,D].
        items.add(newPosition, items.remove(oldPosition));
    }

    @Override
    public boolean isItemMovable(int position) {
        return position >= 0 && position < items.size();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever cells are moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.service_app_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.serviceIv);
        TextView name = (TextView) view.findViewById(R.id.serviceName);
        ImageView unreadTip = (ImageView) view.findViewById(R.id.unread_tip);
        JSONObject item = items.get(position);
        // The icon address is host and smallpicfile joined with nothing between them.
        PickerImageLoader.loadServiceIconAlt(item.optString("host") + item.optString("smallpicfile"), icon);
        name.setText(item.optString("sysname"));
        // Only rows of type "1" are checked for unread messages, looked up by their syskey.
        boolean unread = "1".equals(item.optString("type"))
                && MessageStore.getInstance(context).hasUnreadMessage(item.optString("syskey"));
        // while editing, the mark shows which cells can be removed
        unreadTip.setVisibility(editMode ? (removable ? View.VISIBLE : View.GONE) : (unread ? View.VISIBLE : View.GONE));
        // INVISIBLE keeps the slot's space, so the grid does not close up under the cell being
        // dragged.
        view.setVisibility(position == selectedPosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
