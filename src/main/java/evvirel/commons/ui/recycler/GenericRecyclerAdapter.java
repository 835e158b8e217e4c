package evvirel.commons.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic {@link RecyclerView.Adapter} implementation for {@link RecyclerView}.
 * <p/>
 * 基于{@link RecyclerView.Adapter}泛型的{@link RecyclerView}数据来源的抽象
 *
 * @param <D>the type of data what will be adapted in {@link RecyclerView}
 * @see ItemDelegate
 * @see RecyclerView
 */
public class GenericRecyclerAdapter<D> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * app context
     */
    Context context = null;

    /**
     * the data set
     */
    private List<D> items = new ArrayList<>();

    /**
     * Delegate implementation {@link ItemDelegate}
     */
    private ItemDelegate<D> delegate;

    /**
     * Context and delegate are required. The data source is copied with 10 slots of spare room, so
     * later changes to the caller's list are not seen.
     */
    public GenericRecyclerAdapter(Context context, List<D> dataSource, ItemDelegate<D> delegate) {
        if (context == null || delegate == null) {
            throw new NullPointerException();
        }

        this.context = context;
        this.delegate = delegate;

        if (dataSource != null) {
            this.items = new ArrayList<>(dataSource.size() + 10);
            this.items.addAll(dataSource);
        }

        // Must be set before any observer is registered, since RecyclerView throws
        // IllegalStateException otherwise. Ids therefore always come from ItemDelegate.getItemId.
        setHasStableIds(true);
    }

    /**
     * get one item from the data set by index
     *
     * @param position
     * @return item at position
     */
    public D getItemAt(int position) {
        return items.get(position);
    }

    /**
     * A null list empties the adapter. Otherwise the list is copied, and the whole view is
     * refreshed.
     */
    public void setItems(List<D> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>(items.size() + 10);
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        return delegate.getItemId(position, getItemAt(position));
    }

    @Override
    public final int getItemViewType(int position) {
        return delegate.getItemViewType(position, getItemAt(position));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Passes the holder's own view type instead of asking the delegate again.
        delegate.bindViewHolder(viewHolder, position, viewHolder.getItemViewType(), getItemAt(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent ViewGroup is not passed on; the delegate gets only the context and the view
        // type.
        return delegate.createViewHolder(context, viewType);
    }

}
