/*
 * Renders an incoming audio or video call record in the chat list. init looks up the call-type
 * icon, state text, row and bubble once, and bind runs after the base class has bound the shared
 * item state. bind picks the icon from the call type and the text from the call state. Both the
 * row and the bubble only toggle the selection checkbox while selection mode is on, so outside
 * selection mode taps do nothing.
 */
package com.ixvelor.sfim.session.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.zenrinex.avchat.R;

public class AvChatLeftViewHolder extends MsgViewHolder {

    ImageView avChatTypeView;
    TextView stateView;
    private LinearLayout wholeItemLayout;

    @SuppressLint("StringFormatInvalid")
    @Override
    public void bind(Object data) {
        super.bind(data);
        final TextView contentTextView = stateView;
        IMMessage message = item.getMessage();
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        // A message without a call attachment returns here, before the icon, state text or click
        // listeners are touched, so those views keep whatever an earlier binding set.
        if (attachment == null) {
            return;
        }

        // Only AUDIO gets the audio icon; every other call type falls through to the video icon.
        if (attachment.getType() == AVChatType.AUDIO) {
            avChatTypeView.setImageResource(R.drawable.avchat_right_type_audio);
        } else {
            avChatTypeView.setImageResource(R.drawable.avchat_right_type_video);
        }

        // Any state without a case below leaves this empty string, and the view is still made
        // visible with it.
        String text = "";
        switch (attachment.getState()) {
            case Success:
                int s = attachment.getDuration();
                text = String.format(context.getString(R.string.avchat_call_duration), TimeUtils.formatDuration(s));
                break;
            case Missed:
            // Missed and Canceled share one message, so the two states look the same in the list.
            case Canceled:
                text = context.getString(com.ixvelor.fslinker.R.string.avchat_call_canceled);
                break;
            case Rejected:
                text = context.getString(com.ixvelor.fslinker.R.string.avchat_reject);
                break;
            default:
                break;
        }
        contentTextView.setText(text);
        contentTextView.setVisibility(View.VISIBLE);

        //点击整个item
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return com.ixvelor.fslinker.R.layout.message_item_avchat_left;
    }

    @Override
    public void init() {
        super.init();
        avChatTypeView = (ImageView) rootView.findViewById(com.ixvelor.fslinker.R.id.avchat_type_img);
        stateView = (TextView) rootView.findViewById(com.ixvelor.fslinker.R.id.textViewState);
        wholeItemLayout = (LinearLayout) rootView.findViewById(com.ixvelor.fslinker.R.id.layout_whole_item);
        // Assigning contentView here makes the base class's bubble reference point at the call
        // layout, and bind attaches its selection listener to that layout.
        this.contentView = rootView.findViewById(com.ixvelor.fslinker.R.id.avchat_cotent_layout);
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
