/*
 * Binds one ParticipantsBean into a grid cell of a TeamMemberAdapter, drawing the avatar, name and
 * status overlays and wiring the avatar and delete clicks. bind first resets every overlay because
 * holders are reused, then picks a layout from the adapter's mode and the bean's person type. In
 * NORMAL mode, types 2 and 3 become add and remove tiles and all other types are drawn without a
 * delete button. In DELETE mode only type 1 is drawn, with a delete button, and the rest are
 * hidden. Clicks are forwarded to the adapter's add and delete listeners and to an optional
 * OnAvatarClickListener.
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
import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.common.adapter.ItemHolder;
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

public class ParticipantsMemberItem extends ItemHolder {

    /**
     * Optional listener; while it is null, avatar taps on participant cells do nothing.
     */
    public OnAvatarClickListener clickListener;

    /**
     * The bean most recently bound. Asynchronous buddy lookups compare against it to tell whether
     * the holder has since been rebound.
     */
    private ParticipantsBean participant;

    private XCRoundImageView avatarView;

    private TextView nameView;

    private ImageView maskingView;

    private ImageView roleView;

    private TextView confirmView;

    private ImageView deleteButton;

    private ImageView absentMaskView; // 明示缺场
    private TextView absentTipView;

    /**
     * Fills the cell for a real participant. External people are shown with their own name and a
     * fixed avatar, while internal ones get their name and avatar from BuddyManager, with a lookup
     * when not cached. mDeletable comes from bind: false in NORMAL mode, true in DELETE mode.
     */
    private void bindParticipant(final ParticipantsBean bean, final boolean mDeletable) {
        // A participant counts as external only when userSign equals "2"; an empty or null sign
        // counts as internal.
        final boolean outside = (!TextUtils.isEmpty(bean.getUserSign()) && bean.getUserSign().equals("2")) ? true : false;

        if (outside) { // 外部人员
            nameView.setText(bean.getName());
            avatarView.setImageResource(R.drawable.external_attendee_avatar);
            maskingView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            confirmView.setText(abbreviateName(bean.getName()));

        } else {
            final String account = bean.getAccount();
            if (!TextUtils.isEmpty(account)) {

                // A non-empty account must be a decimal number, because parseLong throws
                // NumberFormatException otherwise.
                final Long accountId = Long.parseLong(account);
                // The cached name and avatar are shown immediately, then refreshed if a lookup is
                // needed.
                nameView.setText(BuddyManager.getInstance().getDisplayName(accountId));
                PickerImageLoader.loadAvatar(accountId, avatarView);
                if (!BuddyManager.getInstance().hasBuddy(accountId)) {
                    // The lookup needs an Activity; with any other context the uncached
                    // participant stays as first drawn.
                    if (context instanceof Activity) {
                        // The callback writes into this holder's views only if the holder still
                        // shows this participant when it returns.
                        CommonHelper.queryBuddyDetailByUserId((Activity) context, accountId, new BuddyCallback<List<Buddy>>() {
                            @Override
                            public void onFailure(String errCode, String errMsg) {
                                if (participant != bean) {
                                    return;
                                }
                                // On failure, the raw numeric id and the default avatar are shown
                                // for the unknown buddy.
                                nameView.setText("" + accountId);
                                avatarView.setImageResource(R.drawable.avatar_def);
                            }

                            @Override
                            public void onSuccess(List<Buddy> param) {
                                if (participant != bean) {
                                    return;
                                }
                                nameView.setText(BuddyManager.getInstance().getDisplayName(accountId));
                                PickerImageLoader.loadAvatar(accountId, avatarView);
                                Buddy user = BuddyManager.getInstance().getBuddy(accountId);
                                if (user != null) {
                                    // Passes the buddy's left-office flag to the avatar with a
                                    // badge text size of 36, the same handling as the cached
                                    // branch below.
                                    avatarView.setLeaveOffice(user.isLeaved());
                                    avatarView.setLeaveOfficeTextSize(36);
                                }
                            }
                        });
                    }
                }else{
                    Buddy user = BuddyManager.getInstance().getBuddy(accountId);
                    if (user != null) {
                        avatarView.setLeaveOffice(user.isLeaved());
                        avatarView.setLeaveOfficeTextSize(36);
                    }
                }
            }
            // Confirmed internal participants get the offline mask and the confirm label. External
            // ones never do, because their branch hides both views.
            if (bean.isConfirmed()) {
                maskingView.setVisibility(View.VISIBLE);
                maskingView.setImageResource(R.drawable.offline_masking);
                confirmView.setVisibility(View.VISIBLE);
            } else {
                maskingView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
            }
        }

        // 缺场状态
        boolean isAbsent = bean.isAbsent(); // 明示缺场
        // The absence overlay applies to external and internal participants alike.
        if (isAbsent) {
            absentMaskView.setVisibility(View.VISIBLE);
            absentMaskView.setImageResource(R.drawable.offline_masking);
            absentTipView.setVisibility(View.VISIBLE);
        } else {
            absentMaskView.setVisibility(View.GONE);
            absentTipView.setVisibility(View.GONE);
        }

        final String account = bean.getAccount();
        // A delete button is never shown on the signed-in user's own entry. isSelf treats a null
        // account as not the signed-in user.
        if (mDeletable && !isSelf(account)) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is captured at bind time, and the adapter's delete listener
                    // receives it.
                    getTeamAdapter().getDeleteListener().onDelete(account);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Role icons apply only to person type 1. Priority runs creator first, then recorder with
        // reason sign_recorder, then the attendance status Y, P or N when isCycle is false. For
        // example, a non-creator, non-recorder with isCycle false and status "P" gets the
        // undetermined icon; any other case hides the icon.
        if (bean.getPersontype() == 1) {
            if (bean.isCreator()) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_author);
            } else if (bean.isRecorder() && !TextUtils.isEmpty(bean.getReason()) && TextUtils.equals(bean.getReason(), "sign_recorder")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_recorder);
            } else if (!bean.isCreator() && !bean.isCycle() && bean.getAttendStatus().equals("Y")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_accept);
            } else if (!bean.isCreator() && !bean.isCycle() && bean.getAttendStatus().equals("P")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_undetermined);
            } else if (!bean.isCreator() && !bean.isCycle() && bean.getAttendStatus().equals("N")) {
                roleView.setVisibility(View.VISIBLE);
                roleView.setImageResource(R.drawable.meeting_ico_refuse);
            } else {
                roleView.setVisibility(View.GONE);
            }
        } else {
            roleView.setVisibility(View.GONE);
        }

        // 点击头像
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onAvatarClick(bean.getAccount());
                }
            }
        });

    }

    /**
     * Compares against the current logged-in account; a null account is never self.
     */
    private boolean isSelf(String account) {
        return account != null && account.equals(AccountManager.getAccount());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.participants_member_item;
    }

    @Override
    protected void init() {
        // Looks up the cell's views from rootView once; bind relies on every one of these ids
        // being present in participants_member_item.
        avatarView = (XCRoundImageView) rootView.findViewById(R.id.participants_header);
        nameView = (TextView) rootView.findViewById(R.id.participants_name);
        maskingView = (ImageView) rootView.findViewById(R.id.participants_masking);
        deleteButton = (ImageView) rootView.findViewById(R.id.participants_delete);
        confirmView = (TextView) rootView.findViewById(R.id.participants_confirm_tv);
        roleView = (ImageView) rootView.findViewById(R.id.participants_role_iv);
        absentMaskView = (ImageView) rootView.findViewById(R.id.iv_absent_mask);
        absentTipView = (TextView) rootView.findViewById(R.id.tv_absent_tip);
    }

    @Override
    protected void bind(Object item) {
        // Every overlay is hidden first so a recycled cell does not keep the previous bean's
        // state, and the branches below turn on only what applies.
        participant = (ParticipantsBean) item;
        deleteButton.setVisibility(View.GONE);
        roleView.setVisibility(View.GONE);
        maskingView.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        absentMaskView.setVisibility(View.GONE);
        absentTipView.setVisibility(View.GONE);
        // NORMAL mode shows every item and DELETE mode shows only type 1. In any other mode the
        // cell stays as reset here, with rootView visibility left from its last bind.
        if (getTeamAdapter().getMode() == TeamMemberAdapter.Mode.NORMAL) {
            rootView.setVisibility(View.VISIBLE);

            // 添加 删除模式
            if (participant.getPersontype() == 2) {
                ImageLoader.getInstance().displayImage("", avatarView);
                avatarView.setImageResource(R.drawable.team_member_add_selector);
                nameView.setText(context.getString(R.string.add_attendee));

                // The add tile calls the adapter's add listener and returns early, so no
                // participant data, role icon or delete button is drawn for it.
                avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getTeamAdapter().getAddListener().onAddClick();
                    }
                });

                return;
            } else if (participant.getPersontype() == 3) {
                avatarView.setImageResource(R.drawable.team_member_delete_selector);
                nameView.setText(context.getString(R.string.remove));

                avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The remove tile passes null to onDelete, unlike the per-participant
                        // delete button, which passes an account.
                        getTeamAdapter().getDeleteListener().onDelete(null);
                    }
                });

                return;
            }

            final boolean delete = false;
            bindParticipant(participant, delete);
        } else if (getTeamAdapter().getMode() == TeamMemberAdapter.Mode.DELETE) {
            if (participant.getPersontype() == 1) {
                rootView.setVisibility(View.VISIBLE);
                final boolean delete = true;
                bindParticipant(participant, delete);
            } else {
                // Cells of other person types are hidden in delete mode, so only type 1 cells
                // remain in the grid.
                rootView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Narrowed to TeamMemberAdapter because the holder needs its mode and its add and delete
     * listeners. Under any other adapter the cast throws ClassCastException.
     */
    @Override
    protected HolderAdapter getAdapter() {
        return getTeamAdapter();
    }

    protected TeamMemberAdapter getTeamAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }

    /**
     * 姓名缩写
     *
     * @param name 姓名
     * @return 缩写后的姓名
     */
    private String abbreviateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // Traces, assuming SearchUtil classifies the text as expected: "li" gives "LI", a
        // three-character Chinese name keeps its last two characters, and "Johnson" is cut to "Jo"
        // and uppercased to "JO". A non-Chinese name longer than two characters keeps its first
        // two, uppercased only if SearchUtil.isEnglish accepts that pair.
        if (name.length() <= 2) {
            if (SearchUtil.isEnglish(name)) {
                return name.toUpperCase();
            }
            return name; // 两个字以内的中文名字
        } else if (SearchUtil.containsChinese(name)) { // 超过两个字的中文名字
            return name.substring(name.length() - 2, name.length());
        }

        name = name.substring(0, 2);
        if (SearchUtil.isEnglish(name)) {
            return name.toUpperCase();
        }
        return name;
    }

    /**
     * 设置头像点击监听
     *
     */
    public void setClickListener(OnAvatarClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives bean.getAccount() for the participant cell whose avatar was tapped.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(String account);
    }
}
