/*
 * Adapts an item list to rows whose views come from ItemHolder objects supplied by a
 * HolderProvider. For each new row, the anonymous delegate asks the provider for a holder,
 * inflates the holder's view and tags the view with it. On each bind, it finds the holder by that
 * tag and binds the item. Every holder created is also kept in the set returned by getHolders.
 */
package com.ixvelor.sfim.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.util.Logger2;

public class HolderAdapter extends GenericAdapter<Object> {

    private final HolderProvider provider;

    public HolderAdapter(Context pContext, List<?> pData, HolderProvider provider) {
        // The delegate must exist before super returns and cannot capture this yet, so it waits in
        // the static sDelegate and receives the adapter right after super completes.
        super(pContext, sDelegate = new HolderAdapterDelegate<Object>(provider.getViewTypeCount()) {
            private LayoutInflater inflater;

            @Override
            public View createView(Context pContext, int pPosition, Object pItem) {
                ItemHolder h = provider.createHolder(pPosition, pItem);
                // Context and adapter are set before createView so the holder's init can already
                // use them.
                h.context = pContext;
                h.adapter = adapter;

                if(inflater == null) {
                    inflater = LayoutInflater.from(pContext);
                }

                View convertView = h.createView(inflater);
                convertView.setTag(h);
                adapter.holders.add(h);

                return convertView;
            }

            @Override
            public void bindView(Context pContext, int pPosition, View pConvertView, Object pItem) {
                ItemHolder h = (ItemHolder) pConvertView.getTag();
                // Position is updated before bind so isFirst and isLast reflect the row being
                // bound.
                h.position = pPosition;

                h.bind(pItem);

                adapter.logItem(pPosition, pConvertView);
            }

            @Override
            public int getItemViewType(int pPosition, Object pItem) {
                return provider.getItemViewType(pPosition, pItem);
            }
        });

        sDelegate.adapter = this;
        // Cleared so the static field no longer refers to this adapter.
        sDelegate = null;

        // The adapter shows the caller's own list: rows added to it appear on the next notify.
        setItems((List) pData);

        this.provider = provider;
        // holders is assigned after setItems, so a row created before this line would find it null.
        holders = new HashSet<>();
    }

    private static HolderAdapterDelegate<Object> sDelegate;

    private static abstract class HolderAdapterDelegate<D> extends ItemViewAdapter<D> {

        protected HolderAdapter adapter;

        public HolderAdapterDelegate(int pViewTypeCount) {
            super(pViewTypeCount);
        }

    }

    private Set<ItemHolder> holders;

    public Set<ItemHolder> getHolders() {
        return holders;
    }

    protected void logItem(int position, View pConvertView) {
        Logger2.debug(HolderAdapter.class, String.valueOf(position));
    }

    /**
     * Gives a recycled row's holder its onRecycle callback; a view with no holder tag is ignored.
     */
    public void recycleView(View recycledView) {
        if(recycledView == null) {
            return;
        }

        ItemHolder h = (ItemHolder) recycledView.getTag();
        if(h != null) {
            h.onRecycle();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return provider.isItemEnabled(position);
    }

}
