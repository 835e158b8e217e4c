/*
 * Opens the WeChat card picker for invoice cards, signing the request with a SHA-1 over its own
 * fields; when WeChat is not installed it posts a failed LabelEvent on the default EventBus
 * instead.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;

import com.ixvelor.sfim.common.eventbus.LabelEvent;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

public class WeChatCardHelper {


    // 卡券类型
    private static String CARD_TYPE = "INVOICE";
    // 商户号,同时用作随机串
    private static String APP_CODE = "SFIM";
    // 签名类型 SHA1
    private static String SIGN_TYPE = "SHA1";

    private static String sign(String cardId, String t, String cardType, String appcode, String appid) {

        // The five values are sorted as strings and concatenated with no separator before hashing,
        // so their order of arrival does not matter: "b" and "a" would sign "ab".
        List<String> list = new ArrayList<>();
        list.add(appid);
        list.add(cardId);
        list.add(t);
        list.add(cardType);
        list.add(appcode);

        // 从小到大排序
        Collections.sort(list);
        String verify = "";
        for (int i = 0; i < list.size(); i++) {
            verify += list.get(i);
        }

        return Sha1Utils.sha1Hex(verify);
    }


    /**
     * 选择卡券
     */
    public static void chooseCard(Context context, String cardId) {

        String appId = "YOUR_WECHAT_APP_ID";

        // 初始化工程
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);

        // 判断是否安装微信 若没安装则提示
        if (!api.isWXAppInstalled()) {
            LabelEvent event = new LabelEvent();
            event.success = false;
            event.label = "微信未安装";
            EventBus.getDefault().post(event);

            return;
        }
        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        // Seconds since the epoch, computed once so the signature and req.timeStamp carry the same
        // value.
        long timpstamp = System.currentTimeMillis() / 1000;
        req.appId = appId;
        req.signType = SIGN_TYPE;
        req.cardSign = sign(cardId, String.valueOf(timpstamp), CARD_TYPE, APP_CODE, appId);
        req.timeStamp = String.valueOf(timpstamp);
        // APP_CODE serves as the nonce and is also one of the signed values.
        req.nonceStr = APP_CODE;
        req.cardType = CARD_TYPE;
        req.canMultiSelect = "1";

        api.sendReq(req);

    }
}
