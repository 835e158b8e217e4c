/*
 * Feeds a grid of image thumbnails from a list of URL strings, appending .thumbnail to each URL
 * and loading it with a default image while it loads.
 */
package com.ixvelor.sfim.dickonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;

import java.util.List;

public class PicGridAdapter extends BaseAdapter {
    List<String> imageUrls;
    private Context context;

    public PicGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference; a null list makes getCount return 0, giving an empty
     * grid.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        if (imageUrls == null) {
            return 0;
        }
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A reused view keeps its inflated layout, but no holder is kept, so the ImageView is
        // looked up again on every call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.addevent_pic_item, null);
        }
        ImageView imageView = view.findViewById(R.id.addevent_pic);
        // A null entry is treated as an empty string, so only the suffix .thumbnail is requested
        // for it.
        String imgUrl = getItem(position) == null ? "" : (String) getItem(position);
        PickerImageLoader.loadImage(imgUrl + ".thumbnail", imageView, R.drawable.bossonline_image_def);
        return view;
    }
}
