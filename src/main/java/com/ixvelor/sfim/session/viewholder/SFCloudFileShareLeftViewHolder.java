/*
 * Shows a shared cloud-file message as a card with title, invalid-time text and an icon loaded
 * from the bean's logo URL. init looks up the views, and bind fills them and sets two click
 * listeners for every message. The outer row layout reacts only in select mode, toggling the
 * checkbox. The inner card toggles it too in select mode. Otherwise it opens the cached
 * "CLOUD-SCSS-CORE" service with the file's external path.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.session.model.extension.SFCloudFileShareAttachment;
import com.ixvelor.sfim.sfcloud.SFCloudFileShareBean;
import com.ixvelor.sfim.utils.ServiceUtils;

public class SFCloudFileShareLeftViewHolder extends MsgViewHolder {
    private ImageView fileIcon;
    private TextView titleText;
    private TextView invalidTimeText;
    private LinearLayout wholeLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // The cast assumes a SFCloudFileShareAttachment; any other attachment type throws
        // ClassCastException.
        SFCloudFileShareAttachment attachment = (SFCloudFileShareAttachment) item.getMessage().getAttachment();
        final SFCloudFileShareBean fileBean = attachment.getValue();
        titleText.setText(fileBean.getTitle());
        invalidTimeText.setText(fileBean.getInvalidTime());
        PickerImageLoader.loadServiceIcon(fileBean.getLogoUrl(), fileIcon);
        // Outside select mode taps on the outer row do nothing; only the inner card opens the
        // file.
        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isSelected = selectBox.isChecked();
                    selectBox.setChecked(!isSelected);
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isSelected = selectBox.isChecked();
                    selectBox.setChecked(!isSelected);
                } else {
                    // The file is identified to the service only by its external path.
                    ServiceUtils.openCachedService(context, "CLOUD-SCSS-CORE", fileBean.getExternalPath());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sfcloud_fileshare_msg_view_left_item;
    }

    @Override
    protected void init() {
        super.init();
        fileIcon = (ImageView) rootView.findViewById(R.id.iv_sfcloud_file_shared_ico);
        titleText = (TextView) rootView.findViewById(R.id.tv_sfcloud_file_shared_title);
        invalidTimeText = (TextView) rootView.findViewById(R.id.tv_sfcloud_file_shared_content);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is the inherited field that receives bind's second listener, so this id
        // decides which area opens the file.
        contentView = rootView.findViewById(R.id.ll_sfcloud_file_shared_view);
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
