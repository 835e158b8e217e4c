/*
 * Adds two constructors that pass the context, the optional source list and the per-item view
 * delegate straight to GenericListAdapter; the second constructor passes no source list.
 */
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
}
