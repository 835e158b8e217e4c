/*
 * Renders a sent sticker message. It looks up the asset path from the attachment's catalog and
 * chartlet, then shows a GifDrawable when the path ends in "gif" and a decoded bitmap otherwise.
 * The previous drawable is recycled before a new gif replaces it, and onRecycle recycles it when
 * the holder goes off screen. This holder has no progress bar. Clicks on the row or the sticker
 * only toggle the check box in multi-select mode.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.session.emoji.sticker.StickerManager;
import com.ixvelor.sfim.session.model.extension.SFxrzAttachment;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MsgViewHolderGifRight extends MsgViewHolder {
    public GifImageView gifImage;
    private RelativeLayout wholeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.gif_message_view_right_item;
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        final SFxrzAttachment attachment = (SFxrzAttachment) item.getMessage().getAttachment();
        // The path is later opened through AssetManager, so it names a file inside the app's
        // assets.
        String filePath = StickerManager.getInstance().getStickerPath(attachment.getCatalog(), attachment.getChartlet());
        Bitmap bitmap;
        try {
            // A suffix match without a dot: "x.gif" is animated and any other ending is decoded as
            // a still image.
            if (filePath.endsWith("gif")) {
                //回收旧内存
                ExpressionUtils.recycleDrawable(gifImage.getDrawable());
                // Recycling the current drawable first releases the previous gif's memory before
                // this one is loaded.
                GifDrawable gifDrawable = new GifDrawable(NimApplication.getInstance().getAssets(), filePath);
                gifImage.setImageDrawable(gifDrawable);
            } else {
                // The asset stream is decoded into a single bitmap for non-gif stickers.
                bitmap = BitmapFactory.decodeStream(NimApplication.getInstance().getAssets().open(filePath));
                gifImage.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the click listeners below are still attached.
            LogUtil.error("MsgViewHolderGifLeft", "图片解析失败" + Log.getStackTraceString(e));
        }

        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
    }

    /**
     * 此方法用于清理屏幕外的内存
     */
    @Override
    public void onRecycle() {
        //回收gif的内存
        ExpressionUtils.recycleDrawable(gifImage.getDrawable());
    }

    @Override
    public void init() {
        super.init();
        gifImage = (GifImageView) rootView.findViewById(R.id.xrz_content);
        wholeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // The gif view doubles as contentView, so it receives the content click listener.
        contentView = gifImage;
    }

    @Override
    protected int getSide() {
        // Returns 1, the right-side value.
        return 1;
    }

}
