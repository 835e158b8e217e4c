package evvirel.commons.ui.adapterview;

import android.content.Context;

import java.util.List;

/**
 * {@link GenericListAdapter} with the data-set methods its list screens call: whole-set
 * replacement, appending, inserting and removal by index. Each change notifies the view.
 *
 * @param <D> item type
 */
public class GenericAdapter<D> extends GenericListAdapter<D> {

    public GenericAdapter(Context context, List<D> source, ItemViewAdapter<D> delegate) {
        super(context, source, delegate);
    }

    public GenericAdapter(Context context, ItemViewAdapter<D> delegate) {
        super(context, delegate);
    }

    /** Replaces the data set with a copy of items; null empties it. */
    public void setData(List<D> items) {
        replaceItems(items);
    }

    /** Same as {@link #setData}. */
    public void setDataList(List<D> items) {
        replaceItems(items);
    }

    /** Same as {@link #setData}. */
    public void updateData(List<D> items) {
        replaceItems(items);
    }

    /** Adds items after the current ones. */
    public void addData(List<D> items) {
        addItems(items);
    }

    /** Same as {@link #addData(List)}. */
    public void appendData(List<D> items) {
        addItems(items);
    }

    /** Inserts items starting at position. */
    public void addData(int position, List<D> items) {
        insertItems(position, items);
    }

    /** Removes the item at position. */
    public void removeItem(int position) {
        removeItemAt(position);
    }
}
