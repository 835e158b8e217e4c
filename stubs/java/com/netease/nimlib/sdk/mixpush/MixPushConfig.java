package com.netease.nimlib.sdk.mixpush;

/** Stand-in for the IM SDK: vendor push settings; kept, not acted on (there is no push in memory). */
public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
}
