/*
 * Serves a fixed list of prebuilt views as ViewPager pages. instantiateItem adds the view at that
 * position to the pager and returns it as the page key, destroyItem removes it, and
 * isViewFromObject matches by identity.
 */
package com.solrodor.Widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    /**
     * The list is kept by reference and getCount reads its size on each call.
     */
    private List<View> views;  
      
    public ViewListPagerAdapter(List<View> views) {   
        super();   
        this.views = views;   
    }   
    @Override
    public void destroyItem(View view, int position, Object object) {   
        ((ViewPager) view).removeView(views.get(position));   
    }   
  
    @Override
    public int getCount() {   
        return views.size();   
    }   
  
    @Override
    public Object instantiateItem(View view, int position) {   
        ((ViewPager) view).addView(views.get(position));   
          
        return views.get(position);   
    }   
  
    @Override
    public boolean isViewFromObject(View view, Object object) {   
        return view == object;   
    }   
  
 }
