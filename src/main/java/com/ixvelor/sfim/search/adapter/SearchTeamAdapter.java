/*
 * Lists team search results held as a fastjson JSONArray. getItem converts each element to a
 * SearchTeamBean by serializing it and parsing it again. bindView then shows the team name
 * highlighted with the base adapter's keywords, an avatar and a divider. The avatar comes from the
 * team icon when one is set, and otherwise from the team's members looked up in TeamManager by
 * tid.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.tabcontact.bean.SearchTeamBean;

import java.util.List;

/**
 * 搜索结果之群组
 */
public class SearchTeamAdapter extends SearchBaseAdapter {

    protected Context context;
    /**
     * Holds the current results. It is null until setData is first called and is emptied in place
     * when replaced.
     */
    private JSONArray dataArray;

    public SearchTeamAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataArray == null ? 0 : dataArray.size();
    }

    /**
     * 清空所有群组数据
     */
    public void clear() {
        // Does nothing before any data has been set.
        if (dataArray != null) {
            dataArray.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int i) {
        // Each call serializes and parses the element again, so every call returns a new bean
        // rather than an object kept in the array.
        String jsonString = dataArray.getJSONObject(i).toString();
        return JSON.parseObject(jsonString, SearchTeamBean.class);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeamViewHolder holder;
        // Rows are inflated without a parent. A recycled row's holder comes from the tag set by
        // the TeamViewHolder constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_team, null);
            holder = new TeamViewHolder(convertView);
        } else {
            holder = (TeamViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    /**
     * 处理Item展示
     *
     * @param position 位置
     * @param holder   item holder
     */
    protected void bindView(int position, final TeamViewHolder holder) {
        // 获取到该项数据
        SearchTeamBean team = (SearchTeamBean) getItem(position);

        // 显示名称
        holder.nameView.setText(highlight(team.getTname(), keywords));

        // 加载头像
        holder.avatarView.showDefaultAvatars();

        // 群组头像: 有图标时加载图标，否则根据群成员生成
        if (!TextUtils.isEmpty(team.getIcon())) {
            // Clears any tag left on this recycled avatar view before the icon is loaded.
            holder.avatarView.setTag(null);
            PickerImageLoader.loadTeamIcon(team.getIcon(), holder.avatarView);
        } else {
            String tid = team.getTid();
            List<TeamMember> list = TeamManager.getInstance().getMembers(tid);
            loadGroupHeads(holder.avatarView, list);
        }

        // 设置分隔线
        applyDividerMargin(context, position, holder.splitLineView);

    }

    public void setData(JSONArray data) {
        // The previous array is emptied in place before being replaced, so a caller still holding
        // that instance sees it cleared.
        if (this.dataArray != null) {
            this.dataArray.clear();
        }

        this.dataArray = data;
        notifyDataSetChanged();
    }

    static class TeamViewHolder {
        /**
         * 头像
         */
        public GroupHeadImageView avatarView;

        /**
         * 群组名称
         */
        public TextView nameView;

        /**
         * 分割线
         */
        public View splitLineView;

        public TeamViewHolder(View view) {
            avatarView = (GroupHeadImageView) view.findViewById(R.id.team_img);
            nameView = (TextView) view.findViewById(R.id.team_name);
            splitLineView = view.findViewById(R.id.view_search_split_line);
            // The tag lets getView fetch this holder for recycled rows.
            view.setTag(this);
        }
    }

}
