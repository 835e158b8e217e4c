/*
 * Builds its layout in code from a title and a single pick button. The path runs from the button
 * to the system image picker and into onActivityResult, where load() decodes the picture at
 * reduced size and QrDecodeTask looks for a code. The callback then either reports no code and
 * keeps the screen open, or passes the text on and finishes. The running task is held in a field
 * so onDestroy can cancel it.
 */
package com.ixvelor.sfim.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.qrcode.QrDecodeTask;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scan screen. Stand-in for the camera scanner: there is no camera preview; the user picks a
 * picture, its QR code is decoded and handled like a scan (person, group, service, subscription or
 * a link, see QrcodePictureUtil.handleScanResult), and the screen closes. Without a code the user
 * is told so and may pick another picture.
 */
public class SFCaptureActivity extends TActionBarActivity {

    private static final int REQUEST_PICK_IMAGE = 1;
    /** Pictures are read at most about this size on their longer side. */
    private static final int MAX_SIDE = 1024;

    private QrDecodeTask task;

    public static void start(Context context) {
        Intent intent = new Intent(context, SFCaptureActivity.class);
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.identify_qrcode);
        Button pick = new Button(this);
        pick.setText(R.string.picker_image_folder);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        root.addView(title);
        root.addView(pick);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, cancelled picks and results without a URI are ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = load(data.getData());
        } catch (IOException e) {
            // A read failure is treated like an undecodable picture.
            bitmap = null;
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_SHORT).show();
            return;
        }
        task = new QrDecodeTask(bitmap, new QrDecodeTask.DecodeCallback() {
            @Override
            public void onQrDecoded(Result result) {
                // With no code found the screen stays open, so another picture can be picked.
                if (result == null || TextUtils.isEmpty(result.getText())) {
                    Toast.makeText(SFCaptureActivity.this, R.string.qrcode_not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                QrcodePictureUtil.handleScanResult(SFCaptureActivity.this, result.getText());
                // Finishes only after the text has been handed on.
                finish();
            }
        });
        task.execute();
    }

    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the full picture is never held in memory.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The sample size is the longer side divided by 1024, at least 1. A 4000x3000 picture
        // gives 3, which the decoder rounds down to a power of two, so it is read at 2000x1500.
        // Any picture up to 2047 px keeps full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        // The stream is opened again because the first decode has consumed it.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // Cancels a decode that may still be running when the screen goes away.
            task.cancel(true);
        }
        super.onDestroy();
    }
}
