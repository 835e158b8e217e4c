/*
 * Binds a RecyclerView of information items in which each row is a vertical container holding one
 * inflated view per non-recalled article, plus an optional footer row. bindItem clears the
 * container and rebuilds every child on each bind, so recycled holders carry no stale views or
 * listeners. updateDateVisibility shows a date header only where the publish day changes from the
 * previous row. Taps on the source name and on the more button go to ItemActionListener, while a
 * tap on the article body opens the article directly and marks it read. onPositionChanged and
 * onRefresh turn the footer on and off.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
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
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号、服务号
 */
public class InformationFlowAdapter extends BaseInformationAdapter {
    private static final String TAG = "InformationFlowAdapter";
    /**
     * A publish time equal to this text, in any case, is treated as missing.
     */
    private final String nullText = "null";

    private Context context;
    private List<InformationItemBean> items;
    private ItemActionListener listener;
    private LayoutInflater inflater;
    /**
     * Layout resource for the footer row; -1 means no footer, and then getItemCount adds no extra
     * row.
     */
    private int footerLayoutId = -1;
    private FlowType flowType;

    public InformationFlowAdapter(Context context, List<InformationItemBean> items, FlowType flowType, ItemActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.flowType = flowType;
        this.listener = listener;
        setItems(items);
    }

