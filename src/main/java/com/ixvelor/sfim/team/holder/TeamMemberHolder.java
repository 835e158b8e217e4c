/*
 * Binds one MemberItem into a team-member tile, taking its mode and listeners from the owning
 * TeamMemberAdapter. bind first clears the role icons, the delete tag and the status images, then
 * branches on mode and tag. In NORMAL mode the ADD tile calls the add listener, the DELETE tile
 * enters delete mode, and members go through bindMember. In DELETE mode only NORMAL members stay
 * visible, each with a delete tag. Subclasses change the delete tile's action and the add label by
 * overriding enterDeleteMode and getAddText.
 */
package com.ixvelor.sfim.team.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.userstatecache.UserStateCache;
import com.ixvelor.sfim.userstatecache.UserStateType;

public class TeamMemberHolder extends ItemHolder{
    private XCRoundImageView avatarView;
    private TextView nameView;
    private ImageView ownerView;
    private ImageView adminView;
    private ImageView deleteTagView;
    private ImageView offlineMaskView;
    private ImageView userStateView; // 添加用户状态
    private TeamMemberAdapter.MemberItem member;
    public interface OnAvatarClickListener{
        void onParticipantSelected(String accid);
    }
    /**
     * TeamMemberAdapter.logItem sets this through setOnAvatarClickListener; it is read at click
     * time, so a listener set after binding still takes effect.
     */
    protected OnAvatarClickListener avatarClickListener;
    @Override
    protected HolderAdapter getAdapter() {
        return getMemberAdapter();
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    @Override
    protected void bind(Object data) {
        member = (TeamMemberAdapter.MemberItem) data;
        // Everything optional is reset before branching so a recycled tile doesn't keep the
        // previous member's badges, delete tag or status overlay.
        ownerView.setVisibility(View.GONE);
        adminView.setVisibility(View.GONE);
        deleteTagView.setVisibility(View.GONE);
        offlineMaskView.setImageResource(0);
        userStateView.setImageResource(0);

        if (getMemberAdapter().getMode() == TeamMemberAdapter.Mode.NORMAL) {
            rootView.setVisibility(View.VISIBLE);

            if (member.getTag() == TeamMemberAdapter.TeamMemberItemTag.ADD) {
                avatarView.setImageResource(R.drawable.icon_invite_person);
                avatarView.setLeaveOffice(false);
                nameView.setText(getAddText());

                // Each bind installs a new click listener, replacing whatever the recycled tile
                // had before.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMemberAdapter().getAddListener ().onAddClick();
                    }
                });

            } else if (member.getTag() == TeamMemberAdapter.TeamMemberItemTag.DELETE) {
                avatarView.setImageResource(R.drawable.team_member_delete_selector);
                avatarView.setLeaveOffice(false);
                nameView.setText(context.getString(R.string.remove));

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterDeleteMode();
                    }
                });

            } else {
                bindMember(member, false);
            }

        } else if (getMemberAdapter().getMode() == TeamMemberAdapter.Mode.DELETE) {
            // In delete mode only real members are shown; the ADD and DELETE tiles collapse to
            // GONE.
            if (member.getTag() == TeamMemberAdapter.TeamMemberItemTag.NORMAL) {
                rootView.setVisibility(View.VISIBLE);
                bindMember(member, true);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    private void bindMember(final TeamMemberAdapter.MemberItem member, boolean showDeleteTag) {
        // The shown name comes from TeamManager, given both the item's name and its accid.
        nameView.setText(TeamManager.getInstance().getTeamMemberDisplayName(member.getName(), member.getAccid()));

        // 头像及离职状态
        PickerImageLoader.loadCachedAvatar(member.getAccid(), avatarView);
        // The leave-office badge and its text size 36 are applied only when BuddyManager has this
        // buddy.
        Buddy buddy = BuddyManager.getInstance().getBuddy(member.getAccid());
        if (null != buddy) {
            avatarView.setLeaveOffice(buddy.isLeaved());
            avatarView.setLeaveOfficeTextSize(36);
        }
        // Each listed state sets both images: OFFLINE shows the mask with no icon, and the other
        // states clear the mask and show an icon. A null state clears both, and a state not listed
        // keeps the cleared images from bind.
        UserStateType state = UserStateCache.getInstance().getUserState(member.getAccid());
        if(state!=null){
            switch (state){
                case DEPARTURE:
                    offlineMaskView.setImageResource(0);
                    userStateView.setImageResource(com.ixvelor.fslinker.R.drawable.departure);
                    break;
                case BUSY:
                    offlineMaskView.setImageResource(0);
                    userStateView.setImageResource(com.ixvelor.fslinker.R.drawable.userstate_busy);
                    break;
                case OFFLINE:
                    offlineMaskView.setImageResource(com.ixvelor.fslinker.R.drawable.offline_masking);
                    userStateView.setImageResource(0);
                    break;
                case TEL_ONLINE:
                    offlineMaskView.setImageResource(0);
                    userStateView.setImageResource(com.ixvelor.fslinker.R.drawable.userstate_telonline);
                    break;
                case ONLINE:
                    offlineMaskView.setImageResource(0);
                    userStateView.setImageResource(com.ixvelor.fslinker.R.drawable.userstate_online);
                    break;
            }
        }else{
            offlineMaskView.setImageResource(0);
            userStateView.setImageResource(0);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(avatarClickListener !=null){
                    avatarClickListener.onParticipantSelected(member.getAccid());
                }
            }
        });
        // Comparison is exact and case-sensitive; "owner" shows the owner icon, "admin" the admin
        // icon, and any other role or null shows neither.
        if (member.getRole() != null) {
            if (member.getRole().equals("owner")) {
                ownerView.setVisibility(View.VISIBLE);
            } else if (member.getRole().equals("admin")) {
                adminView.setVisibility(View.VISIBLE);
            }
        }

        final String accid = member.getAccid();
        // showDeleteTag is true only on the delete-mode path, and the current user's own tile
        // never shows a delete tag.
        if (showDeleteTag && !isSelf(accid)) {
            deleteTagView.setVisibility(View.VISIBLE);
            deleteTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMemberAdapter().getDeleteListener().onDelete(accid);
                }
            });
        } else {
            deleteTagView.setVisibility(View.GONE);
        }
    }

    private boolean isSelf(String accid) {
        // Compares against the logged-in account's accid, so the member's accid must not be null.
        return accid.equals(AccountManager.getCurrentUser().accid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.team_member_item;
    }

    @Override
    protected void init() {
        avatarView = (XCRoundImageView) rootView.findViewById(R.id.imageViewHeader);
        nameView = (TextView) rootView.findViewById(com.zenrinex.timeline.R.id.textViewName);
        ownerView = (ImageView) rootView.findViewById(R.id.imageViewOwner);
        adminView = (ImageView) rootView.findViewById(R.id.imageViewAdmin);
        deleteTagView = (ImageView) rootView.findViewById(R.id.imageViewDeleteTag);
        offlineMaskView = (ImageView) rootView.findViewById(R.id.team_member_item_offline_masking);
        userStateView = (ImageView) rootView.findViewById(R.id.team_member_item_userstate);
    }

    protected TeamMemberAdapter getMemberAdapter() {
        // This holder relies on its adapter being a TeamMemberAdapter; any other adapter makes the
        // cast throw.
        return (TeamMemberAdapter) super.getAdapter();
    }

    /**
     * The default delete-tile action switches to DELETE mode and refreshes, so every tile rebinds
     * under the new mode.
     */
    protected void enterDeleteMode() {
        getMemberAdapter().setMode(TeamMemberAdapter.Mode.DELETE);
        getMemberAdapter().notifyDataSetChanged();
    }

    /**
     * ServiceMemberHolder overrides this to show its own label.
     */
    protected String getAddText() {
        return context.getString(R.string.add);
    }
}
