/*
 * Shows a right-side bubble announcing an online form, built from a RelativeLayout row, so the
 * base init also looks up a progress bar and read-status label. The form title is formatted into a
 * string template from resources. init makes that text the contentView, applies the chat font size
 * and enables link taps. In select mode taps on the row or the bubble toggle the checkbox; outside
 * it they do nothing.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.onlineform.OnlineFormBean;
import com.ixvelor.sfim.session.model.extension.OnlineFormAttachment;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;

public class OnlineFormRightViewHolder extends MsgViewHolder {
    private TextView descView;

    private RelativeLayout wholeItemView;

    @Override
    protected int getSide() {
        return 1;
    }

    @Override
    protected void bind(Object data) {

        // Runs before the attachment is read because it is what assigns item.
        super.bind(data);

        final OnlineFormBean value = ((OnlineFormAttachment) item.getMessage().getAttachment()).getValue();
        // Same template as the left bubble, with the form title as its only format argument.
        descView.setText(String.format(NimApplication.getInstance().getString(R.string.onlineform_message_tip), value.getTitle()));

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
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        descView = (TextView) rootView.findViewById(R.id.textViewOnlineForm);
        // getFontSize is called with null, and the result is applied in scaled pixels.
        descView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        descView.setMovementMethod(LinkMovementMethod.getInstance());

        wholeItemView = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // Making the text the contentView lets bindLongClick attach its long-press handler to it.
        contentView = descView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.online_form_message_view_right_item;
    }
}
