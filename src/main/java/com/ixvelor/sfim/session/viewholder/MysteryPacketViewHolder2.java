/*
 * Shows a mystery-packet message as a left-side bubble with the title and content of its
 * MysteryExpressBean. In selection mode taps flip the selection box. Otherwise a tap on the bubble
 * shows a loading dialog and executes a ReceiveSecretFileRequest for the bean's group id. init
 * must have run before bind, since bind sets click listeners on the views init finds.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.model.MysteryExpressBean;
import com.ixvelor.sfim.common.http.secretfile.ReceiveSecretFileRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.session.model.extension.MysteryExpressAttachment;

public class MysteryPacketViewHolder2 extends MsgViewHolder{

    private TextView titleView;
    private TextView descView;
    private LinearLayout wholeItemLayout;


    @Override
    protected void bind(Object object) {
        super.bind(object);
        // Unchecked cast: the holder expects a MysteryExpressAttachment on every message it binds.
        MysteryExpressAttachment attarchment = (MysteryExpressAttachment) item.getMessage().getAttachment();
        final MysteryExpressBean msgBean = attarchment.getValue();
        titleView.setText(msgBean.getTitle());
        descView.setText(msgBean.getContent());
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
        // contentView is the bubble assigned in init.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }else{
                    // The dialog is shown before the request starts.
                    LoadingDialog.show(context,null,false);
                    ReceiveSecretFileRequest request=new ReceiveSecretFileRequest(msgBean.getGroupid());
                    request.execute();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mysterious_packet_left;
    }

    @Override
    protected void init() {
        super.init();
        titleView = (TextView) rootView.findViewById(R.id.mysterious_packet_title);
        descView = (TextView) rootView.findViewById(R.id.mysterious_packet_content);
        wholeItemLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // Assigning contentView here gives bind the bubble that its click handler goes on.
        contentView = rootView.findViewById(R.id.mysterious_packet_view);

    }

    @Override
    protected int getSide() {
        // 左侧
        return 0;
    }
}
