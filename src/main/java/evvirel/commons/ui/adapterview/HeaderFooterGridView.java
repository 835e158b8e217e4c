/*
 * Shows a grid in which each header and footer fills a whole row. When any header or footer info
 * exists at setAdapter time, the caller's adapter is wrapped in HeaderFooterListAdapter, which
 * maps grid positions to header rows, wrapped items, padding cells and footer rows. Each header or
 * footer view sits in the first column of its row, and the rest of that row holds invisible filler
 * cells. The column count is pushed into the wrapper after every measure pass. The count helpers
 * read it through getNumColumnsImpl, which falls back to reflection on older platforms.
 */
package evvirel.commons.ui.adapterview;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import evvirel.commons.telephony.SdkVersion;

/**
 * 在内容前后加入头部和底部,头尾各占一整行(列数由{@link GridView#getNumColumns()}决定,不随头尾不同而改变).
 */
public class HeaderFooterGridView extends GridView {
	/**
	 * Header and footer rows in display order. The wrapper keeps these same list objects rather
	 * than copies, so it sees later changes to them.
	 */
	private ArrayList<ViewInfo> headerViews;
	private ArrayList<ViewInfo> footerViews;

	public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		headerViews = new ArrayList<ViewInfo>();
		footerViews = new ArrayList<ViewInfo>();
	}

	/**
	 * Cells that pad the last row of wrapped items so footers start on a new row; zero when the
	 * current adapter is not the wrapper.
	 */
	private int getFooterViewExtraCount() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof HeaderFooterListAdapter ? ((HeaderFooterListAdapter) adapter).getFillerCount() : 0;
	}

	/**
	 * Before Honeycomb the column count is read from GridView's private mNumColumns field, and a
	 * missing or inaccessible field is rethrown as a RuntimeException.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int getNumColumnsImpl(){
		if(SdkVersion.getSdkInt()>=Build.VERSION_CODES.HONEYCOMB){
			return getNumColumns();
		}
		// 低版本没有getNumColumns(),通过反射读取
		int numColumns = 0;
		try {
			Field field = GridView.class.getDeclaredField("mNumColumns");
			field.setAccessible(true);
			numColumns=field.getInt(this);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return numColumns;
	}
	
	/**
	 * Returns the number of view footers
	 */
	public int getFooterViewCount() {
		// Each footer counts as a full row of cp cells, plus the padding cells before them. For
		// example, 1 footer, 3 columns and 7 items give 1*3 + 2 = 5.
		int cp = getNumColumnsImpl();
		if (cp > 1) {
			return footerViews.size() * cp + getFooterViewExtraCount();
		} else {
			return footerViews.size() + getFooterViewExtraCount();
		}
	}

	/**
	 * Returns the number of view headers
	 */
	public int getHeaderViewCount() {
		// Each header occupies a full row of cp positions, so 2 headers in 3 columns count as 6.
		int cp = getNumColumnsImpl();
		if (cp > 1) {
			return headerViews.size() * cp;
		}
		return headerViews.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The grid settles its column count while measuring, so the wrapper is updated afterwards;
		// setNumColumns notifies observers only when the value actually changes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter instanceof HeaderFooterListAdapter) {
			((HeaderFooterListAdapter)adapter).setNumColumns(getNumColumnsImpl());
		}
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Wrapping happens only if headers or footers exist at this moment; otherwise the adapter
		// is passed through unchanged. A column count of 1 or less leaves the wrapper at its
		// default of 1 until the next measure.
		if (headerViews.size() > 0 || footerViews.size() > 0) {
			HeaderFooterListAdapter wrapped = new HeaderFooterListAdapter(headerViews, footerViews,adapter);
			int cp = getNumColumnsImpl();
			if(cp>1){
				wrapped.setNumColumns(cp);
			}
			super.setAdapter(wrapped);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * One header or footer row: container is the view placed in the row's first cell, data is what
	 * getItem returns for that cell, and selectable feeds isEnabled and areAllItemsEnabled.
	 */
	private static class ViewInfo{
		public ViewGroup container;
		public Object data;
		public boolean selectable;
	}
	

	/**
	 * WrapperListAdapter that add support for arbitrary view headers and footers.
	 * <p/>
	 * <p>
	 * Listeners given this will always receive item positions that equal the raw positions given to the adapter, not the
	 * processed positions.
	 * </p>
	 *
	 */
	private static class HeaderFooterListAdapter implements Filterable, WrapperListAdapter {
		/**
		 * May be null, in which case the methods below treat it as holding no items.
		 */
		final private ListAdapter wrapped;
		final private boolean wrappedFilterable;
		/**
		 * The view most recently returned by getView; filler cells copy its height so a row keeps
		 * an even height.
		 */
		private View lastView;
		private final DataSetObservable observable;
		ArrayList<ViewInfo> headers;
		ArrayList<ViewInfo> footers;

		boolean selectable;

		/**
		 * Wrap the given {@link ListAdapter} with header views and footer views.
		 */
		public HeaderFooterListAdapter(final ArrayList<ViewInfo> headers, final ArrayList<ViewInfo> footers,
				final ListAdapter adapter) {
			super();
			this.observable = new DataSetObservable();
			this.wrapped = adapter;
			this.wrappedFilterable = adapter instanceof Filterable;
			if (headers == null) {
				throw new IllegalArgumentException("headerViewInfos cannot be null");
			}
			if (footers == null) {
				throw new IllegalArgumentException("footerViewInfos cannot be null");
			}
			this.headers = headers;
			this.footers = footers;
			// Computed once here, so selectable flags changed after wrapping do not reach
			// areAllItemsEnabled.
			this.selectable = allSelectable(headers, footers);
		}

		/**
		 * Check if all views in this adapter are selectable.
		 *
		 * @return True if all views are selectable.
		 */
		private boolean allSelectable(final ArrayList<ViewInfo> headers_, final ArrayList<ViewInfo> footers_) {
			if (headers_ != null) {
				for (final ViewInfo item : headers_) {
					if (item.selectable == false) {
						return false;
					}
				}
			}
			if (footers_ != null) {
				for (final ViewInfo item : footers_) {
					if (item.selectable == false) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Number of empty cells that fill the last row of the wrapped items before the footers.
		 */
		private int getFillerCount() {
			// Padding is only needed when footers follow. With 3 columns and 7 items the remainder
			// 1 leaves 3 - 1 = 2 padding cells, while 6 items leave 0.
			final int size = this.footers.size();
			if ((size > 0) && (this.wrapped != null)) {
				final int cp = numColumns;
				final int r = (this.wrapped.getCount() % cp);
				if (r == 0) {
					return 0;
				}
				return cp - r;
			} else {
				return 0;
			}
		}

		public int getHeaderCount() {
			return this.headers.size() * numColumns;
		}

		/**
		 * Set the number of columns in the grid
		 */
		public void setNumColumns(final int numColumns1) {
			// Counts below 1 are rejected because every position mapping divides by numColumns and
			// takes remainders of it.
			if (numColumns1 < 1){
				throw new IllegalArgumentException("Number of columns must be 1 or more");
			}
			if (this.numColumns != numColumns1) {
				this.numColumns = numColumns1;
				notifyChanged();
			}
		}

		private int numColumns = 1;

		@Override
		public boolean areAllItemsEnabled() {
			if (this.wrapped != null) {
				return this.selectable && this.wrapped.areAllItemsEnabled();
			} else {
				return true;
			}
		}

		public int getFooterCount() {
			return this.footers.size() * numColumns + getFillerCount();
		}

		/**
		 * Notifies the registered observers that the data changed.
		 */
		public void notifyChanged() {
			this.observable.notifyChanged();
		}

		/*
		 * WrapperListAdapter implementation.
		 */

		public int getCount() {
			// Total cells are header rows, then wrapped items, then padding and footer rows. With
			// 2 headers, 3 columns, 7 items and 1 footer that is 6 + 7 + 5 = 18.
			final int count = getHeaderCount() + getFooterCount();
			if (this.wrapped != null) {
				return count + this.wrapped.getCount();
			}
			return count;
		}

		/*
		 * ListAdapter implementation.
		 */

		public Filter getFilter() {
			if (this.wrappedFilterable) {
				return ((Filterable) this.wrapped).getFilter();
			}
			return null;
		}

		public Object getItem(final int position) {

			// Positions fall into three bands. With the numbers above, 0 to 5 are header cells, 6
			// to 12 are wrapped items 0 to 6, and 13 to 17 form the footer band. Only the cell at
			// column 0 of a header or footer row carries data; the others return null.
			final int headerSize = getHeaderCount();

			final int wrappedSize = (this.wrapped == null ? 0 : this.wrapped.getCount());

			if (position < headerSize) {
				if (position % numColumns == 0) {
					return this.headers.get(position / numColumns).data;
				} else {
					return null;
				}
			} else if (position >= (headerSize + wrappedSize)) {
				// pos is the offset into the footer rows after skipping padding. Position 13 gives
				// -2 (padding), 15 gives 0 (footer 0) and 16 gives 1 (filler). Position 18 reaches
				// 3 = getFooterCount() - c and throws.
				final int c = getFillerCount();
				final int pos = position - headerSize - wrappedSize - c;
				if(pos>=getFooterCount()-c){
					throw new ArrayIndexOutOfBoundsException(position);
				}
				if(pos>=0 && pos % numColumns == 0) {
					return this.footers.get(pos / numColumns).data;
				}else{
					return null;
				}
			} else {
				return this.wrapped.getItem(position - headerSize);
			}
		}

		/**
		 * Only wrapped items have ids; headers, footers and filler cells all report -1.
		 */
		public long getItemId(final int position) {
			final int n = getHeaderCount();

			if ((this.wrapped != null) && (position >= n)) {
				final int wrappedSize = this.wrapped.getCount();
				final int pos = position - n;
				if (pos < wrappedSize) {
					return this.wrapped.getItemId(pos);
				}
			}
			return -1;
		}

		/**
		 * Header and footer cells get ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the grid does not
		 * recycle. Filler cells share one extra type numbered just past the wrapped adapter's
		 * types, which getViewTypeCount makes room for.
		 */
		public int getItemViewType(final int position) {
			final int headerSize = getHeaderCount();

			final int wrappedSize = (this.wrapped == null ? 0 : this.wrapped.getCount());

			if (position < headerSize) {
				if (position % numColumns == 0) {
					return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
				}
				return this.wrapped != null ? this.wrapped.getViewTypeCount() : 1;
			} else if (position >= (headerSize + wrappedSize)) {
				final int c = getFillerCount();
				final int pos = position - headerSize - wrappedSize - c;
				if (pos < getFooterCount() - c) {
					if(pos>=0 && pos % numColumns == 0){
						return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
					}
					return this.wrapped != null ? this.wrapped.getViewTypeCount() : 1;
				} else {
					// Positions past the footer band land here and get the header-or-footer type
					// instead of an exception.
					return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
				}
			} else {
				return this.wrapped.getItemViewType(position - headerSize);
			}
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			final int headerSize = getHeaderCount();

			final int wrappedSize = (this.wrapped == null ? 0 : this.wrapped.getCount());

			View v = null;
			if (position < headerSize) {
				if (position % numColumns == 0) {
					// A header row reuses the single container view from its ViewInfo, so the same
					// instance is returned each time that cell is drawn.
					ViewInfo hvi = this.headers.get(position / numColumns);
					v = hvi.container;
				} else {
					// invisible filler cell as tall as the previous cell
					if (convertView == null) {
						// A plain View serves as the filler; a convertView offered for the filler
						// type is reused and hidden.
						convertView = new View(parent.getContext());
					}
					convertView.setVisibility(View.INVISIBLE);
					// Takes the height of lastView, the view returned by the previous getView
					// call, so some view must have been returned before.
					convertView.setMinimumHeight(this.lastView.getHeight());
					v = convertView;
				}
			} else if (position >= (headerSize + wrappedSize)) {
				final int c = getFillerCount();
				final int pos = position - headerSize - wrappedSize - c;
				if (pos >= getFooterCount() - c) {
					throw new ArrayIndexOutOfBoundsException(position);
				}
				// A negative pos marks padding cells after the last wrapped item; they are drawn
				// as fillers like the rest of a footer row.
				if (pos % numColumns == 0 && pos >= 0) {
					ViewInfo vi = this.footers.get(pos / numColumns);
					v = vi.container;
				} else {
					if (convertView == null) {
						convertView = new View(parent.getContext());
					}
					convertView.setVisibility(View.INVISIBLE);
					convertView.setMinimumHeight(this.lastView.getHeight());
					v = convertView;
				}
			} else {
				v = this.wrapped.getView(position - headerSize, convertView, parent);
			}
			// Recorded for every returned view, fillers included, so the next filler in a row
			// copies the same height.
			lastView = v;
			return v;
		}

		/**
		 * Adds room for the filler type, which getItemViewType numbers as the wrapped adapter's
		 * type count.
		 */
		public int getViewTypeCount() {
			if (this.wrapped != null) {
				return this.wrapped.getViewTypeCount() + 2;
			} else {
				return 2;
			}
		}

		public ListAdapter getWrappedAdapter() {
			return this.wrapped;
		}

		public boolean hasStableIds() {
			if (this.wrapped != null) {
				return this.wrapped.hasStableIds();
			} else {
				return false;
			}
		}

		/**
		 * The adapter is empty only when there are no wrapped items and no header, footer or
		 * padding cells.
		 */
		public boolean isEmpty() {
			return ((this.wrapped == null) || this.wrapped.isEmpty()) && (getHeaderCount() == 0)
					&& (getFooterCount() == 0);
		}

		public boolean isEnabled(final int position) {
			final int n = getHeaderCount();
			final int m = (this.wrapped == null ? 0 : this.wrapped.getCount());
			final int positionBak = position;
			if (position < n) {
				// Only the first cell of a header row can be enabled, and only if its ViewInfo is
				// selectable; filler cells never are.
				return position % numColumns == 0 && this.headers.get(position / numColumns).selectable;
			} else if (position >= n + m) {
				final int c = getFillerCount();
				final int p = position - n - m - c;
				if (p >= getFooterCount() - c) {
					throw new ArrayIndexOutOfBoundsException(positionBak);
				}
				if (p >= 0) {
					return p % numColumns == 0 && this.footers.get(p / numColumns).selectable;
				}
				return false;
			} else {
				return this.wrapped.isEnabled(position - n);
			}
		}

		/**
		 * The observer is registered on both sides. The local observable reports column-count
		 * changes from setNumColumns, and the wrapped adapter reports its own data changes.
		 */
		public void registerDataSetObserver(final DataSetObserver observer) {
			this.observable.registerObserver(observer);

			if (this.wrapped != null) {
				this.wrapped.registerDataSetObserver(observer);
			}
		}

		public void unregisterDataSetObserver(final DataSetObserver observer) {
			this.observable.unregisterObserver(observer);
			if (this.wrapped != null) {
				this.wrapped.unregisterDataSetObserver(observer);
			}
		}
	}

	/**
	 * Container for a header or footer view. It measures at the grid's measured width minus
	 * horizontal padding, keeping the incoming spec mode, so the view spans all columns rather
	 * than one cell. grid must be set before measuring.
	 */
	private class FullWidthFixedViewLayout extends FrameLayout {

		HeaderFooterGridView grid;

		protected FullWidthFixedViewLayout() {
			super(null);
		}

		@Override
		protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(grid.getMeasuredWidth() - grid.getPaddingLeft()
					- grid.getPaddingRight(), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		}
	}

}
