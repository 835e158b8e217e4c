/*
 * Lets a WebView page pick a file for upload. onShowFileChooser shows a picture dialog that offers
 * the camera or the gallery, and the openFileChooser overloads open the system browser for any
 * file. Each path stores the page's callback in a field and starts an activity with one of the
 * public request codes. The host activity then answers the page through getUploadMsgArray,
 * getUploadMsg and getTempFile, and calls setEmptyUnploadMsg. Camera use goes through a permission
 * check first, and cancelling the dialog or being sent to settings answers the page with an empty
 * array.
 */
package com.ixvelor.sfim.common.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixvelor.sfim.common.ui.dialog.PictureChooserDialog;
import com.ixvelor.sfim.utils.FileUriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.GenericAppCompatActivity;
import evvirel.commons.ui.PermissionRequest;

public class ChromeFileChooser extends WebChromeClient {

    private Activity mActivity;
    /**
     * Callback from onShowFileChooser. clearJSCallBack or the host answers it after an activity
     * result, and clearJSCallBack nulls it so it is answered once.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Single-URI callback stored by the three-argument openFileChooser and matched with request
     * code 4.
     */
    private ValueCallback<Uri> uploadMsg;
    private Dialog selectDialog;
    /**
     * Photo path the camera was told to write, kept so the host can read it after a
     * CAMERA_RESULTCODE_FOR_ANDROID_5 result.
     */
    private File tempFile;

