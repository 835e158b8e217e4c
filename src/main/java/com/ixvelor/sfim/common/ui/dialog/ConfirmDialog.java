/*
 * A configurable alert dialog. Callers set the title, message, button text, colour, size and
 * listeners through setters, which store the values in fields and also push them to the views once
 * those exist. onCreate inflates layoutResId, finds each view by id and applies the stored values.
 * It skips colours equal to -99999999 and sizes equal to -1E08F, which mark a value that was never
 * set. When built with a session type and id, onCreate also shows a single-user or team avatar,
 * and the team one is filled asynchronously by loadTeamMembers. Any exception during view setup is
 * logged and the remaining setup steps are skipped.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.utils.ViewUtils;
import com.ixvelor.sfim.xcbean.MeBean;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单通用的 Dialog，提供 title、message、title button 和 positive/negative 按钮
 * 及自定义按钮等少量需求，供快速开发使用
 */
public class ConfirmDialog extends Dialog {
    /**
     * Passes -1 down the chain, so the three-argument constructor inflates nothing, and assigns
     * the default layout afterwards for onCreate to inflate.
     */
    public ConfirmDialog(Context context) {
        this(context, R.style.dialog_default_style);

        layoutResId = R.layout.easy_alert_dialog_default_layout;
    }

    /**
     * The -1 passed down defers inflation to onCreate, which uses the default layout assigned
     * here.
     */
    public ConfirmDialog(Context context, int themeResId) {
        this(context, -1, themeResId);

        layoutResId = R.layout.easy_alert_dialog_default_layout;
    }

