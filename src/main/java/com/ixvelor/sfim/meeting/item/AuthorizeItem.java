/*
 * Renders one cell of an attendee grid backed by a TeamMemberAdapter, and the content depends on
 * the adapter's mode and the item's type string. In NORMAL mode, type "0" shows an attendee, "1"
 * is an add button that calls the adapter's add listener, and "2" is a remove button that switches
 * the adapter into DELETE mode and redraws every cell. In DELETE mode only type "0" cells stay
 * visible, and tapping an avatar reports its account to the adapter's delete listener instead of
 * this item's own listener. bind relies on the views that init looks up in the inflated layout.
 */
package com.ixvelor.sfim.meeting.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.meeting.model.AttendeeItem;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;

public class AuthorizeItem extends ItemHolder {
    private AttendeeItem data;
    private XCRoundImageView headerView;
    private TextView nameView;
    private ImageView deleteView;
    private OnAuthorizeClickListener listener;

    public AuthorizeItem() {
    }

    /**
     * Fills the name and avatar from the BuddyManager cache, and falls back to the raw account
     * number when no buddy is cached. The account string must be a decimal long, because
     * Long.parseLong throws on null, empty or non-numeric input.
     */
    private void bindAuthorize(AttendeeItem data, boolean hasDelete) {
        final Long account = Long.parseLong(data.getAccount());
        final Buddy buddy = BuddyManager.getInstance().getBuddy(account);
        if (buddy == null) {
            nameView.setText("" + account);
        } else {
            nameView.setText(buddy.friendName);
            // display off-the-job
            headerView.setLeaveOffice(buddy.isLeaved());
            headerView.setLeaveOfficeTextSize(36);
        }
        // 加载头像
        PickerImageLoader.loadAvatar(account, headerView);

        if (hasDelete) {
            deleteView.setVisibility(View.VISIBLE);
            // In delete mode the whole avatar is the delete target, while deleteView is only made
            // visible as a marker and gets no listener here.
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete listener receives the account as a decimal string rebuilt from
                    // the parsed Long, so "007" would arrive as "7".
                    getAdapter().getDeleteListener().onDelete("" + account);
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
            // Selection fires only when a listener was set and the buddy was in the cache at bind
            // time, because the buddy captured here is not looked up again on click.
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null && buddy != null) {
                        listener.onAccountSelected(buddy.accid);
                    }
                }
            });
        }

    }

    @Override
    protected TeamMemberAdapter getAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }
    public void setListener(OnAuthorizeClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(Object data) {
        this.data = (AttendeeItem) data;
        // The holder is reused across rows, so the delete marker is hidden first, and only
        // bindAuthorize in delete mode shows it again.
        deleteView.setVisibility(View.GONE);

        TeamMemberAdapter.Mode mode = getAdapter().getMode();
        String type = this.data.getType();

        // In DELETE mode a type "1" or "2" cell hides its whole root view, so the add and remove
        // buttons vanish while deleting. A type outside "0" to "2" keeps whatever content the
        // reused views last had.
        if (mode == TeamMemberAdapter.Mode.NORMAL) {
            rootView.setVisibility(View.VISIBLE);
            if ("0".equals(type)) {
                bindAuthorize(this.data, false);
            } else if ("1".equals(type)) {
                headerView.setImageResource(R.drawable.team_member_add_selector);
                nameView.setText(context.getString(R.string.add_attendee));
                headerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getAdapter().getAddListener().onAddClick();
                    }
                });

            } else if ("2".equals(type)) {
                headerView.setImageResource(R.drawable.team_member_delete_selector);
                nameView.setText(context.getString(R.string.remove));
                headerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged makes every cell re-bind under the new mode;
                        // setting the mode alone would leave the other cells showing NORMAL
                        // content.
                        getAdapter().setMode(TeamMemberAdapter.Mode.DELETE);
                        getAdapter().notifyDataSetChanged();
                    }
                });
            }
        } else if (mode == TeamMemberAdapter.Mode.DELETE) {
            if ("0".equals(type)) {
                rootView.setVisibility(View.VISIBLE);
                bindAuthorize(this.data, true);
            } else if ("1".equals(type) || "2".equals(type)) {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.meeting_authorize_item;
    }

    @Override
    protected void init() {
        headerView = (XCRoundImageView) rootView.findViewById(R.id.authorize_header);
        nameView = (TextView) rootView.findViewById(R.id.authorize_name);
        deleteView = (ImageView) rootView.findViewById(R.id.authorize_delete);
    }
    /**
     * Receives the cached buddy's accid when an attendee avatar is tapped in NORMAL mode.
     */
    public interface OnAuthorizeClickListener {
        void onAccountSelected(String account);
    }
}
