/*
 * Shows team candidates with their check state, one row per SelectedBuddy in the caller's list. A
 * row whose friendName is exactly one character is drawn as a section header: getView shows only
 * the index layout, and isEnabled returns false so the row can't be clicked. Other rows show the
 * checkbox, nickname, department, position and cached avatar. uncheck finds a row by accid, clears
 * its selected flag and refreshes. The list and its flags are shared with the caller by reference.
 */
package com.ixvelor.sfim.team.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.team.model.SelectedBuddy;

import java.util.ArrayList;
import java.util.List;

public class GroupContactsAdapter extends BaseAdapter {
    private List<Buddy> buddyList = new ArrayList<Buddy>();
    private Context context;
    /** 选中的好友列表. */
    private List<SelectedBuddy> teamMembers;

    /**
     * The list is stored as given, so the caller sees selected flags changed here, and its own
     * edits show on the next refresh.
     */
    public GroupContactsAdapter(Context context, List<SelectedBuddy> teamMembers) {
        this.context = context;
        this.teamMembers = teamMembers;
    }

    /** 遍历是否包含好友. */
    private int indexOfBuddy(Buddy buddy) {
        // Returns the first position whose buddy accid equals the given buddy's, or -1 when the
        // list or the buddy is null. Rows with an empty accid are skipped, so they never match.
        if (teamMembers == null) {
            return -1;
        }

        if (buddy == null) {
            return -1;
        }

        for (int i = 0; i < teamMembers.size(); ++i) {
            String accid = teamMembers.get(i).buddy.accid;
            if (TextUtils.isEmpty(accid)) {
                continue;
            }
            if (accid.equals(buddy.accid)) {
                return i;
            }
        }

        return -1;
    }

    /** 取消某个好友的选中状态 */
    public void uncheck(Buddy buddy) {
        int index = indexOfBuddy(buddy);
        if (index < 0) {
            return;
        }

        // Only the flag changes and the row stays in the list; notifyDataSetChanged redraws its
        // checkbox.
        teamMembers.get(index).selected = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teamMembers.size();
    }

    @Override
    public Object getItem(int i) {
        return teamMembers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectedBuddy selection = teamMembers.get(i);
        Buddy buddy = selection.buddy;

        // 昵称
        String nickname = buddy.friendName;
        // A null or empty name becomes "" so the length test below can't fail; such a row counts
        // as a member, not a header.
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
        }

        // 是否是索引
        boolean index = nickname.length() == 1;

        ViewHolder holder;
        // The ViewHolder constructor stores itself as the view's tag, which is what the recycled
        // branch reads back.
        if (view == null) {
            view = View.inflate(context, R.layout.groupcontacts_select_item, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 索引节点。
        if (index) {
            // Both layouts get an explicit visibility on each path because a recycled view may
            // come from a row of the other kind; header rows return before any member data is
            // bound.
            holder.indexText.setText(nickname);
            holder.indexItemLayout.setVisibility(View.VISIBLE);
            holder.listItemLayout.setVisibility(View.GONE);

            return view;

        }

        // 选中状态
        if (selection.selected) {
            // The checkbox background is set on every bind so a recycled view doesn't show the
            // previous row's state.
            holder.selectImage.setBackgroundResource(R.drawable.g_checkbox_checked_green);
        } else {
            holder.selectImage.setBackgroundResource(R.drawable.g_checkbox_unchecked);
        }

        // 暱称
        holder.nicknameText.setText(nickname);

        // 部门
        holder.deptNameText.setText(buddy.deptName);

        // 职位
        holder.positionText.setText(buddy.friendPosition);

        // 头像
        PickerImageLoader.loadCachedAvatar(buddy.accid, holder.headImage);

        holder.listItemLayout.setVisibility(View.VISIBLE);
        holder.indexItemLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        SelectedBuddy account = teamMembers.get(position);

        // 昵称
        String nickname = account.buddy.friendName;
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
        }

        // Uses the same one-character rule as getView, so every row drawn as a header is also not
        // clickable.
        final boolean index = nickname.length() == 1;

        return (index) ? false : super.isEnabled(position);
    }

    /**
     * Item Holder
     */
    private class ViewHolder {
        private RelativeLayout indexItemLayout;// 索引项
        private RelativeLayout listItemLayout;// 列表项
        private TextView indexText;
        ImageView selectImage;
        XCRoundImageView headImage;
        private TextView nicknameText;
        TextView positionText;// 职位
        TextView deptNameText;// 部门

        public ViewHolder(View view) {
            indexItemLayout = (RelativeLayout) view.findViewById(R.id.index_item);
            listItemLayout = (RelativeLayout) view.findViewById(R.id.listItemLayout);
            indexText = (TextView) view.findViewById(R.id.indexTv);

            nicknameText = (TextView) view.findViewById(R.id.lblNickname);
            deptNameText = (TextView) view.findViewById(R.id.lbl_deptName);
            selectImage = (ImageView) view.findViewById(R.id.imgSelect);
            headImage = (XCRoundImageView) view.findViewById(R.id.imgHead);
            positionText = (TextView) view.findViewById(R.id.lbl_position);

            view.setTag(this);
        }
    }
}
