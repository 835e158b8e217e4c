/*
 * Renders an incoming image message in the chat list. bind first sizes the thumbnail view to a
 * default bubble, then tries the thumbnail file and then the original file through loadImage,
 * which scales the view to 80% of the cached thumbnail size before decoding. When neither file
 * gives a bitmap, the attachment status picks the fallback: a placeholder, a progress spinner, an
 * automatic download or a failure alert. downloadAttachment rewrites a fixed host in the
 * attachment URL before the base class fetches it. bind relies on the views that init looks up.
 */
package com.ixvelor.sfim.session.viewholder;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.watch.image.WatchMessagePictureActivity;
import com.ixvelor.sfim.common.ui.imageview.MsgThumbImageView;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.model.MsgListItem;

import java.util.ArrayList;
import java.util.List;

public class PictureLeftViewHolder extends MsgViewHolder {
    public MsgThumbImageView thumbnailView;//图片缩略图
    private LinearLayout wholeItemLayout;
    /**
     * Shown only while the attachment status is transferring and no local file could be displayed.
     */
    public ProgressBar downloadProgress;

    /**
     * Returns true only when a bitmap was set. A missing file resets the view to the default
     * bubble size and returns false, so bind falls back to the next path or to the status switch.
     * Otherwise the size from BitmapCache is cut to 80% with int truncation, for example 201x150
     * becomes 160x120, and the same width and height go to both the view and the decode so they
     * match.
     */
    private boolean loadImage(final String url) {
        if (!FileExistenceChecker.exists(url)) {
			setViewsSize(getBubbleWidth(), getImageWidth(), thumbnailView);
			return false;
		}
        BitmapCache.ImageSize size = BitmapCache.getThumbnailSize(getMaxBubbleWidth(), getThumbWidth(), url);
		int width = (int) (size.width * 0.8);
		int height = (int) (size.height * 0.8);
        setViewsSize(width, height, thumbnailView);

        Bitmap bitmap = thumbnailView.getThumbnail(url, width, height, R.drawable.bg_message_picture, 0);
		if(bitmap != null) {
			thumbnailView.setImageBitmap(bitmap);
			return true;
		}
		return false;
    }

    @Override
	protected void downloadAttachment(IMMessage message, boolean thumb) {
		// Replaces the host substring in place on the attachment before delegating, so the base
		// download and any later getUrl call see the rewritten address; a null URL is written back
		// unchanged.
		String url = ((ImageAttachment) message.getAttachment()).getUrl();
		if(url!=null && url.contains("sf.nos.netease.im")){
			url = url.replace("sf.nos.netease.im", "im-files.example");
		}
		((ImageAttachment) message.getAttachment()).setUrl(url);
		super.downloadAttachment(message, thumb);
	}

