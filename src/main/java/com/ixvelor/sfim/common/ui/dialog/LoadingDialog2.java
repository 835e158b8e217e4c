/*
 * A full-window loading dialog with a spinning image and up to two text lines. The constructors
 * record the layout and the initial strings. onCreate inflates the layout, finds the views,
 * applies the initial strings and starts a linear rotation on the image. The setters write to the
 * views directly, so they need onCreate to have run. setMessage fills subMessageView and
 * setSubMessage fills messageView.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinex.avchat.R;

public class LoadingDialog2 extends Dialog {
    private Context context;
    private TextView messageView;
    private TextView subMessageView;
    private ImageView loadingImage;
    private boolean showSubMessage = true;

    /**
     * Kept until onCreate, because the text views do not exist before it.
     */
    private String initialMessage;
    private String initialSubMessage;

    public LoadingDialog2(Context context, String message) {
        this(context, R.style.easy_dialog_style, com.ixvelor.fslinker.R.layout.easy_progress_dialog);

        initialMessage = message;
    }

    /**
     * Picks the layout that has the extra message line.
     */
    public LoadingDialog2(Context context, String message, String subMessage) {
        this(context, R.style.easy_dialog_style, com.ixvelor.fslinker.R.layout.esay_progress_message_dialog);

        initialMessage = message;
        initialSubMessage = subMessage;
    }

    /**
     * Only stores the layout; inflation waits for onCreate.
     */
    public LoadingDialog2(Context context, int theme, int layoutResId) {
        super(context, theme);
        this.context = context;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        this.layoutResId = layoutResId;
    }

    private int layoutResId;

    /**
     * Empty input is ignored. Since showSubMessage starts true, the text goes into subMessageView,
     * which is made visible when it is not already.
     */
    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!showSubMessage) {
            subMessageView.setVisibility(View.GONE);
        } else {
            if (subMessageView.getVisibility() != View.VISIBLE) {
                subMessageView.setVisibility(View.VISIBLE);
            }
            subMessageView.setText(message);
        }
    }

    /**
     * Empty input is ignored. Otherwise messageView, which onCreate hides, is shown with this
     * text.
     */
    public void setSubMessage(String subMessage) {
        if (TextUtils.isEmpty(subMessage)) {
            return;
        }

        if (messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setText(subMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutResId);

        messageView = (TextView) findViewById(com.ixvelor.fslinker.R.id.easy_progress_message);
        subMessageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
        loadingImage = (ImageView) findViewById(com.ixvelor.fslinker.R.id.loading_circle_img);

        // Starts hidden, so this line appears only once setSubMessage supplies text.
        messageView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(initialMessage)) {
            setMessage(initialMessage);
        }

        if (!TextUtils.isEmpty(initialSubMessage)) {
            setSubMessage(initialSubMessage);
        }

        // The linear interpolator keeps the spinner at a constant speed instead of easing in and
        // out on each turn.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), com.ixvelor.fslinker.R.anim.rotatecirclelinear);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        loadingImage.startAnimation(operatingAnim);
    }
}
