/*
 * Shows a fixed left-side layout that displays nothing from the message itself; bind only wires
 * the whole-row tap, so the row can still be selected in select mode.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;

public class UnsupportedLeftViewHolder extends MsgViewHolder {


    private LinearLayout wholeItemLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.unsupport_message_view_left_item;
    }

    @Override
    public void init() {
        super.init();
        wholeItemLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
    }

    @Override
    protected int getSide() {
        return 0;
    }

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // Outside select mode a tap on the row does nothing; in select mode it flips the inherited
        // selectBox.
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });
    }
}
