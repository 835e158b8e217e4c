/*
 * Shared base for the red-packet message holders. It sends no request itself: it holds the reply
 * callbacks and the open dialog that subclass taps and server replies lead to. grabCallback and
 * openCallback parse the JSON reply and choose a web page, the luck page, a toast or the
 * red-packet dialog. A successful grab shows the dialog, and its open button sends a request
 * answered by openCallback. Every callback and the dialog listener read the message and redPacket
 * fields, so a subclass must set both in bind before any request can start. Dialog and toast
 * changes are posted through the handler from DelayedHandlerHelper.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.common.http.redpacket.RedPacketOpenProtocol;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.redpacket.activity.RedPacketLuckActivity;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.sfim.redpacket.dialog.RedPacketDialog;
import com.ixvelor.sfim.redpacket.model.RedPacketBean;

public class MsgViewHolderRedPacketBase extends MsgViewHolder {

    /**
     * Set by subclasses in bind. The dialog listener reads its sender and session type from it.
     */
    public IMMessage message;
    /**
     * Bean taken from the message attachment. It supplies the batch number sent with every request
     * and the bless word and sender shown in the dialog.
     */
    public RedPacketBean redPacket;

    // 根据绑定状态打开对应页面
    protected RedPacketKeyCallback bindCheckCallback = new RedPacketKeyCallback() {
        @Override
        public void onSuccess(String result) {

            // Closes both the loading dialog and any red-packet dialog before a web page is
            // launched.
            LoadingDialog.dismiss();
            showResultDialog(0, false);

            // The isbind field picks the page: "0" opens redpacketUrl, and any other value,
            // including a missing one, opens url.
            JSONObject mJO_Result = JSON.parseObject(result);

            String binded = mJO_Result.getString("isbind");
            if (!TextUtils.isEmpty(binded) && binded.equals("0")) {
                String passCode = mJO_Result.getString("redpacketUrl");
                RedPacketWebViewActivity.start(context, passCode);
            } else {
                String url = mJO_Result.getString("url");
                RedPacketWebViewActivity.start(context, url);
            }
        }

        @Override
        public void onFailure(String result) {
            LoadingDialog.dismiss();
            showError(result);
        }
    };

    /**
     * Posts the change to the handler instead of running it inline. With _black true it fills the
     * dialog with _resultCode and shows it; with false it only dismisses it. Callers pass 0 after
     * GRAB_SUCC, 1 after RP_RUN_OUT and 2 after RP_EXPIRE.
     */
    private void showResultDialog(final int _resultCode, final boolean _black) {
        DelayedHandlerHelper.getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built lazily on first use, so even a dismiss call may create it
                // first.
                if (opener == null) {
                    createOpener();
                }
                if (_black) {
                    opener.updateView(_resultCode, redPacket.getBlessWord(), redPacket.getFromAccount());
                    opener.show();
                } else {
                    opener.dismiss();
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog again, so this path closes it whatever the caller did. A null
     * or empty message falls back to the get_data_failed string.
     */
    private void showError(String error) {
        LoadingDialog.dismiss();

        if (TextUtils.isEmpty(error)) {
            postToast(context.getString(R.string.get_data_failed));
        } else {
            postToast(error);
        }
    }

    /**
     * Posts the toast through the same handler used for dialog changes rather than showing it
     * inline.
     */
    private void postToast(final String _s) {
        DelayedHandlerHelper.getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, _s);
            }
        });
    }

    private RedPacketDialog opener;

    // 创建拆红包对话框
    private void createOpener() {
        // The dialog starts with result code 0 and the message sender. Its open button sends an
        // open request answered by openCallback, and its luck button goes straight to the luck
        // page.
        opener = new RedPacketDialog(context, message.getFromAccount(), this.redPacket.getBlessWord(), 0,
                new RedPacketDialog.Listener() {
                    @Override
                    public void onOpenClicked() {
                        LoadingDialog.show(context, context.getString(R.string.loading), false);
                        RedPacketOpenProtocol open = new RedPacketOpenProtocol(redPacket.getReBatchNo(), openCallback);
                        open.execute();
                        // The analytics event is recorded only for P2P and Team sessions. Any
                        // other session type returns here, after the open request has already been
                        // sent.
                        String label = null;
                        if (message.getSessionType() == SessionTypeEnum.P2P) {
                            label = "prsnl_redbag";
                        } else if (message.getSessionType() == SessionTypeEnum.Team) {
                            label = "grp_redbag";
                        } else {
                            return;
                        }
                        Analytics.onEventParam("open_view", "src", label);
                    }

                    @Override
                    public void onLuckClicked() {
                        openLuckPage();
                    }
                });
    }

    /**
     * Handles the open reply. When isbind is "0" and rltCode is "00", the status decides:
     * OPEN_SUCC or HAVE_RECEIVE leads to the luck page, RP_RUN_OUT shows the dialog with code 1,
     * RP_EXPIRE with code 2, and any other status only closes the loading dialog.
     */
    protected RedPacketKeyCallback openCallback = new RedPacketKeyCallback() {
        @Override
        public void onSuccess(String result) {
            JSONObject mJO_Result = JSON.parseObject(result);
            // Any isbind other than "0" skips params entirely and opens the url page.
            String binded = mJO_Result.getString("isbind");
            if (!TextUtils.isEmpty(binded) && binded.equals("0")) {
                JSONObject mJO_Params = mJO_Result.getJSONObject("params");
                String rltCode = mJO_Params.getString("rltCode");
                if (!TextUtils.isEmpty(rltCode) && rltCode.equals("00")) {
                    String status = mJO_Params.getString("status");
                    if (TextUtils.isEmpty(status)) {
                        LoadingDialog.dismiss();
                        postToast(context.getString(R.string.parse_data_error));
                    } else {
                        if (status.equals("OPEN_SUCC") || status.equals("HAVE_RECEIVE")) {
                            openLuckPage();
                        } else if (status.equals("RP_RUN_OUT")) {
                            LoadingDialog.dismiss();
                            showResultDialog(1, true);
                        } else if (status.equals("RP_EXPIRE")) {
                            LoadingDialog.dismiss();
                            showResultDialog(2, true);
                        } else {
                            LoadingDialog.dismiss();
                        }
                    }
                } else {
                    // A rltCode other than "00" shows the server's rltMsg as a toast and logs it.
                    LoadingDialog.dismiss();
                    String _msg = mJO_Params.getString("rltMsg");
                    postToast(_msg);
                    LogUtil.info("MsgViewHolderRedPacketBase", "拆红包失败,error=" + _msg);
                }
            } else {
                LoadingDialog.dismiss();
                String url = mJO_Result.getString("url");
                RedPacketWebViewActivity.start(context, url);
            }
        }

        @Override
        public void onFailure(String _error) {
            LoadingDialog.dismiss();
            showError(_error);
        }
    };

    /**
     * Grab replies pass the same isbind and rltCode checks as openCallback. Here GRAB_SUCC shows
     * the dialog with code 0 so the user can open the packet, and HAVE_RECEIVE jumps to the luck
     * page. For example, status RP_EXPIRE dismisses loading and shows the dialog with code 2.
     */
    protected RedPacketKeyCallback grabCallback = new RedPacketKeyCallback() {
        @Override
        public void onSuccess(String result) {
            JSONObject mJO_Result = JSON.parseObject(result);
            String binded = mJO_Result.getString("isbind");
            if (!TextUtils.isEmpty(binded) && binded.equals("0")) {
                JSONObject mJO_Params = mJO_Result.getJSONObject("params");
                String rltCode = mJO_Params.getString("rltCode");
                if (!TextUtils.isEmpty(rltCode) && rltCode.equals("00")) {
                    String status = mJO_Params.getString("status");
                    if (TextUtils.isEmpty(status)) {
                        LoadingDialog.dismiss();
                        postToast(context.getString(R.string.parse_data_error));
                    } else {
                        if (status.equals("GRAB_SUCC")) {
                            LoadingDialog.dismiss();
                            showResultDialog(0, true);

                        } else if (status.equals("RP_RUN_OUT")) {
                            LoadingDialog.dismiss();
                            showResultDialog(1, true);
                        } else if (status.equals("RP_EXPIRE")) {
                            LoadingDialog.dismiss();
                            showResultDialog(2, true);
                        } else if (status.equals("HAVE_RECEIVE")) {
                            openLuckPage();
                        }
                    }
                } else// 错误，提示相关的错误信息
                {
                    LoadingDialog.dismiss();
                    String _msg = mJO_Params.getString("rltMsg");
                    postToast(_msg);
                    LogUtil.info("MsgViewHolderRedPacketBase", "抢红包失败,error=" + _msg);
                }
            } else {
                LoadingDialog.dismiss();
                String url = mJO_Result.getString("url");
                RedPacketWebViewActivity.start(context, url);
            }
        }

        @Override
        public void onFailure(String _error) {
            LoadingDialog.dismiss();
            showError(_error);
        }
    };

    /**
     * Closes the loading and red-packet dialogs, then starts the luck activity with this packet's
     * batch number.
     */
    private void openLuckPage()
    {
        LoadingDialog.dismiss();
        showResultDialog(0, false);

        RedPacketLuckActivity.start(context, redPacket.getReBatchNo());
    }


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
