/*
 * Renders an outgoing image message. bind sizes the view to a default bubble, then loads the
 * thumbnail path, or else the original path, through loadThumbnail, which scales to 80% of the
 * cached thumbnail size and corrects EXIF rotation. If both paths are empty and the attachment is
 * already transferred, it requests a download instead. The send progress text comes from the list
 * item's progress value and sits in the progress layout that init registers as sendingView.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.watch.image.WatchMessagePictureActivity;
import com.ixvelor.sfim.common.ui.imageview.MsgThumbImageView;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.session.model.MsgListItem;

import java.util.ArrayList;
import java.util.List;

public class PictureRightViewHolder extends MsgViewHolder {
    protected MsgThumbImageView thumbnailView; // 图片缩略图
    private TextView progressText;//进度
    private RelativeLayout wholeItemLayout;
    
    /**
     * Does not check that the file exists. The view may be sized twice: once from the cached
     * thumbnail size, and again from the rotated bitmap's own dimensions when EXIF reports a
     * rotation, so a 400x300 bitmap turned to 300x400 gets a portrait bubble.
     */
    private void loadThumbnail(String url) {
    	BitmapCache.ImageSize size = BitmapCache.getThumbnailSize(getMaxBubbleWidth(), getThumbWidth(), url);
		// 80% with int truncation, for example 250x199 gives 200x159.
		int width = (int) (size.width * 0.8);
		int height = (int) (size.height * 0.8);
    	setViewsSize(width, height, thumbnailView);
    	
    	Bitmap bitmap = thumbnailView.getThumbnail(url, width, height, R.drawable.bg_message_picture, 0);
		int orientation = BitmapCache.getExifRotation(url);
		// A non-zero EXIF rotation means the decoded bitmap must be turned and its size recomputed
		// from the turned width and height.
		if (orientation != 0) {//该编码表示处理exif 的预览 图。
			bitmap = BitmapCache.rotateBitmap(orientation, bitmap);
			size = BitmapCache.scaleThumbnailSize(bitmap.getWidth(), bitmap.getHeight(), getMaxBubbleWidth(), getThumbWidth());
			width = (int) (size.width * 0.8);
			height = (int) (size.height * 0.8);
			setViewsSize(width, height, thumbnailView);
		}
    	thumbnailView.setImageBitmap(bitmap);
    }

    @Override
    public void bind(Object o) {
        super.bind(o);
    	setViewsSize(getBubbleWidth(), getImageWidth(), thumbnailView);
        //加载图片显示
        ImageAttachment msgAttachment = (ImageAttachment) item.getMessage().getAttachment();
        String url = msgAttachment.getPath();
        String thumbUrl = msgAttachment.getThumbPath();
        // Thumbnail path first, original path second. A download is requested only when both are
        // empty and the status is transferred, and the default-size view stays blank until then.
        if(!TextUtils.isEmpty(thumbUrl)) {
        	loadThumbnail(thumbUrl);
        } else if(!TextUtils.isEmpty(url)) {
        	loadThumbnail(url);
        } else if(item.getMessage().getAttachStatus() == AttachStatusEnum.transferred) {//黑图显示
        	downloadCurrent();//主动下载
        }
		thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode a tap only flips the checkbox; otherwise it opens the picture
                // viewer for this message.
                if (selectMode) {
                    boolean res = selectBox.isChecked();
                    selectBox.setChecked(!res);
                    return;
                }
                List<IMMessage> buildItems = new ArrayList<IMMessage>();
                IMMessage tempMessage = item.getMessage();
                    buildItems.add(tempMessage);
                WatchMessagePictureActivity.Option option = new WatchMessagePictureActivity.Option();
                option.mMessage = item.getMessage();
                // In a team chat the watermark visibility sets mIsSafeModel; the other branch
                // leaves the Option default.
                if(context instanceof TeamMessageActivity){
                    option.mIsSafeModel = ((TeamMessageActivity)context).isWaterMarkVisible();
                    WatchMessagePictureActivity.start(context, option);
                }else {
                    WatchMessagePictureActivity.start(context, option);
                }
                WatchMessagePictureActivity.setSource(item,item.getMessage()
						.getMsgType());
            }
        });
		// o is cast directly to MsgListItem for its progress field, which formatProgress turns
		// into the shown text.
		progressText.setText(StringUtil.formatProgress(((MsgListItem)o).progress));
		
		wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean res = selectBox.isChecked();
                    selectBox.setChecked(!res);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
    	return R.layout.picture_message_view_right_item;
    }
    
    @Override
    protected int getSide() {
        return 1;
    }

	/*
	 * 基类方法
	 */
    @Override
	public void init() {
		super.init();
		thumbnailView = (MsgThumbImageView)rootView.findViewById(R.id.imageViewThumbnail);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			thumbnailView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		wholeItemLayout = (RelativeLayout)rootView.findViewById(R.id.layout_whole_item);
		contentView = thumbnailView;
		// Registered as sendingView so the base class can drive the progress layout that holds
		// progressText.
		sendingView = rootView.findViewById(R.id.progressLayout);
		progressText = (TextView)rootView.findViewById(R.id.progressTextView);
	}
}
