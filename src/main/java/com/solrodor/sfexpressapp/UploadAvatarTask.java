/*
 * Uploads a file through the NIM NOS service and, on success, stores the returned value as the
 * avatar URL for a team via FavorUtil. The parameters are the file, then the team id.
 * doInBackground only starts the upload and returns null at once, so the result arrives later in
 * the callback. Failures and exceptions are silently ignored.
 */
package com.solrodor.sfexpressapp;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.nos.NosService;
import com.ixvelor.sfim.favor.FavorUtil;

import java.io.File;

public class UploadAvatarTask extends AsyncTask {
    private final String tag = this.getClass().getSimpleName();
    private Context context;

    public UploadAvatarTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        final File file = (File) params[0];
        final String teamId = (String) params[1];
        NIMClient.getService(NosService.class).upload(file, "").setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                // The success result is cast to String, so the service must hand back a string
                // here.
                saveAvatarUrl((String) param);
            }

            public void saveAvatarUrl(String param) {
                FavorUtil.saveTeamAvatarUrl(context, teamId, param);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        return null;
    }
}
