/*
 * Each load builds a fresh ContactDataSource. It takes the extra items when there is no filter,
 * then the config's search results minus those the item filter accepts. The built source is
 * installed through setData, which refills the position map shared with index controllers and
 * notifies the list. query sets the text and filter, then loads without resetting them. View
 * holders must be registered before the adapter is set on a ListView, which reads getViewTypeCount
 * at that time.
 */
package com.ixvelor.sfim.contact.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItemFilter;
import com.ixvelor.sfim.contact.core.search.ContactAdapterConfig;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表适配器
 * <p>
 * Rows come from the query (filtered by the search filter, minus the item filter), plus the extra
 * items when not searching, grouped by the groups definition. Each item type is drawn by the view
 * holder class registered for it.
 */
public class ContactListAdapter extends BaseAdapter {

    /**
     * Told after each load.
     */
    public interface ContactAdapterCallback {
        void onDataLoaded();
    }

    private final Context context;
    private final BaseContactItem groups;
    private final ContactAdapterConfig config;
    private final ContactAdapterCallback callback;

    /**
     * Item type maps to the holder class, and item type maps to a view type numbered 0 to n-1, the
     * range BaseAdapter expects.
     */
    private final Map<Integer, Class<? extends ContactAdapterBase>> holders = new HashMap<>();
    private final Map<Integer, Integer> viewTypes = new HashMap<>();
    /** Shared with the index controllers, refilled on each new data set. */
    private final Map<String, Integer> indexPositions = new HashMap<>();

    /**
     * Starting empty makes getCount 0 before the first load.
     */
    private ItemList itemList = ItemList.empty();
    private ContactFilter filter;
    private String searchText;
    private ContactItemFilter itemFilter;
    private ContactItemFilter disableFilter;

    public ContactListAdapter(Context context, BaseContactItem groups, ContactAdapterConfig config) {
        this(context, groups, config, null);
    }

    public ContactListAdapter(Context context, BaseContactItem groups, ContactAdapterConfig config,
                              ContactAdapterCallback callback) {
        this.context = context;
        this.groups = groups;
        this.config = config;
        this.callback = callback;
    }

    /**
     * Registers the view holder class (with a no-argument constructor) drawing rows of an item
     * type; a later call for the same type replaces the class.
     */
    public void addViewHolder(int itemType, Class<? extends ContactAdapterBase> holderClass) {
        holders.put(itemType, holderClass);
        if (!viewTypes.containsKey(itemType)) {
            // Types get numbers in registration order: registering 5 and then 9 gives 0 and 1, and
            // registering 5 again keeps 0.
            viewTypes.put(itemType, viewTypes.size());
        }
    }

    /**
     * Loads the rows. With all true the search is dropped first, so everything is listed;
     * with false the current search filter stays.
     */
    public void load(boolean all) {
        if (all) {
            // A filter set through setFilter before load(true) is dropped here.
            filter = null;
            searchText = null;
        }
        onPreLoad();
        ContactDataSource source = new ContactDataSource(groups);
        // Extra items appear only without a filter, so searching hides them. They are not passed
        // through the item filter.
        if (filter == null) {
            List<ContactItem> extra = getExtraItems();
            if (extra != null) {
                for (ContactItem item : extra) {
                    source.add(item);
                }
            }
        }
        // Without a config, only the extra items are listed.
        List<ContactItem> found = config != null ? config.search(filter) : null;
        if (found != null) {
            for (ContactItem item : found) {
                if (item != null && (itemFilter == null || !itemFilter.filter(item))) {
                    source.add(item);
                }
            }
        }
        source.build();
        setData(source);
        // A label row exists only for a group with items, so empty means no items came. The last
        // argument is true whenever no filter is set, even for load(false).
        onPostLoad(itemList.isEmpty(), searchText, filter == null);
        if (callback != null) {
            callback.onDataLoaded();
        }
    }

    /**
     * Searches the query for the text (an empty text lists everything).
     */
    public void query(String text) {
        searchText = text;
        // An empty text gives a null filter, so the extra items return, but searchText keeps the
        // empty text.
        filter = TextUtils.isEmpty(text) ? null : new ContactFilter(text);
        load(false);
    }