    @Override
    public void bind(Object o) {
        super.bind(o);
    	// Every bind starts from the default bubble size, and a successful loadImage resizes it
    	// afterwards.
    	int bubbleWidth = getBubbleWidth();
		int imageWidth = getImageWidth();
		setViewsSize(bubbleWidth, imageWidth, thumbnailView);
        ImageAttachment msgAttachment = (ImageAttachment) item.getMessage().getAttachment();
        // A null attachment leaves the default-sized view and skips both the status handling and
        // the click listeners.
        if (msgAttachment == null) {
        	return;
        }
        final String path = msgAttachment.getPath();//原图
        final String thumbPath = msgAttachment.getThumbPath();//缩略图
        boolean success = false;
        // The assignment inside the condition records the result. Because of &&, loadImage runs
        // only for a non-empty path, and the original-file attempt below runs only if this one
        // failed.
        if(!TextUtils.isEmpty(thumbPath) && (success = loadImage(thumbPath))) {
        	alertView.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
		}
    	if(!success && !TextUtils.isEmpty(path) && (success = loadImage(path)))
        {
    			alertView.setVisibility(View.GONE);
    			downloadProgress.setVisibility(View.GONE);
        }
        
    	// Neither file could be shown, so the attachment status decides what appears instead.
    	if(!success) {
	        AttachStatusEnum status = item.getMessage().getAttachStatus();
	        switch (status) {
	        // No transfer has started yet: show the placeholder, hide the alert and spinner, and
	        // request the download now.
	        case def:
	                thumbnailView.setDrawableImage(R.drawable.default_img, 30, 20, R.drawable.bg_message_picture, 0);
	                alertView.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.GONE);
				downloadCurrent();//主动下载
				break;
	        case transferring:
	        	thumbnailView.setDrawableImage(R.drawable.default_img, 30, 20, R.drawable.bg_message_picture, 0);
				alertView.setVisibility(View.GONE);
				downloadProgress.setVisibility(View.VISIBLE);
	        	break;
			// The status says transferred but no file loaded, so the thumbnail file is deleted and
			// control falls through to fail, which shows the failed image and the alert.
			case transferred: //remove cache
				FileExistenceChecker.deleteFile(thumbPath);
				// 继续显示加载失败
			case fail:
				LogUtil.debug("MsgViewHolderPictureLeft", "refresh case=" + status);
		        thumbnailView.setDrawableImage(R.drawable.default_img_failed, 30, 20, R.drawable.bg_message_picture, 0);
		        alertView.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
	    }
		
		thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode a tap only flips the selection checkbox; otherwise it opens the
                // picture viewer for this message.
                if (selectMode) {
                    boolean res = selectBox.isChecked();
                    selectBox.setChecked(!res);
                    return;
                }
                //点击查看图片
                List<IMMessage> buildItems = new ArrayList<IMMessage>();
				MsgListAdapter listAdapter = (MsgListAdapter) getAdapter();
                // Walks every adapter row and gathers the image messages whose uuid
                // RecallMessageManager does not record as recalled.
                for(int i = 0;i<listAdapter.getCount();i++){
                    IMMessage tempMessage = ((MsgListItem)listAdapter.getItemAt(i)).getMessage();
                    boolean isRecall = RecallMessageManager.getInstance(context)
                            .exists(tempMessage.getUuid());
                    if(tempMessage.getMsgType() == MsgTypeEnum.image && !isRecall){
                        buildItems.add(tempMessage);
                    }
                }
                WatchMessagePictureActivity.Option option = new WatchMessagePictureActivity.Option();
                option.mMessage = item.getMessage();
                // Inside a team chat, the viewer's mIsSafeModel follows that screen's watermark
                // visibility; anywhere else it is false.
                if(context instanceof TeamMessageActivity){
                    option.mIsSafeModel = ((TeamMessageActivity)context).isWaterMarkVisible();
                    WatchMessagePictureActivity.start(context, option);
                }else {
                    option.mIsSafeModel = false;
                    WatchMessagePictureActivity.start(context, option);
                }
                WatchMessagePictureActivity.setSource(item,item.getMessage().getMsgType
                            ());
            }
        });
		
		// Taps elsewhere on the row matter only in select mode, where they flip the checkbox.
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
    	return R.layout.picture_message_view_left_item;
    }

    @Override
    protected int getSide() {
        // 0 marks this holder as the left side, where the right-hand picture holder returns 1.
        return 0;
    }

	/*
     * 基类方法
     */
    @Override
	public void init() {
		super.init();
		thumbnailView = (MsgThumbImageView)rootView.findViewById(R.id.imageViewThumbnail);
		// The software layer is applied only from API 14 upward.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			thumbnailView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		wholeItemLayout = (LinearLayout)rootView.findViewById(R.id.layoutListItem);
		downloadProgress = (ProgressBar)rootView.findViewById(R.id.sns_audio_download_progressBar);
		// Assigned after super.init, so this thumbnail is what the base class holds as
		// contentView.
		contentView = thumbnailView;
	}
}
