/*
 * Shows article groups in a RecyclerView, with an optional footer row appended after them. Each
 * InformationItemBean becomes one row, and each content entry in it that is not recalled becomes
 * one child view added to that row's LinearLayout. The content type picks the layout: three
 * pictures, left picture or top picture. The first child of a row shows a date label, but only
 * when its day differs from the previous row's. A tap opens the article, records a tracking event
 * and marks it read. A long press reports the row position to an optional listener.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.BorderImageView;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import evvirel.commons.util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 信息
 */
public class InformationArticleAdapter extends BaseInformationAdapter {
    /**
     * Used to inflate views, read resources and start the article page.
     */
    private Context context;

    /**
     * Never null after construction, because setItems substitutes an empty list for null.
     */
    private List<InformationItemBean> items;

    /**
     * -1 means no footer. Any other value is used as the layout resource inflated for the footer
     * row, and it adds one to getItemCount.
     */
    private int footerLayoutId = -1;

    // 历史消息
    private boolean historical = false;

    // 本地无缓存时用于构建资讯信息
    private String infoId;
    private String infoType;
    private String name;

    private OnItemLongClickListener itemLongClickListener;
    private LayoutInflater inflater;

    /**
     * Holds the container that bindArticleItem clears and refills on every bind.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout articleLayout;

        public ArticleViewHolder(View view) {
            super(view);
            articleLayout = (LinearLayout) itemView.findViewById(R.id.ll_information_article_layout);
        }
    }

    public InformationArticleAdapter(Context context, List<InformationItemBean> items, String infoType, String name, String infoId) {
        this.context = context;
        this.infoType = infoType;
        this.name = name;
        this.infoId = infoId;
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    // 历史页面
    public InformationArticleAdapter(Context context, List<InformationItemBean> items, String infoType, String name, String infoId, boolean historical) {
        this.context = context;
        this.infoType = infoType;
        this.name = name;
        this.infoId = infoId;
        this.historical = historical;
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * Hides the footer; getItemCount and getItemViewType go back to counting only the items.
     */
    @Override
    public void onRefresh() {
        footerLayoutId = -1;
    }

    /**
     * Stores the given value as the footer layout resource. It must be a valid layout id, because
     * onCreateViewHolder inflates it.
     */
    @Override
    public void onPositionChanged(int position) {
        this.footerLayoutId = position;
    }

    /**
     * Does not call notifyDataSetChanged, so a caller changing items after construction must
     * refresh the view itself.
     */
    @Override
    public void setItems(List<InformationItemBean> items) {
        this.items = items == null ? new ArrayList<InformationItemBean>() : items;
    }

