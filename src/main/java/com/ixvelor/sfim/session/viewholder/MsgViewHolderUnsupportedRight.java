/*
 * Right-side placeholder for unsupported message types: it loads the unsupported layout and, in
 * select mode, lets a tap on the whole item toggle the select box.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixvelor.fslinker.R;

/**
 * 不支持的类型
 */
public class MsgViewHolderUnsupportedRight extends MsgViewHolder {

    private RelativeLayout wholeItem;


    @Override
    protected int getLayoutId() {
        return R.layout.unsupport_message_view_right_item;
    }
    @Override
    protected void bind(Object _data) {
        super.bind(_data);

        wholeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });
    }

    @Override
    protected int getSide() {
        return 1;
    }

    @Override
    public void init() {
        super.init();
        // Must be found in init, because bind attaches its click listener to it.
        wholeItem = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);

    }
}
