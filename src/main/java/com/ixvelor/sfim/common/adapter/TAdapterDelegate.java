/*
 * Narrows createHolder's return type, so callers get a TViewHolder without a cast.
 */
package com.ixvelor.sfim.common.adapter;

/**
 * A {@link HolderProvider} whose holders are {@link TViewHolder}s.
 */
public interface TAdapterDelegate extends HolderProvider {

    @Override
    TViewHolder createHolder(int viewType, Object item);
}
