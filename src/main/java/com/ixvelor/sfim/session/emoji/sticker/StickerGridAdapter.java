package com.ixvelor.sfim.session.emoji.sticker;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.expression.database.ExpressionUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

//贴图GridAdapter
public class StickerGridAdapter extends BaseAdapter {

    private Context context;
    private StickerCategory category;
    private int startIndex;


    public StickerGridAdapter(Context context, StickerCategory category, int startIndex) {
        this.context = context;
        this.category = category;
        this.startIndex = startIndex;

    }

    private String toAssetUri(String path) {
        return "file:///android_asset/" + path;
    }

    @Override
    public int getCount() {
        // With 20 stickers and startIndex 16 the page shows 4 cells; with startIndex 8 it is
        // capped at 8.
        return Math.min(category.getStickers().size() - startIndex, 8);
    }

    @Override
    public Object getItem(int i) {
        return category.getStickers().get(startIndex + i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are absolute indices in the category, so a sticker has the same id whichever page
        // shows it.
        return (long) startIndex + i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.nim_sticker_picker_view, null);
            holder = new StickerViewHolder();
            holder.thumbnail = (GifImageView) convertView.findViewById(R.id.sticker_thumb_image);
            holder.descLabel = (TextView) convertView.findViewById(R.id.sticker_desc_label);
            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder) convertView.getTag();
        }
        int pos = startIndex + position;
        if (pos >= category.getStickers().size()) {
            // 避免越界
            return convertView;
        }
        Sticker sticker = (Sticker) category.getStickers().get(startIndex + position);
        if (sticker == null) {
            return convertView;
        }
        String path = StickerManager.getInstance().getStickerAssetPath(sticker.getFolder(), sticker.getFileName());
        try {
            // The suffix test is case-sensitive. Before a new GifDrawable is set, the drawable
            // already in a recycled cell is recycled. Decoding errors are caught and logged below.
            if (path.endsWith("gif")) {
                if (holder != null && holder.thumbnail != null) {
                    ExpressionUtils.recycleDrawable(holder.thumbnail.getDrawable());
                    GifDrawable drawable = new GifDrawable(NimApplication.getInstance().getAssets(), path);
                    holder.thumbnail.setImageDrawable(drawable);
                }
            } else {
                PickerImageLoader.loadImage(toAssetUri(path), holder.thumbnail);
            }
        } catch (Exception e) {
            LogUtil.warn("StickerAdapter", "图片解析失败" + Log.getStackTraceString(e));
        }
        if (holder != null) {
            // Every cell that gets this far hides its description label.
            holder.descLabel.setVisibility(View.GONE);
        }
        return convertView;
    }

    class StickerViewHolder {
        public GifImageView thumbnail;
        public TextView descLabel;
    }

}
