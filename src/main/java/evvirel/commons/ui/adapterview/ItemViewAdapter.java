/*
 * Base for per-item view logic: subclasses create views and bind items to them, and may split
 * items into up to viewTypeCount types through getItemViewType. By default an item's id is its
 * identity hash code, or -1 for a null item. ViewHolder keeps a set of child views and a tag
 * alongside a bound view.
 */
package evvirel.commons.ui.adapterview;

import android.content.Context;
import android.view.View;

/**
 * Creates and binds the item views of an adapter view.
 * 
 * @param <D> item type
 */
public abstract class ItemViewAdapter<D> {


	private int viewTypeCount;

	public ItemViewAdapter() {
		this(1);
	}

	public ItemViewAdapter(int viewTypeCount) {
		// At least one view type is required; the default constructor uses exactly one.
		if (viewTypeCount <= 0) {
			throw new java.lang.IllegalArgumentException(
					"viewTypeCount should great than zero.");
		}
		this.viewTypeCount = viewTypeCount;
	}

	public final int getViewTypeCount() {
		return this.viewTypeCount;
	}

	public int getItemViewType(int pos, D item) {
		return 0;
	}

	public abstract View createView(Context context, int pos, D item);

	public abstract void bindView(Context context, int pos, View itemView,
			D item);

	public long getItemId(int pos, D item) {
		return null != item ? System.identityHashCode(item) : -1;
	}

	public static class ViewHolder {
		protected View[] views = null;
		protected Object tag = null;

		public ViewHolder() {
		}

		public ViewHolder(View... views) {
			this.views = views;
		}

		public View[] getViews() {
			return views;
		}
	}

}
