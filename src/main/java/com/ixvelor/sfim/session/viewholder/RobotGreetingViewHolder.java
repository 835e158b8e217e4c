/*
 * Renders a robot greeting: intro text with jump tags stripped and feedback tags turned into
 * links, tappable recommended questions, and a resolved/unresolved evaluation pair. bind copies
 * any stored evaluation from the message's local extension into the bean, then bindGreeting fills
 * text, questions and evaluation in that order. Tapping an evaluation button stores the choice in
 * the local extension and passes the message to MsgService.updateIMMessage. It then broadcasts a
 * label event and disables both buttons.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.session.model.RobotGreetingBean;
import com.ixvelor.sfim.session.model.extension.RobotGreetingAttachment;
import com.ixvelor.sfim.setting.activity.HelpAndFeedbackWebViewActivity;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvirel.commons.ui.GenericActivity;
import evvirel.commons.util.Logger2;

/**
 * 机器人 招呼 消息样式
 */
public class RobotGreetingViewHolder extends MsgViewHolder implements View.OnClickListener, View.OnLongClickListener {
    //容器布局View
    private LinearLayout messageLayout;
    //介绍文本
    private TextView messageText;
    //问题文本
    private TextView questionsText;
    //有用
    private CheckedTextView resolveView;
    //无用
    private CheckedTextView unresolveView;
    //评价布局
    private View evaluateLayout;


    /**
     * Returns one map per matched pair. Each map holds the attribute value as "type", the element
     * name, and "startIndex"/"endIndex" as offsets of the enclosed text. The offsets are positions
     * in the string left after all such tags are removed. The first map also holds that stripped
     * string as "replaceResult". The nth opening tag is paired with the nth closing tag, so
     * offsets hold only for tags that are not nested. On an exception it logs and returns whatever
     * was collected.
     */
    public static List<Map<String, String>> extractTags(String str, String elemnt, String attrName) {
        List<Map<String, String>> tagArr = null;
        try {
            tagArr = new ArrayList<Map<String, String>>();
            // Group 1 captures the attribute value without surrounding quotes; the optional
            // trailing group absorbs further attributes before the closing bracket.
            String tagStart = "<" + elemnt + "[^<>]*?\\s" + attrName + "=['\"]?(.*?)['\"]?(\\s.*?)?>";

            String tagEnd = "</" + elemnt + ">";
            Pattern isStart = Pattern.compile(tagStart);
            Matcher matStart = isStart.matcher(str);

            Pattern isEnd = Pattern.compile(tagEnd);
            Matcher matEnd = isEnd.matcher(str);


            // process is the total length of tags consumed so far, the amount each later offset
            // moves left once tags are stripped.
            int process = 0;
            while (matStart.find() && matEnd.find()) {
                Map<String, String> tag = new HashMap<String, String>();
                //计算新位置
                int startLen = matStart.end() - matStart.start();
                int newIndex = process + startLen;
                int endLen = matEnd.end() - matEnd.start();
                // Example: in "a<jump type='feedback'>fb</jump>b" the start tag spans 1..23
                // (length 22) and the end tag starts at 25, so startIndex = 23 - 22 = 1 and
                // endIndex = 25 - 22 = 3, exactly "fb" in the stripped "afbb"; process then
                // becomes 29.
                tag.put("startIndex", Integer.toString(matStart.end() - newIndex));
                tag.put("endIndex", Integer.toString(matEnd.start() - newIndex));
                tag.put("element", elemnt);
                tag.put("type", matStart.group(1));
                tagArr.add(tag);
                process += startLen + endLen;
            }
            if (tagArr.size() > 0) {
                // replaceAll resets the start matcher and removes every opening tag; closing tags
                // are then removed using tagEnd as a regex.
                String replaceStr = matStart.replaceAll("");
                tagArr.get(0).put("replaceResult", replaceStr.replaceAll(tagEnd, ""));
            }
        } catch (Exception e) {
            Logger2.error(RobotGreetingViewHolder.class, "Exception.", e);
        }
        return tagArr;
    }

    /**
     * 评价点击上报
     *
     * @param view      点击的View，其Tag为上下文
     * @param isSolved true 标题有用  false  标题没用
     */
    private void reportSolvedClick(View view, boolean isSolved) {
        Bundle result = new Bundle();
        // The tag holds the bean context set in bindGreeting; an untagged view sends an empty
        // string.
        result.putSerializable("context", view.getTag() != null ? view.getTag().toString() : "");
        //是否解决问题
        result.putSerializable("solved", isSolved);
        GenericActivity.sendRefreshBroadcast(context, "label_click_event", result);
    }


