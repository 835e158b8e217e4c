/*
 * Renders a shared-article message. bind reads an InfoAttachBean from the InformationAttachment
 * and sends it to one of two binders by its type string. "essay" fills the texts, loads a
 * host-adjusted image, fills the type label and opens the article in the in-app web view on tap.
 * "interlinking" fills the texts, loads a local or remote icon and opens the content URL with an
 * external ACTION_VIEW intent. Any other type fills nothing and sets no content listener in that
 * call. In multi-select mode every tap toggles the check box instead.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MsgViewHolderInformation extends MsgViewHolder {
    private ImageView avatarImage;
    private TextView titleLabel;
    private TextView contentLabel;

    private TextView typeLabel;
    private LinearLayout wholeLayout;
    /**
     * Holds the type of the attachment bound most recently; bind sets it before dispatching.
     */
    private String type;


    /**
     * Fills the title, the description and the type label, and loads the image from a URL whose
     * server host has been replaced.
     */
    private void bindEssay(final InfoAttachBean attach) {
        contentLabel.setText(attach.getDescribe());
        titleLabel.setText(attach.getContentTitle());
        loadTitle(attach.getArticleId());
        // Only the displayed image uses the replaced host; the bean built on click keeps the
        // original image URL.
        PickerImageLoader.loadInformationImage(InformationConverter.replaceServerHost(attach.getImageUrl()), avatarImage);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                } else {
                    NewInformationBean bean = new NewInformationBean();
                    bean.setTitle(attach.getContentTitle());
                    bean.setIntro(attach.getDescribe());
                    bean.setPicUrl(attach.getImageUrl());
                    bean.setDetailUrl(attach.getContentUrl());
                    bean.setId(attach.getArticleId());
                    bean.setWaterMark(attach.getCanShare());
                    WebViewActivity.Options<NewInformationBean> options = new WebViewActivity.Options<>();
                    options.data = bean;
                    // A watermarked article turns sharing off; collecting is always allowed from
                    // here.
                    options.canShare = !bean.isWaterMark();
                    options.canCollect = true;
                    // The "customer_service" article id gets the share-right option, while every
                    // other article gets the right button and jumpFrom 1.
                    if (!"customer_service".equals(attach.getArticleId())) {
                        options.showRightBtn = true;
                        options.jumpFrom = 1;
                    } else {
                        options.shareRight = true;
                    }

                    WebViewActivity.startWebViewWithOptions(context, attach.getContentUrl(), true, options);
                    // The click is tracked with the event name after the web view has been
                    // started.
                    InformationTracker.trackAttachClick(attach, "chatwind_article_click");
                }
            }
        });

    }

    /**
     * For "customer_service" the type label gets a fixed string resource. Any other id starts an
     * asynchronous load of "news" information, whose title fills the label.
     */
    private void loadTitle(String articleId) {
        if ("customer_service".equals(articleId)) {
            typeLabel.setText(R.string.viewholder_item_bottom_text);
        } else {
            // The label is only written in the callback, so until the load returns it keeps
            // whatever text it already had.
            DataLoadTasks.getInstance().loadInformation(false, "news", new evvirel.commons.task.ResultCallback<NewInformation>() {
                @Override
                public void onSuccess(NewInformation data) {
                    // A null result or an empty title leaves the label unchanged; errors are only
                    // logged.
                    if (data != null && StringUtil.isNotEmpty(data.title)) {
                        typeLabel.setText(data.title);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    evvirel.commons.util.Logger2.error(WebViewActivity.class, "load informean of failure.", e);
                }
            });
        }
    }

    /**
     * Fills the title and description and chooses the image loader by URL scheme. The tap then
     * opens the content URL in whatever activity handles ACTION_VIEW.
     */
    private void bindInterlinking(final InfoAttachBean attach) {
        contentLabel.setText(attach.getDescribe());
        titleLabel.setText(attach.getContentTitle());
        String url = attach.getImageUrl();
        //加载本地图片
        if (!TextUtils.isEmpty(url) && url.startsWith("file://")) {
            PickerImageLoader.loadServiceIcon(url, avatarImage);
        } else {
            PickerImageLoader.loadImage(url, avatarImage);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                } else {
                    // Any exception from parsing the URI or starting the activity, such as no app
                    // handling it, is caught and logged, so a tap never crashes the list.
                    try {
                        String uri = attach.getContentUrl();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.error("showExternalArticleShare", Log.getStackTraceString(e));
                    }
                }
            }
        });

    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        final InfoAttachBean attach = ((InformationAttachment) item.getMessage().getAttachment()).getValue();
        type = attach.getType();
        // TextUtils.equals matches exactly and accepts null; a null or unknown type reaches
        // neither binder.
        if (TextUtils.equals("essay", type)) {
            bindEssay(attach);
        } else if (TextUtils.equals("interlinking", type)) {
            bindInterlinking(attach);
        }

        // The row listener is set for every type, so multi-select toggling works even when no
        // binder ran.
        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.information_message_view_left_item;
    }

    @Override
    public void init() {
        super.init();
        avatarImage = (ImageView) rootView.findViewById(R.id.essay_avatar);
        titleLabel = (TextView) rootView.findViewById(R.id.info_title);
        contentLabel = (TextView) rootView.findViewById(R.id.info_content);
        typeLabel = (TextView) rootView.findViewById(R.id.tv_information_type_title);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is the info block, which bindEssay and bindInterlinking give their click
        // listeners.
        contentView = rootView.findViewById(R.id.info_view);
    }

    @Override
    protected int getSide() {
        // Returns 0; this holder uses only the left-side layout.
        return 0;
    }
}
