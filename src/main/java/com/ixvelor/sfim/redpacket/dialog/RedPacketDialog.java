/*
 * Builds and controls the red packet popup, which shows the sender's avatar and name plus either
 * the blessing with an open button or a status text. The sender name is the current user's own
 * name, a cached buddy's friendName, or empty. When it is empty and the context is an Activity, an
 * async query fills in the avatar and name later. The constructor builds the whole dialog; show,
 * updateView and dismiss then work on that one instance. Clicks on open and on the look button go
 * to the Listener, and close dismisses the dialog.
 */
package com.ixvelor.sfim.redpacket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountCache;
import com.ixvelor.sfim.common.http.HttpHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.cache.BuddyCache;
import com.ixvelor.sfim.contact.callback.RequestCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;

import java.util.ArrayList;
import java.util.List;

public class RedPacketDialog {
    /**
     * Used for inflating, for string resources and for the dialog itself. The buddy query is only
     * sent when it is an Activity.
     */
    private Context context;

    /**
     * Set by the constructor; updateView replaces it only for type 0.
     */
    private String blessing;

    private Listener listener;

    /**
     * Assigned as the last step of setupView, so the close button listener and show and dismiss
     * all refer to the built dialog.
     */
    private Dialog dialog;

    /**
     * 拆红包按钮
     */
    private ImageView openButton;

    /**
     * 头像
     */
    private XCRoundImageView avatarView;

    /**
     * 名字
     */
    private TextView buddyNameText;

    /**
     * 显示祝福语带文本
     */
    private TextView blessingText;

    /**
     * showViewType 0 shows the blessing and the open button. 1 shows the redpacket_none string and
     * 2 the redpacket_expired string, both with the open button hidden.
     */
    public RedPacketDialog(Context context, String senderAccId, String blessing, int showViewType, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.blessing = blessing;
        setupView(senderAccId, showViewType);
    }

