/*
 * Splits a flat list of function items into ViewPager pages of eight, each page a GridView backed
 * by its own MoreFunctionAdapter over a subList of the shared items. Adapters are kept by page
 * index so refreshPage can redraw one page after a click turns off an item's red dot. A click maps
 * the grid cell back to the shared list, stores "OFF" under the item's redDotKey, refreshes that
 * page, then runs the item's listener.
 */
package com.ixvelor.sfim.session.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.zenrinex.avchat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionPagerAdapter extends PagerAdapter {
    private Context context;
    private List<MoreFunctionAdapter.MoreFunctionItem> items;
    private Handler handler;
    private final ViewPager viewPager;
    /**
     * Supplied by the caller, not derived; each page index below it must start inside items, e.g.
     * 11 items allow at most 2 pages, since a start past items.size() makes subList throw.
     */
    private final int pageCount;

    public FunctionPagerAdapter(Context context,List<MoreFunctionAdapter.MoreFunctionItem> items, Handler handler, ViewPager viewPager, int pageCount) {
        this.context = context;
        this.items = items;
        this.handler = handler;
        this.viewPager = viewPager;
        this.pageCount = pageCount;
    }

    private Map<Integer, MoreFunctionAdapter> adapters = new HashMap<>();
    public void refreshPage(int pagePosition) {
        MoreFunctionAdapter adapter = adapters.get(pagePosition);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the page's grid from the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
        // and build it again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Page p shows items p*8 up to (p+1)*8, clamped to the list size: with 11 items page 1
        // gets subList(8, 11), three items.
        int end = (position + 1) * 8;
        end = end > items.size() ? items.size() : end;
        List<MoreFunctionAdapter.MoreFunctionItem> pageItems = items.subList(position * 8, end);
        GridView gridView = new GridView(context);
        MoreFunctionAdapter adapter = new MoreFunctionAdapter(context, pageItems);
        gridView.setAdapter(adapter);
        adapters.put(position, adapter);
        // The column count follows the total item count, not the page's: more than four items
        // gives four columns, otherwise one column per item.
        if(items.size() > 4){
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(items.size());
        }
        gridView.setSelector(R.color.transparent);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER);
        gridView.setTag(position);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds the page index and position is the cell within the page, so page
                // 1, cell 2 resolves to item 10.
                int itemIndex = ((int) parent.getTag()) * 8 + position;
                MoreFunctionAdapter.MoreFunctionItem item = items.get(itemIndex);
                MoreFunctionAdapter.FunctionClickListener listener = item.listener;
                if (item.showRedDot) {
                    PreferenceUtil.putString(context, AppPreferences.getSettingFileName(), item.redDotKey, "OFF");
                    refreshPage((Integer) parent.getTag());
                }

                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

}
