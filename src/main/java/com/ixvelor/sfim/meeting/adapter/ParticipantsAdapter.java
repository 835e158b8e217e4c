/*
 * Fills one category's grid, where persontype makes each entry a participant, an add button or a
 * minus button. Participants take name and avatar from BuddyManager, with a server lookup when the
 * buddy is not cached, plus a role icon for host or attendance answer and a delete badge. Taps go
 * to ParticipantListener with the category; in mode 1 the minus button instead flips canEdit and
 * redraws the grid so every delete badge appears or disappears together.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.meeting.item.ViewFinder;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.search.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与人
 */

public class ParticipantsAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<ParticipantsBean> participants;
    private ParticipantListener listener;
    private String category;
    private boolean readOnly;
    /**
     * Starts true, so in mode 1 the delete badges show from the first bind until the minus button
     * is tapped.
     */
    private boolean canEdit = true;
    private int mode;
    private String currentAccount;
    private String hostAccount;

    public ParticipantsAdapter(Context context, ArrayList<ParticipantsBean> participants, ParticipantListener listener, String category, boolean readOnly, int mode, String currentAccount, String hostAccount){
        this.context = context;
        this.participants = participants;
        this.listener = listener;
        this.category = category;
        this.readOnly = readOnly;
        this.mode = mode;
        this.currentAccount = currentAccount;
        this.hostAccount = hostAccount;
    }

    @Override
    public int getCount() {
        return participants == null ? 0 : participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants == null ? null : participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    //获取姓名中用于头像显示的两位文字
    private String toAvatarText(String nickname) {
        // Two characters or fewer are kept whole; a name containing Chinese takes its last two
        // characters and returns early with no case change; any other name takes its first two, so
        // alice gives AL, and English results are upper-cased. Null or empty names give an empty
        // string.
        String result = "";
        if (!TextUtils.isEmpty(nickname)) {
            if (nickname.length() <= 2) {
                result = nickname;
            } else if (SearchUtil.containsChinese(nickname)) {
                result = nickname.substring(nickname.length() - 2, nickname.length());
                return result;
            } else {
                result = nickname.substring(0, 2);
            }
            if (SearchUtil.isEnglish(result)) {
                result = result.toUpperCase();
            }
        }
        return result;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null){
            view = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.attendee_grid_item, parent, false);
        }

        final ParticipantsBean bean = participants.get(position);
        // userSign 2 sets ambiguityName and 3 sets notAdded; a null or empty sign sets neither.
        boolean ambiguityName = !TextUtils.isEmpty(bean.getUserSign()) && bean.getUserSign().equals("2");
        boolean notAdded = !TextUtils.isEmpty(bean.getUserSign()) && bean.getUserSign().equals("3");
        final XCRoundImageView header = ViewFinder.findViewCached(view, R.id.participants_header);
        final ImageView delete = ViewFinder.findViewCached(view, R.id.participants_delete);
        final ImageView roleIcon = ViewFinder.findViewCached(view, R.id.participants_role_iv);
        final TextView name = ViewFinder.findViewCached(view, R.id.participants_name);
        final TextView name_tv = ViewFinder.findViewCached(view, R.id.participants_confirm_tv);
        // 1: 参会人, 2: 添加按钮, 3: 删除按钮
        if(bean.getPersontype() == 1){
            // These entries skip the account lookup and show a fixed external avatar; the initials
            // are computed into name_tv, but it stays hidden.
            if (ambiguityName) {
                name.setText(bean.getName());
                header.setImageResource(R.drawable.external_attendee_avatar);
                name_tv.setVisibility(View.GONE);
                name_tv.setText(toAvatarText(bean.getName()));
                roleIcon.setVisibility(View.GONE);
            } else {
                // The role icon is shown here unless notAdded, and the read-only or status checks
                // below may hide it again.
                if (notAdded) {
                    roleIcon.setVisibility(View.GONE);
                } else {
                    roleIcon.setVisibility(View.VISIBLE);
                }
                name_tv.setVisibility(View.GONE);
                String account = bean.getAccount();
                if(!TextUtils.isEmpty(account)){
                    // The account must be a plain decimal number, since parseLong throws on
                    // anything else; an empty account leaves the name and avatar untouched.
                    final Long userId = Long.parseLong(account);
                    name.setText(BuddyManager.getInstance().getDisplayName(userId));
                    PickerImageLoader.loadAvatar(userId, header);
                    // 本地没有该联系人时从服务器查询
                    if (!BuddyManager.getInstance().hasBuddy(userId)) {
                        // The server lookup needs an Activity, so with any other context an
                        // uncached buddy keeps what the cache lookups above produced.
                        if (context instanceof Activity) {
                            CommonHelper.queryBuddyDetailByUserId((Activity)context, userId, new BuddyCallback<List<Buddy>>() {
                                @Override
                                public void onFailure(String code, String message) {
                                    // On failure the raw user id is shown with the default avatar.
                                    name.setText("" + String.valueOf(userId));
                                    header.setImageResource(R.drawable.avatar_def);
                                }

                                @Override
                                public void onSuccess(List<Buddy> buddies) {
                                    // On success name and avatar are read from BuddyManager again,
                                    // and the leave-office mark is applied if the buddy is now
                                    // found there.
                                    name.setText(BuddyManager.getInstance().getDisplayName(userId));
                                    PickerImageLoader.loadAvatar(userId, header);
                                    Buddy buddy = BuddyManager.getInstance().getBuddy(userId);
                                    if (buddy != null) {
                                        header.setLeaveOffice(buddy.isLeaved());
                                        header.setLeaveOfficeTextSize(36f);
                                    }
                                }
                            });
                        }
                    } else {
                        Buddy buddy = BuddyManager.getInstance().getBuddy(userId);
                        if (buddy != null) {
                            // Cached buddies get the same leave-office mark at once, with the same
                            // 36f label size as the success path.
                            header.setLeaveOffice(buddy.isLeaved());
                            header.setLeaveOfficeTextSize(36f);
                        }
                    }

                }

                // The host always gets the author icon, even when read-only; other participants
                // show no role icon in read-only mode.
                boolean isHost = bean.isCreator();
                if(isHost){
                    roleIcon.setImageResource(R.drawable.meeting_ico_author);
                }else {
                    if(readOnly){
                        roleIcon.setVisibility(View.GONE);
                    }else{
                        // Y, P and N map to the accept, undetermined and refuse icons, and any
                        // other value hides the icon; the status must be non-null here because
                        // equals is called on it.
                        if(bean.getAttendStatus().equals("Y")){
                            roleIcon.setImageResource(R.drawable.meeting_ico_accept);
                        }else if(bean.getAttendStatus().equals("P")){
                            roleIcon.setImageResource(R.drawable.meeting_ico_undetermined);
                        }else if(bean.getAttendStatus().equals("N")){
                            roleIcon.setImageResource(R.drawable.meeting_ico_refuse);
                        }else{
                            roleIcon.setVisibility(View.GONE);
                        }
                    }

                }
            }
            // modeType 1 hides the delete badge and 2 shows it only for categories M, O and T; any
            // other case leaves the badge as the recycled view had it.
            if (bean.getModeType() == 1) {
                delete.setVisibility(View.GONE);
            } else if (bean.getModeType() == 2) {
                if (category.equals("M") || category.equals("O") || category.equals("T")) {
                    delete.setVisibility(View.VISIBLE);
                }
            }
        }else{
            delete.setVisibility(View.GONE);
            roleIcon.setVisibility(View.GONE);
            if(bean.getPersontype() == 2){
                name.setText(context.getString(R.string.add_attendee));
                header.setImageResource(R.drawable.team_member_add_selector);
            }else if(bean.getPersontype() == 3){
                name.setText(context.getString(R.string.del_attendee));
                header.setImageResource(R.drawable.team_member_delete_selector);
            }
        }
        // Mode 1 overrides that: the badge shows only while canEdit is true and the entry is a
        // participant whose account is neither the current user's nor the host's, so those two
        // never get a badge here.
        if (mode == 1) {
            if (canEdit && !TextUtils.equals(bean.getAccount(), currentAccount) && !TextUtils.equals(bean.getAccount(), hostAccount) && 2 != bean.getPersontype() && 3 != bean.getPersontype()) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
        }
        //删除
        delete.setOnClickListener(new View.OnClickListener() {
            // The adapter removes nothing itself; it only reports category and position to the
            // listener.
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemDelete(category, position);
                }
            }
        });
        //参会人点击
        view.setOnClickListener(new View.OnClickListener() {
            // persontype 1 opens the participant, 2 asks to add and 3 handles the minus button;
            // other values do nothing.
            @Override
            public void onClick(View v) {
                if(listener != null){
                    switch (bean.getPersontype()){
                        case 1:
                            listener.onItemClick(category, bean, position);
                            break;
                        case 2:
                            listener.onAddClick(category);
                            break;
                        case 3:
                            // With two or fewer entries in the grid, the minus tap is ignored.
                            if(participants.size()>2){
                                //点击减号之后，所有参会人都需要切换删除号的显示，因此这里用notifyDataSetChanged刷新所有item
                                if (mode == 1) {
                                    // Flipping canEdit and refreshing rebinds every entry, so the
                                    // mode 1 check above shows or hides all badges at once; other
                                    // modes leave deletion to onDeleteClick.
                                    canEdit = !canEdit;
                                    notifyDataSetChanged();
                                } else {
                                    listener.onDeleteClick(category);
                                }

                            }
                            break;
                    }
                }
            }
        });
        return view;
    }

    /**
     * Each callback carries the category this grid was built with, so one listener can serve
     * several category grids.
     */
    public interface ParticipantListener{
        void onItemClick(String category, ParticipantsBean bean, int position);
        void onItemDelete(String category, int position);
        void onAddClick(String category);
        void onDeleteClick(String category);

    }

}