    /**
     * Sets the search filter used by the next load(false).
     */
    public void setFilter(ContactFilter filter) {
        // Nothing is reloaded until the next load.
        this.filter = filter;
    }

    public ContactFilter getFilter() {
        return filter;
    }

    /**
     * The searched text that rows highlight.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Items this filter accepts are left out of loads.
     */
    public void setItemFilter(ContactItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    /**
     * Items this filter accepts are listed but disabled.
     */
    public void setDisableFilter(ContactItemFilter disableFilter) {
        this.disableFilter = disableFilter;
    }

    /**
     * Shows the rows of a data source built elsewhere.
     */
    public void setData(ContactDataSource source) {
        // A null source shows an empty list.
        itemList = source != null ? source.getItemList() : ItemList.empty();
        // The map is cleared and refilled in place, never replaced, so controllers made earlier
        // see the new positions.
        indexPositions.clear();
        indexPositions.putAll(itemList.getPositions());
        notifyDataSetChanged();
    }

    public ItemList getItemList() {
        return itemList;
    }

    /**
     * Ties the letter index to the list; it follows later data sets.
     */
    public IndexController createIndexController(ListView listView, LetterIndexView indexView,
                                                 TextView hintView, ImageView hintBackground) {
        // The controller gets the live position map itself.
        IndexController controller = new IndexController(listView, indexView, hintView, hintBackground, indexPositions);
        controller.init();
        return controller;
    }

    /**
     * Called before each load.
     */
    protected void onPreLoad() {
    }

    /**
     * Called after each load with whether no rows came, the searched text and whether it was an
     * unfiltered load.
     */
    protected void onPostLoad(boolean empty, String queryText, boolean all) {
    }

    /**
     * Items listed above the query results when not searching (function entries).
     */
    protected List<ContactItem> getExtraItems() {
        return null;
    }

    @Override
    public int getCount() {
        return itemList.getCount();
    }

    @Override
    public ContactItem getItem(int position) {
        // An out-of-range position gives null instead of an exception, and the callers below treat
        // null as an unknown row.
        if (position < 0 || position >= itemList.getCount()) {
            return null;
        }
        return itemList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when rows move between loads.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, even when no holder is registered.
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        ContactItem item = getItem(position);
        Integer viewType = item != null ? viewTypes.get(item.getItemType()) : null;
        // Rows of an unregistered type are never recycled.
        return viewType != null ? viewType : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With a disable filter, ListView asks isEnabled for each row.
        return disableFilter == null;
    }

    @Override
    public boolean isEnabled(int position) {
        ContactItem item = getItem(position);
        // A null item, such as one from an out-of-range position, is disabled.
        return item != null && (disableFilter == null || !disableFilter.filter(item));
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem item = getItem(position);
        Class<? extends ContactAdapterBase> holderClass = item != null ? holders.get(item.getItemType()) : null;
        if (holderClass == null) {
            // Only an untagged plain view is reused here. A tagged view belongs to a holder and is
            // not handed to this fallback.
            return convertView != null && convertView.getTag() == null ? convertView : new View(context);
        }
        ContactAdapterBase holder = null;
        // The class must match exactly, so a holder of a subclass or another class is not reused.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == holderClass) {
            holder = (ContactAdapterBase) convertView.getTag();
        }
        if (holder == null) {
            holder = newHolder(holderClass);
            holder.init(context);
            // The tag lets a later convertView give its holder back.
            holder.getView().setTag(holder);
        }
        // Binding runs for both new and reused holders.
        holder.bindView(this, position, item);
        return holder.getView();
    }

    private static ContactAdapterBase newHolder(Class<? extends ContactAdapterBase> holderClass) {
        try {
            java.lang.reflect.Constructor<? extends ContactAdapterBase> constructor = holderClass.getDeclaredConstructor();
            // setAccessible lets a non-public no-argument constructor be used. Any failure, such
            // as no such constructor or an abstract class, becomes IllegalStateException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create view holder " + holderClass.getName(), e);
        }
    }
}
