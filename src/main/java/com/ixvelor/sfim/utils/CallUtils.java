/*
 * Starts the system dialer for a contact's phone numbers and reports whether a contact has any
 * number to dial. dialBuddy shows a toast when there is nothing to dial, opens an action sheet
 * when both the landline and mobile fields are set, and otherwise dials the single number
 * directly; canDial applies the same emptiness test without any UI.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.model.Buddy;

public class CallUtils {

    public static void dialBuddy(final Buddy buddy, final Context context) {
        // A null buddy, or one whose phone and mobile are both null or empty, stops here with a
        // toast, so the branches below can assume at least one number exists.
        if (buddy == null
                || (TextUtils.isEmpty(buddy.friendPhone) && TextUtils.isEmpty(buddy.friendMobile))) {
            ToastUtil.show(context, context.getString(R.string.no_phone));
            return;
        }
        // With both numbers present the user picks one from a two-item sheet; ACTION_DIAL only
        // fills in the dialer and does not place the call.
        if (!TextUtils.isEmpty(buddy.friendMobile) && !TextUtils.isEmpty(buddy.friendPhone)) {
            ActionSheetDialog sheetDialog = new ActionSheetDialog(context).builder();
            sheetDialog.addSheetItem(context.getString(R.string.call_tel),
                    ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + buddy.friendPhone));
                            context.startActivity(intent);
                        }
                    });
            sheetDialog.addSheetItem(context.getString(R.string.call_mobile),
                    ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + buddy.friendMobile));
                            context.startActivity(intent);
                        }
                    });
            sheetDialog.show();
        } else {
            // Exactly one field is set here, so the mobile is used when present and the phone
            // otherwise; e.g. an empty mobile with a set phone dials the phone.
            String phone = TextUtils.isEmpty(buddy.friendMobile) ? buddy.friendPhone : buddy.friendMobile;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            context.startActivity(intent);
        }
    }

    /**
     * 获取是否具备拨号条件
     */
    public static boolean canDial(Buddy buddy) {
        // Same test as the guard at the top of dialBuddy, so true means dialBuddy reaches the
        // dialer or the sheet rather than the toast.
        return hasPhoneNumber(buddy);
    }

    // 是否具备拨打电话号码
    private static boolean hasPhoneNumber(Buddy buddy) {
        if (buddy == null) {
            return false;
        }
        String friendPhone = buddy.friendPhone;
        String friendMobile = buddy.friendMobile;
        return !TextUtils.isEmpty(friendPhone) || !TextUtils.isEmpty(friendMobile);
    }

}
