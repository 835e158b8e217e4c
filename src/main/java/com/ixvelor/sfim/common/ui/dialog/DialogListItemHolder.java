/*
 * Row view holder for ActionDialog's list that shows a Pair's text in a single TextView, coloured
 * from the Pair's colour resource id.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.util.Pair;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;

public class DialogListItemHolder extends ItemHolder{
    private TextView textView;

    @Override
    protected void bind(Object object) {
        // Items that are not a Pair are ignored, and the row keeps whatever it last displayed.
        if(object instanceof Pair<?, ?>) {
            Pair<?, ?> entry = (Pair<?, ?>)object;
            textView.setText((CharSequence)entry.first);
            // The second value is a colour resource id, such as ActionDialog's default grey,
            // resolved here into a colour.
            textView.setTextColor(context.getResources().getColor((Integer)entry.second));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_dialog_list_item;
    }

    @Override
    protected void init() {
        textView = (TextView)rootView.findViewById(com.zenrinex.avchat.R.id.custom_dialog_text_view);
    }
}
