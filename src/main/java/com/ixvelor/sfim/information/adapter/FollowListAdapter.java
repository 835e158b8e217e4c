/*
 * Feeds a ListView that mixes two row kinds, chosen per bean by informationType: type 1 builds a
 * followable person row whose name highlights the current search keyword, type 2 a ranked
 * recommendation row with a follower count and follow button. Both builders reuse a recycled view
 * only when its tag holds the matching holder type, otherwise they inflate a fresh layout. Follow
 * taps are passed back by position to the listeners given at construction; the adapter itself
 * never changes a bean's followed state.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FollowListAdapter extends BaseAdapter {
    /**
     * Must be non-null: getCount and getView use it directly.
     */
    private List<InformationBean> beans;
    private Context context;
    /**
     * Null or empty turns highlighting off; setKeyword does not rebind, so the list has to be
     * notified after changing it.
     */
    private String keyword;
    /**
     * Called with no null check when a person row's follow view is tapped.
     */
    private PersonFollowListener personListener;
    /**
     * Optional; when null, recommendation follow taps are ignored.
     */
    private RecommendFollowListener followListener;


    public FollowListAdapter(Context context, List<InformationBean> beans,
                             PersonFollowListener personListener) {
        // Recommendation rows built through this constructor get a follow button that does
        // nothing.
        this(context, beans, personListener, null);
    }

    public FollowListAdapter(Context context, List<InformationBean> beans,
                             PersonFollowListener personListener,
                             RecommendFollowListener followListener) {
        this.context = context;
        this.beans = beans;
        this.personListener = personListener;
        this.followListener = followListener;
    }

    /**
     * Builds or recycles a person row. A recycled view may be a recommendation row, since both
     * kinds share one list, so its tag type is checked before reuse.
     */
    private View buildPersonItem(View item, final int position,
                                 InformationBean infoBean) {
        PersonHolder holder = null;
        if (item == null) {
            item = LayoutInflater.from(context).inflate(
                    R.layout.information_manage_item, null);
            holder = new PersonHolder(item);
        } else {
            if (!(item.getTag() instanceof PersonHolder)) {
                item = LayoutInflater.from(context).inflate(
                        R.layout.information_manage_item, null);
                holder = new PersonHolder(item);
            } else {
                holder = (PersonHolder) item.getTag();
            }
        }
        PickerImageLoader.loadFavoriteBackground(infoBean.getHeadImgUrl(),
                holder.headView);
        holder.nameView.setText(highlightKeyword(infoBean.getName()));
        holder.messageView.setText(infoBean.getIntro());
        // Followed people show the unfollow label instead of the follow view; only the follow view
        // gets a click handler.
        if (infoBean.isFollowed()) {
            holder.followView.setVisibility(View.GONE);
            holder.unfollowView.setVisibility(View.VISIBLE);
        } else {
            holder.followView.setVisibility(View.VISIBLE);
            holder.unfollowView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so it captures this row's current position, not the
        // one the recycled view was built for.
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personListener.onPersonFollow(position);
            }
        });
        return item;
    }

    /**
     * Same recycle check as person rows, against RecommendHolder.
     */
    private View buildRecommendItem(View item, final int position,
                                    InformationBean infoBean) {
        RecommendHolder holder = null;
        if (item == null) {
            item = LayoutInflater.from(context).inflate(
                    R.layout.best_recommend_item_layout, null);
            holder = new RecommendHolder(item);
        } else {
            if (!(item.getTag() instanceof RecommendHolder)) {
                item = LayoutInflater.from(context).inflate(
                        R.layout.best_recommend_item_layout, null);
                holder = new RecommendHolder(item);
            } else {
                holder = (RecommendHolder) item.getTag();
            }
        }
        PickerImageLoader.loadFavoriteBackground(infoBean.getHeadImgUrl(),
                holder.headView);
        holder.nameView.setText(infoBean.getName());
        holder.followerCountView.setText(infoBean.getFollowCount());
        // Ranks 1 to 3 show a medal image and hide the number; any other rank, e.g. orderNo 5,
        // hides the image and shows the text "5".
        if (infoBean.getOrderNo() == 1) {
            holder.rangeView.setVisibility(View.VISIBLE);
            holder.rangeView.setImageResource(R.drawable.range_first);
            holder.rankView.setVisibility(View.GONE);
        } else if (infoBean.getOrderNo() == 2) {
            holder.rangeView.setVisibility(View.VISIBLE);
            holder.rangeView.setImageResource(R.drawable.range_second);
            holder.rankView.setVisibility(View.GONE);
        } else if (infoBean.getOrderNo() == 3) {
            holder.rangeView.setVisibility(View.VISIBLE);
            holder.rangeView.setImageResource(R.drawable.range_third);
            holder.rankView.setVisibility(View.GONE);
        } else {
            holder.rangeView.setVisibility(View.GONE);
            holder.rankView.setVisibility(View.VISIBLE);
        }
        holder.rankView.setText(String.valueOf(infoBean.getOrderNo()));
        if (infoBean.isFollowed()) {
            holder.followButton.setText(context
                    .getString(R.string.concern_complete));
            holder.followButton.setTextColor(context.getResources().getColor(
                    R.color.meeting_hint_color));
            holder.followButton
                    .setBackgroundResource(R.drawable.icon_btn_bg_common_disable);
            // Clearing the listener matters for recycled rows, which would otherwise keep the
            // follow handler of an unfollowed bean.
            holder.followButton.setOnClickListener(null);
        } else {
            holder.followButton.setText(context.getString(R.string.concern));
            holder.followButton.setTextColor(context.getResources().getColor(
                    R.color.text_green));
            holder.followButton
                    .setBackgroundResource(R.drawable.icon_btn_bg_common);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followListener != null) {
                        followListener.onRecommendFollow(position);
                    }
                }

            });
        }
        return item;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Turns a null name into an empty string, then colors every literal, case-sensitive match of
     * the keyword; Pattern.quote makes characters such as . or * match only themselves. For
     * keyword "an" and name "Banana", the matches at 1-3 and 3-5 are both colored; find() resumes
     * after each match, so matches never overlap.
     */
    public SpannableString highlightKeyword(String name) {
        String nameString = null;
        if (name != null) {
            nameString = name;
        } else {
            nameString = "";
        }
        SpannableString spannableString = new SpannableString(nameString);
        if (!TextUtils.isEmpty(keyword)) {
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(nameString);
            while (matcher.find()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
                        .getResources().getColor(R.color.red_fd545b));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at
                // either edge of a match.
                spannableString.setSpan(colorSpan, matcher.start(),
                        matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Caches the person row's views and tags itself onto the row, which is how buildPersonItem
     * recognises a reusable view.
     */
    class PersonHolder {
        XCRoundImageView headView;
        TextView followView;
        TextView unfollowView;
        TextView nameView;
        TextView messageView;

        public PersonHolder(View view) {
            headView = (XCRoundImageView) view
                    .findViewById(R.id.information_manager_imghead);
            followView = (TextView) view
                    .findViewById(R.id.information_manager_follow);
            unfollowView = (TextView) view
                    .findViewById(R.id.information_manager_unfollow);
            nameView = (TextView) view
                    .findViewById(R.id.information_manager_name);
            messageView = (TextView) view
                    .findViewById(R.id.information_manager_message);
            view.setTag(this);
        }
    }

    /**
     * Same pattern for recommendation rows; the tag's type is what tells the two row kinds apart
     * on recycle.
     */
    class RecommendHolder {
        XCRoundImageView headView;
        ImageView rangeView;
        TextView nameView;
        TextView followButton;
        TextView followerCountView;
        TextView rankView;


        public RecommendHolder(View view) {
            rangeView = (ImageView) view.findViewById(R.id.iv_range_pic);
            headView = (XCRoundImageView) view
                    .findViewById(R.id.img_recommend_head);
            rankView = (TextView) view.findViewById(R.id.tv_recommend_range);
            nameView = (TextView) view.findViewById(R.id.tv_recommend_name);
            followerCountView = (TextView) view
                    .findViewById(R.id.tv_recommend_follow_count);
            followButton = (TextView) view.findViewById(R.id.tv_follow);
            view.setTag(this);
        }
    }

    /**
     * Receives the tapped row's position in the bean list.
     */
    public interface PersonFollowListener {

        public void onPersonFollow(int position);
    }

    /**
     * Invoked only from unfollowed recommendation rows, since followed ones have no click handler.
     */
    public interface RecommendFollowListener {

        public void onRecommendFollow(int position);

    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    /**
     * Ids are positions, not stable across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 2 is checked first; an informationType that is neither 2 nor 1 produces no row view.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        InformationBean bean = beans.get(position);
        if (bean.getInformationType() == 2) {
            return buildRecommendItem(view, position, bean);
        }
        if (bean.getInformationType() == 1) {
            return buildPersonItem(view, position, bean);
        }
        return null;
    }

}
