/*
 * Shows one chat text enlarged and full-screen, and lets the user select part of it and forward
 * that selection as new text messages. onCreate builds the views and reads the text from either a
 * serialized IMMessage or a plain string extra. It then renders the text with scaled emoji and
 * wires the selection listeners, or closes at once when nothing readable was found. Selecting text
 * opens the contact selector with request code 288, and onActivityResult passes that result to
 * forwardSelectedContacts, which asks for confirmation and then sends. A touch outside the text,
 * or dismissing a selection, closes the screen without animation.
 */
package com.ixvelor.sfim.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.eventbus.ImMessageEvent;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.helper.SelectableTextHelper;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.ReceiptMessageAttachment;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.utils.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageEnlargeActivity extends AppCompatActivity {

    /**
     * Intent extra keys; each start method puts exactly one of them, and parseIntent checks the
     * message key first, falling back to the text key.
     */
    private final static String EXTRA_CHATTING_TEXT = "ContentText";
    private static final String EXTRA_CHATTING_MSG = "Content";

    private TextView bigTextView;

    private SelectableTextHelper selectableTextHelper;

    protected IMMessage message;
    private String contentText;
    private SpannableString spannableContent;
    private String selectedText;

    /**
     * The message travels as a Serializable extra and parseIntent casts it back to IMMessage.
     */
    public static void startWithMessage(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHATTING_MSG, message);
        intent.setClass(context, ChatMessageEnlargeActivity.class);
        context.startActivity(intent);
    }

    public static void startWithText(Context context, String content) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHATTING_TEXT, content);
        intent.setClass(context, ChatMessageEnlargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads the selector result list; a missing or empty list shows no dialog and sends nothing.
     * On confirm, one separate text message is built and sent for each selected contact or team,
     * each followed by an ImMessageEvent carrying that message and receiver, and the finished
     * dialog appears once after the loop.
     */
    private void forwardSelectedContacts(Intent data) {
        final List<SelectorBean> selectors = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
        if (selectors != null && selectors.size() > 0) {
            DialogHelper.ConfirmListener mConfirmListener = new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String content) {
                    String receiverId = null;
                    SessionTypeEnum sessionType;
                    String msgText;
                    for (int i = 0; i < selectors.size(); i++) {
                        receiverId = selectors.get(i).getAccount();
                        sessionType = selectors.get(i).getSessionType();
                        // Reads the field at confirm time, so every receiver gets the most recent
                        // selection made in setupTextSelection.
                        msgText = selectedText;
                        IMMessage message = MessageBuilder.createTextMessage(receiverId, sessionType, msgText);
                        NimServices.sendMessage(message, false);
                        EventBus.getDefault().post(new ImMessageEvent(message, receiverId));
                    }
                    DialogHelper.showFinishedDialogWithConfirm(ChatMessageEnlargeActivity.this,
                            R.drawable.finished, getString(R.string.forward_complete), null);
                }
            };

            String cancel = getString(R.string.cancel_has_blank);
            String confirm = getString(R.string.forward_has_blank);
            String callContent = getString(R.string.forward_sure_tip);
            DialogHelper.showTwoButtonTipDialog(this, callContent, cancel, confirm, mConfirmListener);
        }
    }

    /**
     * contentText stays null for message types other than text, and for custom messages that have
     * no attachment or an attachment type other than 119, so onCreate then finishes the activity.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            message = (IMMessage) intent.getSerializableExtra(EXTRA_CHATTING_MSG);
            if (message != null) {
                MsgTypeEnum msgType = message.getMsgType();
                switch (msgType) {
                    case custom:
                        // Assumes every custom message here carries a CustomAttachment; only type
                        // 119 is treated as a ReceiptMessageAttachment and shown.
                        CustomAttachment attachment = (CustomAttachment) message.getAttachment();
                        if (attachment != null) {
                            if (attachment.getType() == 119) {
                                ReceiptMessageAttachment receiptAttachment = (ReceiptMessageAttachment) attachment;
                                contentText = receiptAttachment.getContent();
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                        break;
                    case text:
                        contentText = message.getContent();
                        break;
                    default:
                        return;
                }
            } else {
                // No message extra, so the plain text extra is used; it may be null, which also
                // leads onCreate to finish.
                String intentText = intent.getStringExtra(EXTRA_CHATTING_TEXT);
                contentText = intentText;
            }
        }
    }

    private void setupTextSelection() {
        selectableTextHelper.setOnSelectListener(new SelectableTextHelper.OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence text) {
                selectedText = text.toString();
                // An empty selection does not open the selector.
                if (!TextUtils.isEmpty(selectedText)) {
                    // 288 must equal the case in onActivityResult, or the selector's result is
                    // ignored.
                    int requestCode = 288;
                    String title = getString(R.string.send_to);
                    int limit = 4;
                    boolean chooseSelf = true;
                    ContactFrameActivity.startSelector(ChatMessageEnlargeActivity.this, requestCode, title, limit, chooseSelf, true);
                }
            }
        });

        selectableTextHelper.setDismissListener(new SelectableTextHelper.OnDismissListener() {
            @Override
            public void onDismiss() {
                // For empty content or a service link, dismissing the selection keeps the screen
                // open; any other text closes the activity with no transition animation.
                if (TextUtils.isEmpty(spannableContent)|| spannableContent.toString().startsWith("sfim://service/")) {
                    return;
                }
                ChatMessageEnlargeActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    /**
     * Builds spannableContent, which the dismiss listener also reads, so this must run before
     * setupTextSelection. LinkMovementMethod is needed for the ClickableSpan below to receive
     * taps.
     */
    private void renderText() {
        spannableContent = EmojiHelper.buildEmojiTextScaled(NimApplication.getInstance(), contentText, 0.66f ,1);
        bigTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (!TextUtils.isEmpty(spannableContent)) {
            if (spannableContent.toString().startsWith("sfim://service/")) {
                int spanLength = spannableContent.length();
                spannableContent.setSpan(new UnderlineSpan(), 0, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan spanLink = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ServiceUtils.openLink(ChatMessageEnlargeActivity.this, spannableContent.toString());
                    }
                };
                spannableContent.setSpan(spanLink, 0, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        bigTextView.setText(spannableContent);
    }


    /**
     * Must run before renderText, which writes into bigTextView, and before setupTextSelection,
     * which needs the helper built on it.
     */
    protected void initViews() {
        bigTextView = (TextView) findViewById(R.id.tv_big_text);
        selectableTextHelper = new SelectableTextHelper
                .Builder(bigTextView)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setHandleSize(20f)
                .setCursorColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Only a press that lands more than 10 outside the text view's bounds closes the
                // screen; the event is still passed on to super either way.
                if (!ScreenUtil.isPointInViewWithMargin(bigTextView, x, y, 10)) {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed selector results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 288:
                forwardSelectedContacts(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        //设置全屏窗口
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_chatmessage_enlarge);
        initViews();
        parseIntent();
        // Nothing to display, so the activity closes before rendering or selection are set up.
        if (TextUtils.isEmpty(contentText)) {
            finish();
            return;
        }
        renderText();
        setupTextSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
