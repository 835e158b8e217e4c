package com.ixvelor.sfim.common.adapter;

/**
 * A row holder handed out by a {@link TAdapterDelegate}; an {@link ItemHolder} under that name.
 */
public abstract class TViewHolder extends ItemHolder {
}
