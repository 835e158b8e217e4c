/*
 * Shows a marked video as a sized thumbnail with its duration and plays it on tap. bindData
 * rebuilds an SDK VideoAttachment from the mark's fields, looks for a local file to draw the
 * thumbnail from, and keeps the attachment so that onContentClick can pass it to
 * WatchSmallVideoActivity. Views are looked up in the constructor.
 */
package com.ixvelor.sfim.mark.item;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.video.WatchSmallVideoActivity;
import com.ixvelor.sfim.common.ui.imageview.MsgThumbImageView;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import java.io.File;

public class VideoMessageHolder extends MarkBaseViewHolder{

    private VideoAttachment videoAttachment;
    protected String filePath;      // 视频路径
    /**
     * These are two candidate local paths for the same md5, one without and one with the file
     * extension. Both are recomputed on each bind.
     */
    protected String filePathWithExt;
    private TextView durationView;
    private MsgThumbImageView thumbnailView;

    public VideoMessageHolder(View itemView) {
        super(itemView);
        durationView = (TextView) itemView.findViewById(R.id.tv_mark_message_video_duration);
        thumbnailView = (MsgThumbImageView) itemView.findViewById(R.id.mark_imageViewThumbnail);
    }

    /**
     * 计算缩略图的大小
     */
    private int thumbnailSize() {
        // The thumbnail box is 0.515625 of the screen width, truncated. For example, 1080 px gives
        // 556 px.
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }
    @Override
    public void initContent() {
        super.initContent();
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return;
        }

        // A new attachment is built on each bind, so the one handed to the player always matches
        // the latest bound mark.
        videoAttachment = new VideoAttachment();
        videoAttachment.setDuration(msgAttachment.dur);
        videoAttachment.setDisplayName(msgAttachment.name);
        videoAttachment.setExtension(msgAttachment.ext);
        videoAttachment.setMd5(msgAttachment.md5);
        videoAttachment.setUrl(msgAttachment.url);
        videoAttachment.setWidth(msgAttachment.width);
        videoAttachment.setHeight(msgAttachment.height);

        filePath = StorageUtils.getVideoPath(videoAttachment.getMd5(), null);
        filePathWithExt = StorageUtils.getVideoPath(videoAttachment.getMd5(), videoAttachment.getExtension());

        // Candidate sources are tried in order: the attachment's thumb path, the bare video path,
        // then the path with extension. When none exists, the bare path is passed anyway.
        if (!TextUtils.isEmpty(videoAttachment.getThumbPath()) && new File(videoAttachment.getThumbPath()).exists()) {
            // 加载缩略图
            String thumbPath = videoAttachment.getThumbPath();
            loadThumbnail(thumbPath);
        } else if (new File(filePath).exists()) {
            String thumbPath = filePath;
            loadThumbnail(thumbPath);
        } else if (new File(filePathWithExt).exists()) {
            String thumbPath = filePathWithExt;
            loadThumbnail(thumbPath);
        } else {
            loadThumbnail(filePath);
        }

        // If no file exists, the thumbnail shows the placeholder; the duration is always updated.
        long seconds = videoAttachment.getDuration();
        // 时长
        durationView.setText(TimeUtils.formatDuration(seconds));
    }

    protected void loadThumbnail(String thumbPath) {
        // A missing file gets a square placeholder of the full thumbnail size. An existing file is
        // measured by BitmapCache against that size, and the view is resized to the returned width
        // and height before decoding.
        if (!FileUtil.exists(thumbPath)) {
            setViewsSize(thumbnailSize(), thumbnailSize(), thumbnailView);
            thumbnailView.setImageResource(R.drawable.bg_message_picture);
        } else {
            int[] bounds = BitmapCache.calculateImageSize(thumbnailSize(), thumbPath, true);
            int w = bounds[0];
            int h = bounds[1];
            setViewsSize(w, h, thumbnailView);
            Bitmap thumbnail = thumbnailView.getThumbnail(thumbPath, w, h, R.drawable.bg_message_picture, 0);
            thumbnailView.setImageBitmap(thumbnail);
        }
    }


    /**
     * Nothing opens until a bind has run past the null check, since the attachment is only set in
     * bindData.
     */
    @Override
    public void onContentClick() {
        if (videoAttachment != null) {
            WatchSmallVideoActivity.launch(context, videoAttachment);
        }
    }
}
