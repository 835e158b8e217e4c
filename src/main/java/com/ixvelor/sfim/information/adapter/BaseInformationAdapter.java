/*
 * Supplies a RecyclerView adapter base whose list callbacks do nothing and report zero rows, so
 * subclasses override the ones they need. Subclasses also inherit markAsRead, which records an
 * article as read in the subscription cache and flags the bean, and two helpers that size image
 * views from the screen width before their images load.
 */
package com.ixvelor.sfim.information.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;

import java.util.List;

public class BaseInformationAdapter extends RecyclerView.Adapter {

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Updates the shared cache first, then the in-memory bean, then rebinds every row so the read
     * state shows at once; item must be non-null.
     */
    protected void markAsRead(String inforId, InformationItemContentBean item) {
        SubscriptionCache.getInstance(NimApplication.getInstance())
                .markAsRead(inforId, item.getArticleid());
        item.setRead(true);
        notifyDataSetChanged();
    }

    public void onRefresh() {}

    public void onPositionChanged(int layoutRes) {}

    public void setItems(List<InformationItemBean> items) {}

    public void appendItems(List<InformationItemBean> items) {}

    public View applyGridSize(View view) {
        int screenWidth = ScreenUtil.getScreenWidth();
        // Three columns after 28dp of margins, at 16:9: a 1080px screen at 3x density gives (1080
        // - 84) / 3 = 332 wide and 332 * 9 / 16 = 186 high, integer division truncating.
        int columnWidth = (screenWidth - ScreenUtil.dpToPx(28.0F)) / 3;
        int height = columnWidth * 9 / 16;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = columnWidth;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        return view;
    }

    public View applyWideSize(View view) {
        int screenWidth = ScreenUtil.getScreenWidth();
        // Leaves the width to the layout and only sets a 16:9 height for the screen width minus
        // 16dp, e.g. (1080 - 48) * 9 / 16 = 580.
        int height = (screenWidth - ScreenUtil.dpToPx(16.0F)) * 9 / 16;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        return view;
    }
}
