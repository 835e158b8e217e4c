/*
 * Renders a RecyclerView where each row is a group of articles, built at bind time into one
 * LinearLayout with a picture layout per article chosen by its text type. An optional footer row
 * follows the groups: onPositionChanged sets its layout resource, onRefresh removes it, and
 * getItemCount and getItemViewType read that resource to decide whether the extra row exists.
 * Tapping an article passes it to EssayWebViewActivity.start, marks it read through the base class
 * and sends tracking events; long-pressing reports the group's position to an optional listener.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.BorderImageView;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.database.MessageStore;

import java.util.ArrayList;
import java.util.List;

public class InformationSectionAdapter extends BaseInformationAdapter {
    /**
     * View type ids for group rows and the footer row; onCreateViewHolder and onBindViewHolder
     * branch on them.
     */
    private final int TYPE_CONTENT = 100;
    private final int TYPE_FOOTER = 200;

    /**
     * -1 means no footer; any other value is the layout resource inflated for the footer row.
     */
    private int footerLayoutRes = -1;
    /**
     * Chooses the tracking key sent on article taps.
     */
    private boolean historical = false;
    /**
     * When set, articles open with an InformationBean built from the group's own fields instead of
     * one read from MessageStore.
     */
    private boolean localMode = false;

    private Context context;
    private List<InformationItemBean> items;
    private LayoutInflater inflater;
    private LongClickListener longClickListener;

    public interface LongClickListener {
        void onItemLongClick(int position);
    }

    public InformationSectionAdapter(Context context,
                                     List<InformationItemBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // setItems swaps a null list for an empty one, so items is never null after construction.
        setItems(items);
    }

    public InformationSectionAdapter(Context context,
                                     List<InformationItemBean> items,
                                     boolean historical) {
        this.context = context;
        this.historical = historical;
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    public static class ContentHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;

        public ContentHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView
                    .findViewById(R.id.news_center_layout);
        }
    }

    /**
     * Builds the source bean, starts the article screen, then marks the article read. The remote
     * path loads the source from MessageStore by inforId and flags the content shareable before
     * handing it to the activity; the local path leaves canShared as it was.
     */
    private void openArticle(InformationItemBean item,
                             InformationItemContentBean itemContent) {
        InformationBean infoBean = null;
        String inforId = item.getInforId();
        if (localMode) {
            infoBean = new InformationBean();
            infoBean.setInfoId(inforId);
            infoBean.setName(item.getInfoName());
            infoBean.setHeadImgUrl(item.getHeadUrl());
            infoBean.setType(item.getType());
        } else {
            infoBean = MessageStore.getInstance(NimApplication.getInstance())
                    .getInformation(inforId);
            itemContent.setCanShared("Y");
        }
        EssayWebViewActivity.start(context, itemContent, infoBean);
        // Already-read articles skip markAsRead, avoiding a cache write and a full rebind; the
        // cache key passed is the group's artist id.
        if (!itemContent.isRead()) {
            markAsRead(item.getArtistid(), itemContent);
        }
    }

    /**
     * Drops the footer row; neither this nor onPositionChanged calls notifyDataSetChanged.
     */
    @Override
    public void onRefresh() {
        footerLayoutRes = -1;
    }

    /**
     * Any value other than -1 adds the footer row and is inflated as its layout.
     */
    @Override
    public void onPositionChanged(int layoutRes) {
        this.footerLayoutRes = layoutRes;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Does not rebind; the new list shows after the next notify.
     */
    @Override
    public void setItems(List<InformationItemBean> items) {
        this.items = items == null ? new ArrayList<InformationItemBean>() : items;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    /**
     * Replaces the whole list with the given one and rebinds; a null or empty list is ignored,
     * keeping the rows already shown.
     */
    @Override
    public void appendItems(List<InformationItemBean> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // With a footer set, 5 groups give 6 rows and position 5 is the footer; otherwise 5 rows.
        return footerLayoutRes != -1
                ? items.size() + 1
                : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer exists only at the index one past the last group, and only while a footer
        // layout is set.
        if (position == items.size() && footerLayoutRes != -1) {
            return TYPE_FOOTER;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry a plain ItemHolder and need no binding, so only content rows are
        // filled.
        int type = getItemViewType(position);
        if (type == TYPE_CONTENT) {
            // Copied into a final for the long-click handler, which reports the group's position
            // rather than the article's.
            final int clickPosition = position;
            ContentHolder contentHolder = (ContentHolder) holder;
            final InformationItemBean item = items.get(position);
            final List<InformationItemContentBean> informationContents = item.getList();
            final String artiststime = item.getPubTime();
            String sticktime = item.getTopEndTime();
            // topEndTime is compared with System.currentTimeMillis, so it is read as epoch
            // milliseconds; empty becomes 0, so no article in the group shows the top sign, while
            // a time later than now shows it on each article. A non-numeric value throws
            // NumberFormatException.
            final long zdTime = TextUtils.isEmpty(sticktime) ? 0 : Long.parseLong(sticktime);
            // A recycled holder still holds the previous group's article views, so they are
            // removed before this group's are added.
            contentHolder.contentLayout.removeAllViews();
            for (int i = 0; i < informationContents.size(); i++) {
                View layout = null;
                String statType = null;
                final InformationItemContentBean content = informationContents.get(i);
                // Recalled articles are left out entirely, with no placeholder.
                if (content.isRecall()) {
                    continue;
                }
                String picUrl = InformationConverter.replaceServerHost(content.getPicurl());
                // Text type "1" gets a full-width 16:9 picture, "3" a three-picture grid, and
                // anything else, null included, one grid-sized picture beside the text; statType
                // records which for tracking.
                if (TextUtils.equals("1", content.getTextType())) {
                    layout = inflater.inflate(R.layout.news_center_one_pic, contentHolder.contentLayout, false);
                    BorderImageView contentImage = (BorderImageView) layout.findViewById(R.id.news_center_img);
                    applyWideSize(contentImage);
                    PickerImageLoader.loadArticleImage(picUrl, contentImage);
                    if (zdTime > System.currentTimeMillis()) {
                        layout.findViewById(R.id.topSign).setVisibility(View.VISIBLE);
                    } else {
                        layout.findViewById(R.id.topSign).setVisibility(View.GONE);
                    }
                    statType = "big_pic";
                } else if (TextUtils.equals("3", content.getTextType())) {
                    layout = inflater.inflate(R.layout.news_center_three_pic, contentHolder.contentLayout, false);
                    BorderImageView img1 = (BorderImageView) layout.findViewById(R.id.news_center_img1);
                    BorderImageView img2 = (BorderImageView) layout.findViewById(R.id.news_center_img2);
                    BorderImageView img3 = (BorderImageView) layout.findViewById(R.id.news_center_img3);
                    applyGridSize(img1);
                    applyGridSize(img2);
                    applyGridSize(img3);
                    PickerImageLoader.loadArticleImage(picUrl, img1);
                    // Like the first picture, the second and third URLs go through host
                    // replacement.
                    PickerImageLoader.loadArticleImage(InformationConverter.replaceServerHost(content.getPicurl2()), img2);
                    PickerImageLoader.loadArticleImage(InformationConverter.replaceServerHost(content.getPicurl3()), img3);
                    if (zdTime > System.currentTimeMillis()) {
                        layout.findViewById(R.id.topSign).setVisibility(View.VISIBLE);
                    } else {
                        layout.findViewById(R.id.topSign).setVisibility(View.GONE);
                    }
                    statType = "three_pic";
                } else {
                    layout = inflater.inflate(R.layout.news_center_left_right, contentHolder.contentLayout, false);
                    BorderImageView img = (BorderImageView) layout.findViewById(R.id.news_center_img);
                    applyGridSize(img);
                    PickerImageLoader.loadArticleImage(picUrl, img);
                    if (zdTime > System.currentTimeMillis()) {
                        layout.findViewById(R.id.topSign).setVisibility(View.VISIBLE);
                    } else {
                        layout.findViewById(R.id.topSign).setVisibility(View.GONE);
                    }
                    statType = "left_pic";
                }
                contentHolder.contentLayout.addView(layout);
                TextView time = (TextView) layout.findViewById(R.id.news_center_time);
                // Every article in the group shows the group's publish time; when it is empty the
                // view keeps its inflated text.
                if (!TextUtils.isEmpty(artiststime)) {
                    time.setText(TimeUtils.formatTime(Long.parseLong(artiststime)));
                }
                TextView title = (TextView) layout.findViewById(R.id.news_center_title);
                title.setText(content.getTitle());
                // Read articles get grey titles; markAsRead rebinds the list, so a tapped title
                // turns grey at once.
                if (content.isRead()) {
                    title.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
                } else {
                    title.setTextColor(context.getResources().getColor(com.zenrinex.avchat.R.color.black));
                }
                TextView tagName = (TextView) layout.findViewById(R.id.infromation_tag);
                String lableName = content.getLabelName();
                if (TextUtils.isEmpty(lableName)) {
                    tagName.setVisibility(View.GONE);
                } else {
                    tagName.setVisibility(View.VISIBLE);
                    tagName.setText(lableName);
                }
                final String finalStatType = statType;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(item, content);
                        // The article-view event key depends on whether the adapter was built for
                        // historical items.
                        String trackKey = historical
                                ? "historical_article_view"
                                : "wzlb_article_view";
                        InformationTracker.trackItemArticleClick(item, content, trackKey);
                        InformationTracker.trackItemClick(item, finalStatType);
                    }
                });
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Without a listener the long press is not consumed, so default handling
                        // continues.
                        if (longClickListener != null) {
                            longClickListener.onItemLongClick(clickPosition);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT) {
            View view = inflater.inflate(R.layout.news_center_layout, parent, false);
            return new ContentHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // Inflates whatever footer resource is set at this moment, wrapped in the base
            // ItemHolder, which binding ignores.
            View view = inflater.inflate(footerLayoutRes, parent, false);
            return new ItemHolder(view);
        }
        return null;
    }
}
