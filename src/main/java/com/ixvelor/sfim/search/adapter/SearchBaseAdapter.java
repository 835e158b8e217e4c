/*
 * Shared base for the search result adapters, holding the current keywords and search types. It
 * also provides helpers that bind contact rows, colour keyword matches, set divider margins and
 * draw group avatars. Its own list methods report an empty list, so subclasses supply the data and
 * the views and call these helpers while binding. Callers set keywords and search types through
 * the setters before rows are bound, because bindBuddy and highlight read them at bind time.
 */
package com.ixvelor.sfim.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.search.model.SearchItem;
import com.ixvelor.sfim.search.util.SearchUtil;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.team.helper.BuddyFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchBaseAdapter extends BaseAdapter {
    /**
     * Search modes in effect. When they include NUMBER, contact rows also show their job number
     * and phone fields if those contain a keyword.
     */
    protected List<SearchUtil.SearchType> searchTypes;
    /**
     * Terms to match and highlight. They are read at bind time, so a change takes effect the next
     * time a row is bound.
     */
    protected String[] keywords;
    private Context context;

    public SearchBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * The last row (position equal to getCount() minus one) gets the margin_mid_xx offset, and
     * every other row gets the search_split_line_left_margin offset. The divider's parent must be
     * a LinearLayout, because its layout params are cast to that type.
     */
    protected void applyDividerMargin(Context context, int position, View splitLine) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLine.getLayoutParams();
        if (position == getCount() - 1) {
            params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_mid_xx);
        } else {
            params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.search_split_line_left_margin);
        }
        splitLine.setLayoutParams(params);
    }

    /**
     * Draws a group avatar from the first three members after sorting by MEMBER_ORDER. Members
     * missing from BuddyManager's cache are fetched first, and the avatar is drawn when that fetch
     * succeeds. If all are cached, it is drawn at once. The member list is stored as the view's
     * tag so a late result can tell whether the row still shows this list.
     */
    protected void loadGroupHeads(final GroupHeadImageView groupAvatar, final List<TeamMember> teamMemberList) {
        // The tag is set before the empty check, so even an empty binding replaces the tag of an
        // earlier binding and stops that binding's pending fetch from drawing into this row.
        groupAvatar.setTag(teamMemberList);
       if (teamMemberList == null || teamMemberList.isEmpty()) {
            return;
        }
        // Collections.sort reorders the passed list in place, so the caller's list changes order
        // too. The first three members after sorting are the ones shown.
        Collections.sort(teamMemberList, BuddyFilter.MEMBER_ORDER);

        // Caps the lookups at three members, so a team of 8 checks members 0 to 2 and a team of 2
        // checks both.
        int maxJ = 3;
        if (teamMemberList.size() <= maxJ) {
            maxJ = teamMemberList.size();
        }

        List<GetBuddyDetailByAccidParams.Conditions> accounts = new ArrayList<>();
        for (int i = 0; i < maxJ; i++) {
            if (teamMemberList.get(i) != null) {
                String account = teamMemberList.get(i).getAccount();
                if (BuddyManager.getInstance().getBuddy(account) == null) {
                    GetBuddyDetailByAccidParams.Conditions buddy = new GetBuddyDetailByAccidParams.Conditions();
                    buddy.accid = account;
                    accounts.add(buddy);
                }
            }
        }

        if (!accounts.isEmpty()) {
            // The detail query needs an Activity. With any other context nothing is fetched and
            // the avatar is not drawn.
            if (context instanceof Activity) {
                GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
                params.data = accounts;
                CommonHelper.queryBuddyDetailByAccid((Activity) context, params, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onSuccess(List<Buddy> o) {
                        // Avatars are drawn only after the fetch succeeds; on error the view is
                        // left as it was, and also when the row has since been bound to another list.
                        if (groupAvatar.getTag() == teamMemberList) {
                            groupAvatar.setMembers(teamMemberList);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {

                    }
                });
            }

        } else {
            groupAvatar.setMembers(teamMemberList);
        }

    }

    /**
     * The base reports no rows, and each subclass overrides these four methods with its own list.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Fills a contact row with the avatar, then the name, position and department with keyword
     * matches coloured. The job number and phone pairs appear only when NUMBER search is active
     * and that field contains a keyword. Otherwise both the label and the value are hidden, so a
     * recycled row never keeps old numbers visible.
     */
    protected void bindBuddy(SearchItem item, SearchViewHolder viewHolder) {
        //数据绑定
        Buddy buddy = item.getBuddy();
        PickerImageLoader.loadAvatarDefault(buddy.friendIcon, viewHolder.avatar);

        viewHolder.name.setText(CommonHelper.isEmptyOrNull(buddy.getDisplayname()) ? "" : highlight(buddy.getDisplayname(), keywords));
        viewHolder.position.setText(CommonHelper.isEmptyOrNull(buddy.friendPosition) ? "" : highlight(buddy.friendPosition, keywords));
        viewHolder.dept.setText(CommonHelper.isEmptyOrNull(buddy.deptName) ? "" : highlight(buddy.deptName, keywords));

        // With keywords {"138"} and NUMBER active, a contact whose phone contains 138 and whose
        // job number does not shows only the phone pair.
        if (searchTypes != null && searchTypes.contains(SearchUtil.SearchType.NUMBER)) {   //包含此项，另处理
            boolean isJobNumberFind = containsKeyword(buddy.friendJobNumber, keywords);
            boolean isPhoneNumberFind = containsKeyword(buddy.friendPhone, keywords);
            if (isJobNumberFind) {  //匹配的是工号
                viewHolder.accountValue.setVisibility(View.VISIBLE);
                viewHolder.accountKey.setVisibility(View.VISIBLE);

                viewHolder.accountValue.setText(CommonHelper.isEmptyOrNull(buddy.friendJobNumber) ? "" : highlight(buddy.friendJobNumber, keywords));
            } else {        //匹配的是其他字段，隐藏工号
                viewHolder.accountValue.setVisibility(View.GONE);
                viewHolder.accountKey.setVisibility(View.GONE);
            }

            if (isPhoneNumberFind) {  //匹配的是电话号码
                viewHolder.telValue.setVisibility(View.VISIBLE);
                viewHolder.telKey.setVisibility(View.VISIBLE);
                viewHolder.telValue.setText(CommonHelper.isEmptyOrNull(buddy.friendPhone) ? "" : highlight(buddy.friendPhone, keywords));
            } else {
                viewHolder.telValue.setVisibility(View.GONE);
                viewHolder.telKey.setVisibility(View.GONE);
            }
        } else {
            viewHolder.accountValue.setVisibility(View.GONE);
            viewHolder.accountKey.setVisibility(View.GONE);
            viewHolder.telValue.setVisibility(View.GONE);
            viewHolder.telKey.setVisibility(View.GONE);
        }
    }

    public void setSearchTypes(List<SearchUtil.SearchType> searchTypes) {
        this.searchTypes = searchTypes;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    /**
     * A case-sensitive substring test that returns true on the first keyword found. An empty or
     * null input, or a null array, gives false.
     */
    public boolean containsKeyword(String input, String[] keywords) {
        if (TextUtils.isEmpty(input) || keywords == null) {
            return false;
        }
        for (int i = 0; i < keywords.length; i++) {
            if (input.contains(keywords[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colours every occurrence of each keyword in red, with the keyword quoted so regex characters
     * match literally. The keyword array must be non-null, since the loop reads its length. For
     * example, "abcab" with {"ab"} gets spans at 0–2 and 3–5.
     */
    public SpannableStringBuilder highlight(String origin, String[] keywords) {
        if (TextUtils.isEmpty(origin)) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder style = new SpannableStringBuilder(origin);
        for (int i = 0; i < keywords.length; i++) {
            Pattern p = Pattern.compile(Pattern.quote(keywords[i]));
            Matcher matcher = p.matcher(origin);
            while (matcher.find()) {
                style.setSpan(new ForegroundColorSpan(NimApplication.getInstance().getResources().getColor(R.color.red_fd545b)),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    /**
     * Applies the same highlighting to text built by EmojiHelper, with emoji scaled to 0.35. Match
     * positions are found in the raw origin string and then applied to the built text.
     */
    public SpannableString highlightWithEmoji(String origin, String[] keywords) {
        if (TextUtils.isEmpty(origin)) {
            return new SpannableString("");
        }

        SpannableString style = EmojiHelper.buildEmojiTextScaled(NimApplication.getInstance(), origin, 0.35f, 0);

        for (int i = 0; i < keywords.length; i++) {
            Pattern p = Pattern.compile(Pattern.quote(keywords[i]));
            Matcher matcher = p.matcher(origin);
            while (matcher.find()) {
                style.setSpan(new ForegroundColorSpan(NimApplication.getInstance().getResources().getColor(R.color.red_FF5157)),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    /**
     * Holder for contact rows that stores itself as the view's tag, so getView can recognise rows
     * it can reuse.
     */
    static class SearchViewHolder {
        XCRoundImageView avatar;
        TextView name;
        TextView position;
        TextView dept;
        TextView accountKey;
        TextView accountValue;
        TextView telKey;
        TextView telValue;
        ImageView phoneIcon;
        View splitLine;

        public SearchViewHolder(View view) {
            this.avatar = (XCRoundImageView) view.findViewById(R.id.commonContact_search_pic);
            this.name = (TextView) view.findViewById(R.id.commonContact_search_name);
            this.position = (TextView) view.findViewById(R.id.commonContact_search_position);
            this.dept = (TextView) view.findViewById(R.id.commonContact_search_dept);
            this.accountKey = (TextView) view.findViewById(R.id.commonContact_search_account_key);
            this.accountValue = (TextView) view.findViewById(R.id.commonContact_search_account_value);
            this.telKey = (TextView) view.findViewById(R.id.commonContact_search_tel_key);
            this.telValue = (TextView) view.findViewById(R.id.commonContact_search_tel_value);
            this.phoneIcon = (ImageView) view.findViewById(R.id.iv_search_phone);
            this.splitLine = view.findViewById(R.id.view_search_split_line);
            view.setTag(this);
        }
    }
}
