/*
 * Data-binding adapters for RecyclerView and ImageView attributes: layout manager, item
 * decoration, image URL and nested scrolling. Each binding method applies its value directly to
 * the view when the attribute is bound.
 */
package com.ixvelor.sfim.main.adapter;

import android.databinding.BindingAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;

public class BindingAdapters {

    @BindingAdapter(value = {"mgr"}, requireAll = false)
    public static void bindLayoutManager(RecyclerView view, RecyclerView.LayoutManager mgr) {
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 4, GridLayoutManager.VERTICAL, false);
        view.setLayoutManager(layoutManager);
    }

    @BindingAdapter(value = {"decorator"}, requireAll = false)
    public static void bindDecorator(RecyclerView view, RecyclerView.ItemDecoration decoration) {
        view.addItemDecoration(decoration);
    }

    @BindingAdapter(value = {"url"}, requireAll = false)
    public static void bindImageUrl(ImageView view, String url) {
        PickerImageLoader.loadServiceDefault(url, view);
    }

    @BindingAdapter(value = {"nestedScrollingEnabled"}, requireAll = false)
    public static void bindNestedScrolling(RecyclerView v, boolean enabled) {
        v.setNestedScrollingEnabled(enabled);
    }

}
