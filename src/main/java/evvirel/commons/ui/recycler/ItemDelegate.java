package evvirel.commons.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Represents an adapter delegate, which creates view holders and binds
 * item data to them.
 *
 * @param <D> the delegate class for item data type
 * @see GenericRecyclerAdapter
 */
public abstract class ItemDelegate<D> {

    /**
     * 提供适用于{@link ItemDelegate}的{@link RecyclerView.ViewHolder}实现类
     */
    public static class DelegateViewHolder extends RecyclerView.ViewHolder {

        /**
         * Cache of the children views
         */
        private View[] views;

        /**
         * Creates a new DelegateViewHolder
         *
         * @param root the view object to construct the new DelegateViewHolder
         */
        public DelegateViewHolder(View root) {
            super(root);
        }

        /**
         * Get cached view at the specified index
         *
         * @param position the position of the viewholder cache
         * @return the view value
         */
        public View getView(int position) {
            // Returns null-safe results only after setViews has been called. The index must fall
            // inside the array given there.
            return views[position];
        }

        /**
         * Set a cache list of child views
         *
         * @param childViews the children view list
         * @return this delegate view holder instance
         */
        public DelegateViewHolder setViews(View... childViews) {
            // Keeps the varargs array as given. The order of the arguments fixes the index each
            // view is read back with in getView.
            this.views = childViews;
            return this;
        }
    }

    /**
     * Callback of creating {@link RecyclerView.ViewHolder} for an item view
     *
     * @param context  app {@link Context}
     * @param viewType item view type
     * @return a {@link RecyclerView.ViewHolder} based {@link View} object
     * @see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    public abstract RecyclerView.ViewHolder createViewHolder(Context context, int viewType);

    /**
     * Bind a specified {@link View} with an item
     *
     * @param viewHolder {@link RecyclerView.ViewHolder} to bind view and data source
     * @param position   to get whichever view created
     * @param item       the item to be adapted to the view
     * @see RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType, D item);

    /**
     * The default id is the item's identity hash, not its equals or hashCode, so an equal but
     * distinct object gets a different id. Null items get -1. Identity hashes are not guaranteed
     * to be unique.
     */
    public long getItemId(int position, D d) {
        return d != null ? System.identityHashCode(d) : -1;
    }

    /**
     * A single view type by default. Subclasses return other values to get separate holders per
     * type.
     */
    public int getItemViewType(int position, D d) {
        return 0;
    }

}
