/*
 * Renders an outgoing audio or video call record in the chat list. init looks up the type icon,
 * state label and click targets in rootView once. bind then fills them from the message's
 * AVChatAttachment each time the holder is bound. Drawables and strings come from the avchat
 * module's R, while the layout and view ids come from com.ixvelor.fslinker.R.
 */
package com.ixvelor.sfim.session.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.zenrinex.avchat.R;

/**
 * 会话窗口"音视频聊天"消息项的 ViewHolder。
 *  */

public class AVChatRightMessageHolder extends MsgViewHolder{

    ImageView typeImage;

    TextView stateText;
    private RelativeLayout wholeItemLayout;

    @SuppressLint("StringFormatInvalid")
    @Override
    public void bind(final Object object) {
        super.bind(object);

        TextView text = stateText;

        // A null attachment returns before the icon, label or click listeners are touched, so
        // those views keep whatever an earlier bind set.
        AVChatAttachment attachment = (AVChatAttachment) item.getMessage().getAttachment();
        if (attachment == null) {
            return;
        } else {
            // AUDIO gets the audio icon; any other call type gets the video icon.
            typeImage.setImageResource(attachment.getType() == AVChatType.AUDIO ?
                    R.drawable.avchat_right_type_audio : R.drawable.avchat_right_type_video);
        }

        // States not listed below leave this empty, so the label is shown blank rather than
        // hidden.
        String string = "";
        switch (attachment.getState()) {
            case Success:
                // The attachment's duration is formatted by TimeUtils and inserted into the
                // call-duration string.
                string = String.format(context.getString(R.string.avchat_call_duration), TimeUtils.formatDuration(attachment.getDuration()));
                break;
            // Missed and canceled calls share the same cancel text.
            case Missed:
            case Canceled:
                string = context.getString(com.ixvelor.fslinker.R.string.avchat_call_cancel);
                break;
            case Rejected:
                string = context.getString(R.string.avchat_buddy_reject);
                break;
            default:
                break;
        }
        text.setText(string);
        text.setVisibility(View.VISIBLE);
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
            public void onClick(View view) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return com.ixvelor.fslinker.R.layout.message_item_avchat_right;
    }

    @Override
    public void init() {
        // The base init runs first; every lookup below reads rootView.
        super.init();

        typeImage = (ImageView) rootView.findViewById(com.ixvelor.fslinker.R.id.avchat_type_img);

        stateText = (TextView) rootView.findViewById(com.ixvelor.fslinker.R.id.textViewState);
        wholeItemLayout =(RelativeLayout)rootView.findViewById(com.ixvelor.fslinker.R.id.layout_whole_item);

        // The content layout becomes the inherited contentView, which bind gives its select-mode
        // click listener.
        contentView = rootView.findViewById(com.ixvelor.fslinker.R.id.avchat_cotent_layout);
    }

    @Override
    protected int getSide() {
        // Returns 1, as the other right-side holders here do; the left video holder returns 0.
        return 1;
    }

}
