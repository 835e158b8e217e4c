/*
 * Starts PickImageActivity in one of two modes and sends its result back to a ResultListener.
 * launchPicker turns pickType into a request code and a maximum count. onActivityResult then
 * routes an OK result by that same request code.
 */
package com.ixvelor.sfim.dickonline.media;

import android.app.Activity;
import android.content.Intent;

import com.ixvelor.sfim.session.activity.PickImageActivity;

public class ImagePicker {
    private Activity activity;
    private ResultListener listener;

    /**
     * Only 1 and 2 do anything. 2 picks a single image with request code 2, and 1 picks up to 9
     * images with request code 1. Any other value makes launchPicker a no-op.
     */
    public int pickType;

    public ImagePicker(Activity activity, ResultListener listener, int type) {
        this.activity = activity;
        this.listener = listener;
        pickType = type;
    }

    /**
     * 启动选择器
     */
    public void launchPicker() {
        // In both branches the request code equals pickType, so onActivityResult can tell the
        // modes apart by request code alone.
        if (pickType == 2) {
            pickImage(false, 1, 2, pickType);
        } else if (pickType == 1) {
            pickImage(false, 9, 1, pickType);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without telling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 1 (the up-to-9 mode) goes to onCameraCaptured, and request code 2 (the
        // single-image mode) goes to onImagePicked. Other codes are ignored.
        switch (requestCode) {
            case 1:
                listener.onCameraCaptured(data);
                break;
            case 2:
                listener.onImagePicked(data);
                break;
            default:
                break;
        }
    }

    /**
     * 公共方法
     */
    public void startPickImage(Activity activity, int requestCode, boolean showText, int maxCount, boolean isOrigin, int type) {
        // A null activity makes the call a silent no-op.
        if (activity == null) {
            return;
        }

        PickImageActivity.start(activity, requestCode, type, showText, maxCount, isOrigin);
    }

    // multiSelect 参数未被使用
    public void pickImage(boolean multiSelect, int maxCount, int requestCode, int type) {
        // Always passes showText true and isOrigin true, and always uses the activity given to the
        // constructor.
        startPickImage(activity, requestCode, true, maxCount, true, type);
    }

    public interface ResultListener {

        void onImagePicked(Intent data);

        void onCameraCaptured(Intent data);
    }

}