    /**
     * A layoutResId other than -1 is inflated at once and stored, so onCreate inflates it a second
     * time. With -1 the calling constructor assigns layoutResId afterwards. The window is
     * stretched to fill the screen in both directions, and onCreate limits the width of the
     * visible card through the layout root.
     */
    public ConfirmDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);

        this.context = context;

        if (-1 != layoutResId) {
            setContentView(layoutResId);

            this.layoutResId = layoutResId;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Layout inflated by onCreate. Each constructor chain leaves a value here before the dialog is
     * created.
     */
    private int layoutResId;

    // 标题内容
    private CharSequence titleContent = "";

    // 内容
    private CharSequence messageContent = "";

    // 内容2
    private CharSequence message2Content = "";

    // 确认按钮的文本
    private CharSequence positiveText = "";

    // 取消按钮的文本
    private CharSequence negativeText = "";

    // 标题文本颜色
    private int titleColor = -99999999;

    // 内容文本颜色
    private int messageColor = -99999999;

    // 按钮文本颜色
    private int positiveColor = -99999999;

    // 按钮文本颜色
    private int negativeColor = -99999999;

    // 标题文本大小
    private float titleSize = -1E08F;

    // 内容文本大小
    private float messageSize = -1E08F;

    // 按钮文本大小
    private float positiveSize = -1E08F;

    // 按钮文本大小
    private float negativeSize = -1E08F;

    // 是否显示确认按钮
    private boolean showPositive = true;

    // 是否显示取消按钮
    private boolean showNegative = false;

    // 是否显示标题
    private boolean showTitle = false;

    // 是否显示内容
    private boolean showMessage = true;

    // 是否显示标题右侧按钮
    private boolean showTitleButton = false;

    /**
     * Stored so onCreate can attach them once the buttons are found. setConfirmColor reuses
     * positiveListener when it rebuilds the positive button.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * Maps view ids to click listeners. onCreate attaches them to whichever ids exist in the
     * layout and skips entries whose view is missing or whose listener is null.
     */
    private HashMap<Integer, View.OnClickListener> extraClickListeners = new HashMap<>();

    /**
     * Null content is ignored and the previous message is kept, while an empty string is stored.
     * Before onCreate only the field changes, and onCreate later copies it into the view.
     */
    public void setMessage(CharSequence content) {
        if (null != content) {
            this.messageContent = content;

            if (null != messageText) {
                messageText.setText(messageContent);
            }
        }
    }

    /**
     * Also turns showPositive on. Null or empty text falls back to the ok string. If the button
     * already exists, text, colour, size and listener are written straight to it; otherwise
     * onCreate applies them later and skips the unset markers.
     */
    public void setPositiveButton(CharSequence text, int color, float size, View.OnClickListener listener) {
        showPositive = true;
        this.positiveText = TextUtils.isEmpty(text) ? context.getString(R.string.ok) : text;
        this.positiveColor = color;
        this.positiveSize = size;
        this.positiveListener = listener;

        if (null != positiveButton) {
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(positiveColor);
            positiveButton.setTextSize(positiveSize);
            positiveButton.setOnClickListener(listener);
        }
    }

    /**
     * Passes the unset markers for colour and size, so onCreate keeps the layout's own colour and
     * size for this button.
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, -99999999, -1E08F, listener);
    }

    /**
     * Mirrors setPositiveButton. It turns showNegative on, uses the cancel string for null or
     * empty text, and updates the live button when it exists.
     */
    public void setNegativeButton(CharSequence text, int color, float size, View.OnClickListener listener) {
        showNegative = true;
        this.negativeText = TextUtils.isEmpty(text) ? context.getString(R.string.cancel) : text;
        this.negativeColor = color;
        this.negativeSize = size;
        this.negativeListener = listener;

        if (null != negativeButton) {
            negativeButton.setText(negativeText);
            negativeButton.setTextColor(negativeColor);
            negativeButton.setTextSize(negativeSize);
            negativeButton.setOnClickListener(listener);
        }
    }

    /**
     * Passes the unset markers, so the negative button keeps the layout's colour and size.
     */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, -99999999, -1E08F, listener);
    }

    /**
     * Stores the flag for onCreate and, once the title view exists, switches it between VISIBLE
     * and GONE so a hidden title takes no space.
     */
    public void setTitleVisible(boolean show) {
        showTitle = show;

        if (null != titleLayout) {
            titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same pattern as setTitleVisible: the flag is stored for onCreate and applied at once when
     * the button already exists.
     */
    public void setTitleButtonVisible(boolean show) {
        showTitleButton = show;

        if (null != titleButton) {
            titleButton.setVisibility(showTitleButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stored for onCreate, which reapplies it after finding the message view.
     */
    public void setMessageVisible(boolean show) {
        showMessage = show;

        if (null != messageText) {
            messageText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private Context context;
    private View titleLayout;
    private GroupHeadImageView teamAvatarView;
    private XCRoundImageView p2pAvatarView;
    private Button positiveButton;
    private Button negativeButton;
    private ImageButton titleButton;
    private TextView titleText;
    private TextView messageText;
    private TextView messageText2;
    private View buttonDivider;
    /**
     * Together with sessionId, this selects the avatar branch in onCreate. Both stay null for the
     * other constructors, which skips that branch.
     */
    private SessionTypeEnum sessionType;
    private String sessionId;

    /**
     * Uses the forward-message layout, whose avatar views onCreate fills from sessionType and
     * sessionId.
     */
    public ConfirmDialog(Context context, SessionTypeEnum sessionType, String sessionId) {
        this(context, R.style.dialog_default_style);
        layoutResId = R.layout.forwardmsg_alert_dialog_default_layout;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }

    /**
     * A message with confirm and cancel buttons (string resources); a button closes the dialog and
     * then calls listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public ConfirmDialog(Context context, int messageResId, int confirmResId, int cancelResId,
                         boolean cancelable, boolean showTitle, DialogInterface.OnClickListener listener) {
        // Resolves the three string resources and hands them to the CharSequence constructor.
        this(context, context.getString(messageResId), context.getString(confirmResId),
                context.getString(cancelResId), cancelable, showTitle, listener);
    }

    /**
     * Each button dismisses first and then reports which button was pressed, and a null listener
     * just dismisses. showTitle true shows the title section with empty text unless setTitle is
     * called later.
     */
    public ConfirmDialog(Context context, CharSequence message, String confirmText, String cancelText,
                         boolean cancelable, boolean showTitle, final DialogInterface.OnClickListener listener) {
        this(context);
        setMessage(message);
        setTitleVisible(showTitle);
        setCancelable(cancelable);
        setPositiveButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        setNegativeButton(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /** Text colour of the confirm (positive) button. */
    public void setConfirmColor(int color) {
        // Rebuilds the positive button with the stored text, size and listener and the new colour.
        // Called before setPositiveButton, the stored text is empty and becomes the ok string, and
        // showPositive is turned on.
        setPositiveButton(positiveText, color, positiveSize, positiveListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Most constructor chains inflate here rather than at construction, so every view lookup
        // below depends on this call coming first.
        setContentView(layoutResId);
        try {
            // The window spans the whole screen, so the card's width is capped here at
            // ScreenUtil.getScaledMinSize().
            ViewGroup layoutRoot = (ViewGroup) findViewById(R.id.easy_alert_dialog_layout);
            if (layoutRoot != null) {
                ViewGroup.LayoutParams params = layoutRoot.getLayoutParams();
                params.width = ScreenUtil.getScaledMinSize();
                layoutRoot.setLayoutParams(params);
            }

            // 设置标题布局是否可见
            titleLayout = findViewById(R.id.easy_dialog_title_view);
            if (null != titleLayout) {
                setTitleVisible(showTitle);
            }

            titleButton = (ImageButton) findViewById(R.id.easy_dialog_title_button);
            if (null != titleButton) {
                setTitleButtonVisible(showTitleButton);
            }

            // 设置标题文本
            titleText = (TextView) findViewById(R.id.easy_dialog_title_text_view);
            if (null != titleText) {
                titleText.setText(titleContent);

                // The colour is applied only when it differs from the -99999999 marker; otherwise
                // the layout's colour stays.
                if (-99999999 != titleColor) {
                    titleText.setTextColor(titleColor);
                }

                // -1E08F marks a size that was never set. Floats are compared through
                // ViewUtils.floatEquals instead of ==.
                if (!ViewUtils.floatEquals(-1E08F, titleSize)) {
                    titleText.setTextSize(titleSize);
                }
            }

            // 设置内容文本
            messageText = (TextView) findViewById(R.id.easy_dialog_message_text_view);
            if (null != messageText) {
                messageText.setText(messageContent);
                // Reapplies the stored visibility, since a setMessageVisible call made before
                // onCreate had no view to change.
                setMessageVisible(showMessage);

                if (-99999999 != messageColor) {
                    messageText.setTextColor(messageColor);
                }

                if (!ViewUtils.floatEquals(-1E08F, messageSize)) {
                    messageText.setTextSize(messageSize);
                }

            }

            messageText2 = (TextView) findViewById(R.id.easy_dialog_message_2);
            if (messageText2 != null) {
                // The second message line keeps its layout visibility unless message2Content is
                // non-empty.
                if (!TextUtils.isEmpty(message2Content)) {
                    messageText2.setVisibility(View.VISIBLE);
                    messageText2.setText(message2Content);
                }
            }

            positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);

            // 设置确认按钮的文本
            if (showPositive && null != positiveButton) {
                positiveButton.setVisibility(View.VISIBLE);
                if (-99999999 != positiveColor) {
                    positiveButton.setTextColor(positiveColor);
                }

                if (!ViewUtils.floatEquals(-1E08F, positiveSize)) {
                    positiveButton.setTextSize(positiveSize);
                }

                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveListener);
            }

            negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
            // The divider is made visible together with the negative button, to separate the two
            // buttons.
            buttonDivider = findViewById(com.zenrinex.avchat.R.id.easy_dialog_btn_divide_view);

            if (showNegative) {
                // 设置取消按钮的文本
                negativeButton.setVisibility(View.VISIBLE);
                buttonDivider.setVisibility(View.VISIBLE);

                if (-99999999 != negativeColor) {
                    negativeButton.setTextColor(negativeColor);
                }

                if (!ViewUtils.floatEquals(-1E08F, negativeSize)) {
                    negativeButton.setTextSize(negativeSize);
                }

                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener);
            }

            if (null != extraClickListeners && 0 != extraClickListeners.size()) {
                for (Map.Entry<Integer, View.OnClickListener> entry : extraClickListeners.entrySet()) {
                    View buttonView = findViewById(entry.getKey());

                    if (null != buttonView && null != entry.getValue()) {
                        buttonView.setOnClickListener(entry.getValue());
                    }
                }
            }

            // This runs only for the session constructor. P2P and System sessions show the round
            // image, and Team sessions show the group image; each branch hides the other view when
            // it exists.
            if (sessionType != null && !TextUtils.isEmpty(sessionId)) {

                teamAvatarView = (GroupHeadImageView) findViewById(R.id.forwardmsg_team_imageview);
                p2pAvatarView = (XCRoundImageView) findViewById(R.id.forwardmsg_p2p_imageview);

                if (sessionType == SessionTypeEnum.P2P && null != p2pAvatarView) {
                    if (null != teamAvatarView) {
                        teamAvatarView.setVisibility(View.GONE);
                    }
                    p2pAvatarView.setVisibility(View.VISIBLE);

                    // When sessionId matches the current user's jobNumber, the user's own icon is
                    // loaded through the default-avatar loader. Any other id goes through the
                    // cached-avatar lookup keyed by that id.
                    MeBean meBean = AccountManager.getCurrentUser();
                    if (sessionId.equals(meBean.jobNumber)) {
                        PickerImageLoader.loadDefaultAvatar(meBean.icon, p2pAvatarView);
                    } else {
                        PickerImageLoader.loadCachedAvatar(sessionId, p2pAvatarView);
                    }
                } else if (sessionType == SessionTypeEnum.Team && null != teamAvatarView) {
                    if (null != p2pAvatarView) {
                        p2pAvatarView.setVisibility(View.GONE);
                    }
                    teamAvatarView.setVisibility(View.VISIBLE);
                    // Members are queried asynchronously, and the group view is filled later in
                    // the callback.
                    loadTeamMembers(sessionId);
                } else if (sessionType == SessionTypeEnum.System && null != p2pAvatarView) {
                    if (null != teamAvatarView) {
                        teamAvatarView.setVisibility(View.GONE);
                    }
                    p2pAvatarView.setVisibility(View.VISIBLE);
                    // The fixed drawable is set only when both admin checks pass; otherwise the
                    // round view is shown with its layout image.
                    if (AdminChecker.isAdmin() && AdminChecker.isAdminId(sessionId)) {
                        p2pAvatarView.setImageResource(R.drawable.dickonline);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during view setup ends here and is logged. Views configured before the
            // failure keep their state.
            Logger2.error(ConfirmDialog.class, "Exception.", e);
        }
    }

    /**
     * doInBackground returns null, and results arrive in onSuccess or onError. A null list, an empty
     * list and an error all fall back to default avatars.
     */
    private void loadTeamMembers(final String tid) {
        // The callbacks use teamAvatarView, which onCreate has already found and made visible on
        // the Team branch before calling this method. doInBackground returns null. A null list, an
        // empty list and an error all fall back to default avatars.
        NimServices.queryMembers(tid, new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                return null;
            }

            @Override
            public void onSuccess(List<TeamMember> result) {
                if (result == null || result.isEmpty()) {
                    teamAvatarView.showDefaultAvatars();
                    return;
                }
                teamAvatarView.setTeamMembers(result);
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(ConfirmDialog.class, "query member list failed.", t);
                teamAvatarView.showDefaultAvatars();
            }
        });
    }

    @Override
    public void setTitle(CharSequence content) {
        // Visibility follows the content, so null or empty text hides the title. Null keeps the
        // previous text, while an empty string replaces it.
        showTitle = !TextUtils.isEmpty(content);
        setTitleVisible(showTitle);
        if (null != content) {
            this.titleContent = content;

            if (null != titleText) {
                titleText.setText(content);
            }
        }
    }
}
