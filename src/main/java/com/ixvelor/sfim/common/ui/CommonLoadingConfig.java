/*
 * Supplies the shared views that a UILoadingConfig asks for: a pull-to-refresh header styled
 * through CommonHelper, and plain loading, empty and error views inflated from fixed layouts.
 * Automatic loading is switched off, and the data type D is left to concrete subclasses.
 */
package com.ixvelor.sfim.common.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;

import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.refreshable.RefreshableHeader;

public abstract class CommonLoadingConfig<D> extends UILoadingConfig<D> {
    @Override
    public View createHeaderView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // until whoever receives the view attaches it.
        final View header = inflater.inflate(R.layout.generic_refreshable_header,null);
        // The header layout must contain a view with this id of type RefreshableHeader, or the cast fails.
        final RefreshableHeader headerController = (RefreshableHeader) header.findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(headerController);
        return header;
    }

    @Override
    public boolean isAutoLoadEnabled() {
        // Returns false for every subclass that does not override it, so loading happens only when
        // it is triggered explicitly.
        return false;
    }

    @Override
    public View createLoadingView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_common_loading,null);
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_common_empty,null);
    }

    @Override
    public View createErrorView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_common_error,null);
    }
}
