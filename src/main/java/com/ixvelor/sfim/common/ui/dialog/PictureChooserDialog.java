/*
 * Builds a bottom-anchored sheet with camera, gallery and cancel choices. buildDialog inflates the
 * menu, stretches it to the display width, pins the window to the bottom-left edge and wires each
 * choice. The camera and gallery choices notify the listener and then dismiss, while cancel calls
 * cancel(). setListener can be called before or after buildDialog, because the handlers read the
 * listener field at click time.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

/**
 * 拍照或从相册图片选择器
 */
public class PictureChooserDialog {
    private Context context;

    private PictureChooserListener listener;

    private Display display;

    private Dialog dialog;

    /**
     * When true, buildDialog hides the ll_selet_layout section; otherwise it makes that section
     * visible.
     */
    private boolean hideSelectLayout =false;

    public PictureChooserDialog(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.context = context;
    }

    public PictureChooserDialog(Context context, boolean hideSelectLayout) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.context = context;
        this.hideSelectLayout = hideSelectLayout;
    }

    /**
     * Each call creates a new Dialog and stores it in the dialog field. The click handlers read
     * that field when clicked, so they act on the dialog from the most recent call.
     */
    public Dialog buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.select_picture_bottom_menu, null);

        // A minimum width equal to the display width makes the sheet span the screen whatever its
        // content.
        view.setMinimumWidth(display.getWidth());

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Zero offsets keep the sheet flush with the bottom-left corner set by the gravity.
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // Keeps the soft keyboard hidden while the sheet is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        View cameraLayout = view.findViewById(R.id.shooting_layout);
        cameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the sheet is still
                // showing.
                if (listener != null) {
                    listener.onCameraClick();
                }

                dialog.dismiss();
            }
        });

        View selectLayout = view.findViewById(R.id.ll_selet_layout);
        if(hideSelectLayout){
            selectLayout.setVisibility(View.GONE);
        }else {
            selectLayout.setVisibility(View.VISIBLE);
        }
        TextView imageView = (TextView) view.findViewById(R.id.select_photo);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGalleryClick();
                }
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) view.findViewById(com.zenrinex.avchat.R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so a cancel listener set on the returned dialog
                // also runs; no PictureChooserListener method is called.
                dialog.cancel();
            }
        });

        return dialog;
    }

    public interface PictureChooserListener {
        public void onCameraClick();

        public void onGalleryClick();
    }

    /**
     * Returns this so the constructor, setListener and buildDialog can be chained.
     */
    public PictureChooserDialog setListener(PictureChooserListener listener) {
        this.listener = listener;

        return this;
    }
}
