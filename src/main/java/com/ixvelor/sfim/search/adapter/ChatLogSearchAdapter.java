/*
 * Lists chat-history search hits with one row per record, showing the conversation's avatar and
 * name plus either a match count or the matched text with the query highlighted. getView reuses or
 * inflates a row from getItemLayoutId and then calls bindItem. Subclasses override those two
 * methods to change the row design and add to the binding. A group avatar comes from a stored team
 * icon URL, or, when none is stored, from member heads drawn by the base adapter's loadGroupHeads.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.favor.FavorUtil;

import java.util.List;

public class ChatLogSearchAdapter extends SearchBaseAdapter {
    protected Context context;
    private List<MsgIndexRecord> records;
    /**
     * When true, rows with a single hit also show the matched message's formatted time.
     */
    private boolean showTime;

    public ChatLogSearchAdapter(Context context, List<MsgIndexRecord> records, boolean showTime) {
        super(context);
        this.context = context;
        this.records = records;
        this.showTime = showTime;
    }


    /**
     * Layout inflated for new rows, which subclasses override to use another row design. Any
     * layout used must contain the ids that ChatLogViewHolder looks up.
     */
    protected int getItemLayoutId() {
        return R.layout.search_chatlog_item;
    }

    protected void bindItem(int position, ChatLogViewHolder viewHolder) {

        //数据绑定
        MsgIndexRecord record = records.get(position);
        String sessionId = record.getSessionId();

        String teamName = "";
        // Team sessions show the group avatar and hide the one-to-one avatar, and other session
        // types do the reverse, so a recycled row never shows both.
        if (record.getSessionType() == SessionTypeEnum.Team) {
            viewHolder.p2pAvatar.setVisibility(View.GONE);
            viewHolder.groupAvatar.setVisibility(View.VISIBLE);

            String teamAvatarUrl = FavorUtil.getTeamAvatarUrlByTeamId(context, sessionId);
            // With no stored icon URL, the avatar is built from the team's member heads instead.
            if (TextUtils.isEmpty(teamAvatarUrl)) {
                List<TeamMember> teamMemberList = TeamManager.getInstance().getMembers(sessionId);
                loadGroupHeads(viewHolder.groupAvatar, teamMemberList);
            } else {
                // loadGroupHeads compares this tag with its member list before drawing. Clearing
                // the tag stops a late fetch left over from an earlier binding of this recycled
                // row from drawing over the team icon.
                viewHolder.groupAvatar.setTag(null);
                PickerImageLoader.loadTeamIcon(teamAvatarUrl, viewHolder.groupAvatar);
            }
            // Falls back to the session id if the team is not cached locally.
            Team team = TeamManager.getInstance().getTeam(sessionId);
            teamName = team != null ? team.getName() : sessionId;
        } else {
            viewHolder.p2pAvatar.setVisibility(View.VISIBLE);
            viewHolder.groupAvatar.setVisibility(View.GONE);
            PickerImageLoader.loadCachedAvatar(sessionId, viewHolder.p2pAvatar);
            // One-to-one rows take their title from the contact's display name, looked up by the
            // session id.
            teamName = BuddyManager.getInstance().getDisplayName(sessionId);
        }

        viewHolder.title.setText(teamName);

        int total = record.getCount();
        // A record that covers several messages shows a count built from the chatlog_count format
        // string, so 5 hits render that string with 5. Only a single hit shows the message text
        // with the query highlighted.
        if (total > 1) {
            viewHolder.content.setText(String.format(context.getString(R.string.chatlog_count), total));
        } else {
            viewHolder.content.setText(highlightWithEmoji(record.getText(), new String[]{record.getQuery()}));
            if (showTime) {
                viewHolder.time.setText(TimeUtils.formatTime(record.getMessage().getTime()));
            }
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //优化ViewHolder
        View view = convertView;
        ChatLogViewHolder viewHolder = null;
        // Only a null convertView leads to inflation. A recycled view is taken to carry the
        // ChatLogViewHolder tag that the holder's constructor sets.
        if (view == null) {
            view = View.inflate(context, getItemLayoutId(), null);
            viewHolder = new ChatLogViewHolder(view);
        } else {
            viewHolder = (ChatLogViewHolder) view.getTag();
        }

        if (null != viewHolder) {
            bindItem(position, viewHolder);
        }
        return view;
    }

    /**
     * Caches the row's views and stores itself as the view's tag. splitLine is used only by
     * subclasses that set divider margins.
     */
    static class ChatLogViewHolder {
        GroupHeadImageView groupAvatar;
        XCRoundImageView p2pAvatar;
        TextView title;
        TextView content;
        TextView time;
        View splitLine;

        public ChatLogViewHolder(View view) {
            this.groupAvatar = (GroupHeadImageView) view.findViewById(R.id.iv_avatar_group);
            this.p2pAvatar = (XCRoundImageView) view.findViewById(R.id.iv_avatar_p2p);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.content = (TextView) view.findViewById(R.id.tv_content);
            this.time = (TextView) view.findViewById(R.id.tv_time);
            this.splitLine = view.findViewById(R.id.view_search_split_line);
            view.setTag(this);
        }
    }

}
