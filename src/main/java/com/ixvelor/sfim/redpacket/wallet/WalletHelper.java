/*
 * Opens the wallet page: logs an analytics event, shows a loading dialog and asks the server
 * through RedPacketOpenWalletProtocol for wallet URLs. When the reply arrives, the chosen URL
 * opens in RedPacketWebViewActivity. A failed request or an unparsable reply shows a toast
 * instead. The anonymous callback holds the passed Context and uses it after the request returns.
 */
package com.ixvelor.sfim.redpacket.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.common.http.redpacket.RedPacketOpenWalletProtocol;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;

public class WalletHelper {

    /**
     * Entry point that only delegates to fetchWalletUrl.
     */
    public static void openWallet(Context context) {
        fetchWalletUrl(context);
    }

    /**
     * 打开钱包
     */
    public static void fetchWalletUrl(final Context context) {
        Analytics.onEvent("wallet_view");
        // The check keeps a repeated tap from showing a second dialog over one already visible.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(context, context.getString(R.string.loading), false);
        }

        new RedPacketOpenWalletProtocol(new RedPacketKeyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissing before parsing closes the dialog even when parsing throws and the
                    // catch shows the parse-error toast.
                    LoadingDialog.dismiss();
                    JSONObject jsonObject = JSON.parseObject(result);

                    String isbind = jsonObject.getString("isbind");
                    // Any isbind other than exactly "0", including an absent or empty value, opens
                    // the url field; only "0" falls through to myPacketUrl.
                    if (TextUtils.isEmpty(isbind) || !isbind.equals("0")) {
                        String url = jsonObject.getString("url");
                        RedPacketWebViewActivity.start(context, url);
                        return;
                    }

                    // isbind 为 "0" 时打开 myPacketUrl
                    String url = jsonObject.getString("myPacketUrl");
                    RedPacketWebViewActivity.start(context, url);

                } catch (Exception e) {
                    LogUtil.error("MyWallet", Log.getStackTraceString(e));
                    ToastUtil.show(context.getString(R.string.parse_data_error));
                }
            }

            @Override
            public void onFailure(String erronmsg) {
                LoadingDialog.dismiss();
                // Shows the server's message when there is one and falls back to the generic
                // failure text when it is null or empty.
                ToastUtil.show(TextUtils.isEmpty(erronmsg) ?
                        context.getString(R.string.get_data_failed) : erronmsg);

            }
        }).execute();
    }

}
