/*
 * Renders a received sticker message. It resolves the sticker's asset path from the attachment's
 * catalog and chartlet, then shows an animated GifDrawable for paths ending in "gif" and a decoded
 * static bitmap for anything else. Before a new gif is set, the drawable already in the view is
 * recycled; onRecycle recycles it again when the holder leaves the screen. The progress bar is
 * kept hidden. Clicks only toggle the row's check box in multi-select mode.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.session.emoji.sticker.StickerManager;
import com.ixvelor.sfim.session.model.extension.SFxrzAttachment;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MsgViewHolderGifLeft extends MsgViewHolder {
    private GifImageView gifImage;
    /**
     * Hidden in init and again on every bind, so it never shows for this message type.
     */
    public ProgressBar progressBar;
    private LinearLayout wholeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.gif_message_view_left_item;
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        progressBar.setVisibility(View.GONE);
        final SFxrzAttachment attachment = (SFxrzAttachment) item.getMessage().getAttachment();
        // The returned path is opened through the app's AssetManager, so it must name a file
        // inside the assets.
        String filePath = StickerManager.getInstance().getStickerPath(attachment.getCatalog(), attachment.getChartlet());
        Bitmap bitmap;
        try {
            // The check is a plain suffix match without a dot, so "a.gif" takes the animated
            // branch and "a.png" takes the bitmap branch.
            if (filePath.endsWith("gif")) {
                //回收旧内存
                ExpressionUtils.recycleDrawable(gifImage.getDrawable());
                // The old drawable is recycled first so that its memory is freed before the new
                // gif is decoded into the same view.
                GifDrawable gifDrawable = new GifDrawable(NimApplication.getInstance().getAssets(), filePath);
                gifImage.setImageDrawable(gifDrawable);
            } else {
                // Non-gif stickers are decoded once into a bitmap from the asset stream.
                bitmap = BitmapFactory.decodeStream(NimApplication.getInstance().getAssets().open(filePath));
                gifImage.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Any decoding or asset error is only logged. bind still goes on to set the click
            // listeners.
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
        // The progress bar is looked up by a shared audio-progress id and hidden at once.
        progressBar = (ProgressBar) rootView.findViewById(R.id.sns_audio_download_progressBar);
        progressBar.setVisibility(View.GONE);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // The sticker view itself is the content view, so the content click listener goes on the
        // image.
        contentView = gifImage;
    }

    @Override
    protected int getSide() {
        // Returns 0, the left-side value.
        return 0;
    }

}
