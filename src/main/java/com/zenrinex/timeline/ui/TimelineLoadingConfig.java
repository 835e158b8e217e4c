/*
 * Supplies the timeline screens' pull-to-refresh header and the loading, empty and error views to
 * the UILoadingConfig base. It keeps the content containers of the last three in protected fields
 * so subclasses can fill them. Each field stays null until its create method has run.
 */
package com.zenrinex.timeline.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinex.baselibrary.utils.RefreshableHeaderHelper;
import com.zenrinex.timeline.R;

import evvirel.commons.ui.UILoadingConfig;

public abstract class TimelineLoadingConfig<D> extends UILoadingConfig<D> {

    protected ViewGroup emptyContent;
    protected ViewGroup errorContent;
    protected ViewGroup loadingContent;

    // 下拉刷新头部
    @Override
    public View createHeaderView(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.time_line_generic_refreshable_header, null);
        // The header widget is handed to RefreshableHeaderHelper before the view is returned.
        RefreshableHeaderHelper.init((evvirel.commons.ui.refreshable.RefreshableHeader) headerView.findViewById(R.id.refreshable_header));
        return headerView;
    }

    @Override
    public boolean isAutoLoadEnabled() {
        return false;
    }

    // 加载中视图
    @Override
    public View createLoadingView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root layout params are not applied here; the
        // whole view is kept as the container.
        loadingContent = (ViewGroup) inflater.inflate(R.layout.time_line_view_common_loading, null);
        return loadingContent;
    }

    // 空数据视图
    @Override
    public View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.time_line_view_common_empty, null);
        emptyContent = (ViewGroup) emptyView.findViewById(R.id.ll_content);
        return emptyView;
    }

    // 加载失败视图
    @Override
    public View createErrorView(LayoutInflater inflater) {
        View errorView = inflater.inflate(R.layout.time_line_view_common_error, null);
        errorContent = (ViewGroup) errorView.findViewById(R.id.ll_content);
        return errorView;
    }

}
