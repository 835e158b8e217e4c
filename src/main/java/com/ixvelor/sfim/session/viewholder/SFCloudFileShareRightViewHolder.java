/*
 * Shows a shared cloud-file card with title, invalid-time text and service icon, in the layout
 * whose getSide value is 1. init finds the views, and bind fills them and installs two listeners
 * per message. The outer RelativeLayout row acts only in select mode, toggling the checkbox. The
 * inner card toggles it there too. Otherwise it opens the cached "CLOUD-SCSS-CORE" service with
 * the file's external path.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.session.model.extension.SFCloudFileShareAttachment;
import com.ixvelor.sfim.sfcloud.SFCloudFileShareBean;
import com.ixvelor.sfim.utils.ServiceUtils;

public class SFCloudFileShareRightViewHolder extends MsgViewHolder {
    private ImageView fileIcon;
    private TextView titleText;
    private TextView invalidTimeText;
    private RelativeLayout wholeLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // The cast requires the message to carry a SFCloudFileShareAttachment; otherwise it throws
        // ClassCastException.
        SFCloudFileShareAttachment attachment = (SFCloudFileShareAttachment) item.getMessage().getAttachment();
        final SFCloudFileShareBean fileBean = attachment.getValue();
        titleText.setText(fileBean.getTitle());
        invalidTimeText.setText(fileBean.getInvalidTime());
        PickerImageLoader.loadServiceIcon(fileBean.getLogoUrl(), fileIcon);
        // Outside select mode this outer listener ignores taps, leaving file opening to the inner
        // card.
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
                    // Only the external path from the bean is passed to identify the file.
                    ServiceUtils.openCachedService(context, "CLOUD-SCSS-CORE", fileBean.getExternalPath());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sfcloud_fileshare_msg_view_right_item;
    }

    @Override
    protected void init() {
        super.init();
        fileIcon = (ImageView) rootView.findViewById(R.id.iv_sfcloud_file_shared_ico);
        titleText = (TextView) rootView.findViewById(R.id.tv_sfcloud_file_shared_title);
        invalidTimeText = (TextView) rootView.findViewById(R.id.tv_sfcloud_file_shared_content);
        wholeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // bind attaches the opening listener to this inherited contentView, so it must be assigned
        // before bind.
        contentView = rootView.findViewById(R.id.ll_sfcloud_file_shared_view);
    }

    @Override
    protected int getSide() {
        return 1;
    }
}
