/*
 * Shows a right-side bubble for a message whose attachment carries a title and content; tapping
 * the bubble starts a ReceiveSecretFileRequest for the attachment's group id. init extends the
 * base lookup with the title, description and whole-row views and makes the bubble the contentView
 * used for long-press handling. bind runs the base binding first so item is set before the
 * attachment is read. In select mode taps on either the row or the bubble toggle the checkbox
 * instead.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.model.MysteryExpressBean;
import com.ixvelor.sfim.common.http.secretfile.ReceiveSecretFileRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.session.model.extension.MysteryExpressAttachment;

public class MysteryPacketViewHolder extends MsgViewHolder {
    private TextView titleView;
    private TextView descView;

    private RelativeLayout wholeItemView;

    @Override
    protected int getSide() {
        return 1;
    }

    @Override
    protected void bind(Object data) {

        // Must run first, because it assigns item, which the next line reads.
        super.bind(data);

        final MysteryExpressBean mysteryBean = ((MysteryExpressAttachment) item.getMessage().getAttachment()).getValue();
        titleView.setText(mysteryBean.getTitle());
        descView.setText(mysteryBean.getContent());

        wholeItemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean chk = selectBox.isChecked();
                    selectBox.setChecked(!chk);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean chk = selectBox.isChecked();
                    selectBox.setChecked(!chk);
                } else {
                    // The dialog is shown before the request starts and is not dismissed in this
                    // class.
                    LoadingDialog.show(context, null, false);
                    new ReceiveSecretFileRequest(mysteryBean.getGroupid()).execute();
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        titleView = (TextView) rootView.findViewById(R.id.mysterious_packet_title);
        descView = (TextView) rootView.findViewById(R.id.mysterious_packet_content);

        wholeItemView = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // Assigned after super.init, which leaves contentView unset, and before any bind, so
        // bindLongClick finds the bubble.
        contentView = rootView.findViewById(R.id.mysterious_packet_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mysterious_packet_right;
    }
}
