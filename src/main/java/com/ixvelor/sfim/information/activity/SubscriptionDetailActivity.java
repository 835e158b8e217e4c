/*
 * Shows one information account or subscription, picked by the publicId and type extras of the
 * launching Intent, where type "3" means subscription. onCreate binds the views, reads the Intent,
 * draws the locally stored copy from MessageStore, then sends a detail request whose reply arrives
 * as an EventBus event on the main thread and replaces info. The concern/share button, the more
 * menu and the history link act on that shared info field. Successful follow-state events flip the
 * followed flag, save it and post an InfoSelectEvent carrying the bean. EventBus registration
 * spans onCreate to onDestroy.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.information.InfoCategoryEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoItemEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoNoopEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSearchEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoShareEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoTagEvent;
import com.ixvelor.sfim.common.http.information.AccountDetailRequest;
import com.ixvelor.sfim.common.http.information.FollowRequest;
import com.ixvelor.sfim.common.http.information.SubscriptionDetailRequest;
import com.ixvelor.sfim.common.http.information.UnfollowRequest;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.ChannelPrefs;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.utils.ShareUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SubscriptionDetailActivity extends TActionBarActivity {
    private MessageStore dataStore;
    /**
     * Current bean: null until the store or a server reply provides it, and replaced wholesale by
     * each successful detail event.
     */
    private InformationBean info;
    /**
     * Recomputed on every refreshView from the bean's mark type; for non-subscriptions it alone
     * decides whether the more button shows.
     */
    private boolean banned = false;
    /**
     * Derived once in readIntent from type and used to choose the request, the menu item and the
     * tracker call.
     */
    private boolean isSubscriptionType = false;
    private String publicId = null;
    private String type;

    private RoundImageViewWithBorder avatarView = null;
    private TextView titleView = null;
    private TextView introView = null;
    private LinearLayout concernOrShareLayout = null;
    private TextView concernText = null;
    private TextView shareText = null;
    private ImageView moreBtn = null;

    /**
     * The extra keys must match the ones readIntent looks up.
     */
    public static void start(Context context, String id, String iType) {
        Intent intent = new Intent();
        intent.putExtra("type", iType);
        intent.putExtra("publicId", id);
        intent.setClass(context, SubscriptionDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, such as a closed contact selector, are dropped.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 260 is the request code of the contact selector opened for sharing
        if (requestCode == 260) {
            handleContactResult(data);
        }
    }

    private void handleContactResult(Intent data) {
        if (data == null) return;
        // The selector hands back an untyped list; a missing or empty list means nothing is
        // shared.
        List serializableExtra = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (serializableExtra != null) {
            if (serializableExtra.size() <= 0) {
                return;
            }
            ShareUtil.shareInformation(this, info, serializableExtra);
        }
    }

    /**
     * Creates the action-bar button only on the first call, then recomputes its visibility on
     * every call. Example: a subscription with allPush false and followed true shows it; with
     * allPush true it stays hidden whatever the follow flag is; a non-subscription shows it only
     * when banned.
     */
    private void setupMoreButton() {
        if (moreBtn == null) {
            moreBtn = ActionBarRightViews.addRightImageView(this, R.drawable.icon_more_selector);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu();
                    Analytics.onEvent(SubscriptionDetailActivity.this, "subscription-number-detail-more", "");
                }
            });
        }
        boolean visible = false;
        boolean isSubscription = TextUtils.equals("3", type);
        if (isSubscription) {
            if (info != null && info.isAllPush()) {
                visible = false;
            } else {
                visible = info != null && info.isFollowed();
            }
        } else if (banned) {
            visible = true;
        }
        moreBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Exactly one of the two labels is visible: share when the bean is all-push or followed,
     * follow otherwise. The more button is refreshed too because its visibility reads the same
     * flags.
     */
    private void updateActionButtons() {
        if (info == null) {
            return;
        }
        TextView show;
        boolean allPush = info.isAllPush();
        if (allPush || info.isFollowed()) {
            concernText.setVisibility(View.GONE);
            show = shareText;
        } else {
            shareText.setVisibility(View.GONE);
            show = concernText;
        }
        show.setVisibility(View.VISIBLE);
        setupMoreButton();
    }

    private void postChangeEvent() {
        // With no loaded bean there is nothing to broadcast, so nothing is posted.
        if(info != null){
            InfoSelectEvent infoSelectEvent = new InfoSelectEvent();
            infoSelectEvent.information = info;
            EventBus.getDefault().post(infoSelectEvent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);
        // Registration comes before loadDetail sends its request, so the reply event has a
        // registered receiver.
        EventBus.getDefault().register(this);

        bindViews();
        setupListeners();

        // publicId and type must be read before loadInfo and loadDetail, which both depend on
        // them.
        readIntent();
        dataStore = MessageStore.getInstance(this);
        loadInfo();
        loadDetail();
        // refreshView only reaches updateActionButtons when info is non-null, so this call makes
        // sure the more button exists and gets a visibility even with no stored copy.
        setupMoreButton();
    }

    private void bindViews() {
        this.avatarView = (RoundImageViewWithBorder) findViewById(R.id.subscribe_avatar);
        this.titleView = (TextView) findViewById(R.id.subscribe_title);
        this.introView = (TextView) findViewById(R.id.subscribe_introduce);
        this.concernOrShareLayout = (LinearLayout) findViewById(R.id.concern_or_share);
        this.concernText = (TextView) findViewById(R.id.concernTv);
        this.shareText = (TextView) findViewById(R.id.shareTv);
    }

    private void setupListeners() {
        concernOrShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a bean has been loaded.
                if (info == null) {
                    return;
                }
                // Same condition updateActionButtons uses, so the action matches the label the
                // user sees.
                if (info.isFollowed() || info.isAllPush()) {
                    shareToContacts();
                    Analytics.onEvent(SubscriptionDetailActivity.this, "subscription-number-detail-share", "");
                } else {
                    // The loading dialog is dismissed by the follow-state event handlers.
                    LoadingDialog.show(SubscriptionDetailActivity.this, SubscriptionDetailActivity.this.getString(R.string.loading));
                    new FollowRequest(publicId).execute();
                    InformationTracker.trackProFollow(info);
                }
            }
        });

        findViewById(R.id.subscription_detail_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info == null) {
                    return;
                }
                // The current follow flag is handed to the history screen as it stands at the
                // moment of the click.
                InformationHistoryActivity.start(SubscriptionDetailActivity.this, publicId, InformationConverter.informationTypeToCode(info.getType()), info.getName(), info.isFollowed(), false);
                if (isSubscriptionType) {
                    InformationTracker.trackHistoryTap(info);
                } else {
                    InformationTracker.trackZzhHstTap(info);
                }
            }
        });
    }

    private void readIntent() {
        Intent intent = this.getIntent();
        // Missing extras leave publicId and type null, and a null type makes isSubscriptionType
        // false.
        if (intent.hasExtra("publicId")) {
            publicId = intent.getStringExtra("publicId");
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        isSubscriptionType = TextUtils.equals("3", type);
    }

    /**
     * Shows the locally stored copy straight away. loadDetail then replaces it with the server
     * reply through InfoItemEvent or InfoShareEvent.
     */
    private void loadInfo() {
        this.info = dataStore.getInformation(publicId);
        refreshView();
    }

    /**
     * The loading dialog opened here is dismissed by the InfoItemEvent or InfoShareEvent handler,
     * on both success and failure.
     */
    private void loadDetail() {
        LoadingDialog.show(this, getString(R.string.loading));
        if (isSubscriptionType) {
            new SubscriptionDetailRequest(this.publicId).execute();
        } else {
            new AccountDetailRequest(this.publicId).execute();
        }
    }

    private void refreshView() {
        // The follow/share block exists only for subscriptions.
        if (isSubscriptionType) {
            concernOrShareLayout.setVisibility(View.VISIBLE);
        } else {
            concernOrShareLayout.setVisibility(View.GONE);
        }
        if (info != null) {
            this.banned = info.getmType() == InformationBean.MarkType.BAN;
            PickerImageLoader.loadFavoriteBackground(info.getHeadImgUrl(), avatarView);
            this.titleView.setText(info.getName());
            this.introView.setText(info.getIntro());
            updateActionButtons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A failed reply keeps whatever bean was shown before and only shows a toast.
     */
    public void onEventMainThread(InfoItemEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            info = event.information;
            refreshView();
        } else {
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

    /**
     * Success marks the bean unfollowed; on failure nothing changes and only the loading dialog
     * closes.
     */
    public void onEventMainThread(InfoTagEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            info.setFollowed(false);
            updateActionButtons();
            // The buttons are updated even if the activity is finishing, but the toast, the store
            // write and the broadcasts only happen while it is alive.
            if (ActivityChecker.isActivityAlive(this)) {
                ToastUtil.show(this, getString(R.string.remove_concern_complete));
                dataStore.updateInformationFields(info);
                postChangeEvent();

                // Only the unfollow path posts this extra event.
                InfoNoopEvent noopEvent = new InfoNoopEvent();
                EventBus.getDefault().post(noopEvent);
            }
        }
    }

    /**
     * Follow counterpart of the InfoTagEvent handler: success sets followed to true and then takes
     * the same alive-checked save-and-broadcast path, without the extra event.
     */
    public void onEventMainThread(InfoSearchEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            info.setFollowed(true);
            updateActionButtons();
            if (ActivityChecker.isActivityAlive(this)) {
                ToastUtil.show(this, getString(R.string.concern_complete));
                dataStore.updateInformationFields(info);
                postChangeEvent();
            }
        }
    }

    /**
     * This replaces info exactly as InfoItemEvent does.
     */
    public void onEventMainThread(InfoShareEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            info = event.information;
            refreshView();
        } else {
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

    /**
     * Builds a one-item sheet. Subscriptions get unfollow, answered later by an event. Other
     * accounts get delete, which marks the account invalid in ChannelPrefs, posts an
     * InfoCategoryEvent with refreshing true and closes this screen without waiting.
     */
    private void showMoreMenu() {
        final ActionSheetDialog dialog;
        if (isSubscriptionType) {
            dialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.cancel_concern), ActionSheetDialog.SheetItemColor.Black
                    , new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDialog.show(SubscriptionDetailActivity.this, SubscriptionDetailActivity.this.getString(R.string.loading));
                            new UnfollowRequest(SubscriptionDetailActivity.this.publicId).execute();
                            InformationTracker.trackProUnfollow(info);
                        }
                    });
        } else {
            dialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.delete_account), ActionSheetDialog.SheetItemColor.Black
                    , new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ChannelPrefs.setValidAccount(info.getInfoId(), false);
                            InfoCategoryEvent infoCategoryEvent = new InfoCategoryEvent();
                            infoCategoryEvent.refreshing = true;
                            EventBus.getDefault().post(infoCategoryEvent);
                            finish();
                        }
                    });
        }
        dialog.show();


    }

    private void shareToContacts() {
        // Request code 260 must stay equal to the one onActivityResult checks; the remaining
        // arguments are passed to the selector as is.
        ContactFrameActivity.startSelector(this, 260, getString(R.string.share_to), 4, true, true);
    }
}