    /**
     * Replaces the held list with the given one and refreshes. A null or empty argument is ignored
     * and the current list stays.
     */
    @Override
    public void appendItems(List<InformationItemBean> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * With a footer set, the count is items plus one, e.g. 5 items give 6 rows.
     */
    @Override
    public int getItemCount() {
        if (footerLayoutId != -1) {
            return items.size() + 1;
        }

        return items.size();
    }

    /**
     * Besides returning the type, this removes recalled entries from the item's own content list
     * in place, so the shared bean is changed. Type 300 is the footer row at index items.size();
     * every other position is 100.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == items.size() && footerLayoutId != -1) {
            return 300;
        }

        List<InformationItemContentBean> list = items.get(position).getList();
        Iterator<InformationItemContentBean> it = list.iterator();
        while (it.hasNext()) {
            InformationItemContentBean contentBean = it.next();
            if (contentBean.isRecall()) {
                it.remove();
            }
        }

        return 100;
    }

    /**
     * The type is recomputed through getItemViewType, which also prunes recalled entries before
     * binding. The footer needs no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 100:
                bindArticleItem(holder, position);
                break;
            case 300:

                break;
        }
    }

    /**
     * Only types 100 and 300 are produced by getItemViewType; any other type would get null here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 100) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_information_article, parent, false);
            return new ArticleViewHolder(v);
        }

        if (viewType == 300) {
            View footerView = inflater.inflate(footerLayoutId, parent, false);
            return new ItemHolder(footerView);
        }

        return null;
    }

    // 绑定订阅号文章信息
    private void bindArticleItem(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        final InformationItemBean bean = items.get(position);
        final List<InformationItemContentBean> list = bean.getList();

        String pubTime = bean.getPubTime();

        articleViewHolder.articleLayout.removeAllViews();
        addArticleViews(list, bean, articleViewHolder.articleLayout, pubTime, position);
    }

    // 控制日期标签的显示及边距
    private void updateDividerVisibility(int dateIndex, int itemIndex, TextView tvTime, InformationItemBean bean) {
        int margin10 = context.getResources().getDimensionPixelOffset(R.dimen.margin_mid);

        LinearLayout.LayoutParams params;
        // 如果是第一个日期分组
        if (dateIndex == 0 && itemIndex == 0) {
            tvTime.setVisibility(View.VISIBLE);
            params = ((LinearLayout.LayoutParams) tvTime.getLayoutParams());
            params.topMargin = margin10;
        } else if (itemIndex != 0) {
            tvTime.setVisibility(View.GONE);
            return;
        } else {

            // This relies on both pubTime values parsing as longs; an empty or non-numeric value
            // makes parseLong throw.
            InformationItemBean lastBean = items.get(dateIndex - 1);

            if (TimeUtils.isSameDay(Long.parseLong(bean.getPubTime()), Long.parseLong(lastBean.getPubTime()))) {
                tvTime.setVisibility(View.GONE);
                return;
            }

            tvTime.setVisibility(View.VISIBLE);
            params = ((LinearLayout.LayoutParams) tvTime.getLayoutParams());
        }

        params.bottomMargin = margin10;
        tvTime.setLayoutParams(params);
    }

    // 添加文章
    private void addArticleViews(final List<InformationItemContentBean> list, final InformationItemBean bean, LinearLayout ll, String pubTime, final int position) {
        for (int i = 0; i < list.size(); i++) {
            View child;
            final InformationItemContentBean contentBean = list.get(i);
            if (contentBean.isRecall()) continue;
            String picUrl = InformationConverter.replaceServerHost(contentBean.getPicurl());
            // "3" selects the three-picture layout, "2" the left-picture layout, and any other
            // value, including null, the top-picture layout.
            if (TextUtils.equals("3", contentBean.getTextTypeDefaultBigPic())) {// 多图
                child = inflater.inflate(R.layout.item_information_article_three_pic, ll, false);
                BorderImageView pic1 = (BorderImageView) child.findViewById(R.id.biv_information_pic1);
                BorderImageView pic2 = (BorderImageView) child.findViewById(R.id.biv_information_pic2);
                BorderImageView pic3 = (BorderImageView) child.findViewById(R.id.biv_information_pic3);
                applyGridSize(pic1);
                applyGridSize(pic2);
                applyGridSize(pic3);
                PickerImageLoader.loadArticleImage(picUrl, pic1);
                // All three URLs go through replaceServerHost before loading.
                PickerImageLoader.loadArticleImage(InformationConverter.replaceServerHost(contentBean.getPicurl2()), pic2);
                PickerImageLoader.loadArticleImage(InformationConverter.replaceServerHost(contentBean.getPicurl3()), pic3);

            } else {
                BorderImageView imageView;
                if (TextUtils.equals("2", contentBean.getTextTypeDefaultBigPic())) {// 左图
                    child = inflater.inflate(R.layout.item_information_article_left_pic, ll, false);
                    imageView = (BorderImageView) child.findViewById(R.id.biv_information_pic);
                    applyGridSize(imageView);
                } else {// 上图
                    child = inflater.inflate(R.layout.item_information_article_one_pic, ll, false);
                    imageView = (BorderImageView) child.findViewById(R.id.biv_information_pic);
                    adjustImageHeight(imageView);
                }
                PickerImageLoader.loadArticleImage(picUrl, imageView);
            }
            ll.addView(child);
            TextView tvTime = (TextView) child.findViewById(R.id.tv_information_time);
            TextView tvDate = (TextView) child.findViewById(R.id.tv_information_date);
            // pubTime is used as epoch milliseconds and is only parsed when non-empty, so the time
            // and date views keep their layout text otherwise.
            if (!TextUtils.isEmpty(pubTime)) {
                tvTime.setText(TimeUtils.formatTime(Long.parseLong(pubTime)));
                tvDate.setText(TimeUtils.formatDate(Long.parseLong(pubTime)));
            }
            TextView tvTitle = (TextView) child.findViewById(R.id.tv_information_title);
            tvTitle.setText(contentBean.getTitle());
            // Read articles are shown in grey and unread ones in black.
            tvTitle.setTextColor(contentBean.isRead() ? context.getResources().getColor(R.color.color_grey_999999) : context.getResources().getColor(com.zenrinex.avchat.R.color.black));
            TextView tvTag = (TextView) child.findViewById(R.id.tv_infromation_tag);
            String labelName = contentBean.getLabelName();
            if (TextUtils.isEmpty(labelName)) {
                tvTag.setVisibility(View.GONE);
            } else {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(labelName);
            }

            // topEndTime is compared with the current time in milliseconds. Empty means 0, so the
            // top marker stays hidden; a future time shows it.
            String topEndtime = bean.getTopEndTime();
            long top = TextUtils.isEmpty(topEndtime) ? 0 : Long.parseLong(topEndtime);

            if (top > System.currentTimeMillis()) {
                child.findViewById(R.id.tv_information_topSign).setVisibility(View.VISIBLE);
            } else {
                child.findViewById(R.id.tv_information_topSign).setVisibility(View.GONE);
            }

            // 控制日期标签的显示
            updateDividerVisibility(position, i, tvDate, bean);
            LinearLayout contentLayout = (LinearLayout) child.findViewById(R.id.ll_information_content);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开文章
                    openArticle(bean, contentBean);
                }
            });

            // Returns true, consuming the press, only when a listener is set. Otherwise it returns
            // false and the press is left unhandled.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(position);
                        return true;
                    }
                    return false;
                }
            });

        }

    }

    /**
     * The height follows the screen width minus 20dp and keeps a 451:251 ratio. For a 1080px
     * screen at density 3: (1080 - 60) * 251 / 451 = 256020 / 451 = 567px. Multiplying before
     * dividing keeps integer precision.
     */
    public void adjustImageHeight(ImageView imageView) {
        int height = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(context, 20.0F)) * 251 / 451;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }

    /**
     * The sequence is: subscription and channel articles are flagged shareable before the page
     * opens; the stored information is looked up by the item's id, with a fallback built from the
     * constructor values; the article page starts; the click is tracked; the article is marked
     * read only if it was unread.
     */
    private void openArticle(InformationItemBean bean, InformationItemContentBean contentBean) {
        String informationId = bean.getInforId();
        InformationBean.InformationType type = bean.getType();
        if (type == InformationBean.InformationType.SUBSCRIPTION || type == InformationBean.InformationType.CHANNEL) {
            contentBean.setCanShared("Y");
        }

        InformationBean informationBean = MessageStore.getInstance(NimApplication.getInstance()).getInformation(informationId);
        if (informationBean == null) {
            informationBean = new InformationBean();
            informationBean.setInfoId(infoId);
            informationBean.setName(name);
            informationBean.setType(InformationConverter.toInformationType(infoType));
        }
        EssayWebViewActivity.start(context, contentBean, informationBean);
        // The tracking tag distinguishes the history page from the normal article list.
        InformationTracker.trackItemArticleClick(bean, contentBean,historical?"historical_article_view":"wzlb_article_view");
        if (!contentBean.isRead()) {
            markAsRead(bean.getArtistid(), contentBean);
        }
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

}
