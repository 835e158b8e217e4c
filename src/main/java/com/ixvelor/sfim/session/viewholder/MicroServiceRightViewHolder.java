/*
 * Displays a shared micro-service card on the side coded 1, with an icon, title and summary from
 * the MicroServiceShareBean. init locates the views, with a RelativeLayout as the whole-item row,
 * and makes the shared-view container the inherited contentView. bind fills the views and wires
 * the taps. Tapping the card opens the service through ServiceUtils with the bean's syskey and
 * url. In the inherited selectMode, that tap and a tap on the whole row only flip selectBox.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.servicenum.model.MicroServiceShareBean;
import com.ixvelor.sfim.session.model.extension.MicroServiceShareAttchment;
import com.ixvelor.sfim.utils.ServiceUtils;

public class MicroServiceRightViewHolder extends MsgViewHolder {
    private XCRoundImageView iconView;
    private TextView titleView;
    private TextView contentText;
    private RelativeLayout wholeItemLayout;

    @Override
    protected void init() {
        super.init();
        iconView = (XCRoundImageView) rootView.findViewById(R.id.iv_micro_service_shared_ico);
        titleView = (TextView) rootView.findViewById(R.id.tv_micro_service_shared_title);
        contentText = (TextView) rootView.findViewById(R.id.tv_micro_service_shared_content);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        contentView = rootView.findViewById(R.id.ll_micro_service_shared_view);
    }

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // The cast requires the attachment to be a MicroServiceShareAttchment.
        MicroServiceShareAttchment attachment = (MicroServiceShareAttchment) item.getMessage().getAttachment();
        final MicroServiceShareBean shareBean = attachment.getValue();
        titleView.setText(shareBean.getTitle());
        contentText.setText(shareBean.getContent());
        // The icon is loaded through loadServiceDefault into the round image view.
        PickerImageLoader.loadServiceDefault(shareBean.getPicUrl(), iconView);
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                } else {
                    // Passes the bean's syskey and its url to ServiceUtils, which opens the
                    // service.
                    ServiceUtils.openServiceByCodeWithParam(context, shareBean.getSyskey(), shareBean.getUrl());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_micro_service_shared_view_right;
    }

    @Override
    protected int getSide() {
        // Side code 1 goes with the right layout.
        return 1;
    }
}
