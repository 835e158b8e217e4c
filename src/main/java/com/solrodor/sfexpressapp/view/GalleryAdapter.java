/*
 * Supplies thumbnail views for a list of image URLs shown inside a MyHorizontalScrollView. getView
 * inflates or reuses an item layout, tags its ImageView with the URL and starts an asynchronous
 * load. The load callback then finds the matching view by that tag. The last view handed out is
 * kept in a field, so the callback can fall back to it when the tag lookup in the scroll view
 * finds nothing.
 */
package com.solrodor.sfexpressapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.solrodor.sfexpressapp.AsyncImageLoader;

import java.util.List;

public class GalleryAdapter {
    private LayoutInflater inflater;
    private AsyncImageLoader loader;
    private ImageView imageView;

    private List<String> items;
    private MyHorizontalScrollView scrollView;
    private int selectedIndex;

    private Matrix matrix;

    public GalleryAdapter(Context context, List<String> items, MyHorizontalScrollView scrollView, int selectElement) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        loader = new AsyncImageLoader(context, false);
        this.scrollView = scrollView;
        this.selectedIndex = selectElement;

        matrix = new Matrix();
    }

    public int getCount() {
        return items.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_index_gallery_item, null);
        }
        imageView = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
        String url = items.get(position);
        // The URL tag is what the load callback matches on, so a recycled view that has since been
        // given another URL does not receive this bitmap.
        imageView.setTag(url);
        //设置图片
        loader.loadBitmap(url, new AsyncImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
                try {
                    ImageView imageView = (ImageView) scrollView.findViewWithTag(imageUrl);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    } else if (GalleryAdapter.this.imageView.getTag() != null && GalleryAdapter.this.imageView.getTag().equals(imageUrl)) {
                        GalleryAdapter.this.imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("HScrollViewAdapter", Log.getStackTraceString(e));
                }
            }
        });
        return convertView;
    }

}
