/*
 * Shows a list of Buddy objects in two row kinds: a Buddy whose friendPinyin is null is an index
 * header displaying its friendName, and any other Buddy is a contact row with name, department,
 * position and cached avatar. isEnabled and getView apply the same null-pinyin test, so headers
 * are both unclickable and drawn with the index layout. getCount and getItem read the caller's
 * list directly, and item ids equal positions.
 */
package com.ixvelor.sfim.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.ArrayList;
import java.util.List;

public class GroupContactAdapter extends BaseAdapter {
    private Context context;
    private List<Buddy> buddies;                     //当前显示的所有联系人
    /**
     * Reassigned on every getView call, so it only refers to the views of the row built last.
     */
    private ViewHolder holder;

    private List<Buddy> selectedBuddies = new ArrayList<>();     //选择的联系人

    public GroupContactAdapter(Context context, List<Buddy> buddies){
        this.context=context;
        this.buddies=buddies;
    }

    @Override
    public int getCount() {
        return buddies.size();
    }

    @Override
    public Object getItem(int position) {
        return buddies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A placeholder without pinyin marks an index header, and header rows cannot be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        if(buddies.get(position).friendPinyin==null){
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean header=buddies.get(position).friendPinyin==null;

        // convertView is not reused: each call inflates a fresh header or contact layout with no
        // parent, so a row view never carries values from an earlier position.
        holder=new ViewHolder();

        // The header rule here has to match isEnabled.
        if(header){
            convertView= LayoutInflater.from(context).inflate(R.layout.selectgroup_index,null);
            holder.indexView=(TextView) convertView.findViewById(R.id.indexTv);
        }else{
            convertView= LayoutInflater.from(context).inflate(R.layout.groupcontacts_select_item,null);
            holder.nameView=(TextView) convertView.findViewById(R.id.lblNickname);
            holder.deptNameView=(TextView) convertView.findViewById(R.id.lbl_deptName);
            holder.avatarView=(XCRoundImageView) convertView.findViewById(R.id.imgHead);
            holder.positionView=(TextView) convertView.findViewById(R.id.lbl_position);
        }

        Buddy buddy=(Buddy)(buddies.get(position));

        if(header){
            // For a header row, friendName carries the index text shown in indexTv.
            holder.indexView.setText(buddy.friendName);
        } else{
            holder.nameView.setText(buddy.friendName);
            holder.deptNameView.setText(buddy.deptName);
            holder.positionView.setText(buddy.friendPosition);
            // Only contact rows load an avatar, keyed by the buddy's accid.
            PickerImageLoader.loadCachedAvatar(buddy.accid, holder.avatarView);
        }


        return convertView;
    }


    private class ViewHolder {
        private TextView nameView;
        private TextView deptNameView;
        private TextView positionView;
        private XCRoundImageView avatarView;
        private TextView indexView;
    }

}
