/*
 * Logs in to the CAS server, trades a stored TGT for a new one, and gets a service ticket for a
 * given system URL. Login first fetches a one-time RSA public key, encrypts the JSON request with
 * it, and sends the key id as a header. Successful login and exchange both end in saveToken, which
 * writes the TGT to the "SFEXP" preferences that getTicketBySystemUrl and exchangeTgt later read.
 * Every method blocks until the server answers.
 */
package com.ixvelor.sfim.cas.auth;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.cas.CasSessionManager;
import com.ixvelor.sfim.cas.model.ExchangeTGTReq;
import com.ixvelor.sfim.cas.model.ExchangeTGTResp;
import com.ixvelor.sfim.cas.model.GetEncryptKeyResp;
import com.ixvelor.sfim.cas.model.GrantServiceReq;
import com.ixvelor.sfim.cas.model.GrantServiceResp;
import com.ixvelor.sfim.cas.model.LoginReq;
import com.ixvelor.sfim.cas.model.LoginResp;
import com.ixvelor.sfim.cas.model.LoginStatus;
import com.ixvelor.sfim.cas.model.TicketStatus;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CasUtils {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static String tag = "CasUtils";

    private CasUtils(){}

    /**
     * Posts with no body. A NetworkException from HttpClientUtil.post is not caught here and goes
     * to the caller; in login it becomes a FAILED_LOGIN result.
     */
    public static GetEncryptKeyResp getEncryptKey() {
        byte[] result = HttpClientUtil.post(CurrentOperatorHolder.current.getCasBase()+ "/cas/app/getkey",null);
        GetEncryptKeyResp resp = JsonUtils.fromJson(new String(result), GetEncryptKeyResp.class);
        return resp;
    }

    /**
     * Never throws. Any failure, including a reply body that Gson parses to null, returns a
     * response with status NETWORK_ERROR that still carries the TGT that was used.
     */
    public static GrantServiceResp getTicketBySystemUrl(String systemUrl) {
        String getSTUrl = CurrentOperatorHolder.current.getCasBase()+ "/cas/app/grantservice";
        //获取tgt
        String currentTGT = PreferenceUtil.getString(NimApplication.getInstance(), "SFEXP", "TGT");
        // The preference written by saveToken wins, and the saved cookie list is scanned only when
        // that value is empty; the first cookie named CASTGC is used.
        if(TextUtils.isEmpty(currentTGT)){
            CasSessionManager manager = new CasSessionManager(NimApplication.getInstance());
            List<Cookie> savedCookies = manager.getSavedCookies();
            if(savedCookies != null && !savedCookies.isEmpty()) {
                for(Cookie cookie:savedCookies){
                    if(cookie.getName().equals("CASTGC")){
                        currentTGT = cookie.getValue();
                        break;
                    }
                }
            }
        }
        try {
            GrantServiceReq req = new GrantServiceReq();
            req.setTgt(currentTGT);
            req.setSystemUrl(systemUrl);
            req.setDevice(DeviceUtils.getDeviceId(NimApplication.getInstance()));
            // An empty TGT is still sent with only a warning logged, so the server decides the
            // result.
            if(TextUtils.isEmpty(currentTGT)){
                LogUtil.warn(tag,"tgt请求参数为空");
            }
            byte[] result = HttpClientUtil.post(getSTUrl,JsonUtils.toJson(req).getBytes());
            GrantServiceResp resp = JsonUtils.fromJson(new String(result), GrantServiceResp.class);
            // The TGT that was sent overwrites any value in the reply, so callers know which TGT
            // the ticket belongs to.
            resp.setTgt(currentTGT);
            return resp;
        } catch (Exception e) {
            evvirel.commons.util.Logger2.error(CasUtils.class, "getTicketBySystemUrlSync faile.", e);
            GrantServiceResp errorResp = new GrantServiceResp();
            errorResp.setStatus(TicketStatus.NETWORK_ERROR);
            errorResp.setTgt(currentTGT);
            return errorResp;
        }
    }


    /**
     * Never throws: a failed key fetch, encryption error, network error or unparseable reply all
     * return a response with status FAILED_LOGIN.
     */
    public static LoginResp login(String username, String password) {
        try {
            //获取加密秘钥
            GetEncryptKeyResp keyResp = getEncryptKey();

            String url = CurrentOperatorHolder.current.getCasBase() + "/cas/app/login";

            LoginReq req = new LoginReq();
            req.setAppName("sfim");
            req.setUsername(username);
            req.setPassword(password);
            req.setDevice(DeviceUtils.getDeviceId(NimApplication.getInstance()));
            byte[] reqStr = JsonUtils.toJson(req).getBytes();
            // The whole JSON request, password included, is encrypted with the server's key, and
            // the matching keyid goes as a header so the server can pair the two.
            byte[] content = encryptWithPublicKey(keyResp.getPublickey(), reqStr);
            byte[] result = HttpClientUtil.post(url,content,"keyid",keyResp.getKeyid());

            LoginResp resp = JsonUtils.fromJson(new String(result), LoginResp.class);
            // Only SUCCESS stores the token; any other status is returned as is and leaves the
            // saved TGT unchanged.
            if(resp.getStatus() == LoginStatus.SUCCESS) {
                Analytics.onEventParam("cas_getToken_success", "trgt", req.getDevice());
                saveToken(resp.getTgt(),resp.getExpireTime());
            }
            return resp;
        } catch (Exception e) {
            LogUtil.error(tag, Log.getStackTraceString(e));
            LoginResp resp = new LoginResp();
            resp.setStatus(LoginStatus.FAILED_LOGIN);
            return resp;
        }
    }

    //保存token
    private static void saveToken(String tgt,long expireTime){
        //保存TGT
        PreferenceUtil.putString(NimApplication.getInstance(), "SFEXP", "TGT", tgt);
        //保存TGT过期时间
        PreferenceUtil.putString(NimApplication.getInstance(), "SFEXP", "expiredTime", String.valueOf(expireTime));

        // The saved cookie list is rebuilt with only the CASTGC cookie for the new TGT, serialised
        // by Gson under "token", which replaces any earlier list.
        List<Cookie> cookies = new ArrayList<Cookie>();
        BasicClientCookie cookie = new BasicClientCookie("CASTGC", tgt);
        cookie.setDomain(".portal.example");
        cookie.setPath("/cas");
        cookies.add(cookie);
        Gson gson = new GsonBuilder().create();
        String intermediate = gson.toJson(cookies);
        PreferenceUtil.putString(NimApplication.getInstance(), "SFEXP", "token", intermediate);
        com.kymjs.rxvolley.http.CookieHolder.clear(false);
    }


    /**
     * Encrypts data in chunks of the cipher's block size and joins the cipher outputs in order.
     * For example, with a block size of 128 and 300 bytes of data, i goes 0, 128, 256, which gives
     * chunks of 128, 128 and 44 bytes; at 384 the loop ends. Empty data never enters the loop, so
     * null is returned.
     */
    private static byte[] encryptWithPublicKey(String key, byte[] data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException {
        // The key arrives as Base64 of an X.509 public key encoding, the form X509EncodedKeySpec
        // expects.
        byte[] publickeyData = Base64.decode(key.getBytes(),Base64.DEFAULT);

        X509EncodedKeySpec x509 = new X509EncodedKeySpec(publickeyData);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509);
        Cipher cipher = Cipher.getInstance("RSA/None/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        int blockSize =cipher.getBlockSize();
        byte[] encrypted =null;
        int i = 0;
        // encrypt block by block and concatenate the results
        while (i < data.length) {
            // The last chunk takes whatever remains, so size stays between 1 and blockSize.
            int size = data.length - i > blockSize ? blockSize : data.length - i;
            byte[] block = cipher.doFinal(copyRange(data, i, size));
            if(encrypted ==null) {
                encrypted = block;
            }else {
                encrypted =concatBytes(encrypted, block);
            }
            i += blockSize;
        }
        return encrypted;
    }

    /**
     * The caller must ensure that start+count does not exceed original.length.
     */
    private static byte[] copyRange(byte[] original, int start, int count) {
        byte[] r = new byte[count];
        for(int i = start; i < start+count; i++) {
            r[i-start] = original[i];
        }
        return r;
    }
    private static byte[] concatBytes(byte[] a, byte[]b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Sends the stored TGT and device id to the change-ticket endpoint; on SUCCESS saveToken
     * replaces the stored TGT and expiry. Failures are only logged, so the caller gets no signal
     * and the old TGT stays.
     */
    public static void exchangeTgt(){
        try {
            String url = CurrentOperatorHolder.current.getCasBase() + "/cas/app/changeticket";
            String tgt = PreferenceUtil.getString(NimApplication.getInstance(), "SFEXP", "TGT");
            ExchangeTGTReq req = new ExchangeTGTReq();
            req.setTgt(tgt);
            req.setDevice(DeviceUtils.getDeviceId(NimApplication.getInstance()));

            byte[] result = HttpClientUtil.post(url,JsonUtils.toJson(req).getBytes());
            String re = new String(result);
            ExchangeTGTResp resp = JsonUtils.fromJson(re,ExchangeTGTResp.class);

            // ExchangeTGTResp starts with status SUCCESS, so a reply with no status field is
            // treated as success here.
            if(resp.getStatus() == TicketStatus.SUCCESS){
                Analytics.onEventParam("cas_getToken_success", "trgt", req.getDevice());
                saveToken(resp.getTgt(),resp.getExpireTime());
            }else{
                LogUtil.error(tag,"token以旧换新失败,result="+re);
            }

        } catch (Exception e) {
            LogUtil.error(tag, Log.getStackTraceString(e));
        }
    }
}
