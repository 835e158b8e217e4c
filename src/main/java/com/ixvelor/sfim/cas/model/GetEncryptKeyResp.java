/*
 * Reply from the key endpoint with the Base64 public key that login encrypts with and the keyid it
 * sends back as a header. With no no-argument constructor, Gson builds it without running field
 * initializers, so success is false when the reply omits it.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

public class GetEncryptKeyResp implements Serializable{

    /** 是否成功   */
    private boolean success = true;
    /** 加密算法的公钥,base64编码*/
    private String publickey;
    /** 本次加密密钥的标识*/
    private String keyid;

    public GetEncryptKeyResp(String keyid, String publickey){
        this.keyid = keyid;
        this.publickey = publickey;
    }

    public String getKeyid() {
        return keyid;
    }

    public String getPublickey() {
        return publickey;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