    /**
     * position is the row and index is the content's place in that row's full contents list,
     * recalled entries included. The first view of row 0 always shows the date, with a top margin,
     * and views after the first never do. Otherwise the date shows only when this row and the
     * previous row both have parseable times on different days. For example, rows 1 and 2
     * published on the same day hide the header on row 2.
     */
    private void updateDateVisibility(int position, int index, TextView dateText, InformationItemBean item) {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_mid);
        LinearLayout.LayoutParams lp = null;
        if (position == 0 && index == 0) {
            dateText.setVisibility(View.VISIBLE);
            lp = (LinearLayout.LayoutParams) dateText.getLayoutParams();
            lp.topMargin = margin;

        } else if (index != 0) {
            dateText.setVisibility(View.GONE);
            return;
        } else {
            // Reached only with index 0 and position 1 or more, so position - 1 is a valid row.
            InformationItemBean lastItem = items.get(position - 1);
            // The checks are evaluated in order, so parseLong only sees strings that are non-empty
            // and not "null"; a non-numeric time still throws, and onBindViewHolder catches it.
            if (TextUtils.isEmpty(item.getPubTime())
                    || TextUtils.isEmpty(lastItem.getPubTime())
                    || nullText.equalsIgnoreCase(item.getPubTime())
                    || nullText.equalsIgnoreCase(lastItem.getPubTime())
                    || TimeUtils.isSameDay(Long.parseLong(item.getPubTime()), Long.parseLong(lastItem.getPubTime()))) {
                dateText.setVisibility(View.GONE);
                return;
            } else {
                dateText.setVisibility(View.VISIBLE);
                lp = (LinearLayout.LayoutParams) dateText.getLayoutParams();
            }
        }
        // Only the two shown cases reach here and get a bottom margin; hidden cases return early
        // and leave the margins unchanged.
        lp.bottomMargin = margin;
        dateText.setLayoutParams(lp);
    }

    /**
     * onBindViewHolder
     * @param viewHolder
     * @param position
     */
    private void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // Only content rows reach here, so the cast matches the holder created for view type 100.
        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        InformationItemBean item = items.get(position);
        List<InformationItemContentBean> contents = item.getList();
        String pubTime = item.getPubTime();
        // Clearing first gives a recycled holder a fresh set of child views on each bind.
        holder.container.removeAllViews();
        addContentViews(contents, item, holder.container, pubTime, position);
    }

    /**
     * 打开文章
     * @param item
     * @param content
     */
    private void openArticle(InformationItemBean item, InformationItemContentBean content) {
        // Subscription articles are flagged shareable before opening. The stored InformationBean
        // for the id is preferred; when none exists, a minimal one with id, name and type is
        // built, so the article screen always gets a bean. Only unread content is passed to
        // markAsRead, together with the item's artist id.
        String infoId = item.getInforId();
        InformationBean.InformationType type = item.getType();

        if (type == InformationBean.InformationType.SUBSCRIPTION) {
            content.setCanShared("Y");
        }

        InformationBean information = MessageStore.getInstance(NimApplication.getInstance()).getInformation(infoId);
        if (information == null) {
            information = new InformationBean();
            information.setInfoId(infoId);
            information.setName(item.getInfoName());
            information.setType(type);
        }

        EssayWebViewActivity.start(context, content, information);
        if (!content.isRead()) {
            markAsRead(item.getArtistid(), content);
        }
    }

    /**
     * 添加布局
     * @param contents
     * @param item
     * @param container
     * @param pubTime
     * @param position
     */
    private void addContentViews(List<InformationItemContentBean> contents, final InformationItemBean item, LinearLayout container, final String pubTime, final int position) {
        // i counts every content, recalled ones included, and is passed as the index to
        // updateDateVisibility, so a row whose first content is recalled shows no date header.
        for (int i = 0; i < contents.size(); i++) {
            final InformationItemContentBean content = contents.get(i);
            if (!content.isRecall()) {
                // Cover URLs go through replaceServerHost before loading; in the three-picture
                // layout the other two URLs do too.
                String coverUrl = InformationConverter.replaceServerHost(content.getPicurl());
                View contentView;
                // Text type "3" uses the three-picture layout; every picture goes through
                // replaceServerHost.
                if (TextUtils.equals("3", content.getTextType())) {

                    contentView = inflater
                            .inflate(R.layout.item_information_flow_three_pic, container, false);

                    BorderImageView image = (BorderImageView) contentView.findViewById(R.id.biv_information_pic1);
                    BorderImageView image1 = (BorderImageView) contentView.findViewById(R.id.biv_information_pic2);
                    BorderImageView image2 = (BorderImageView) contentView.findViewById(R.id.biv_information_pic3);

                    applyGridSize(image);
                    applyGridSize(image1);
                    applyGridSize(image2);

                    PickerImageLoader.loadArticleImage(coverUrl, image);
                    PickerImageLoader.loadArticleImage(InformationConverter.replaceServerHost(content.getPicurl2()), image1);
                    PickerImageLoader.loadArticleImage(InformationConverter.replaceServerHost(content.getPicurl3()), image2);
                } else {
                    contentView = inflater
                            .inflate(R.layout.item_information_flow_left_pic, container, false);
                    BorderImageView coverImage = (BorderImageView)
                            contentView.findViewById(R.id.biv_information_pic);
                    applyGridSize(coverImage);
                    PickerImageLoader.loadArticleImage(coverUrl, coverImage);
                }
                container.addView(contentView);

                // Time and date text are filled only for a usable pubTime; otherwise they are left
                // as inflated.
                TextView timeText = (TextView) contentView.findViewById(R.id.tv_information_time);
                TextView dateText = (TextView) contentView.findViewById(R.id.tv_information_date);
                if (!TextUtils.isEmpty(pubTime) && !nullText.equalsIgnoreCase(pubTime)) {
                    timeText.setText(TimeUtils.formatTime(Long.parseLong(pubTime)));
                    dateText.setText(TimeUtils.formatDate(Long.parseLong(pubTime)));
                }

                TextView nameText = (TextView) contentView.findViewById(R.id.tv_information_name);
                nameText.setText(item.getInfoName());

                TextView titleText = (TextView) contentView.findViewById(R.id.tv_information_title);
                titleText.setText(content.getTitle());

                // Read articles show a grey name and title, unread ones black.
                if (content.isRead()) {
                    nameText.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
                    titleText.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
                } else {
                    nameText.setTextColor(context.getResources().getColor(com.zenrinex.avchat.R.color.black));
                    titleText.setTextColor(context.getResources().getColor(com.zenrinex.avchat.R.color.black));
                }

                TextView tagText = (TextView) contentView.findViewById(R.id.tv_infromation_tag);
                String tagName = content.getLabelName();
                // A null or empty label hides the tag view.
                if (TextUtils.isEmpty(tagName)) {
                    tagText.setVisibility(View.GONE);
                } else {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(tagName);
                }

                // Runs after the date text is filled, so visibility and margins are applied to the
                // finished view.
                updateDateVisibility(position, i, dateText, item);

                final ImageView moreButton = (ImageView) contentView.findViewById(R.id.iv_information_more);
                LinearLayout contentLay = (LinearLayout) contentView.findViewById(R.id.ll_information_content);

                // Listener calls are skipped when no listener was given; the more button is passed
                // as the menu anchor.
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(content, item, moreButton);
                        }
                    }
                });

                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTitleClick(item);
                        }
                    }
                });

                // The body area bypasses the listener and opens the article itself.
                contentLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(item, content);
                    }
                });

            }
        }
    }

    @Override
    public void onRefresh() {
        // Removes the footer row.
        footerLayoutId = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onPositionChanged(int binding) {
        // The argument is used as the footer layout id; any value other than -1 adds a footer row
        // at the end.
        footerLayoutId = binding;
        notifyDataSetChanged();
    }

    /**
     * setData
     * @param items
     */
    @Override
    public void setItems(List<InformationItemBean> items) {
        // Null becomes an empty list, so the count and type methods never see null; unlike
        // appendItems, this does not trigger a refresh.
        this.items = items == null ? new ArrayList<InformationItemBean>() : items;
    }

    /**
     * replaces the data when the new list is not empty
     * @param items
     */
    @Override
    public void appendItems(List<InformationItemBean> items) {
        // The caller's list object itself becomes the backing list.
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with a footer set give a count of 6, and the last row is the
        // footer.
        if (footerLayoutId != -1) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        final int size = items.size();
        // A position equal to size exists only while the footer is on; 200 marks the footer and
        // 100 a content row.
        if (position == size && footerLayoutId != -1) {
            return 200;
        } else {
            return 100;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows get no binding. Any exception while building a row, such as a malformed
        // publish time, is logged and the row stays partly built.
        try {
            final int type = getItemViewType(position);
            if (type == 100) {
                bindItem(holder, position);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, LogUtil.getStackTrace(e));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            View view = inflater.inflate(R.layout.news_center_layout, parent, false);
            return new ContentViewHolder(view);
        } else if (viewType == 200) {
            // Inflates whichever footer layout id is current when the holder is created.
            View view = inflater.inflate(footerLayoutId, parent, false);
            return new BaseInformationAdapter.ItemHolder(view);
        }
        return null;
    }

    public enum FlowType {
        OFFICEACCOUNT,
        SUBSCRIPTION
    }

    /**
     * Callbacks for taps on the name and the more button; body taps do not go through here.
     */
    public interface ItemActionListener {
        void onTitleClick(InformationItemBean item);

        void onMoreClick(InformationItemContentBean content, InformationItemBean item, View menuAnchor);
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        ContentViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.news_center_layout);
        }
    }
}
