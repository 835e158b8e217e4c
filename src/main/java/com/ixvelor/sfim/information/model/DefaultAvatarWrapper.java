/*
 * Replaces a null or empty avatar URL with a bundled drawable's resource URI, including the null
 * returned when no item is wrapped; otherwise it passes the item's URL through.
 */
package com.ixvelor.sfim.information.model;

import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;

public class DefaultAvatarWrapper extends InformationItemWrapper {

    @Override
    public String getAvatarUrl() {
        String avatarUrl =  super.getAvatarUrl();
        if (TextUtils.isEmpty(avatarUrl)) {
            return CommonHelper.getResourceUri(R.drawable.icon_boss_online_default);
        }
        return avatarUrl;
    }
}
