/*
 * Shows the add-friend screen and routes taps on its entries. The search and mobile-contact
 * entries open fragments hosted by GenericFragmnetActivity, the QR entry shows the user's own QR
 * code dialog, and the scan entry starts the QR scanner. Scanning needs the camera permission:
 * onClick calls onPermissionGranted directly when the permission is already held and requests it
 * otherwise, and onPermissionGranted checks it again before starting SFCaptureActivity.
 */
package com.ixvelor.sfim.search.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.contact.fragment.AddExternalBuddyFromMobileContactFragment;
import com.ixvelor.sfim.contact.fragment.RemoteSearchExternalContactFragment;
import com.ixvelor.sfim.qrcode.SFCaptureActivity;
import com.ixvelor.sfim.utils.QrCodeUtils;

/**
 * 添加好友
 */
public class AddFriendActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * 设置账号栏文字
     */
    private void showAccountLabel() {
        // The account row is labelled with the my-QR-code string, not with an account name.
        TextView tvAccount = (TextView) findViewById(R.id.add_friend_account);
        tvAccount.setText(getString(R.string.my_qrcode));
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the four listed ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.add_friend_search:
                GenericFragmnetActivity.startFromContext(this
                        , RemoteSearchExternalContactFragment.class, null);
                break;
            case R.id.mobile_contacts:
                GenericFragmnetActivity.startFromContext(this
                        , AddExternalBuddyFromMobileContactFragment.class, null);
                break;
            case R.id.add_friend_qrcode:
                //显示我的二维码
                QrCodeUtils.showPersonalQrCodeDialog(this);
                break;
            case R.id.add_friend_scan:
                //点击扫一扫
                if (hasSysPermission(Manifest.permission.CAMERA)) {
                    onPermissionGranted(Manifest.permission.CAMERA);
                } else {
                    requestSysPermissions(Manifest.permission.CAMERA);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        showAccountLabel();
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Grants for any permission other than the camera are ignored. The camera permission is
        // checked again so the scanner only starts while it is held, and the scan analytics event
        // is logged only when the scanner is launched.
        if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            if (hasSysPermission(Manifest.permission.CAMERA)) {
                SFCaptureActivity.start(this);
                Analytics.onEventParam("scan_tap", "src", "fri_scan");
            }
        }
    }

}
