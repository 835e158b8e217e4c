/*
 * Shows a marked sticker by looking up its asset path from the catalog and sticker id, then
 * drawing it as an animated GIF or a still bitmap. The view is looked up in the constructor, so it
 * is ready before initContent runs.
 */
package com.ixvelor.sfim.mark.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.session.emoji.sticker.StickerManager;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StickerMessageHolder extends MarkBaseViewHolder {
    private static final String TAG = "n";
    private GifImageView stickerView;

    public StickerMessageHolder(View itemView) {
        super(itemView);
        stickerView = (GifImageView) itemView.findViewById(R.id.xrz_content);
    }

    @Override
    public void initContent() {
        super.initContent();
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return ;
        }

        if (msgAttachment.content == null) {
            return ;
        }

        String stickerId = msgAttachment.content.chartlet;
        String catelog = msgAttachment.content.catalog;

        String stickerPath = StickerManager.getInstance().getStickerPath(catelog, stickerId);
        try {
            Bitmap b;

            // Paths ending in gif are decoded as animations straight from the app assets. Any
            // other path is decoded once into a bitmap.
            if (stickerPath.endsWith("gif")) {
                // The drawable currently in the view is passed to recycleDrawable before the new
                // GIF replaces it.
                ExpressionUtils.recycleDrawable(stickerView.getDrawable());
                GifDrawable gd = new GifDrawable(context.getAssets(), stickerPath);
                stickerView.setImageDrawable(gd);
            } else {
                b = BitmapFactory.decodeStream(context.getAssets().open(stickerPath));
                stickerView.setImageBitmap(b);
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset, is logged with its stack trace and leaves the
            // previous image in place.
            LogUtil.error(TAG, "图片解析失败" + Log.getStackTraceString(e));
        }
    }
}
