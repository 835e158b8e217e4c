package com.ixvelor.sfim.session.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class TextMessageRightHolder extends MsgViewHolder {
    protected AutoLinkTextView contentTextView;
    private RelativeLayout wholeItemLayout;
    private LinearLayout keywordToTaskLayout;
    private TextView keywordTipsText;
    private TextView toTaskText;
    /**
     * Time of the last tap on the content, kept across binds of this holder and compared with the
     * next tap to detect a double tap.
     */
    private long lastClickTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.text_message_view_right_item;
    }

    @Override
    protected void bind(final Object object) {
        super.bind(object);

        EmojiHelper.showEmoji(NimApplication.getInstance(),contentTextView, item.getMessage().getContent(),0);

        /************************** 添加智能判断关键字增加待办任务 *************************************/
        if(item.getMessage().getStatus() == MsgStatusEnum.success
                && AppSettings.isEnabled()
                && !item.isMergedMsgItem
                && item.isShowTransformTask()){
            // A keyword list that parses to null or empty hides the prompt.
            JSONArray tips = JSONArray.parseArray(AppSettings.getToken());
            if (tips != null && tips.size() != 0){
                boolean isMissed = false;
                String content = StringUtil.getPlainText(item.getMessage().getContent());
                // Stops at the first keyword contained in the plain text; isMissed is true once
                // one is found.
                for(int i = 0, size = tips.size(); i < size; i++) {
                    if(content.contains(tips.getString(i))) {
                        isMissed = true;
                        break;
                    }
                }
                if(isMissed){
                    // Measuring with an UNSPECIFIED spec gives the button's natural width even
                    // before layout.
                    final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    toTaskText.measure(measureSpec,measureSpec);
                    int txtLength = toTaskText.getMeasuredWidth();
                    int lengthVal = (context.getResources().getString(R.string.transform_task).length());
                    int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.transform_padding_left);
                    int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.transform_padding_right);
                    int marginLeft = context.getResources().getDimensionPixelSize(R.dimen.margin_small_xxxx);
                    // Average pixel width of one character of the button text, e.g. a 120 px
                    // button with 4 characters gives 30.
                    int one = txtLength / lengthVal;
                    // Space taken beside the content is the button, its margin, six more character
                    // widths and both paddings; with 30 px characters, margin 8 and paddings 10
                    // and 10 that is 120+8+180+20 = 328.
                    int realLength = toTaskText.getMeasuredWidth() + marginLeft + (one * 6) + paddingLeft + paddingRight;
                    int maxTransformWidth = context.getResources().getDimensionPixelSize(R.dimen.transform_max_length);
                    // Number of content characters that fit in the remaining space; with a 700 px
                    // limit, (700-328)/30 = 12.
                    int width = (maxTransformWidth - realLength) / one;
                    // Longer content is cut to width-1 characters plus "...", so a width of 12
                    // keeps 11 characters and adds the ellipsis.
                    if(content.length() > width){
                        content = content.substring(0, width - 1) + "...";
                    }
                    keywordTipsText.setText(String.format(NimApplication.getInstance().getString(R.string.add_to_task),content));
                    keywordToTaskLayout.setVisibility(View.VISIBLE);
                    // hasTransferTask comes from the base class; black marks a message already
                    // turned into a task, blue one that has not been.
                    if(hasTransferTask()){
                        toTaskText.setTextColor(context.getResources().getColor(R.color.black_001900));
                    }else {
                        toTaskText.setTextColor(context.getResources().getColor(R.color.blue_007aff));
                    }
                    toTaskText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEventParam("add_task_view","src","KeyWordtask");
                            Analytics.onEvent("ltk_zrw_tap");
                            // The flag is set and the colour changed on the first tap only,
                            // without a rebind; later taps still open the task screen.
                            if(!hasTransferTask()){
                                putLocalExtension("transferTask",true);
                                toTaskText.setTextColor(context.getResources().getColor(R.color.black_001900));
                            }
                            String receivedPhoneId = null;
                            // A receiver id is passed only for one-to-one sessions, taken from the
                            // buddy's friendId as a string; other sessions pass null.
                            if(item.getMessage().getSessionType()== SessionTypeEnum.P2P){
                                receivedPhoneId = BuddyManager.getInstance().getBuddy(item.getMessage().getSessionId()).friendId + "";
                            }
                            TaskCreateActivity.start(context,"2",item.getMessage().getContent(),receivedPhoneId);
                        }
                    });
                }else{
                    keywordToTaskLayout.setVisibility(View.GONE);
                }
            }else{
                keywordToTaskLayout.setVisibility(View.GONE);
            }
        }else{
            keywordToTaskLayout.setVisibility(View.GONE);
        }
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
                // Two taps less than 1001 ms apart open the enlarged message view, whether or not
                // select mode is on.
                if (System.currentTimeMillis() - lastClickTime < 1001) {  //双击大图显示
                    // 双击事件
                    ChatMessageEnlargeActivity.startWithMessage(context,item.getMessage());
                }
                // Updated on every tap, so a third quick tap also pairs with the second as a
                // double tap.
                lastClickTime = System.currentTimeMillis();
            }
        });

        /************************解析超链 点击打开***************************/
        final String content = contentTextView.getText().toString();
        if (!TextUtils.isEmpty(content) && content.startsWith("sfim://service/")) {
            int end = content.length();
            SpannableString msp = new SpannableString(content);
            // The whole text, from 0 to its length, gets both the underline and the click span, so
            // a tap anywhere on it opens the link.
            msp.setSpan(new UnderlineSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //单独处理超链接点击事件
            msp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ServiceUtils.openLink(context, content);
                }
            }, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span receives taps because init set LinkMovementMethod on this view.
            contentTextView.setText(msp);
        }
    }

    @Override
    protected void init() {
        super.init();
        contentTextView = (AutoLinkTextView) rootView.findViewById(R.id.textViewTextMessage);
        // The font size comes from ChatBackgroundHelper and is applied once, when the views are
        // looked up.
        contentTextView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);

        keywordToTaskLayout = (LinearLayout) rootView.findViewById(R.id.ll_keyword_to_task_right);
        keywordTipsText = (TextView) rootView.findViewById(R.id.tv_keyword_tips_right);
        toTaskText = (TextView) rootView.findViewById(R.id.tv_to_task_right);

        // The text view itself is the inherited contentView, so the contentView listener in bind
        // is attached to the text.
        contentView = contentTextView;
    }

    @Override
    protected int getSide() {
        return 1;
    }
}
