package com.ixvelor.sfim.mark.item;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.textview.AutoLinkTextView;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.session.activity.ChatMessageEnlargeActivity;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.helper.SelectableTextHelper;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class SelectableTextMessageHolder extends MarkBaseViewHolder{
    /**
     * lastTapTime is 0 when no first tap is pending. Otherwise it holds the time of the first tap
     * of a possible double tap.
     */
    private long lastTapTime = 0;
    private long currentTapTime = 0;
    //是否可以放大
    private boolean enlargeRequested;
    private AutoLinkTextView textView;
    private SelectableTextHelper selectableTextHelper;
    public SelectableTextMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();

        textView = (AutoLinkTextView) itemView.findViewById(R.id.tv_mart_text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The helper is built once per holder and reused for every text bound to it.
        selectableTextHelper = new SelectableTextHelper.Builder(textView)
                .setSelectedColor(context.getResources().getColor(R.color.selected_blue))
                .setHandleSize(20.0F)
                .setCursorColor(context.getResources().getColor(R.color.cursor_handle_color))
                .build();

        selectableTextHelper.setOnSelectListener(new SelectableTextHelper.OnSelectListener() {

            @Override
            public void onTextSelected(CharSequence content) {
                // Null and empty selections are ignored, and the selected text itself is not
                // passed to the selector.
                if (content == null) {
                    return;
                }
                if (!TextUtils.isEmpty(content)) {
                    ContactFrameActivity.startSelector(context, 288,
                            context.getResources().getString(R.string.send_to),
                            4, true, true);
                }
            }
        });

        selectableTextHelper.setOnTapListener(new SelectableTextHelper.OnTapListener() {
            @Override
            public void onTap() {
                if (msgAttachment == null) {
                    return ;
                }

                // Worked case: a tap at 1000 ms sets lastTapTime. A second tap at 1150 ms is 150
                // ms later, under 200, so the timer resets and the enlarged view opens. A second
                // tap at 1300 ms would instead become the new first tap.
                if (lastTapTime > 0) {
                    currentTapTime = System.currentTimeMillis();

                    if (currentTapTime - lastTapTime < 200) {
                        lastTapTime = 0;
                        enlargeRequested = true;

                        ChatMessageEnlargeActivity.startWithText(context, msgAttachment.text);
                        return ;
                    }
                }

                lastTapTime = System.currentTimeMillis();
                enlargeRequested = false;
            }
        });
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);

        // Missing or empty text clears the view, so a recycled row shows nothing old.
        if (msgAttachment != null && !TextUtils.isEmpty(msgAttachment.text)) {
            EmojiHelper.showEmoji(context, textView, msgAttachment.text, 0);
        } else {
            textView.setText("");
        }


        // toString() drops any spans, so this check and the copy below work on the bare
        // characters.
        String text = textView.getText().toString();

        if (!TextUtils.isEmpty(text) && text.startsWith("sfim://service/")) {
            int len = text.length();
            Spannable helperTip = new SpannableString(text);
            //设置下划线
            helperTip.setSpan(new UnderlineSpan(), 0,  len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置点击事件
            helperTip.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                }

            }, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The spanned copy replaces the emoji rendering, so service links show as plain
            // characters with an underline over the whole text.
            textView.setText(helperTip);
        }
    }
}
