/*
 * Shows a marked image as a thumbnail and, when tapped, opens a photo viewer over a shared list of
 * image urls. bindData loads the image and registers its url with MarkAssociateHelper.
 * onContentClick reads that shared list back to build the viewer's pages.
 */
package com.ixvelor.sfim.mark.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.mark.associate.MarkAssociateHelper;
import com.solrodor.sfexpressapp.PhotoViewActivity;
import com.solrodor.sfexpressapp.view.PhotoViewOption;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import java.util.ArrayList;
import java.util.List;

public class ImageMessageHolder extends MarkBaseViewHolder{

    ImageView imageView;
    private String imageUrl;
    public ImageMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();
        imageView = (ImageView) itemView.findViewById(R.id.iv_mark_image);
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        // A missing attachment and an empty url both fall back to the default article drawable, so
        // a recycled view does not keep an old image.
        if (msgAttachment == null) {
            imageView.setImageResource(R.drawable.article_def);
            return ;
        }
        imageUrl = msgAttachment.url;
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.article_def);
            return;
        }
        // The url is recorded before loading so that a later tap can find it in the shared list.
        MarkAssociateHelper.addTipAccount(imageUrl);

        PickerImageLoader.loadImage(imageUrl, imageView, R.drawable.article_def, true, null, false);
    }

    @Override
    public void onContentClick() {
        List<String> list = MarkAssociateHelper.getTipAccounts();
        List<String> imageList = new ArrayList<>();

        if (list == null) {
            return;
        } else if (list.isEmpty()) {
            return;
        }

        // position starts at 0 and ends at the last index whose url equals imageUrl. For example,
        // list [a,b,c] with imageUrl b opens at 1, and an unmatched url opens at the first image.
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(imageUrl, list.get(i))) {
                position = i;
            }

            imageList.add(list.get(i));
        }

        if (imageList.isEmpty()) {
            return;
        }


        //调用图片浏览器
        String[] images = imageList.toArray(new String[]{});
        PhotoViewOption option = new PhotoViewOption();
        option.sendToFriend = true;
        option.canSavePicture = true;

        // The watermark follows MarkAssociateHelper.isEnabled() at the moment of the tap, not at
        // bind time.
        if (MarkAssociateHelper.isEnabled()) {
            option.waterMask = true;
        } else {
            option.waterMask = false;
        }

        PhotoViewActivity.startWithOption(context, images, 3, position, option);
    }
}
