package com.ixvelor.sfim.session.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * "Voice to text" of a voice message's menu: the IM service turns the recording into text, which
 * is shown in a dialog.
 */
public class VoiceToTextHelper {

    private final Context context;

    public VoiceToTextHelper(Context context) {
        this.context = context;
    }

    public void convertToText(IMMessage message) {
        if (!(message.getAttachment() instanceof AudioAttachment)) {
            return;
        }
        AudioAttachment audio = (AudioAttachment) message.getAttachment();
        LoadingDialog.show(context, context.getString(R.string.loading), false);
        NIMClient.getService(MsgService.class)
                .transVoiceToText(audio.getUrl(), audio.getPath(), audio.getDuration())
                .setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String text) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.show(context, R.string.get_data_failed);
                            return;
                        }
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.voice_to_text)
                                .setMessage(text)
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }

                    @Override
                    public void onFailed(int code) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(context, R.string.get_data_failed);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(context, R.string.get_data_failed);
                    }
                });
    }
}
