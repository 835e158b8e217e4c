/*
 * Gson request body that names one privacy setting to change and its new value.
 */
package com.ixvelor.sfim.setting.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class ModifyPrivacyParams implements GsonObject {

    public String configKey;
    public String configValue;

    /**
     * toString gives the key text sent to the server, so for example MOBILE.toString() yields
     * "mobile" and can fill configKey directly.
     */
    public enum PrivacyKey {

        FIND_FLAG("visible"),
        MOBILE("mobile"), // 是否显示电话
        EMAIL("email"), // 是否显示邮箱
        POSITION("position"); // 是否显示职位

        private String text;

        PrivacyKey(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
