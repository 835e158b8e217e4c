/*
 * Shows a robot message as an optional picture, an optional title line and an optional reply text,
 * and opens a detail URL in a web view on tap. init finds the views and registers this holder once
 * as the bubble's click listener. bind checks the message and passes its bean to bindPicture. The
 * detail URL travels from bindPicture to onClick through the bubble's view tag.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.session.model.RobotPictureUrlBean;
import com.ixvelor.sfim.session.model.extension.RobotPictureUrlAttachment;

/**
 * 机器人 图文链接 消息样式
 */
public class RobotPictureUrlViewHolder extends MsgViewHolder implements View.OnClickListener {
    //图片
    private ImageView picImage;
    //标题
    private TextView titleText;
    //内容TextView
    private TextView contentText;
    //容器布局View
    private View detailLayout;


    /**
     * Each of the three parts is hidden when its text is empty and shown with the new value
     * otherwise, so a recycled row never shows the previous message's content.
     */
    private void bindPicture(RobotPictureUrlBean bean) {
        if (bean == null) {
            return;
        }
        if (StringUtil.isEmpty(bean.picUrl)) {
            picImage.setVisibility(View.GONE);
        } else {
            picImage.setVisibility(View.VISIBLE);
            PickerImageLoader.loadImage(bean.picUrl, picImage, R.drawable.default_banner_img);
        }


        // The title line shows bean.content, while the lower text shows bean.replyContent.
        if (StringUtil.isEmpty(bean.content)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(bean.content);
        }

        if (StringUtil.isEmpty(bean.replyContent)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(bean.replyContent);
        }

        // The tag is overwritten on every bind, including with null, in which case onClick opens
        // nothing.
        detailLayout.setTag(bean.detailUrl);
    }

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // When the item, message, attachment or bean is missing, bind returns early and the views
        // keep what they showed before, including the old detail tag.
        if (item == null || item.getMessage() == null || item.getMessage().getAttachment() == null) {
            return;
        }
        RobotPictureUrlAttachment attachment = (RobotPictureUrlAttachment) item.getMessage().getAttachment();
        RobotPictureUrlBean bean = attachment.getValue();
        if (bean == null) {
            return;
        }
        bindPicture(bean);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_item_robot_pic_url;
    }

    @Override
    protected void init() {
        super.init();
        picImage = (ImageView) rootView.findViewById(R.id.iv_pic);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);

        detailLayout = rootView.findViewById(R.id.ll_message_left);
        detailLayout.setOnClickListener(this);
    }

    @Override
    protected int getSide() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_message_left: {
                // The third argument passed to startWebView is true for every detail page opened
                // from this bubble.
                if (detailLayout.getTag() != null) {
                    WebViewActivity.startWebView(context, detailLayout.getTag().toString(), true);
                }
            }
            break;
            default:
                break;
        }
    }
}
