/*
 * Turns plain message text into spanned text for display. Substrings matched by the EmojiTable
 * pattern become image spans whose drawables are scaled by a size rate. In the rich variant,
 * HTML-style anchor tags are first replaced by their inner text, and that text can be covered by
 * an underlined clickable span. The build methods return SpannableStrings, the show methods put
 * them into a TextView, and applyEmojiSpans decorates a range of an Editable in place. Matches
 * with no drawable stay as plain characters, and the convenience methods use a scale of 0.6.
 */
package com.ixvelor.sfim.session.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvelor.sfim.utils.CenteredImageSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvirel.commons.util.Logger2;

/**
 * 表情转换筛选工具
 */

public class EmojiHelper {

    /**
     * Matches one anchor element lazily, from the first "<a" to the nearest "</a>". It is
     * case-sensitive, and because '.' excludes line breaks, an anchor that spans lines is not
     * matched.
     */
    private static Pattern anchorTagPattern = Pattern.compile("<a.*?>.*?</a>");

    /**
     * @param context  上下文
     * @param emotion  表情
     * @param sizeRate 尺寸比率
     * @return
     */
    private static Drawable createDrawable(Context context, String emotion, float sizeRate) {
        // Bounds are the intrinsic size times sizeRate, truncated to int: a 64 by 64 drawable at
        // 0.6 gets bounds 0,0,38,38. A null drawable is passed back unchanged, and callers skip
        // that match.
        Drawable d = EmojiTable.getEmojiDrawable(context, emotion);
        if (d != null) {
            d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * sizeRate), (int) (d.getIntrinsicHeight() * sizeRate));
        }
        return d;
    }

    /**
     * 返回带有文字表情的文本
     *
     * @param context
     * @param str
     * @return
     */
    public static SpannableString buildEmojiText(Context context, String str) {
        return buildEmojiTextScaled(context, str, 0.6f, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    /**
     * 返回带有文字表情的文本
     *
     * @param context   上下文
     * @param str       文本
     * @param sizeRate  尺寸比率
     * @param alignment 对齐方式
     */
    public static SpannableString buildEmojiTextScaled(Context context, String str, float sizeRate, int alignment) {
        // Null or empty input yields an empty SpannableString instead of failing in the matcher.
        if (TextUtils.isEmpty(str)) {
            str = "";
        }

        SpannableString emojiText = new SpannableString(str);

        Matcher matcher = EmojiTable.getPattern().matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            String emotionKey = str.substring(start, end);
            Drawable drawable = createDrawable(context, emotionKey, sizeRate);
            if (drawable == null) {
                continue;
            }

            // Start and end are match offsets in str itself, which is also the span text, so each
            // image covers exactly its key characters.
            emojiText.setSpan(new CenteredImageSpan(drawable, alignment, sizeRate), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return emojiText;
    }

    /**
     * 生成文字表情+链接文本
     *
     * @param context   上下文
     * @param str       原文
     * @param sizeRate  表情大小
     * @param alignment 对齐方式
     * @param isClick   是否可点击
     * @return
     */
    public static SpannableString buildRichText(Context context, String str, float sizeRate, int alignment, boolean isClick) {
        ArrayList<LinkSpan> links = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        // Each pass rematches from the beginning of the rewritten string and replaces the leftmost
        // anchor with its inner text. That text stops before the next '<', so a replacement never
        // forms a new tag, and the loop ends once no anchor is left. For example, "go <a
        // href="x">site</a>" becomes "go site" with the link range 3 to 7.
        for (; ; ) {
            Matcher matcher = anchorTagPattern.matcher(str);
            if (!matcher.find()) {
                break;
            }
            int start = matcher.start();
            int end = matcher.end();

            String a = str.substring(start, end);
            LinkSpan span = parseAnchor(a);
            str = str.substring(0, start) + span.getText() + str.substring(end);
            // The range is recorded in the string as rewritten so far, and it is later applied to
            // emojiText, which is built from the final string.
            span.setRange(start, start + span.getText().length());
            links.add(span);
        }
        SpannableString emojiText = new SpannableString(str);
        Matcher matcher = EmojiTable.getPattern().matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String emotionKey = str.substring(start, end);

            Drawable drawable = createDrawable(context, emotionKey, sizeRate);
            if (drawable == null) {
                continue;
            }
            // Unlike buildEmojiTextScaled, this path uses a plain ImageSpan with the given
            // alignment.
            ImageSpan span = new ImageSpan(drawable, alignment);
            emojiText.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When isClick is false the anchors are still stripped, but their text stays unstyled and
        // inert.
        if (isClick) {
            for (LinkSpan span : links) {
                emojiText.setSpan(span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return emojiText;
    }

    /**
     * 剥离a标签对句柄及显示文字
     *
     * @param a 原链接
     */
    private static LinkSpan parseAnchor(String a) {
        String href = null;
        String text = null;
        String lower = a.toLowerCase();
        if (lower.contains("href")) {
            // Only the href test ignores case; the quote offsets are taken from the original
            // string, which has the same positions. With no quote, indexOf gives -1, so from is 0
            // and to is -1, and href stays null.
            int from = a.indexOf("\"") + 1;
            int to = a.indexOf("\"", from);
            if (to >= from) {
                href = a.substring(from, to);
            }
        }
        // The text runs from the first '>' to the next '<'. For a string matched by
        // anchorTagPattern both exist, so text is never null, though it can be empty, as in
        // "<a></a>".
        int from = a.indexOf(">");
        int to = a.indexOf("<", from);
        if (to > from) {
            text = a.substring(from + 1, to);
        }
        return new LinkSpan(text, href);
    }

    /**
     * 为EditText中指定范围的文本设置表情
     *
     * @param editable    文本控件
     * @param start       起始位置
     * @param lengthAfter 长度
     */
    public static void applyEmojiSpans(Context context, Editable editable, int start, int lengthAfter) {
        if (lengthAfter <= 0) {
            return;
        }
        int emojiTextSize = 0;
        // A range that reaches past the end of the editable is ignored rather than thrown on.
        if (editable.length() < (start + lengthAfter)) {
            return;
        }
        CharSequence text = editable.subSequence(start, start + lengthAfter);
        Matcher matcher = EmojiTable.getPattern().matcher(text);

        while (matcher.find()) {
            // Matching runs on the sub-sequence, so offsets are shifted by start: with start 5, a
            // match at 0..4 is spanned at 5..9 in the editable.
            int begin = matcher.start() + start;
            int end = matcher.end() + start;
            String str = editable.subSequence(begin, end).toString();
            Drawable drawable = createDrawable(context, str, 0.6f);
            if (drawable == null) {
                continue;
            }
            editable.setSpan(new ImageSpan(drawable, emojiTextSize), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 显示默认大小文字表情
     *
     * @param context
     * @param v         控件
     * @param str       文本
     * @param alignment 对齐方式
     */
    public static void showEmoji(Context context, View v, String str, int alignment) {
        showEmojiScaled(context, v, str, alignment, 0.6f);
    }

    /**
     * 显示指定大小文字表情
     *
     * @param context
     * @param v         控件
     * @param str       文本
     * @param alignment 对齐方式
     * @param sizeRate  比率
     */
    public static void showEmojiScaled(Context context, View v, String str, int alignment, float sizeRate) {
        setViewText(v, buildEmojiTextScaled(context, str, sizeRate, alignment));
    }

    private static void setViewText(View v, SpannableString text) {
        // Views that are not TextViews are left untouched.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setText(text);
            return;
        }
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            et.setText(text);
        }
    }

    public static SpannableString buildClickableText(Context context, String str, float sizeRate, int alignment) {
        // Emoji are scaled at 0.6, and every stripped anchor gets a clickable link span.
        return buildRichText(context, str, 0.6f, alignment, true);
    }

    /**
     * 显示可点击链接功能
     *
     * @param context
     * @param v
     * @param str
     * @param alignment
     */
    public static void showClickableText(Context context, View v, String str, int alignment) {
        setViewText(v, buildClickableText(context, str, 0.6f, alignment));
    }

    /**
     * 显示表情及链接文字（链接不可点击）
     *
     * @param context
     * @param v
     * @param str
     * @param alignment 对齐方式
     * @param sizeRate  比率
     */
    public static void showClickableTextScaled(Context context, View v, String str, int alignment, float sizeRate) {
        setViewText(v, buildRichText(context, str, sizeRate, alignment, false));
    }

    /**
     * 链接跳转对象
     */
    private static class LinkSpan extends ClickableSpan {
        /**
         * Start and end are offsets in the final rewritten string, set by setRange before the span
         * is attached.
         */
        private int start;
        private int end;
        private String url;
        private String text;

        LinkSpan(String text, String url) {
            this.text = text;
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        /**
         * 响应链接点击
         *
         * @param widget 用户控件
         */
        @Override
        public void onClick(View widget) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                String host = uri.getScheme();

                // 无协议头时补全为http
                if (TextUtils.isEmpty(host)) {
                    url = "http://" + url;
                    return;
                }
            } catch (Exception ex) {
                Logger2.error(EmojiHelper.class, "IOException.", ex);
            }
        }

        /**
         * 改变链接显示样式
         *
         * @param ds
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link styling applied by ClickableSpan, then sets the underline explicitly.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }
    }
}
