/*
 * Shows an external contact's profile for one account id, using one of three layouts: leaved,
 * friend or stranger. onCreateView reads the launch arguments and the cached contact from
 * BuddyManager. initViews then wires the views, draws from that cache and starts loadBuddyDetail,
 * whose server reply is drawn through refreshView. The buddy field is shared state: it is written
 * by the cache read, the server callback and the delete route, and every click handler reads it.
 * Refresh routes keyed by broadcast names let other screens trigger a reload, a redraw from cache
 * or the closing of this screen.
 */
package com.ixvelor.sfim.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.utils.CallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.refreshable.RefreshHeaderListener;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;

/**
 * 对外联系人详情页面
 */

public class ExternalContactDetailFragment extends TFragment {

    private TextView titleView;
    private TextView companyView;
    private TextView nameView;
    private TextView leavedView;
    private XCRoundImageView portrait;
    private Button actionButton;

    private View detailLayout;
    private TextView mobileNumberView;
    private TextView emailView;
    private TextView positionView;

    private TextView addBuddyTipsView;

    private View mobileLayout;
    private View mobileDivider;
    private View emailLayout;
    private View emailDivider;
    private View positionLayout;

    private ImageView moreButton;

    private RefreshableLayout refreshableLayout;
    private LoadingView loadingView;

