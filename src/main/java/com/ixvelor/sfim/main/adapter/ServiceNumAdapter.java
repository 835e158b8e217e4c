/*
 * List adapter for a user's service entries, each held as a JSONObject, with drag-to-reorder and
 * edit mode supplied through DraggableAdapter. When adding is enabled, the last position counts as
 * the add tile and cannot be moved; whether a row is drawn as that tile depends on an isAddItem
 * flag in its JSON. Edit mode changes in two steps: a request to OnEditListener, then a redraw in
 * applyEditMode. getView binds either the add tile or a service row. A service row's badges depend
 * on edit mode, on the new-service state from AppManager and on unread messages in MessageStore.
 */
package com.ixvelor.sfim.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.main.manager.AppManager;

import java.util.List;

import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class ServiceNumAdapter extends DraggableAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; moveItem reorders this same list.
     */
    private List<JSONObject> items;
    private OnEditListener listener;
    /**
     * Read by bindServiceItem on every bind to choose between the edit badges and the normal
     * badges.
     */
    private boolean editMode = false;
    /**
     * When true, the last position is excluded from moving, whatever its content.
     */
    private boolean addItemEnabled = true;

    private AppManager serviceManager;

    public ServiceNumAdapter(List<JSONObject> items, Context context) {
        this.items = items;
        this.context = context;
        serviceManager = AppManager.getInstance();
    }

    /**
     * Receives edit-mode requests from setEditMode and commit notices from commitChanges.
     */
    public interface OnEditListener {
        void onEditModeChanged(boolean editMode);

        void onEditCommitted();
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    /**
     * Only notifies the listener. The editMode field and the redraw change only through
     * applyEditMode.
     */
    @Override
    public void setEditMode(boolean editMode) {
        if (listener != null) {
            listener.onEditModeChanged(editMode);
        }
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isPositionMovable(int position) {
        return isServicePosition(position);
    }

    @Override
    public void commitChanges() {
        // Nothing here saves the new order; it only tells the listener.
        if (listener != null) {
            listener.onEditCommitted();
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Remove then insert. With A,B,C,D,E and a move from 1 to 3, the removal gives A,C,D,E and
        // the insertion gives A,C,D,B,E. Neither index is range-checked here.
        JSONObject item = items.remove(fromPosition);
        items.add(toPosition, item);
    }

    public void setAddItemEnabled(boolean enabled) {
        this.addItemEnabled = enabled;
    }

    public boolean isServicePosition(int position) {
        // With five items and adding enabled, position 4 is the add tile and cannot move, while
        // positions 0 to 3 can. With adding disabled, every position can move.
        if (addItemEnabled && position == getCount() - 1) {
            // 最后一个是添加按钮
            return false;
        }
        return true;
    }

    public void applyEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever moveItem reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row gets a ViewHolder that stores itself as the view's tag; a recycled row takes
        // it back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.service_num_item, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject item = items.get(position);
            // A null entry returns the view still showing whatever it last displayed.
            if (item == null) {
                return convertView;
            }

            boolean isAddItem = isAddItem(item);
            if (isAddItem) {
                showAddItem(viewHolder);
            } else {
                bindServiceItem(viewHolder, item);
            }
        } catch (Exception e) {
            // Any failure while binding is logged, and the row is still returned.
            Logger2.error(ServiceNumAdapter.class, "Exception.", e);
        }
        return convertView;
    }

    private void showAddItem(ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        // The add tile hides all three badges and clears the edit background, so a recycled
        // service row's state does not show through.
        viewHolder.deleteTipView.setVisibility(View.INVISIBLE);
        viewHolder.unreadTipView.setVisibility(View.INVISIBLE);
        viewHolder.newTipView.setVisibility(View.INVISIBLE);
        PickerImageLoader.loadServiceDefault("", viewHolder.logoView);
        viewHolder.nameView.setText(context.getString(R.string.service_add));
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        viewHolder.contentView.setBackground(null);
    }

    private boolean isAddItem(JSONObject item) {
        if (item == null) {
            return false;
        }

        boolean isAddItem = false;
        try {
            // A missing flag counts as not an add item, and so does a getBoolean error, which is
            // logged.
            if (item.has("isAddItem")) {
                isAddItem = item.getBoolean("isAddItem");
            }
        } catch (Exception e) {
            LogUtil.error("isAddItem", Log.getStackTraceString(e));
        }
        return isAddItem;
    }

    private void bindServiceItem(ViewHolder viewHolder, JSONObject model) {
        if (viewHolder == null) {
            return;
        }

        try {
            // getString throws if any of these keys is absent. The catch then logs it, and the row
            // keeps only what was set before the failure.
            String sysname = model.getString("sysname");
            String syskey = model.getString("syskey");
            String type = model.getString("type");
            String host = model.getString("host");
            String smallpicfile = model.getString("smallpicfile");
            String extend1 = model.getString("extend1");

            viewHolder.nameView.setText(sysname);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black_1a1a1a));
            // The icon URL is the host and the file path joined with no separator added.
            PickerImageLoader.loadServiceIcon(host + smallpicfile, viewHolder.logoView);

            // extend1 holds a JSON document as a string; if it does not parse, binding stops here.
            JSONObject jsonExtend1 = new JSONObject(extend1);
            boolean isNew = serviceManager.isNewService(syskey);
            boolean isSubscribable = TextUtils.equals("1", type);
            // Unread messages are checked only for type "1" entries, so other types never show the
            // unread dot.
            boolean hasUnreadMessages = isSubscribable && MessageStore.getInstance(context).hasUnreadMessage(syskey);
            boolean isAddStatus = false;
            if (jsonExtend1.has("addstatus")) {
                String addstatus = jsonExtend1.getString("addstatus");
                // Only an addstatus of "2" shows the delete badge, and only in edit mode.
                isAddStatus = TextUtils.equals("2", addstatus);
            }

            // Edit mode shows only the delete badge and the edit background. In normal mode the
            // new badge wins over the unread dot, so a new service with unread messages shows just
            // the new badge.
            if (editMode) {
                viewHolder.deleteTipView.setVisibility(isAddStatus ? View.VISIBLE : View.INVISIBLE);
                viewHolder.newTipView.setVisibility(View.INVISIBLE);
                viewHolder.unreadTipView.setVisibility(View.INVISIBLE);
                viewHolder.contentView.setBackground(context.getResources().getDrawable(R.drawable.service_num_edit_bg));
            } else {
                viewHolder.deleteTipView.setVisibility(View.INVISIBLE);
                viewHolder.contentView.setBackground(null);
                if (isNew) {
                    viewHolder.newTipView.setVisibility(View.VISIBLE);
                    viewHolder.unreadTipView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.newTipView.setVisibility(View.INVISIBLE);
                    viewHolder.unreadTipView.setVisibility(hasUnreadMessages ? View.VISIBLE : View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtil.error("showServiceItem", Log.getStackTraceString(e));
        }
    }

    /**
     * Caches the row's child views. The constructor also sets itself as the root view's tag, which
     * getView relies on when recycling.
     */
    static class ViewHolder {
        View contentView;
        ImageView logoView;
        TextView nameView;
        ImageView deleteTipView;
        ImageView unreadTipView;
        ImageView newTipView;

        public ViewHolder(View rootView) {
            this.contentView = rootView.findViewById(R.id.fl_content);
            this.logoView = (ImageView) rootView.findViewById(R.id.iv_service_logo);
            this.nameView = (TextView) rootView.findViewById(R.id.tv_service_name);
            this.deleteTipView = (ImageView) rootView.findViewById(R.id.iv_delete_tip);
            this.unreadTipView = (ImageView) rootView.findViewById(R.id.iv_unread_tip);
            this.newTipView = (ImageView) rootView.findViewById(R.id.iv_new_tip);
            rootView.setTag(this);
        }
    }
}
