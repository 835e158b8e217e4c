package evvirel.commons.ui.adapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装 {@link AdapterView} 的数据来源。
 *
 * @param <D> 数据来源元素类型
 * @see ItemViewAdapter
 * @see AdapterView
 */
public class GenericListAdapter<D> extends BaseAdapter {

    /**
     * App context {@link Context}
     */
    Context context = null;

    /**
     * Data source
     */
    private List<D> items = new ArrayList<>();

    /**
     * Item view adapter
     */
    private ItemViewAdapter<D> delegate;

    /**
     * Circular data set switch
     */
    private boolean circular = false;

    /**
     * Both context and delegate are required. The source list is copied into a new list with 10
     * slots of spare room, so later changes to the caller's list do not reach the adapter.
     */
    public GenericListAdapter(Context context, List<D> source, ItemViewAdapter<D> delegate) {
        if (context == null || delegate == null) {
            throw new NullPointerException();
        }

        this.context = context;
        this.delegate = delegate;

        if (source != null) {
            this.items = new ArrayList<>(source.size() + 10);
            this.items.addAll(source);
        }
    }

    public GenericListAdapter(Context context, ItemViewAdapter<D> delegate) {
        this(context, null, delegate);
    }

    /**
     * insert one item into the data set.
     *
     * @param position
     * @param item
     */
    public void insertItem(int position, D item) {
        // In circular mode, positions past the real size wrap around. For example, with 5 items,
        // insert position 12 becomes 2.
        if (circular) {
            position = wrapPosition(position);
        }

        items.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * insert a set of items into the data set.
     *
     * @param position
     * @param elements
     */
    public void insertItems(int position, List<D> elements) {
        if (circular) {
            position = wrapPosition(position);
        }

        items.addAll(position, elements);
        notifyDataSetChanged();
    }

    /**
     * add one item into the data set.
     *
     * @param item
     */
    public void addItem(D item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Unlike replaceItems, this keeps the given list itself rather than a copy, and it does not
     * call notifyDataSetChanged.
     */
    public void setItems(List<D> items) {
        if (items == null) {
            throw new NullPointerException();
        }

        this.items = items;
    }

    /**
     * remove one item by index
     *
     * @param position
     */
    public void removeItemAt(int position) {
        if (circular) {
            position = wrapPosition(position);
        }

        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * remove one item
     *
     * @param item
     */
    public void removeItem(D item) {
        // Removes only the first element equal to item. If nothing matches, the list is unchanged
        // but the view is still notified.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * remove the old set of item and add a new
     * copy set of item from the given set of
     * items
     *
     * @param newItems
     */
    public void replaceItems(List<D> newItems) {
        // A null list empties the adapter. Any other list is copied, so the caller keeps ownership
        // of newItems.
        if (newItems == null) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>(newItems.size() + 10);
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

    /**
     * get one item from the data set by index
     *
     * @param position
     * @return item at position
     */
    public D getItemAt(int position) {
        if (circular) {
            position = wrapPosition(position);
        }

        return items.get(position);
    }

    /**
     * add a set of items into the data set.
     *
     * @param items
     */
    public void addItems(List<D> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * wrap position
     *
     * @param position
     * @return wrapped position
     */
    public int wrapPosition(int position) {
        // Gives the real index for a virtual position. For example, with 4 items, 10 gives 2. A
        // size of 0 makes the modulo throw ArithmeticException, and a negative position stays
        // negative.
        return position % size();
    }

    /**
     * get data size
     *
     * @return the real data count
     */
    public int size() {
        return items.size();
    }

    /**
     * Get item count.
     *
     * @return 如果数据集合是循环的，返回Integer.MAX_VALUE，
     * 否则返回实际的数据集合大小
     */
    @Override
    public final int getCount() {
        // An empty set reports 0 even in circular mode, so the AdapterView asks for no items and
        // never reaches wrapPosition with size 0. In circular mode, Integer.MAX_VALUE lets the
        // list scroll on almost without end over the same items.
        int size = items.size();

        if (size == 0) {
            return size;
        }

        return circular ? Integer.MAX_VALUE : size;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Get item id.
     *
     * @param position the position of item to get id value
     * @return the id value of the item at position
     */
    @Override
    public final long getItemId(int position) {
        // Positions at or past getCount() return -1 without asking the delegate.
        if (position >= getCount()) {
            return -1;
        }

        return delegate.getItemId(position, getItemAt(position));
    }

    /**
     * Get view type at specified position.
     */
    @Override
    public final int getItemViewType(int position) {
        return delegate.getItemViewType(position, getItemAt(position));
    }

    /**
     * Get view at specified position.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        D item = getItemAt(position);

        // createView runs only when there is no recycled view. bindView runs on every call, so it
        // must reset every field it sets.
        if (convertView == null) {
            convertView = delegate.createView(context, position, item);
        }

        delegate.bindView(context, position, convertView, item);

        return convertView;
    }

    /**
     * Get view type count.
     */
    @Override
    public final int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    /**
     * Check whether item has stable id value.
     * <p/>
     * 当数据集合为循环时，返回false，否则返回true
     */
    @Override
    public final boolean hasStableIds() {
        // In circular mode many positions map to one item, so ids cannot be stable per position.
        return !circular;
    }

}
