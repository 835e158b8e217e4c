/*
 * Renders one cell of the meeting participant grid backed by TeamMemberAdapter, and the content
 * depends on the adapter mode and the participant's persontype. In NORMAL mode, persontype 2 is an
 * add button, 3 is a remove button that switches the adapter to DELETE, and any other value is
 * shown as a participant. In DELETE mode only persontype 1 cells remain, and each shows a delete
 * icon unless it belongs to the logged-in user. For internal participants missing from the
 * BuddyManager cache, the user detail is queried asynchronously, and the answer is applied only if
 * the cell still shows the same participant.
 */
package com.ixvelor.sfim.meeting.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.adapter.TViewHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.search.util.SearchUtil;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;

import java.util.List;

public class ParticipantItem extends TViewHolder {
    private ParticipantsBean participant;
    private XCRoundImageView headerView;
    private TextView nameView;
    private ImageView maskingView;
    private ImageView deleteView;
    private TextView confirmView, absentTipView;
    private ImageView roleView, absentMaskView;
    public OnParticipantClickListener listener;
    /**
     * Serves as the context for the user-detail query and for the toast shown when a tapped
     * participant has no cached buddy.
     */
    private Activity activity;

    public ParticipantItem(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills every overlay for one participant. External attendees (user sign "2") use the bean's
     * own name and a fixed avatar with no confirmation overlay, while internal ones are resolved
     * by account and may show the confirmed mask. The absent, delete, role and click handling
     * below apply to both kinds.
     */
    private void bindParticipant(final ParticipantsBean p, boolean hasDelete) {

        boolean isCyc = !TextUtils.isEmpty(p.getUserSign()) && p.getUserSign().equals("2");
        if (isCyc) {
            nameView.setText(p.getName());
            headerView.setImageResource(R.drawable.external_attendee_avatar);
            maskingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            confirmView.setText(abbreviateName(p.getName()));
        } else {
            String account = p.getAccount();
            // An empty account leaves the name and avatar untouched, and the header click below
            // then does nothing.
            if (!TextUtils.isEmpty(account)) {
                final Long accountId = Long.parseLong(account);
                nameView.setText(BuddyManager.getInstance().getDisplayName(accountId));
                // 加载头像
                PickerImageLoader.loadAvatar(accountId, headerView);

                if (!BuddyManager.getInstance().containsBuddy(accountId)) {//未有缓存 请求用户详情
                    CommonHelper.queryBuddyDetailByUserId(activity, accountId.longValue(), new BuddyCallback<List<Buddy>>() {
                        @Override
                        public void onFailure(String code, String message) {
                            // The holder may have been rebound to another participant while the
                            // request ran. Comparing the current participant field with the
                            // captured p by identity drops the stale result, so it cannot
                            // overwrite the cell's new content.
                            if (participant != p) {
                                return;
                            }
                            // On failure the cell shows the raw account number and the default
                            // avatar.
                            nameView.setText("" + accountId);
                            headerView.setImageResource(R.drawable.avatar_def);
                        }

                        @Override
                        public void onSuccess(List<Buddy> list) {
                            if (participant != p) {
                                return;
                            }
                            // By the time this runs the query has presumably filled the cache, so
                            // the name, avatar and leave-office badge are read again from
                            // BuddyManager.
                            nameView.setText(BuddyManager.getInstance().getDisplayName(accountId));
                            PickerImageLoader.loadAvatar(accountId, headerView);
                            final Buddy buddy = BuddyManager.getInstance().getBuddy(accountId);
                            if (buddy != null) {
                                headerView.setLeaveOffice(buddy.isLeaved());
                                headerView.setLeaveOfficeTextSize(36);
                            }
                        }
                    });
                } else {
                    final Buddy buddy = BuddyManager.getInstance().getBuddy(accountId);
                    if (buddy != null) {
                        headerView.setLeaveOffice(buddy.isLeaved());
                        headerView.setLeaveOfficeTextSize(36);
                    }
                }
            }

            //是否确认列表
            if (p.isConfirmed()) {
                maskingView.setVisibility(View.VISIBLE);
                maskingView.setImageResource(R.drawable.offline_masking);
                confirmView.setVisibility(View.VISIBLE);

            } else {
                maskingView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
            }
        }

        if (p.isAbsent()) {
            // 缺席
            absentMaskView.setVisibility(View.VISIBLE);
            absentMaskView.setImageResource(R.drawable.offline_masking);
            absentTipView.setVisibility(View.VISIBLE);

        } else {
            absentMaskView.setVisibility(View.GONE);
            absentTipView.setVisibility(View.GONE);
        }
        //删除
        final String account = p.getAccount();
        // isCurrentUser treats a null account as not the current user.
        if (hasDelete && !isCurrentUser(account)) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete listener receives the raw account string from the bean, unlike
                    // AuthorizeItem, which rebuilds it from a parsed number.
                    getAdapter().getDeleteListener().onDelete(account);
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
        // 创建人角色
        if (p.getPersontype() == 1) {
            if (p.isCreator()) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_author);
            } else if (p.isRecorder() && !TextUtils.isEmpty(p.getReason()) && TextUtils.equals(p.getReason(), "sign_recorder")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_recorder);
            } else if (!p.isCreator() && !p.isCycle() && p.getAttendStatus().equals("Y")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_accept);
            } else if (!p.isCreator() && !p.isCycle() && p.getAttendStatus().equals("P")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_undetermined);
            } else if (!p.isCreator() && !p.isCycle() && p.getAttendStatus().equals("N")){
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_refuse);
            } else {
                roleView.setVisibility(View.GONE);
            }
        } else {
            roleView.setVisibility(View.GONE);
        }
        // The buddy is looked up at tap time, so a buddy added by the asynchronous query is found.
        // With a listener set and a non-empty account but no cached buddy, a toast is shown
        // instead.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null && !TextUtils.isEmpty(p.getAccount())) {
                    Long account = Long.parseLong(p.getAccount());
                    Buddy buddy = BuddyManager.getInstance().getBuddy(account);
                    if (buddy == null) {
                        CommonHelper.showToast(activity, R.string.common_user_detail_empty_error);
                        return;
                    }
                    listener.onParticipantSelected(buddy.accid);
                }
            }
        });
    }

    private boolean isCurrentUser(String account) {
        return account != null && account.equals(AccountManager.getAccount());
    }

    /**
     * Builds a short label from a name. Empty or null names give "". A name of at most two
     * characters is returned as is, and is uppercased only when SearchUtil.isEnglish accepts it,
     * so "ab" becomes "AB". A longer name containing Chinese gives its last two characters. Any
     * other longer name gives its first two characters, uppercased when they pass isEnglish, so
     * "alice" becomes "AL".
     */
    private String abbreviateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String result;
        if (name.length() <= 2) {
            if (!SearchUtil.isEnglish(name)) {
                return name;
            }
            result = name;
        } else if (SearchUtil.containsChinese(name)) {
            return name.substring(name.length() - 2, name.length());

        } else {
            result = name.substring(0, 2);
            if (!SearchUtil.isEnglish(result)) {
                return result;
            }
        }

        return result.toUpperCase();
    }

    @Override
    protected TeamMemberAdapter getAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }
    public void setListener(OnParticipantClickListener listener) {
        this.listener = listener;
    }
    @Override
    protected void bind(Object data) {
        participant = (ParticipantsBean) data;

        // Every overlay is hidden first because holders are reused, and bindParticipant shows only
        // those that apply to the new participant.
        deleteView.setVisibility(View.GONE);
        roleView.setVisibility(View.GONE);
        maskingView.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        absentMaskView.setVisibility(View.GONE);
        absentTipView.setVisibility(View.GONE);
        if (getAdapter().getMode() == TeamMemberAdapter.Mode.NORMAL) {
            rootView.setVisibility(View.VISIBLE);

            // Persontype 1 and any value other than 2 or 3 fall through to the participant branch
            // in NORMAL mode.
            if (participant.getPersontype() == 2) {//新增
                ImageLoader.getInstance().displayImage("", headerView);
                headerView.setImageResource(R.drawable.team_member_add_selector);
                nameView.setText(context.getString(R.string.add));
                headerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getAdapter().getAddListener().onAddClick();
                    }
                });
            } else if (participant.getPersontype() == 3) {//删除图标
                headerView.setImageResource(R.drawable.team_member_delete_selector);
                nameView.setText(context.getString(R.string.remove));
                headerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getAdapter().setMode(TeamMemberAdapter.Mode.DELETE);
                        // Redrawing the whole grid makes every cell re-bind under DELETE mode,
                        // which hides the add and remove cells and shows the delete icons.
                        getAdapter().notifyDataSetChanged();
                    }
                });
            } else {
                bindParticipant(participant, false);
            }

        } else if (getAdapter().getMode() == TeamMemberAdapter.Mode.DELETE) {
            // Only real participants stay visible in DELETE mode, and every other persontype
            // collapses its root view.
            if (participant.getPersontype() == 1) {
                rootView.setVisibility(View.VISIBLE);
                bindParticipant(participant, true);
            } else {
                rootView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.participants_member_item;
    }

    @Override
    protected void init() {
        headerView = (XCRoundImageView) rootView.findViewById(R.id.participants_header);
        nameView = (TextView) rootView.findViewById(R.id.participants_name);
        maskingView = (ImageView) rootView.findViewById(R.id.participants_masking);
        deleteView = (ImageView) rootView.findViewById(R.id.participants_delete);
        confirmView = (TextView) rootView.findViewById(R.id.participants_confirm_tv);
        roleView = (ImageView) rootView.findViewById(R.id.participants_role_iv);
        absentMaskView = (ImageView) rootView.findViewById(R.id.iv_absent_mask);
        absentTipView = (TextView) rootView.findViewById(R.id.tv_absent_tip);
    }
    /**
     * Receives the cached buddy's accid for a tapped participant.
     */
    public interface OnParticipantClickListener {
        void onParticipantSelected(String account);
    }
}
