package com.ixvelor.sfim.common.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;

import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.refreshable.a;

/**
 * Supplies the shared refreshable header and the loading, empty and error views; subclasses still
 * provide the data-specific parts of UILoadingConfig.
 */
public abstract class CommonLoadingConfig<D> extends UILoadingConfig<D> {
    @Override
    public View b(LayoutInflater inflater) {
        final View header = inflater.inflate(R.layout.generic_refreshable_header,null);
        // The header layout must contain a view with this id of type a, or the cast fails.
        final a headerController = (a) header.findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(headerController);
        return header;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public View c(LayoutInflater inflater) {
        // Inflated with a null parent, so layout params from the root are dropped until the caller
        // attaches it.
        return inflater.inflate(R.layout.view_common_loading,null);
    }

    @Override
    public View d(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_common_empty,null);
    }

    @Override
    public View e(LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_common_error,null);
    }
}
