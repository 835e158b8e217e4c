/*
 * Adds app key and secret parameters, then delegates, so every subclass calling super.packData
 * sends them.
 */
package com.ixvelor.sfim.common.http.information;

import com.ixvelor.sfim.common.http.request.BaseHttpRequest;

/**
 * 在请求参数中附带应用凭证
 */
public class AppSignedRequest extends BaseHttpRequest {
    @Override
    public void packData() {
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        super.packData();
    }
}