    /**
     * 显示本地选择图片dialog，可以选择拍照、图库，如果不选择mUploadMessageForAndroid5回调空数组
     **/
    private void chooserPictureDialog(ValueCallback<Uri[]> uploadMsg, boolean capture) {
        // Stored before the dialog opens so the cancel listener, the settings-dialog path and the
        // host's result handling can all reach it.
        mUploadMessageForAndroid5 = uploadMsg;
        selectDialog = new PictureChooserDialog(mActivity, capture)
                .setListener(new PictureChooserDialog.PictureChooserListener() {
                    @Override
                    public void onCameraClick() {
                        // A GenericAppCompatActivity host runs the permission flow itself. Any
                        // other activity uses this class's own request map, whose results arrive
                        // only if that activity forwards onRequestPermissionsResult here.
                        if (mActivity instanceof GenericAppCompatActivity) {
                            ((GenericAppCompatActivity) mActivity).requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA}, new PermissionRequest() {
                                @Override
                                public void onPermissionGranted() {
                                    getPicFromCamera();
                                }

                                @Override
                                public void showSettingsDialog(Context context, String permissionsDenied, List<String> permissions) {
                                    super.showSettingsDialog(context, permissionsDenied, permissions);
                                    // A denied camera permission ends in the settings dialog, so
                                    // the page gets no files instead of waiting for an answer.
                                    clearJSCallBack();
                                }
                            });
                        } else {
                            requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA}, new PermissionRequest() {
                                @Override
                                public void onPermissionGranted() {
                                    getPicFromCamera();
                                }

                                @Override
                                public void showSettingsDialog(Context context, String permissionsDenied, List<String> permissions) {
                                    super.showSettingsDialog(context, permissionsDenied, permissions);
                                    clearJSCallBack();
                                }
                            });
                        }
                    }

                    @Override
                    public void onGalleryClick() {
                        getPicFromFile();
                    }
                }).buildDialog();
        // A back press or an outside touch cancels the dialog, and answering with an empty array
        // ends the page's pending request.
        selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearJSCallBack();
            }
        });
        if (!selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

    private void clearJSCallBack() {
        // 取消选择时，回调空结果以结束这次请求
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            // Nulling keeps a later cancel from answering the same request a second time.
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * 启动相机拍摄
     **/
    private void getPicFromCamera() {
        // The name is the current time in milliseconds plus .jpg, in the root of external storage.
        // Each camera launch replaces the previous tempFile.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            intentCamera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getFileUri(tempFile));
        } else {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        mActivity.startActivityForResult(intentCamera, CAMERA_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * 进入图库，选择图片
     **/
    private void getPicFromFile() {
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("image/*");
        // Wrapping in ACTION_CHOOSER lets the user pick the app, and the inner intent asks only
        // for openable image content.
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mActivity.startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Request codes the host checks in its result handler: 4 for the any-file browser, 5 for the
     * gallery, 5001 for the camera.
     */
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_4 = 4;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5;
    public final static int CAMERA_RESULTCODE_FOR_ANDROID_5 = 5001;

    public ChromeFileChooser(Activity activity) {
        mActivity = activity;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void setTempFile(File file) {
        tempFile = file;
    }

    public ValueCallback<Uri> getUploadMsg() {
        return uploadMsg;
    }

    public ValueCallback<Uri[]> getUploadMsgArray() {
        return mUploadMessageForAndroid5;
    }

    /**
     * Drops both callbacks without invoking them; the host calls this once it has answered the
     * page.
     */
    public void setEmptyUnploadMsg() {
        mUploadMessageForAndroid5 = null;
        uploadMsg = null;
    }

    private Map<Integer, PermissionRequest> mPermissionCallbacks = new HashMap<>();
    private int mPermissionRequestCode = 0;

    /**
     * Runs permissionRequest.onPermissionGranted right away when every permission is already
     * granted, and only asks the system for the ones still missing.
     */
    public void requestPermissionsIfNeeded(final String[] permissionsRequest, final PermissionRequest permissionRequest) {
        final List<String> permissionsWaitRequest = new ArrayList<>(permissionsRequest.length);
        for (String pr : permissionsRequest) {
            // Only missing permissions are collected. If CAMERA is already granted the list stays
            // empty and onPermissionGranted runs at once, with no system prompt.
            if (!permissionRequest.isPermissionGranted(mActivity, pr)) {
                permissionsWaitRequest.add(pr);
            }
        }
        if (permissionsWaitRequest.isEmpty()) {
            permissionRequest.onPermissionGranted();
            return;
        }
        // Keeps codes between 1 and 30000: after 30000 the counter resets to 0, so the next
        // request uses 1.
        if (mPermissionRequestCode >= 30000) {
            mPermissionRequestCode = 0;
        }
        final int requestCode = ++mPermissionRequestCode;
        ActivityCompat.requestPermissions(mActivity, permissionsWaitRequest.toArray(new String[permissionsWaitRequest.size()]), requestCode);
        // Keyed by request code so onRequestPermissionsResult can find this request. An older
        // entry with the same code would be replaced.
        mPermissionCallbacks.put(requestCode, permissionRequest);
    }

    public final void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // remove makes each callback fire at most once. Codes not issued here, such as the host's
        // own requests, return null and are ignored.
        PermissionRequest permissionRequest = mPermissionCallbacks.remove(requestCode);
        if (permissionRequest == null) {
            return;
        }
        final List<String> permissionsDenied = new ArrayList<>(permissions.length);
        // grantResults and permissions are parallel arrays. A single denial sends the whole
        // request to showSettingsDialog, where the camera flow answers the page with an empty
        // array.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionsDenied.add(permissions[i]);
            }
        }
        if (permissionsDenied.isEmpty()) {
            permissionRequest.onPermissionGranted();
            return;
        }
        String permissionsDeniedString = permissionRequest.getDeniedMessage(mActivity);
        permissionRequest.showSettingsDialog(mActivity, permissionsDeniedString, permissionsDenied);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The page's capture flag is passed to the dialog along with the callback.
            chooserPictureDialog(filePathCallback, fileChooserParams.isCaptureEnabled());
        } else {
            chooserPictureDialog(filePathCallback, true);
        }
        // Returning true tells WebView this client has taken the callback, so it must be answered
        // later, with an empty array if nothing is chosen.
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        this.openFileChooser(valueCallback, acceptType, null);
    }

    // 打开系统文件浏览器，选择任意类型的文件
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.uploadMsg = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_4);
    }

}