    /**
     * The intro and question areas are hidden when they have nothing to show, so a recycled row
     * keeps no stale text visible.
     */
    private void bindGreeting(RobotGreetingBean bean) {
        String message = getMessageText(bean);
        //设置Tag
        resolveView.setTag(bean.getContext());
        unresolveView.setTag(bean.getContext());
        //处理定义的Tag 如反馈等
        if (message != null && !TextUtils.isEmpty(message)) {
            List<Map<String, String>> jumpTags = extractTags(message, "jump", "type");
            if (jumpTags != null && jumpTags.size() >= 0) {
                try {
                    // Tapping the link opens the help-and-feedback web page under the current
                    // operator's base address; updateDrawState uses the highlight color with no
                    // underline.
                    ClickableSpan feedbackSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            String url = CurrentOperatorHolder.current.getHoneyBase() + "/static-mconsole/report/index.html";

                            Intent intent = new Intent();
                            intent.setClass(context, HelpAndFeedbackWebViewActivity.class);
                            intent.putExtra("loadurl", url);
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds); //设置是否允许下划线
                            ds.setColor(context.getResources().getColor(R.color.color_43B4F3));
                            ds.setUnderlineText(false);
                        }
                    };
                    // The builder starts from the stripped text because the extracted offsets
                    // refer to it; only "feedback" tags get a link, other jump tags are just
                    // removed.
                    SpannableStringBuilder builder = new SpannableStringBuilder(jumpTags.get(0).get("replaceResult"));
                    for (Map<String, String> tag : jumpTags) {
                        if (tag.get("startIndex") == null || tag.get("endIndex") == null || tag.get("type") == null) {
                            continue;
                        }
                        if ("feedback".equals(tag.get("type"))) {
                            builder.setSpan(feedbackSpan, Integer.parseInt(tag.get("startIndex")), Integer.parseInt(tag.get("endIndex")), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    messageText.setText(builder);
                    // LinkMovementMethod lets the TextView route taps to its ClickableSpans;
                    // without it the links draw but do nothing.
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Logger2.error(RobotGreetingViewHolder.class, "Exception.", e);
                    // If building the spans throws, the raw message, tags included, is shown.
                    messageText.setText(message);
                }
            } else {
                messageText.setText(message);
            }
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        //机器人动态问题
        if (bean.getRecommend() != null && bean.getRecommend().size() > 0) {
            questionsText.setVisibility(View.VISIBLE);
            SpannableStringBuilder top5Builder = new SpannableStringBuilder();
            // Each non-empty question becomes "【content】", newline-separated; the color covers
            // both brackets while QuestionSpan stops before the closing one. Example: on an empty
            // builder "abc" gives "【abc】", color over 0..5, click over 0..4.
            for (int i = 0, len = bean.getRecommend().size(); i < len; i++) {
                RobotGreetingBean.Question question = bean.getRecommend().get(i);
                //存本次拼接前最后一个字符位置
                int pos = top5Builder.length();
                if (question.getQuestionContent() != null && !StringUtil.isEmpty(question.getQuestionContent())) {
                    ForegroundColorSpan keywordSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_43B4F3));
                    top5Builder.append("【").append(question.getQuestionContent()).append("】");
                    top5Builder.setSpan(keywordSpan, pos, top5Builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    top5Builder.setSpan(new QuestionSpan(question.getQuestionContent(),
                                    question.getQuestionId()), pos,
                            top5Builder.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (i < len - 1) {
                        top5Builder.append("\n");
                    }
                }
            }
            questionsText.setText(top5Builder);
            questionsText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            questionsText.setVisibility(View.GONE);
        }
        updateEvaluateState(bean);
    }

    /**
     * 评价初始化
     */
    private void updateEvaluateState(RobotGreetingBean bean) {
        // Visibility follows isShowCommand. With an evaluation, type 1 checks resolve, type 2
        // checks unresolve, and any other type leaves both unchecked; all three disable the
        // buttons.
        if (bean.isShowCommand()) {
            evaluateLayout.setVisibility(View.VISIBLE);
        } else {
            evaluateLayout.setVisibility(View.GONE);
        }

        if (bean.isEvaluate()) {
            setEvaluateEnabled(false);
            if (bean.getEvaluateType() == 1) {
                resolveView.setChecked(true);
            } else if (bean.getEvaluateType() == 2) {
                resolveView.setChecked(false);
                unresolveView.setChecked(true);
                // Returning here keeps unresolveView checked, since the uncheck below is meant for
                // the other types.
                return;
            } else {
                resolveView.setChecked(false);
            }
            unresolveView.setChecked(false);
        } else {
            resolveView.setChecked(false);
            unresolveView.setChecked(false);
            setEvaluateEnabled(true);
        }
    }

    private void setEvaluateEnabled(boolean enabled) {
        resolveView.setOnClickListener(enabled ? this : null);
        unresolveView.setOnClickListener(enabled ? this : null);
        unresolveView.setEnabled(enabled);
        resolveView.setEnabled(enabled);
    }

    /**
     * 获取招呼介绍
     */
    private String getMessageText(RobotGreetingBean bean) {
        // Null and empty messages both map to null, so bindGreeting hides the intro in either
        // case.
        if (bean.getMessage() == null || StringUtil.isEmpty(bean.getMessage())) {
            return null;
        } else {
            return bean.getMessage();
        }
    }

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // Missing item, message, attachment or bean leaves the views untouched.
        if (item == null || item.getMessage() == null || item.getMessage().getAttachment() == null) {
            return;
        }
        RobotGreetingAttachment attachment = (RobotGreetingAttachment) item.getMessage().getAttachment();
        RobotGreetingBean bean = attachment.getValue();
        if (bean == null) {
            return;
        }

        // evaluate_state, written by onClick as 1 or 2, overrides the bean's evaluation only when
        // its text passes CommonHelper.isDigitsOnly.
        if (item.getMessage().getLocalExtension() != null) {
            Object obj = item.getMessage().getLocalExtension().get("evaluate_state");
            if (obj != null && CommonHelper.isDigitsOnly(obj.toString())) {
                int evaluateType = Integer.parseInt(obj.toString());
                bean.setEvaluate(true);
                bean.setEvaluateType(evaluateType);
            }
        }
        bindGreeting(bean);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_item_robot_greeting;
    }

