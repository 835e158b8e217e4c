/*
 * Shows a left-side bubble announcing an online form, inserting the form title into a string
 * template from resources. init makes the description text the contentView, sizes it from the chat
 * font setting and enables link taps; bind runs the base binding before reading the attachment.
 * Taps on the row or the bubble toggle the selection checkbox in select mode and do nothing
 * otherwise.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.onlineform.OnlineFormBean;
import com.ixvelor.sfim.session.model.extension.OnlineFormAttachment;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;

public class OnlineFormLeftViewHolder extends MsgViewHolder {
    private TextView descView;

    private LinearLayout wholeItemView;

    @Override
    protected int getSide() {
        return 0;
    }

    @Override
    protected void bind(Object data) {

        // Must come first, since it stores item, which the next line reads.
        super.bind(data);

        final OnlineFormBean value = ((OnlineFormAttachment) item.getMessage().getAttachment()).getValue();
        // The form title is the single format argument given to the resource template.
        descView.setText(String.format(NimApplication.getInstance().getString(R.string.onlineform_message_tip), value.getTitle()));

        wholeItemView.setOnClickListener(new View.OnClickListener() {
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
        // Passes null to getFontSize; setTextSize with one argument reads the value as scaled
        // pixels.
        descView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        descView.setMovementMethod(LinkMovementMethod.getInstance());

        wholeItemView = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // The description doubles as the bubble, so the base class's long-press handling attaches
        // to this text.
        contentView = descView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.online_form_message_view_left_item;
    }
}
