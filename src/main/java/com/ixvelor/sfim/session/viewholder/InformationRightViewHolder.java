/*
 * Renders a shared-content chat card on the side coded 1, choosing between an essay presentation
 * (opened in WebViewActivity) and an interlinking presentation (opened by an external VIEW intent)
 * from the attachment's type string. init looks up the views once from the inflated root, and
 * bind, which runs afterwards for each message, reads the InformationAttachment, fills the title,
 * description and image through bindEssay or bindInterlinking, and installs the tap handlers.
 * Every tap handler first checks the inherited selectMode; while selecting, a tap flips the
 * inherited selectBox instead of opening anything. Essays also get a type title, either a fixed
 * string or a column name loaded asynchronously.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

public class InformationRightViewHolder extends MsgViewHolder {

    private ImageView avatarView;
    private TextView titleView;
    private TextView contentText;
    /**
     * Attachment type from the most recent bind; it is only read inside bind to pick the helper.
     */
    private String type;
    private RelativeLayout wholeItemLayout;
    private TextView typeTitleView;

    @Override
    public void init() {
        super.init();
        avatarView = (ImageView) rootView.findViewById(R.id.essay_avatar);
        titleView = (TextView) rootView.findViewById(R.id.info_title);
        contentText = (TextView) rootView.findViewById(R.id.info_content);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // Assigns the inherited contentView so the info_view area is this holder's content view;
        // bindEssay and bindInterlinking attach their open-on-tap listener to it.
        contentView = rootView.findViewById(R.id.info_view);
        typeTitleView = (TextView) rootView.findViewById(R.id.tv_information_type_title);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        // The cast requires the message's attachment to be an InformationAttachment; any other
        // attachment type throws ClassCastException here.
        InformationAttachment attachment = (InformationAttachment) item.getMessage().getAttachment();
        final InfoAttachBean value = attachment.getValue();
        type = value.getType();
        // TextUtils.equals treats a null type as unequal to both strings, so null and any other
        // type match neither branch; then no helper runs and the text, image and content click
        // listener stay as this holder last set them.
        if (TextUtils.equals("essay",type)){
            bindEssay(value);
        }else if(TextUtils.equals("interlinking",type)){
            bindInterlinking(value);
        }
        // The whole-row tap only toggles selection in select mode; outside it the tap does
        // nothing.
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.information_message_view_right_item;
    }

    @Override
    protected int getSide() {
        // Side code 1 goes with the right-item layout returned above.
        return 1;
    }

    private void bindEssay(final InfoAttachBean attach){
        contentText.setText(attach.getDescribe());
        titleView.setText(attach.getContentTitle());
        bindArticleType(attach.getArticleId());
        // The image URL's server host is rewritten by InformationConverter before the picture is
        // loaded into avatarView.
        PickerImageLoader.loadFavoriteBackground(InformationConverter.replaceServerHost(attach.getImageUrl()),avatarView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                } else {
                    // Rebuilds a NewInformationBean from the attachment fields so WebViewActivity
                    // receives the same model it uses for an article; the attachment's getCanShare
                    // value is stored as the watermark flag.
                    NewInformationBean data = new NewInformationBean();
                    data.setTitle(attach.getContentTitle());
                    data.setIntro(attach.getDescribe());
                    data.setPicUrl(attach.getImageUrl());
                    data.setDetailUrl(attach.getContentUrl());
                    data.setId(attach.getArticleId());
                    data.setWaterMark(attach.getCanShare());

                    final WebViewActivity.Options options = new WebViewActivity.Options();
                    options.data = data;
                    // Sharing is offered only when isWaterMark() is false, so the flag taken from
                    // getCanShare works inversely here.
                    options.canShare = !data.isWaterMark();
                    options.canCollect = true;
                    // A customer_service article gets shareRight only; every other article gets
                    // the right button and jumpFrom 1 instead.
                    if (!"customer_service".equals(attach.getArticleId())) {
                        options.showRightBtn = true;
                        options.jumpFrom = 1;
                    } else {
                        options.shareRight = true;
                    }

                    WebViewActivity.startWebViewWithOptions(context, attach.getContentUrl(), true, options);
                    // The click is tracked after the activity is started, and only on the
                    // non-select path.
                    InformationTracker.trackAttachClick(attach, "chatwind_article_click");
                }
            }
        });
    }

    private void bindArticleType(final String articleId) {
        // A customer-service article gets the fixed bottom text and returns before any network
        // load.
        if ("customer_service".equals(articleId)) {
            // 客服
            typeTitleView.setText(R.string.viewholder_item_bottom_text);
            return ;
        }
        // 加载资讯栏目名称作为类型标题
        DataLoadTasks.getInstance().loadInformation(false, "news", new ResultCallback<NewInformation>() {
            @Override
            public void onSuccess(NewInformation result) {
                // A null result or an empty title leaves typeTitleView's current text unchanged.
                if (result != null && StringUtil.isNotEmpty(result.title)) {
                    typeTitleView.setText(result.title);
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failure is only logged, and the type title keeps whatever text it already had.
                Logger2.error(WebViewActivity.class, "load informean of failure.", error);
            }
        });
    }

    private void bindInterlinking(final InfoAttachBean attach){
        contentText.setText(attach.getDescribe());
        titleView.setText(attach.getContentTitle());
        String imageUrl = attach.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("file://")) {
            PickerImageLoader.loadLocalFile(imageUrl, avatarView, R.drawable.service_icon_default);
        }else {
            PickerImageLoader.loadServiceIcon(imageUrl, avatarView);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                } else {
                    // Opens the content URL in whatever app handles ACTION_VIEW; a null URL
                    // (Uri.parse throws) or no matching activity (ActivityNotFoundException) lands
                    // in the catch, which only logs, so the tap has no visible effect.
                    try {
                        String url = attach.getContentUrl();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.error("showExternalArticleShare", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

}
