package com.ixvelor.sfim.common.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.uri.FilePathResolver;
import com.ixvelor.sfim.notice.view.ProgressWebView;
import com.ixvelor.sfim.utils.FileUriUtil;

/**
 * Delivers file chooser and camera results to the ProgressWebView chrome client.
 */
public class WebviewCommonActivity extends TActionBarActivity {

    protected ProgressWebView progressWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // progressWebView must be set before any result arrives, or this line throws.
        ProgressWebView.WebChromeClient mWebChromeClient = progressWebView.getWebChromeClient();
        // 5: 文件选择结果，5001: 拍照结果，4: 单个文件上传结果
        if (requestCode == 5) {
            if(mWebChromeClient == null) return;
            if(mWebChromeClient.getUploadMsgArray() == null) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if(result != null){
                mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{result});
            }else{
                mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{});
            }
            // Clears the stored callbacks after the reply, so the next chooser starts fresh.
            mWebChromeClient.setEmptyUnploadMsg();
            return;
        }else if(requestCode == 5001){
            if(mWebChromeClient == null) return;
            if(mWebChromeClient.getUploadMsgArray() == null) return;
            Uri result = null;
            if(mWebChromeClient.getTempFile() != null && mWebChromeClient.getTempFile().exists()){
                if (android.os.Build.VERSION.SDK_INT >= 24){
                    result = FileUriUtil.getFileUri(mWebChromeClient.getTempFile());
                }else{
                    result = Uri.fromFile(mWebChromeClient.getTempFile());
                }
            }
            if(result != null){
                mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{result});
            }else{
                mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{});
            }
            mWebChromeClient.setEmptyUnploadMsg();
            return;
        }else if (requestCode == 4){
            if(mWebChromeClient == null) return;
            if (mWebChromeClient.getUploadMsg() == null) return;

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // A cancel here answers the single-file callback with null.
            if (result == null) {
                mWebChromeClient.getUploadMsg().onReceiveValue(null);
                mWebChromeClient.setEmptyUnploadMsg();
                return;
            }

            String path = FilePathResolver.getFilePathFromUri(this, result);
            if (!TextUtils.isEmpty(path)) {
                if (!path.startsWith("file:///")) {
                    path = "file:///" + path;
                }
                result = Uri.parse(path);
            }
            mWebChromeClient.getUploadMsg().onReceiveValue(result);
            mWebChromeClient.setEmptyUnploadMsg();
            return;
        }
    }
}
