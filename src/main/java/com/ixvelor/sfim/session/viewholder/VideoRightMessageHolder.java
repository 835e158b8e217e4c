/*
 * Renders an outgoing video message as a bubble thumbnail with its size, duration and progress
 * text. Unlike the incoming holder, it only tests whether a thumbnail path is set, not whether the
 * file exists. It requests a download only when the attachment status is transferred. Thumbnail
 * taps open VideoPlayerFragment or, in select mode, flip the checkbox; row taps only flip the
 * checkbox.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.fragment.VideoPlayerFragment;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.session.model.MsgListItem;
import evvirel.commons.ui.drawable.BubbleDrawable;
import com.ixvelor.sfim.session.view.BubbleImageView;

public class VideoRightMessageHolder extends MsgViewHolder {
    public BubbleImageView thumbnailImage;
    protected View maskView;
    private RelativeLayout wholeItemLayout;
    private TextView progressText;
    private TextView sizeText;
    private TextView durationText;

    @Override
    public void bind(final Object object) {
        super.bind(object);
        final VideoAttachment attachment = (VideoAttachment) item.getMessage().getAttachment();
        // Uses the incoming holder's formatSize so both sides show sizes the same way.
        sizeText.setText(VideoLeftMessageHolder.formatSize(attachment.getSize()));
        durationText.setText(com.halilibo.bettervideoplayer.utility.Util.getDurationString(attachment.getDuration(), false));
        thumbnailImage.setArrowLocation(BubbleDrawable.ArrowLocation.RIGHT);

        String thumb = attachment.getThumbPath();

        // Without a path the placeholder is shown; this holder manages no progress bar or alert.
        if (TextUtils.isEmpty(thumb)) {
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            thumbnailImage.setImageResource(R.drawable.default_img_large);
            AttachStatusEnum status = item.getMessage().getAttachStatus();
            // Only a transferred attachment starts a download; other statuses keep the
            // placeholder.
            if (status == AttachStatusEnum.transferred) {
                downloadCurrent();
            }
        } else {
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // 显示缩略图
            PickerImageLoader.loadImage(thumb, thumbnailImage, R.drawable.default_img_large, false, new PickerImageLoader.LoadCallback() {
                @Override
                public void onLoaded(String imagePath, Drawable drawable) {
                    // CENTER_CROP replaces FIT_XY only after a successful load.
                    thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onFailed(String imagePath, Exception e) {
                }
            });
        }
        thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                } else {
                    Bundle bundle = new Bundle();
                    // Reads item at tap time, so it sends whichever message the holder is bound to
                    // at that moment.
                    bundle.putSerializable("KEY_VIDEO_MSG", item.getMessage());
                    GenericFragmnetActivity.startFromContext(context, VideoPlayerFragment.class, bundle);
                }
            }
        });
        // object is cast to MsgListItem to read its progress value, which
        // StringUtil.formatProgress turns into the label text.
        MsgListItem m = (MsgListItem) object;
        progressText.setText(StringUtil.formatProgress(m.progress));
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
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
        return R.layout.video_message_view_right_item;
    }

    @Override
    public void init() {
        super.init();
        thumbnailImage = (BubbleImageView) rootView.findViewById(R.id.imageViewThumbnail);
        contentView = thumbnailImage;

        maskView = rootView.findViewById(R.id.imageViewMask);
        // progressLayout is an inherited field, set here to this layout's progress container.
        progressLayout = rootView.findViewById(R.id.progressLayout);
        progressText = (TextView) rootView.findViewById(R.id.progressTextView);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        sizeText = (TextView) rootView.findViewById(R.id.video_size);
        durationText = (TextView) rootView.findViewById(R.id.video_duration);
    }

    @Override
    protected int getSide() {
        return 1;
    }

}
