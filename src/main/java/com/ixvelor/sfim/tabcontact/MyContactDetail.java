/*
 * Activity that shows one colleague's contact card: avatar, name, gender, signature, job number,
 * department, position and email, with buttons to send a message, call, and toggle special
 * concern. onCreate reads the account id and optional flags from the Intent and draws any cached
 * Buddy at once, but only when no domain was given. It then queries the server, and onResume
 * queries again. Each successful query replaces buddy, broadcasts BUDDY_INFO_UPDATE and redraws
 * through refreshUI. refreshUI hands buddies of another company to ExternalContactDetailFragment
 * and closes this page, or switches to a reduced layout for buddies who have left. Long-pressing a
 * non-empty text field opens a copy popup above it.
 */
package com.ixvelor.sfim.tabcontact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.misc.StubEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ClipboardUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.fragment.ExternalContactDetailFragment;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.utils.CallUtils;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.util.Logger2;

public class MyContactDetail extends TActionBarActivity implements View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = MyContactDetail.class.getSimpleName();

    /**
     * Read from the Intent and only passed on to the external contact page.
     */
    private boolean hideCorpWhenAdd; //联系人公司是否显示
    /**
     * Picks which ExternalContactDetailFragment starter is used for another company's buddy.
     */
    private boolean addFriend;
    private ImageView ivBack;
    /**
     * When non-null, onCreate skips the cache lookup, and the value is sent with the server query.
     */
    private String domain;

    /**
     * Stays null until the cache or the server supplies a contact; refreshUI and
     * refreshConcernState check for null, but several click handlers use it directly.
     */
    private Buddy buddy;
    private String accountId;
    private ApiRequests dataManager;
    private TextView nameView;
    private TextView signatureView;
    private TextView accountView;
    private TextView departmentView;
    private TextView positionView;
    private TextView emailView;
    private XCRoundImageView headImage;

    private ImageView sexImage;
    private LinearLayout sendMsgLayout;
    private LinearLayout phoneCallLayout;
    private LinearLayout specialConcernLayout;
    private View actionLayout;
    private ImageView specialConcernIcon;
    private TextView specialConcernText;
    /**
     * The view the copy popup was last tied to; showPopup compares against it to decide whether to
     * rebuild.
     */
    private View anchorView;
    private LifecycleTask.Handle fetchTask;
    private PopupWindow popupWindow = null ;

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout.
     */
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_contact_detail_back);
        headImage = (XCRoundImageView) findViewById(R.id.iv_contact_detail_head);
        headImage.setNeedBorder(true);
        nameView = (TextView) findViewById(R.id.tv_contact_detail_name);
        sexImage = (ImageView) findViewById(R.id.iv_contact_detail_sex);
        signatureView = (TextView) findViewById(R.id.tv_contact_detail_signature);
        actionLayout = findViewById(R.id.action_layout);
        sendMsgLayout = (LinearLayout) findViewById(R.id.ll_contact_detail_send_msg);
        sendMsgLayout.setOnClickListener(this);

        phoneCallLayout = (LinearLayout) findViewById(R.id.ll_contact_detail_phone_call);
        phoneCallLayout.setOnClickListener(this);

        specialConcernLayout = (LinearLayout) findViewById(R.id.ll_contact_detail_specail_concern);
        specialConcernIcon = (ImageView) findViewById(R.id.iv_special_concern);
        specialConcernText = (TextView) findViewById(R.id.tv_special_concern);

        accountView = (TextView) findViewById(R.id.tv_contact_detail_account);
        departmentView = (TextView) findViewById(R.id.tv_contact_detail_department);
        positionView = (TextView) findViewById(R.id.tv_contact_detail_position);
        emailView = (TextView) findViewById(R.id.tv_contact_detail_email);

        // Both action buttons start with the "unable" background until refreshUI decides, from the
        // bound buddy, whether they look active.
        sendMsgLayout.setBackgroundResource(R.drawable.contact_detail_phone_call_unable);
        phoneCallLayout.setBackgroundResource(R.drawable.contact_detail_phone_call_unable);

    }

    /**
     * Every starter uses the extra key "intent_key_accoutId" with this exact spelling, because
     * onCreate reads that key; a change must be made in both places.
     */
    public static void start(Context context, String accountId) {
        Intent intent = new Intent();
        intent.setClass(context, MyContactDetail.class);
        intent.putExtra("intent_key_accoutId", accountId);
        context.startActivity(intent);
    }

    /**
     * Passing a domain means no cached buddy is shown first, so the page shows placeholders until
     * the query returns.
     */
    public static void startWithDomain(Context context, String accountId, String domain) {
        Intent intent = new Intent();
        intent.setClass(context, MyContactDetail.class);
        intent.putExtra("intent_key_accoutId", accountId);
        intent.putExtra("intent_key_domain", domain);
        context.startActivity(intent);
    }

    public static void startWithHideCorp(Context context, String accountId, boolean hideCorpWhenAdd) {
        Intent intent = new Intent();
        intent.setClass(context, MyContactDetail.class);
        intent.putExtra("intent_key_accoutId", accountId);
        intent.putExtra("intent_key_hide_corp_when_add", hideCorpWhenAdd);
        context.startActivity(intent);
    }

    /**
     * A null bitmap falls back to the default avatar. Any exception while setting the image is
     * logged and not rethrown.
     */
    private void setHeadBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                headImage.setImageResource(R.drawable.avatar_def);
            } else {
                headImage.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, LogUtil.getStackTrace(e));
        }
    }

    /**
     * Reuses the popup for the same anchor. For a new anchor it dismisses the popup and builds a
     * fresh one, because the copy click captures the anchor it was created with.
     */
    private void showPopup(View anchorView) {
        //依附的view不同时，取消之前的创建
        if(popupWindow !=null && this.anchorView != anchorView){
            popupWindow.dismiss();
            popupWindow = null;
            this.anchorView = anchorView;
        }
        if (popupWindow == null) {
            createPopup(anchorView);
        }
        // Measuring with unspecified specs gives the popup's wrap-content size before it is shown,
        // which the offsets below need.
        popupWindow.getContentView().measure(0, 0);
        int height = popupWindow.getContentView().getMeasuredHeight();
        int width = popupWindow.getContentView().getMeasuredWidth();
        // Below API 24 the offsets are relative to the anchor. x = anchorWidth/2 - width/2 centres
        // it horizontally, and y = -anchorHeight - height lifts it above the anchor. For example,
        // an anchor of 200x40 and a popup of 80x30 give x=60 and y=-70.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(anchorView,
                    anchorView.getWidth() / 2 - width / 2,
                    0 - anchorView.getHeight() - height, Gravity.CENTER);
        } else {
            /**7.0以上适配*/
            int[] location = new int[2];
            // From API 24 the popup is placed by screen coordinates. With the same sizes and the
            // anchor at (10,500), it goes to (10+100-40, 500-30) = (70, 470), directly above the
            // anchor.
            anchorView.getLocationOnScreen(location);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    location[0] + anchorView.getWidth() / 2 - width / 2,
                    location[1] - height);
        }
    }

    /**
     * Fills the detail rows, using "" for missing values and the signature_tip string when there
     * is no remark. The dial background is decided from the field this.buddy, which matches the
     * argument when called from refreshUI. The action row is hidden for a buddy who has left.
     */
    private void bindBuddy(Buddy buddy) {

        String remark = "";
        if (CommonHelper.isEmptyOrNull(buddy.remark)) {
            remark = getString(R.string.signature_tip);
        } else {
            remark = buddy.remark;
        }
        signatureView.setText(remark);

        accountView.setText(CommonHelper.isEmptyOrNull(buddy.friendJobNumber) ? "" : buddy.friendJobNumber);

        departmentView.setText(CommonHelper.isEmptyOrNull(buddy.deptName) ? "" : buddy.deptName);

        positionView.setText(CommonHelper.isEmptyOrNull(buddy.friendPosition) ? "" : buddy.friendPosition);

        emailView.setText(CommonHelper.isEmptyOrNull(buddy.friendEmail) ? "" : buddy.friendEmail);

        phoneCallLayout.setBackgroundResource(CallUtils.canDial(this.buddy) ? R.drawable.contact_detail_phone_call_normal : R.drawable.contact_detail_phone_call_unable);

        actionLayout.setVisibility(buddy.isLeaved() ? View.GONE : View.VISIBLE);

    }

    /**
     * Long presses on the four detail rows go to onLongClick, which opens the copy popup.
     */
    private void bindListeners() {
        ivBack.setOnClickListener(this);

        accountView.setOnLongClickListener(this);
        departmentView.setOnLongClickListener(this);
        positionView.setOnLongClickListener(this);
        emailView.setOnLongClickListener(this);
    }

    public static void startAddFriend(Context context, String accountId) {

        Intent intent = new Intent();
        intent.setClass(context, MyContactDetail.class);
        intent.putExtra("intent_key_accoutId", accountId);
        intent.putExtra("intent_key_add_friend", true);
        context.startActivity(intent);

    }

    /**
     * Builds a focusable popup from the copy layout. Any touch on it dismisses it but returns
     * false, so the touch still reaches the copy button.
     */
    private void createPopup(final View anchorView) {
        View popView = getLayoutInflater().inflate(R.layout.pop_contact_detail_copy, null, false);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                    }

                }
                // Consumes every key event while the popup has focus; only a Back key-down
                // dismisses it.
                return true;
            }

        });
        popView.findViewById(R.id.tv_pop_contact_detail_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text of the anchor captured when this popup was built, which is why
                // showPopup rebuilds for a different anchor.
                if (anchorView instanceof TextView) {
                    String str = ((TextView) anchorView).getText().toString();
                    ClipboardUtil.copyToClipboard(MyContactDetail.this, str);
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * Order matters here. The external-company check runs first because it finishes the activity,
     * and the left-company check runs before the avatar load so that a departed buddy gets only
     * the reduced view. A null buddy shows the default avatar with both buttons looking disabled.
     */
    private void refreshUI() {

        if (buddy != null) {
            //外部联系人跳转新页面
            if (addFriendIfExternal()) return;

            if (buddy.isLeaved() ) {
                showLeaved();
                return;
            }

            // The avatar is looked up by the accountId from the Intent, not by buddy.accid. A
            // drawable that is not a BitmapDrawable leaves the current image unchanged.
            PickerImageLoader.loadImage(this, AccountManager.getAccountIcon(accountId), new PickerImageLoader.LoadCallback() {
                @Override
                public void onLoaded(String imagePath, Drawable drawable) {
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        setHeadBitmap(bitmap);
                    }
                }

                @Override
                public void onFailed(String imagePath, Exception exception) {
                    setHeadBitmap((Bitmap) null);
                }
            });
            // 1 shows the female icon and 0 the male icon; null or any other value leaves the icon
            // as it was.
            if (buddy.friendGender != null && buddy.friendGender == 1){
                sexImage.setImageResource(R.drawable.icon_slide_female);
            } else if (buddy.friendGender != null && buddy.friendGender == 0){
                sexImage.setImageResource(R.drawable.icon_slide_male);
            }
            nameView.setText(buddy.friendName);
            sendMsgLayout.setBackgroundResource(R.drawable.contact_detail_send_msg);
            bindBuddy(buddy);
            refreshConcernState();

        } else {//用户信息未拿到
            sendMsgLayout.setBackgroundResource(R.drawable.contact_detail_phone_call_unable);
            phoneCallLayout.setBackgroundResource(R.drawable.contact_detail_phone_call_unable);

            headImage.setImageResource(R.drawable.avatar_def);
        }

    }

    /**
     * @return true 则跳转了新的页面
     */
    private boolean addFriendIfExternal(){
        //外部联系人跳转新页面
        if(AccountManager.isOtherCompanyBuddy(buddy)){
            if(addFriend){
                ExternalContactDetailFragment.startAddFriend(this,buddy.accid,hideCorpWhenAdd);
            }else{
                ExternalContactDetailFragment.startWithHideCorp(this,buddy.accid,hideCorpWhenAdd);
            }
            finish();
            return true;
        }
       return false;
    }
    /**
     * Only the name and job number are refreshed. Both action buttons are disabled and greyed out,
     * and the action row and gender icon are hidden.
     */
    private void showLeaved() {

        headImage.setLeaveOffice(true);
        headImage.setLeaveOfficeTextSize(46);
        accountView.setText(CommonHelper.isEmptyOrNull(buddy.friendJobNumber) ? "" : buddy.friendJobNumber);
        nameView.setText(buddy.friendName);
        sexImage.setVisibility(View.GONE);
        sendMsgLayout.setBackgroundResource(R.drawable.contact_detail_phone_call_unable);
        phoneCallLayout.setBackgroundResource(R.drawable.contact_detail_phone_call_unable);
        sendMsgLayout.setEnabled(false);
        phoneCallLayout.setEnabled(false);
        actionLayout.setVisibility(View.GONE);
    }

    /**
     * Skips everything, including the click listener, when buddy is the signed-in user, found by
     * comparing the account string with friendId as text. Otherwise each call replaces the
     * listener and redraws the label and icon from attentionForContact.
     */
    private void refreshConcernState() {
        if (buddy == null)
            return;
        if(TextUtils.equals(AccountManager.getAccount(),String.valueOf(buddy.friendId))){
            return; //隐藏自己的特殊关注
        }

        specialConcernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.show(MyContactDetail.this, null);
                if (buddy.attentionForContact) {
                    removeConcern();
                } else {
                    addConcern();
                }
            }
        });

        if (buddy.attentionForContact) {
            specialConcernText.setText(getString(R.string.cancel_concern));
            specialConcernIcon.setImageResource(R.drawable.icon_special_concern);
        } else {
            specialConcernText.setText(getString(R.string.special_concern));
            specialConcernIcon.setImageResource(R.drawable.icon_special_unconcern);
        }
    }

    /**
     * On success it sets the flag, shows the first-time tip, saves the buddy to BuddyManager,
     * posts a StubEvent for other screens, and redraws the concern state. On error the flag stays
     * unchanged and the error is shown.
     */
    private void addConcern() {
        LoadingDialog.show(this, null);
        dataManager.followFriend(buddy.friendId, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> entity) {
                LoadingDialog.dismiss();
                MyContactDetail.this.buddy.attentionForContact = true;
                Analytics.onEventParam("vip_tap", "type", "add_tap");
                showConcernTips();
                BuddyManager.getInstance().saveBuddy(MyContactDetail.this.buddy);
                de.greenrobot.event.EventBus.getDefault().post(new StubEvent());
                refreshConcernState();
            }

            @Override
            public void onError(Throwable ex) {
                LoadingDialog.dismiss();
                CommonHelper.showError(MyContactDetail.this, ex);
            }
        });
    }

    /**
     * Mirrors addConcern with the flag cleared and no first-time tip.
     */
    private void removeConcern() {
        LoadingDialog.show(this, null);
        dataManager.unfollowFriend(buddy.friendId, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> baseEntityResponse) {
                LoadingDialog.dismiss();
                MyContactDetail.this.buddy.attentionForContact = false;
                BuddyManager.getInstance().saveBuddy(MyContactDetail.this.buddy);
                Analytics.onEventParam("vip_tap", "type", "del_tap");
                de.greenrobot.event.EventBus.getDefault().post(new StubEvent());
                refreshConcernState();
            }

            @Override
            public void onError(Throwable ex) {
                LoadingDialog.dismiss();
                CommonHelper.showError(MyContactDetail.this, ex);
            }
        });
    }

    /**
     * Starts a query when there is no earlier task or the earlier one was not cancelled, so
     * onCreate followed by onResume sends two queries. Only the first returned buddy is used.
     */
    private void loadBuddyDetail() {
        if (null == fetchTask || !fetchTask.isCancelled()) {
            GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
            List<GetBuddyDetailByAccidParams.Conditions> datas = new ArrayList<>();
            GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
            condition.accid = accountId;
            condition.domain = domain;
            datas.add(condition);

            params.data = datas;
            fetchTask = CommonHelper.queryBuddyDetailByAccid(this, params, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String exceptionMessage,String errorCode) {
                    // Failure is only logged; the page keeps whatever it already shows.
                    Logger2.error(MyContactDetail.class, "get user detail failed " + errorCode, null);
                }

                @Override
                public void onSuccess(List<Buddy> buddies) {
                    if (null != buddies && !buddies.isEmpty()) {
                        MyContactDetail.this.buddy = buddies.get(0);
                        Bundle bundle = new Bundle();
                        bundle.putLong("buddy_id", buddy.friendId);
                        // Tells other open screens, and this activity's own BUDDY_INFO_UPDATE
                        // handler, that this buddy changed.
                        GenericActivity.sendRefreshBroadcast(NimApplication.getInstance(), "BUDDY_INFO_UPDATE", bundle);
                        refreshUI();
                    } else {
                        // An empty or null result is treated as having no permission to view the
                        // contact, and the page closes.
                        CommonHelper.showToast(MyContactDetail.this, R.string.external_contact_detail_contact_no_cd_permission_error);
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Shows the tip dialog only while the stored value is empty; writing "off" stops it from
     * appearing on later follows.
     */
    private void showConcernTips() {
        String temp = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(), "special_concern_tips");
        if (TextUtils.isEmpty(temp)) {
            DialogHelper.showCommonTipDialog(this, null,getString(R.string.special_concern_first_tips), null);
            PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), "special_concern_tips", "off");
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> map) {
        super.bindRefreshTypes(map);

        // Acts only on a bundle whose buddy_id, defaulting to -1 when missing, matches the shown
        // buddy's friendId. It then rereads that buddy from BuddyManager.
        map.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                if (bundle == null) return;
                Long buddyId = bundle.getLong("buddy_id", -1);
                if (buddyId != -1) {
                    // friendId is compared with Long.equals against the boxed id, so both sides
                    // must be Long values.
                    if (!buddy.friendId.equals(buddyId)) return;
                } else {
                    return;
                }

                Buddy temp = BuddyManager.getInstance().getBuddy(buddyId);
                if (temp == null) return;

                // Only a change to a different record that has left is applied here, which
                // switches the page to the reduced view; other updates are ignored.
                if (buddy.equals(temp) || !temp.isLeaved()) return;
                buddy = temp;
                showLeaved();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity starts finishing first, and then any visible copy popup is dismissed.
        super.onBackPressed();
        if(popupWindow !=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_contact_detail_back) {
            finish();
        } else if (id == R.id.ll_contact_detail_phone_call) {
            // CallUtils.canDial decides both this branch and the button background set in
            // bindBuddy.
            if (CallUtils.canDial(this.buddy)) {
                Analytics.onEventParam("tel_tap", "src", "info_tap");
                CallUtils.dialBuddy(buddy, MyContactDetail.this);
            } else {
                ToastUtil.show(this, R.string.no_phone);
            }

        } else if (id == R.id.ll_contact_detail_send_msg) {
            if (this.buddy != null) {
                Analytics.onEvent("infopage_sendmsg_tap");
                // Opening the chat also closes this page, so Back from the chat skips the contact
                // card.
                P2PMessageActivity.start(this, buddy.accid, new Intent());
                finish();
            }


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        dataManager = new ApiRequests(this);
        Intent intent = getIntent();
        // The Intent extras are read before anything is drawn, because refreshUI and
        // loadBuddyDetail both depend on accountId, domain and the two flags.
        this.accountId = intent.getStringExtra("intent_key_accoutId");
        hideCorpWhenAdd = intent.getBooleanExtra("intent_key_hide_corp_when_add", false); //默认没传false
        addFriend = intent.getBooleanExtra("intent_key_add_friend", false); //默认没传false
        domain = intent.getStringExtra("intent_key_domain");

        if (domain == null) {
            buddy = BuddyManager.getInstance().getBuddy(accountId);
        }

        // The views must exist before refreshUI runs; with no cached buddy this first pass shows
        // only placeholders.
        initViews();
        bindListeners();
        Analytics.onEvent("info_page_view");
        refreshUI();
        loadBuddyDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup that is still showing so it does not outlive the activity's window.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }

    }

    @Override
    public boolean onLongClick(View v) {

        boolean ret = false;
        // Only a TextView with non-empty text gets the popup. Returning true consumes the long
        // press so no click follows it.
        if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) {
            showPopup(v);
            ret = true;
        }
        return ret;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the contact each time the page comes back, for example after returning from a
        // call or from the chat screen.
        loadBuddyDetail();
    }
}