    @Override
    protected void init() {
        super.init();
        messageLayout = (LinearLayout) rootView.findViewById(R.id.ll_message_left);
        messageLayout.setOnLongClickListener(this);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        // Text sizes are read from ChatBackgroundHelper once when views are created, not on each
        // bind.
        messageText.setTextSize(ChatBackgroundHelper.getFontSize(null));
        questionsText = (TextView) rootView.findViewById(R.id.tv_questions);
        questionsText.setTextSize(ChatBackgroundHelper.getFontSize(null));
        resolveView = (CheckedTextView) rootView.findViewById(R.id.tv_resolve);
        resolveView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        resolveView.setOnClickListener(this);
        unresolveView = (CheckedTextView) rootView.findViewById(R.id.tv_unresolve);
        unresolveView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        unresolveView.setOnClickListener(this);
        evaluateLayout = rootView.findViewById(R.id.rl_evaluate);
    }

    @Override
    protected int getSide() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the two buttons returns early and skips the final disabling.
        switch (v.getId()) {
            case R.id.tv_resolve: {
                resolveView.setChecked(true);
                unresolveView.setChecked(false);
                if (item != null) {
                    //已评价
                    Map<String, Object> localExtension = new HashMap<>();
                    localExtension.put("evaluate_state", 1);
                    item.getMessage().setLocalExtension(localExtension);
                    //更新评价状态
                    NIMClient.getService(MsgService.class).updateIMMessage(item.getMessage());
                }
                reportSolvedClick(v, true);
            }
            break;
            case R.id.tv_unresolve: {
                resolveView.setChecked(false);
                unresolveView.setChecked(true);
                if (item != null) {
                    //已评价
                    Map<String, Object> localExtension = new HashMap<>();
                    localExtension.put("evaluate_state", 2);
                    item.getMessage().setLocalExtension(localExtension);
                    NIMClient.getService(MsgService.class).updateIMMessage(item.getMessage());
                }
                reportSolvedClick(v, false);
            }
            break;
            default:
                return;
        }
        // After one choice both buttons stay locked until a bind finds no evaluation.
        setEvaluateEnabled(false);
    }

    @Override
    public boolean onLongClick(View v) {
        // false is returned for every view, so long clicks are never consumed here.
        switch (v.getId()) {
            case R.id.ll_message_left:

                return false;
        }
        return false;
    }

    /**
     * Keeps one question's content and id so a tap can broadcast them as "question_click_event"
     * through the holder's context.
     */
    private class QuestionSpan extends ClickableSpan {
        private String questionContent;
        private int questionId;

        public QuestionSpan(String content, int questionId) {
            this.questionContent = content;
            this.questionId = questionId;
        }

        @Override
        public void onClick(View view) {
            Bundle result = new Bundle();
            result.putSerializable("content", questionContent);
            result.putSerializable("questionId", questionId);
            GenericActivity.sendRefreshBroadcast(context, "question_click_event", result);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds); //设置是否允许下划线
            ds.setColor(context.getResources().getColor(R.color.color_43B4F3));
            ds.setUnderlineText(false);
        }
    }

}
