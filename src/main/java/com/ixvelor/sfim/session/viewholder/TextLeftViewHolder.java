package com.ixvelor.sfim.session.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.AppSettings;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.ui.textview.AutoLinkTextView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.session.activity.ChatMessageEnlargeActivity;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.utils.ServiceUtils;

public class TextLeftViewHolder extends MsgViewHolder {

    protected AutoLinkTextView textView;
    private LinearLayout wholeItemLayout;
    /**
     * Time of the previous tap on the text, used to spot a second tap within 1001 ms. It lives on
     * the holder, so it carries across rebinds of a recycled view.
     */
    private long lastClickTime = 0L;
    private LinearLayout keywordToTaskLayout;
    private TextView keywordTipsView;
    private TextView toTaskView;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        EmojiHelper.showEmoji(NimApplication.getInstance(), textView, item.getMessage().getContent(), 0);
        //关键字转任务展示
        if (item.getMessage().getStatus() == MsgStatusEnum.success && AppSettings.isEnabled() && !item.isMergedMsgItem && item.isShowTransformTask()) {
            // The stored token value is parsed as a JSON array of keyword strings; a null result
            // or an empty array hides the prompt.
            JSONArray keywordArray = JSONArray.parseArray(AppSettings.getToken());
            if (null != keywordArray && keywordArray.size() != 0) {
                String content = StringUtil.getPlainText(item.getMessage().getContent());
                boolean toShow = false;
                // The first keyword found anywhere in the plain text is enough, and later keywords
                // are not checked.
                for (int i = 0; i < keywordArray.size(); i++) {
                    if (content.contains(keywordArray.getString(i))) {
                        toShow = true;
                        break;
                    }
                }
                if (toShow) {
                    int keyWordPadding = context.getResources().getDimensionPixelSize(R.dimen.transform_padding_left) + context.getResources().getDimensionPixelSize(R.dimen.transform_padding_right);
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    toTaskView.measure(w, w);
                    int keyWordWidth = toTaskView.getMeasuredWidth();
                    int padWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_small_xxxx);
                    // This is the average pixel width of one character, taken from the measured
                    // task button divided by its label length. The prompt's remaining room is then
                    // counted in these units.
                    int textWidth = keyWordWidth / context.getResources().getString(R.string.transform_task).length();
                    int promptPadWidth = textWidth * 6;
                    int approxWidth = keyWordPadding + keyWordWidth + padWidth + promptPadWidth;
                    int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.transform_max_length) - approxWidth;
                    // Example: a 120px button with a 4-character label gives 30px per character,
                    // so promptPadWidth is 180. With 20px padding and an 8px gap, approxWidth is
                    // 328, and a 600px limit leaves 272px, or 9 characters. A 15-character message
                    // then becomes its first 8 characters plus "...".
                    int contentMax = maxWidth / textWidth;
                    if (content.length() > contentMax) {
                        content = content.substring(0, contentMax - 1) + "...";
                    }
                    keywordTipsView.setText(String.format(NimApplication.getInstance().getString(R.string.add_to_task), content));
                    keywordToTaskLayout.setVisibility(View.VISIBLE);
                    // Black marks a message whose transferTask local extension is set. The click
                    // handler below sets that extension on the first tap and recolors the button
                    // at once, without waiting for a rebind.
                    if (hasTransferTask()) {
                        toTaskView.setTextColor(context.getResources().getColor(R.color.black_001900));
                    } else {
                        toTaskView.setTextColor(context.getResources().getColor(R.color.blue_007aff));
                    }
                    toTaskView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.onEvent("ltk_zrw_tap");
                            Analytics.onEventParam("add_task_view", "src", "KeyWordtask");
                            if (!hasTransferTask()){
                                putLocalExtension("transferTask", true);
                                toTaskView.setTextColor(context.getResources().getColor(R.color.black_001900));
                            }
                            String targetId = null;
                            if (item.getMessage().getSessionType() == SessionTypeEnum.P2P) {
                                // Only P2P sessions pass a target, the buddy's friendId as a
                                // string; other session types pass null.
                                targetId = BuddyManager.getInstance().getBuddy(item.getMessage().getSessionId()).friendId + "";
                            }
                            TaskCreateActivity.start(context, "2", item.getMessage().getContent(), targetId);
                        }
                    });
                } else {
                    keywordToTaskLayout.setVisibility(View.GONE);
                }
            } else {
                keywordToTaskLayout.setVisibility(View.GONE);
            }
        } else {
            keywordToTaskLayout.setVisibility(View.GONE);
        }

        //点击整个item
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
        // Selection toggling and the double-tap check both run on every tap. Two taps less than
        // 1001 ms apart open ChatMessageEnlargeActivity, and each tap then records its own time.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
                if (System.currentTimeMillis() - lastClickTime < 1001) {
                    ChatMessageEnlargeActivity.startWithMessage(context, item.getMessage());
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        final String text = ((TextView) textView).getText().toString();
        // Only text that starts with the service prefix is rewritten. The whole string is
        // underlined and made clickable, and a click passes the full text to
        // ServiceUtils.openServiceUrl.
        if (!TextUtils.isEmpty(text) && text.startsWith("sfim://service/")) {
            int length = text.length();
            SpannableString spStr = new SpannableString(text);
            UnderlineSpan uSpan = new UnderlineSpan();
            spStr.setSpan(uSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickN = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    ServiceUtils.openServiceUrl(context, text);
                }
            };
            spStr.setSpan(clickN, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) textView).setText(spStr);
        }
    }

    @Override
    protected void init() {
        super.init();
        textView = (AutoLinkTextView) rootView.findViewById(R.id.textViewTextMessage);
        textView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        // LinkMovementMethod is what lets the ClickableSpan set in bind receive taps; without it
        // the service link would still show but would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        wholeItemLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        keywordToTaskLayout = (LinearLayout) rootView.findViewById(R.id.ll_keyword_to_task_left);
        keywordTipsView = (TextView) rootView.findViewById(R.id.tv_keyword_tips_left);
        toTaskView = (TextView) rootView.findViewById(R.id.tv_to_task_left);
        // The text view itself is the bubble, so the double-tap listener in bind is attached to
        // it.
        this.contentView = textView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.text_message_view_left_item;
    }


    @Override
    protected int getSide() {
        return 0;
    }
}
