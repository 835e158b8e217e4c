/*
 * Shows a shared information card with a type label, title, description and picture, and opens it
 * on tap. The content's type field picks the path. Essay cards load their picture through the
 * host-rewriting helper and open in the in-app web view. Interlinking cards load a local or
 * service icon and open their url through an ACTION_VIEW intent. Other types bind nothing and
 * ignore taps. bindData stores the type so that onContentClick branches the same way.
 */
package com.ixvelor.sfim.mark.item;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class InformationMessageHolder extends MarkBaseViewHolder{
    private ImageView avatarView;
    private TextView titleView;
    private TextView contentView;
    private TextView typeView;

    private String type;
    public InformationMessageHolder(View itemView) {
        super(itemView);
    }

    /**
     * Replaces every occurrence of the current operator's ccmp host with its imsp host. Null
     * yields an empty string, and a url without the ccmp host comes back unchanged.
     */
    public static String replaceHostAddress(String url) {
        if(url == null)
            return "";
        return url.replace(CurrentOperatorHolder.current.getCcmpHost(), CurrentOperatorHolder.current.getImspHost());
    }

    private void bindEssay() {
        // Essay and interlinking cards both show the information tab name as their type label.
        typeView.setText(context.getString(R.string.main_tab_information));

        contentView.setText(msgAttachment.content.describe);
        titleView.setText(msgAttachment.content.contentTitle);

        PickerImageLoader.loadFavoriteBackground(replaceHostAddress(msgAttachment.content.imageUrl), avatarView);
    }

    private void bindInterlinking() {
        typeView.setText(context.getString(R.string.main_tab_information));

        contentView.setText(msgAttachment.content.describe);
        titleView.setText(msgAttachment.content.contentTitle);

        String iconUrl = msgAttachment.content.imageUrl;
        if (!TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("file://")) {
            PickerImageLoader.loadLocalFile(iconUrl, avatarView, R.drawable.service_icon_default);
        } else {
            PickerImageLoader.loadServiceIcon(iconUrl, avatarView);
        }
    }

    @Override
    public void initContent() {
        super.initContent();

        avatarView = (ImageView) itemView.findViewById(R.id.mark_essay_avatar);
        titleView = (TextView) itemView.findViewById(R.id.mark_info_title);
        contentView = (TextView) itemView.findViewById(R.id.mark_info_content);
        typeView = (TextView) itemView.findViewById(R.id.tv_mark_info_type);
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return ;
        }

        if (msgAttachment.content == null) {
            return ;
        }

        // Saved for onContentClick, which branches on the value from the most recent bind.
        type = msgAttachment.content.type;

        if (TextUtils.equals("essay", type)) {
            bindEssay();
        } else if (TextUtils.equals("interlinking", type)) {
            bindInterlinking();
        }
    }

    @Override
    public void onContentClick() {
        if (msgAttachment == null || msgAttachment.content == null) {
            return;
        }

        if (TextUtils.equals("essay", type)) {
            NewInformationBean data = new NewInformationBean();
            data.setTitle(msgAttachment.content.contentTitle);
            data.setIntro(msgAttachment.content.describe);
            data.setPicUrl(msgAttachment.content.imageUrl);
            data.setDetailUrl(msgAttachment.content.contentUrl);
            data.setId(msgAttachment.content.articleId);
            // The content's share flag is stored as the bean's watermark flag. Sharing in the web
            // view is then allowed only when that flag is false.
            data.setWaterMark(msgAttachment.content.canShare);

            WebViewActivity.Options options = new WebViewActivity.Options();
            options.data = data;
            options.canShare = !data.isWaterMark();
            options.canCollect = true;
            options.showRightBtn = true;
            options.jumpFrom = 1;

            WebViewActivity.startWebViewWithOptions(context, msgAttachment.content.contentUrl, true, options);
        } else if (TextUtils.equals("interlinking", type)) {
            // Parsing the url or starting the activity can fail, for example when no app handles
            // the url. The exception is logged and the tap does nothing more.
            try {
                String url = msgAttachment.content.contentUrl;
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.error("showExternalArticleShare", Log.getStackTraceString(e));
            }
        }
    }
}
