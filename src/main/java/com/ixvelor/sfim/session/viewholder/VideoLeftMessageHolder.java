/*
 * Renders an incoming video message as a bubble thumbnail with its size and duration. bind checks
 * whether the thumbnail file is on disk. If it is not, the attachment status chooses between a
 * placeholder that starts a download, a progress bar or an alert; if it is, the image is loaded
 * through PickerImageLoader. Tapping the thumbnail opens VideoPlayerFragment with the message, or
 * in select mode flips the selection checkbox, which is all the row itself does. formatSize is
 * also used by the outgoing video holder.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.fragment.VideoPlayerFragment;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import evvirel.commons.ui.drawable.BubbleDrawable;
import com.ixvelor.sfim.session.view.BubbleImageView;

public class VideoLeftMessageHolder extends MsgViewHolder {
    public BubbleImageView thumbnailImage;
    public ProgressBar downloadProgress;
    protected ImageView maskImage;
    private TextView sizeText;
    private TextView durationText;
    private LinearLayout itemLayout;

    /**
     * Converts bytes to megabytes to one decimal place and appends "M"; 5,242,880 bytes gives 5.0
     * before formatting.
     */
    public static String formatSize(long videoSize) {
        return evvirel.commons.util.NumberFormatter.formatDecimal((float) videoSize / 1024.0f / 1024.0f, 1) + "M";
    }

    @Override
    public void bind(final Object object) {
        super.bind(object);
        // Captured at bind time, so the click listener opens the message this holder was bound to.
        final IMMessage message = item.getMessage();
        final VideoAttachment attachment = (VideoAttachment) item.getMessage().getAttachment();
        sizeText.setText(formatSize(attachment.getSize()));
        durationText.setText(com.halilibo.bettervideoplayer.utility.Util.getDurationString(attachment.getDuration(), false));
        thumbnailImage.setArrowLocation(BubbleDrawable.ArrowLocation.LEFT);
        final String thumb = attachment.getThumbPath();

        // A path counts only if it is non-empty and FileExistenceChecker finds the file.
        boolean thumbFileAvailable = !TextUtils.isEmpty(thumb)
                && FileExistenceChecker.exists(thumb);
        // 缩略图尚未下载到本地
        if (!thumbFileAvailable) {
            AttachStatusEnum status = item.getMessage().getAttachStatus();
            switch (status) {
                // transferred and def both start a thumbnail download through downloadCurrent,
                // with the placeholder shown meanwhile.
                case transferred:
                case def:
                    thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    thumbnailImage.setImageResource(R.drawable.default_img_large);
                    alertView.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    downloadCurrent();   // 下载缩略图
                    break;
                // Download in progress: placeholder plus visible progress bar, no alert.
                case transferring:
                    thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    thumbnailImage.setImageResource(R.drawable.default_img_large);
                    alertView.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    break;
                // Failed download: alert shown, progress hidden.
                case fail:
                    thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    thumbnailImage.setImageResource(R.drawable.default_img_large);
                    alertView.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    break;
            }
        } else {
            // FIT_XY shows the placeholder stretched until the image arrives.
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // 显示缩略图
            PickerImageLoader.loadImage(thumb, thumbnailImage, R.drawable.default_img_large, false, new PickerImageLoader.LoadCallback() {
                @Override
                public void onLoaded(String imagePath, Drawable drawable) {
                    // Switches to CENTER_CROP only for the real image; on failure the stretched
                    // placeholder stays.
                    thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onFailed(String imagePath, Exception e) {
                }
            });
            alertView.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }
        thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                } else {
                    Bundle bundle = new Bundle();
                    // The message is passed serialized under "KEY_VIDEO_MSG" for the player
                    // screen.
                    bundle.putSerializable("KEY_VIDEO_MSG", message);
                    GenericFragmnetActivity.startFromContext(context, VideoPlayerFragment.class, bundle);
                }
            }
        });
        itemLayout.setOnClickListener(new View.OnClickListener() {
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
        return R.layout.video_message_view_left_item;
    }

    @Override
    public void init() {
        super.init();
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.sns_audio_download_progressBar);

        thumbnailImage = (BubbleImageView) rootView.findViewById(R.id.imageViewThumbnail);

        itemLayout = (LinearLayout) rootView.findViewById(R.id.layoutListItem);

        // The thumbnail is the inherited contentView.
        contentView = thumbnailImage;

        maskImage = (ImageView) rootView.findViewById(R.id.imageViewMask);
        sizeText = (TextView) rootView.findViewById(R.id.video_size);
        durationText = (TextView) rootView.findViewById(R.id.video_duration);
    }

    @Override
    protected int getSide() {
        // Returns 0, while the right-side holders return 1.
        return 0;
    }


}