    private void setupView(String senderAccId, final int showViewType) {
        String sender = "";
        // senderAccId must not be null, because equals is called on it, and
        // AccountCache.getCurrentUser() must return a user.
        if (senderAccId.equals(AccountCache.getCurrentUser().accid)) {
            sender = AccountCache.getCurrentUser().name;
        } else {
            Buddy buddy = BuddyCache.getInstance().getBuddy(senderAccId);
            if (null == buddy) {
                // The HTTP query needs an Activity. With any other Context, the name stays empty
                // and only the cached avatar is loaded.
                if (this.context instanceof Activity) {
                    GetBuddyDetailByAccidParams getBuddyDetailByAccidParams = new GetBuddyDetailByAccidParams();
                    List<GetBuddyDetailByAccidParams.Conditions> conditions = new ArrayList<>();
                    GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
                    condition.accid = senderAccId;
                    conditions.add(condition);
                    getBuddyDetailByAccidParams.data = conditions;
                    // The callback writes to avatarView and buddyNameText, which are assigned
                    // further down in this method, and replaces the empty name once the response
                    // arrives. Failures are ignored, so the name stays empty.
                    HttpHelper.queryBuddyDetailByAccid((Activity) this.context, getBuddyDetailByAccidParams, new RequestCallback<List<Buddy>>() {
                        @Override
                        public void onFailure(String status, String msg) {
                        }

                        @Override
                        public void onSuccess(List<Buddy> rsp) {
                            if (null != rsp) {
                                // Only the first buddy in the response is used. A null list, an
                                // empty list or a null first element leaves the views as they were
                                // set.
                                if (rsp.isEmpty()) return;
                                Buddy buddy = rsp.get(0);
                                if (null == buddy) return;
                                PickerImageLoader.loadCachedAvatar(buddy.accid, avatarView);
                                buddyNameText.setText(buddy.friendName);
                            }
                        }
                    });
                }
            } else {
                sender = buddy.friendName;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dlg = new Dialog(context, R.style.dialog_default_style);
        View layout = inflater.inflate(R.layout.get_redpacket_dialog_layout, null);
        avatarView = (XCRoundImageView) layout.findViewById(R.id.get_redpacket_dialog_avatar);
        buddyNameText = (TextView) layout.findViewById(R.id.get_redpacket_dialog_buddy_name);
        blessingText = (TextView) layout.findViewById(R.id.get_redpacket_dialog_blessword);
        openButton = (ImageView) layout.findViewById(R.id.get_redpacket_dialog_open);
        TextView lookButton = (TextView) layout.findViewById(R.id.get_redpacket_dialog_luck);
        ImageView closeButton = (ImageView) layout.findViewById(R.id.get_redpacket_dialog_close);
        // The avatar is loaded from cache by account id straight away; a later query success loads
        // it again using the returned buddy's accid.
        PickerImageLoader.loadCachedAvatar(senderAccId, avatarView);
        buddyNameText.setText(sender);

        // Any other value of showViewType changes neither the text nor the open button's
        // visibility.
        if (showViewType == 0) {
            blessingText.setText(blessing == null ? "" : blessing);
            openButton.setVisibility(View.VISIBLE);
        } else if (showViewType == 1) {
            blessingText.setText(context.getString(R.string.redpacket_none));
            openButton.setVisibility(View.GONE);
        } else if (showViewType == 2) {
            // The expired message may wrap to any number of lines, where the layout might
            // otherwise limit the blessing text.
            blessingText.setMaxLines(Integer.MAX_VALUE);
            blessingText.setText(context.getString(R.string.redpacket_expired));
            openButton.setVisibility(View.GONE);
        }

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOpenClicked();
                }
            }
        });
        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLuckClicked();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This refers to the dialog field rather than dlg; the field is assigned at the
                // end of setupView, before any click can happen.
                dialog.dismiss();
            }
        });

        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(layout);

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The width is 90% of the screen width, so a 1080 px wide screen gives 972 px. The window
        // is also dimmed to 0.8 and shifted 30 dp on the y axis from its gravity position.
        lp.width = (int) (ScreenUtil.getScreenWidth() * 0.9);
        lp.dimAmount = 0.8f;
        lp.y = ScreenUtil.dpToPx(30.0F);   //新位置Y坐标
        w.setAttributes(lp);
        // Cancelable, so the back key dismisses the dialog without going through the close button.
        dlg.setCancelable(true);

        this.dialog = dlg;
    }

    /**
     * Skips the call when the dialog is already showing, so repeated calls do not show it twice.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reuses the views built in setupView and repeats the same sender lookup. The name is reset to
     * the resolved sender, which may be empty until the async query answers. type uses the same 0,
     * 1 and 2 codes as the constructor.
     */
    public void updateView(int type, String blessing, String senderAccId) {
        String sender = "";
        if (senderAccId.equals(AccountCache.getCurrentUser().accid)) {
            sender = AccountCache.getCurrentUser().name;
        } else {
            Buddy buddy = BuddyCache.getInstance().getBuddy(senderAccId);
            if (null == buddy) {
                if (this.context instanceof Activity) {
                    GetBuddyDetailByAccidParams getBuddyDetailByAccidParams = new GetBuddyDetailByAccidParams();
                    List<GetBuddyDetailByAccidParams.Conditions> conditions = new ArrayList<>();
                    GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
                    condition.accid = senderAccId;
                    conditions.add(condition);
                    getBuddyDetailByAccidParams.data = conditions;
                    HttpHelper.queryBuddyDetailByAccid((Activity) this.context, getBuddyDetailByAccidParams, new RequestCallback<List<Buddy>>() {
                        @Override
                        public void onFailure(String status, String msg) {
                        }

                        @Override
                        public void onSuccess(List<Buddy> rsp) {
                            if (null != rsp) {
                                if (rsp.isEmpty()) return;
                                Buddy buddy = rsp.get(0);
                                if (null == buddy) return;
                                PickerImageLoader.loadCachedAvatar(buddy.accid, avatarView);
                                buddyNameText.setText(buddy.friendName);
                            }
                        }
                    });
                }
            } else {
                sender = buddy.friendName;
            }
        }
        PickerImageLoader.loadCachedAvatar(senderAccId, avatarView);
        buddyNameText.setText(sender);

        if (type == 0) {
            // Only type 0 stores the new blessing. Types 1 and 2 keep the earlier one and show a
            // status string instead.
            this.blessing = blessing;
            blessingText.setText(blessing == null ? "" : blessing);
            openButton.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            blessingText.setText(context.getString(R.string.redpacket_none));
            openButton.setVisibility(View.GONE);
        } else if (type == 2) {
            blessingText.setMaxLines(Integer.MAX_VALUE);
            blessingText.setText(context.getString(R.string.redpacket_expired));
            openButton.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * onOpenClicked fires from the open button and onLuckClicked from the look button. Both are
     * skipped when the listener is null, and neither dismisses the dialog.
     */
    public interface Listener {
        void onOpenClicked();

        void onLuckClicked();
    }
}
