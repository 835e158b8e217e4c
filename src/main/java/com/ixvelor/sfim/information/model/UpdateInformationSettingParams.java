/*
 * Carries one key and value pair for a news setting update, with setters only because the fields
 * are read when the object is serialized.
 */
package com.ixvelor.sfim.information.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * Request body of a news setting change (fsserver/api/v1/news/setting/update), serialized by Gson.
 */
public class UpdateInformationSettingParams implements GsonObject {
    private String configKey;
    private String configValue;

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
