/*
 * Opens image viewers for JavaScript callers through two actions. "startEcpPicBroswer" hands a
 * JSON string to openPicViewer on the UI thread. openPicViewer reads a title and lists of large
 * and small image URLs, then either shows a one-button dialog or starts ShowOfficeActivity with
 * both lists. "startKmsPicBroswer" passes a start position and URL list to AppHelper.showImages.
 * Neither action ever sends a result through the callback context.
 */
package com.solrodor.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.utils.AppHelper;
import com.solrodor.sfexpressapp.ShowOfficeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class StartMedia extends CordovaPlugin {
    private static final String TAG = StartMedia.class.getSimpleName();

    /**
     * 查看图片
     * { "largeImageUrls": [], "smallImageUrls": [], "name": "ddddddd" }
     * ECP 接口
     */
    private void openPicViewer(String json) {
        // Any JSON error, such as a missing "name" or a missing URL array, is only logged. Nothing
        // is shown and JavaScript gets no reply.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = jsonObject.getString("name");
            List<String> bigPhotos = new ArrayList<String>();
            List<String> smallPhotos = new ArrayList<String>();
            JSONArray bigImageUrls = jsonObject.getJSONArray("largeImageUrls");
            for (int i = 0; i < bigImageUrls.length(); i++) {
                bigPhotos.add(bigImageUrls.optString(i));
            }
            JSONArray smallImageUrls = jsonObject.getJSONArray("smallImageUrls");
            for (int i = 0; i < smallImageUrls.length(); i++) {
                smallPhotos.add(smallImageUrls.optString(i));
            }

            // The choice looks only at the small-image list: three large URLs with zero small ones
            // still gives the dialog, while an empty large list with small ones still opens the
            // viewer.
            if (smallPhotos.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        cordova.getActivity());
                builder.setMessage(cordova.getActivity().getResources()
                        .getString(R.string.no_doc));
                // The single button only dismisses the dialog; no other action follows.
                builder.setPositiveButton(
                        cordova.getActivity().getResources()
                                .getString(R.string.setting_logout),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("title", name);
                Bundle bundle = new Bundle();
                // These casts hold because both lists were created as ArrayList above; changing
                // their declared implementation would make them throw ClassCastException.
                bundle.putStringArrayList("bigPic", (ArrayList<String>) bigPhotos);
                bundle.putStringArrayList("smallPic", (ArrayList<String>) smallPhotos);
                intent.putExtra("bundle", bundle);
                intent.setClass(cordova.getActivity(), ShowOfficeActivity.class);
                cordova.getActivity().startActivity(intent);
            }
        } catch (JSONException e) {
            Logger2.error(StartMedia.class, "json parse exception..", e);
        }
    }

    /**
     * Index 0 is the start position and the rest are URLs: [2,"a","b","c"] gives position 2 and
     * photoUrls {"a","b","c"}.
     */
    private void showKmsPictures(JSONArray args) {
        int position = 0;
        String[] photoUrls = null;
        try {
            position = args.getInt(0);
            // If index 0 is missing or not a number, the exception is caught before this line, so
            // showImages still runs with position 0 and null URLs.
            photoUrls = new String[args.length() - 1];
            for (int i = 1, j = 0; i < args.length(); i++, j++) {
                photoUrls[j] = args.getString(i);
            }
        } catch (JSONException e) {
            Logger2.error(StartMedia.class, "json parse exception..", e);
        }
        // Called directly on the thread that runs execute, unlike the ECP path, which is posted to
        // the UI thread.
        AppHelper.showImages(cordova.getActivity(), photoUrls, position);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "startEcpPicBroswer")) {//ECP 接口
            final String picArray = args.getString(0);
            // The "no document" dialog must be built on the UI thread, not the bridge's.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openPicViewer(picArray);
                }
            });
            Log.i(TAG, "启动ECP");
            // Returns as soon as the work is posted, before the viewer or dialog appears.
            return true;
        } else if (TextUtils.equals(action, "startKmsPicBroswer")) {//KMS 接口
            showKmsPictures(args);
            return true;
        }
        // Any other action is reported to Cordova as unknown.
        return false;
    }
}