    /**
     * Account id from the launch arguments, used for the cache lookup, the server query and
     * matching delete broadcasts.
     */
    private String accid;
    /**
     * When true, the stranger layout shows a grey hint in place of the company and a masked name.
     */
    private boolean hideCorpWhenAdd;
    /**
     * Current contact; it stays null until the first successful load when the cache has no entry.
     */
    private Buddy buddy;
    /**
     * Set only by startAddFriend; it forces the stranger layout even when the contact is already a
     * friend.
     */
    private boolean addFriend;

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> routes) {
        super.bindRefreshTypes(routes);

        // Sent by ExternalContactMoreActionFragment after a delete, with the removed contact's
        // account id under buddy_accid; it is ignored unless it names the contact shown here.
        routes.put("external_buddy_delete", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if (state == null) {
                    return;
                }

                String buddyAccid = state.getString("buddy_accid");

                if (TextUtils.isEmpty(buddyAccid)) {
                    return;
                }
                if (!buddyAccid.equals(accid)) {
                    return;
                }

                // The immediate redraw uses the cached entry with its type set to EXTERNAL; the
                // server reload that follows replaces it.
                ExternalBuddy buddy = (ExternalBuddy) BuddyManager.getInstance().getBuddy(buddyAccid);

                if (buddy != null) {
                    buddy.friendType = Buddy.BuddyTypeEnum.EXTERNAL.toString();
                    ExternalContactDetailFragment.this.buddy = buddy;
                    refreshView();
                }

                // Reloads with synchronize true even when the cache has no entry, so success also
                // broadcasts BUDDY_INFO_UPDATE.
                loadBuddyDetail(true);
            }
        });

        // Reloads with synchronize false, so a reload started by this broadcast does not send
        // BUDDY_INFO_UPDATE again.
        routes.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                loadBuddyDetail(false);
            }
        });

        // Closes the screen once an add request for the contact shown here succeeds, by matching
        // buddy_id against friendId; a missing key reads as 0 from getLong.
        routes.put("request_add_buddy_successfully", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if (state == null) {
                    return;
                }

                Long buddyId = state.getLong("buddy_id");

                if (buddyId == null) {
                    return;
                }

                if (buddy == null) {
                    return;
                }

                if (!buddyId.equals(buddy.friendId)) {
                    return;
                }

                getActivity().finish();
            }
        });
    }

    /**
     * Picks a layout. A contact who has left gets the leaved view, and that check comes before the
     * friend check. Otherwise a friend gets the friend view unless the screen was opened by
     * startAddFriend. With no contact yet, nothing is redrawn.
     */
    private void refreshView() {
        if (buddy == null) {
            return;
        }

        if (buddy.isLeaved()) {
            showLeavedView();
            return;
        }

        if (buddy.isFriend() && !addFriend) {
            showFriendView();
        } else {
            showStrangerView();
        }
    }

    /**
     * Opens the screen in GenericFragmnetActivity with only the account id, so hide_corp_when_add
     * and add_friend both read as false.
     */
    public static void start(Context context, String accid) {
        Bundle extras = new Bundle();

        extras.putString("accid", accid);

        GenericFragmnetActivity.startFromContext(
                context,
                ExternalContactDetailFragment.class,
                extras
        );
    }

    /**
     * Same as start, but also passes whether the stranger layout hides the company.
     */
    public static void startWithHideCorp(Context context, String accid, boolean hide) {
        Bundle extras = new Bundle();

        extras.putString("accid", accid);
        extras.putBoolean("hide_corp_when_add", hide);

        GenericFragmnetActivity.startFromContext(
                context,
                ExternalContactDetailFragment.class,
                extras
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        accid = args.getString("accid");
        hideCorpWhenAdd = args.getBoolean("hide_corp_when_add", false);
        addFriend = args.getBoolean("add_friend", false);
        buddy = BuddyManager.getInstance().getBuddy(accid);
        View rootView = inflater.inflate(R.layout.fragment_external_contact_detail, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Hides the host's action bar because this layout has its own back and more buttons. It then
     * finds every view, draws the cached contact and starts a server load.
     */
    private void initViews(View rootView) {
        ((GenericFragmnetActivity) getActivity()).isShowActionBar(false);
        ImageView back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more-actions screen receives the whole contact serialized, and it opens only
                // once a contact is loaded.
                if (buddy == null) {
                    return;
                }
                Bundle extras = new Bundle();
                extras.putSerializable("external_buddy", buddy);
                GenericFragmnetActivity.startFromContext(
                        getContext(),
                        ExternalContactMoreActionFragment.class,
                        extras
                );
            }
        });
        titleView = rootView.findViewById(R.id.title);
        companyView = rootView.findViewById(R.id.company);
        nameView = rootView.findViewById(R.id.name);
        leavedView = rootView.findViewById(R.id.leaved);
        portrait = rootView.findViewById(R.id.portrait);
        actionButton = rootView.findViewById(R.id.action_btn);
        detailLayout = rootView.findViewById(R.id.detail_layout);
        mobileNumberView = rootView.findViewById(R.id.mobile_number);
        emailView = rootView.findViewById(R.id.email);
        positionView = rootView.findViewById(R.id.position);
        addBuddyTipsView = rootView.findViewById(R.id.add_buddy_tips);
        refreshableLayout = rootView.findViewById(R.id.refreshable_content);
        RefreshHeaderListener refreshHeader = (RefreshHeaderListener) rootView.findViewById(R.id.refreshable_header);
        loadingView = rootView.findViewById(R.id.loading_view);
        mobileLayout = rootView.findViewById(R.id.mobile_layout);
        mobileDivider = rootView.findViewById(R.id.mobile_divider);
        emailLayout = rootView.findViewById(R.id.email_layout);
        emailDivider = rootView.findViewById(R.id.email_divider);
        positionLayout = rootView.findViewById(R.id.position_layout);
        CommonHelper.styleRefreshHeader(refreshHeader);
        // Pull-to-refresh stays off until the first load reports back; both callbacks in
        // loadBuddyDetail turn it on.
        refreshableLayout.setEnabled(false);
        refreshableLayout.setHeaderHandler(refreshHeader);
        refreshableLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout handle) {
                loadBuddyDetail(true);
            }
        });

        // Drawing from cache first puts something on screen at once; the server result then
        // replaces it.
        refreshView();
        loadBuddyDetail(true);

    }

    /**
     * Queries the server with a single condition for accid. The synchronize flag decides whether
     * success broadcasts BUDDY_INFO_UPDATE with the friend id: the initial load, pull-to-refresh
     * and the delete route pass true, and the BUDDY_INFO_UPDATE route passes false.
     */
    private void loadBuddyDetail(final boolean synchronize) {
        GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();

        List<GetBuddyDetailByAccidParams.Conditions> data = new ArrayList<>();
        GetBuddyDetailByAccidParams.Conditions item = new GetBuddyDetailByAccidParams.Conditions();

        item.accid = accid;
        data.add(item);
        params.data = data;

        CommonHelper.queryBuddyDetailByAccid(getActivity(), params, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onFailure(String code, String msg) {
                refreshableLayout.setEnabled(true);
                CommonHelper.showToast(getActivity(), msg);

                if (refreshableLayout.isRefreshing()) {
                    refreshableLayout.setRefresh(false);
                }

                // The error state replaces the loading view only when no content has been shown
                // yet; a cached layout already on screen stays, with just the toast.
                if (!loadingView.isShowingContent()) {
                    loadingView.showError();
                }
            }

            @Override
            public void onSuccess(List<Buddy> data) {
                refreshableLayout.setEnabled(true);

                if (refreshableLayout.isRefreshing()) {
                    refreshableLayout.setRefresh(false);
                }

                // An empty or null result shows the no-permission message and closes the screen.
                if (data == null || data.isEmpty()) {
                    CommonHelper.showToast(getContext(), R.string.external_contact_detail_contact_no_cd_permission_error);
                    ExternalContactDetailFragment.this.getActivity().finish();
                } else {
                    // Only the first entry is used, since the query carries one condition.
                    buddy = data.get(0);
                    Bundle extras = new Bundle();
                    extras.putLong("buddy_id", buddy.friendId);

                    if (synchronize) {
                        GenericActivity.sendRefreshBroadcast(NimApplication.getInstance(), "BUDDY_INFO_UPDATE", extras);
                    }
                    refreshView();
                }
            }
        });
    }

    /**
     * Used for non-friends and for screens opened by startAddFriend. It hides the more button and
     * the detail rows and offers a send-application button. refreshView calls it only with a
     * non-null buddy.
     */
    private void showStrangerView() {
        titleView.setText(R.string.external_contact_detail_title_for_info);
        moreButton.setVisibility(View.GONE);

        // With hiding on, the company line becomes a grey hint and the name goes through
        // CommonHelper.maskName.
        if (hideCorpWhenAdd) {
            companyView.setText(R.string.external_contact_detail_company_invisible_hint);
            companyView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_9F9F9F));
            nameView.setText(CommonHelper.maskName(buddy.friendName));
        } else {
            companyView.setText(buddy == null ? "" : buddy.friendCompanyName);
            companyView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2C2C2C));
            nameView.setText(buddy.friendName);
        }

        if (buddy.isLeaved()) {
            leavedView.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.external_contact_detail_buddy_leaved);
            actionButton.setEnabled(false);
            actionButton.setOnClickListener(null);
        } else {
            leavedView.setVisibility(View.GONE);
            actionButton.setText(R.string.external_contact_detail_send_application);
            actionButton.setEnabled(true);
            // Opens AddExternalBuddyFromDetailFragment; the request_add_buddy_successfully route
            // later closes this screen when that add succeeds.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buddy == null) {
                        return;
                    }
                    startAddBuddy();
                }
            });
        }

        actionButton.setVisibility(View.VISIBLE);
        addBuddyTipsView.setVisibility(View.VISIBLE);

        detailLayout.setVisibility(View.GONE);

        PickerImageLoader.loadImage(this, buddy.friendIcon, portrait, R.drawable.avatar_def);

        // Switches the loading view to content only on the first draw; later redraws leave it as
        // it is.
        if (!loadingView.isShowingContent()) {
            loadingView.showContent();
        }
    }

    /**
     * Like startWithHideCorp, but also sets add_friend, so refreshView shows the application
     * layout even for a current friend.
     */
    public static void startAddFriend(Context context, String accid, boolean hide) {
        Bundle extras = new Bundle();

        extras.putString("accid", accid);
        extras.putBoolean("hide_corp_when_add", hide);
        extras.putBoolean("add_friend", true);

        GenericFragmnetActivity.startFromContext(
                context,
                ExternalContactDetailFragment.class,
                extras
        );
    }


    /**
     * Shows detail rows for mobile, email and position, each hidden when its value is empty, with
     * dividers only between visible rows. The action button opens a one-to-one chat.
     */
    private void showFriendView() {
        titleView.setText(R.string.external_contact_detail_title_for_info);
        if (buddy != null && buddy.isFriend()) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        companyView.setText(buddy == null ? "" : buddy.friendCompanyName);
        companyView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2C2C2C));
        nameView.setText(buddy == null ? "" : buddy.friendName);
        leavedView.setVisibility(View.GONE);
        addBuddyTipsView.setVisibility(View.GONE);
        if (buddy == null || TextUtils.isEmpty(buddy.friendMobile)) {
            mobileLayout.setVisibility(View.GONE);
        } else {
            mobileNumberView.setText(buddy.friendMobile);
            mobileLayout.setVisibility(View.VISIBLE);
        }
        // Dividers start hidden and later rows turn them on: mobileDivider when email or position
        // exists, emailDivider only when position exists. For example, a contact with a mobile
        // number and a position but no email gets both dividers and no email row.
        mobileDivider.setVisibility(View.GONE);

        // A tap dials only when CallUtils.canDial accepts the contact; otherwise it shows a
        // no-phone toast.
        mobileNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拨打
                if (CallUtils.canDial(buddy)) {
                    CallUtils.dialBuddy(buddy, getContext());
                } else {
                    ToastUtil.show(getContext(), R.string.no_phone);
                }
            }
        });

        if (buddy == null || TextUtils.isEmpty(buddy.friendEmail)) {
            emailLayout.setVisibility(View.GONE);
        } else {
            mobileDivider.setVisibility(View.VISIBLE);
            emailView.setText(buddy.friendEmail);
            emailLayout.setVisibility(View.VISIBLE);
        }
        emailDivider.setVisibility(View.GONE);

        if (buddy == null || TextUtils.isEmpty(buddy.friendPosition)) {
            positionLayout.setVisibility(View.GONE);
        } else {
            mobileDivider.setVisibility(View.VISIBLE);
            emailDivider.setVisibility(View.VISIBLE);
            positionView.setText(buddy.friendPosition);
            positionLayout.setVisibility(View.VISIBLE);
        }

        detailLayout.setVisibility(View.VISIBLE);

        PickerImageLoader.loadImage(this, buddy == null ? "" : buddy.friendIcon, portrait, R.drawable.avatar_def);


        actionButton.setText(R.string.external_contact_detail_send_message);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buddy == null) {
                    return;
                }

                // Opens the chat by the contact's accid, read at click time, so it follows any
                // later reload.
                P2PMessageActivity.start(getContext(), buddy.accid);
            }
        });

        if (!loadingView.isShowingContent()) {
            loadingView.showContent();
        }
    }

    /**
     * Layout for a contact who has left. A former friend keeps a button that opens the chat
     * history. Anyone else gets a disabled button labelled as left, plus the add tips.
     */
    private void showLeavedView() {
        titleView.setText(R.string.external_contact_detail_title_for_info);
        moreButton.setVisibility(View.GONE);
        companyView.setText(buddy == null ? "" : buddy.friendCompanyName);
        companyView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2C2C2C));
        nameView.setText(buddy == null ? "" : buddy.friendName);
        leavedView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        addBuddyTipsView.setVisibility(View.GONE);

        PickerImageLoader.loadImage(this, buddy == null ? "" : buddy.friendIcon, portrait, R.drawable.avatar_def);

        if (buddy != null && buddy.isFriend()) {
            actionButton.setText(R.string.external_contact_detail_view_history_message);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buddy == null) {
                        return;
                    }

                    P2PMessageActivity.start(getContext(), buddy.accid);
                }
            });
        } else {
            actionButton.setText(R.string.external_contact_detail_buddy_leaved);
            actionButton.setEnabled(false);
            actionButton.setOnClickListener(null);
            actionButton.setVisibility(View.VISIBLE);
            addBuddyTipsView.setVisibility(View.VISIBLE);
        }

        if (!loadingView.isShowingContent()) {
            loadingView.showContent();
        }
    }

    /**
     * Passes the account id and SEARCH as the add source; the only caller checks that buddy is
     * non-null first.
     */
    private void startAddBuddy() {

        Bundle extras = new Bundle();

        extras.putString("accid", buddy.accid);
        extras.putString("add_source", "SEARCH");

        GenericFragmnetActivity.startFromContext(
                getContext(),
                AddExternalBuddyFromDetailFragment.class,
                extras
        );
    }

}
