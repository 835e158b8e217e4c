package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.utils.ServiceUtils;

public class TextFavoriteDetailActivity extends TActionBarActivity {
    public static void launch(Context context, String content) {
        Intent intent = new Intent();
        intent.setClass(context, TextFavoriteDetailActivity.class);
        // The key "content" must match the getStringExtra call in onCreate, or the screen shows
        // nothing.
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.text_favorite_detail);

        TextView content = (TextView) findViewById(R.id.content);
        final String remark = getIntent().getStringExtra("content");
        // This emoji-rendered text stays only for ordinary notes. For service links it is replaced
        // below by a plain SpannableString, so links appear without emoji images.
        content.setText(EmojiHelper.buildEmojiTextScaled(NimApplication.getInstance(),remark, 0.45f, 0));
        // TextUtils.isEmpty is true for null as well as "", so startsWith is never called on a
        // missing extra.
        if(!TextUtils.isEmpty(remark)&&remark.startsWith("sfim://service/")){
            int length = remark.length();
            SpannableString spannableString = new SpannableString(remark);
            // The underline and the click span both cover 0..length, so every character of the
            // text is the link.
            spannableString.setSpan(new UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ServiceUtils.openLink(TextFavoriteDetailActivity.this,remark);
                }
            };
            spannableString.setSpan(clickableSpan, 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setText(spannableString);
            // A TextView delivers taps to a ClickableSpan only when it has a LinkMovementMethod.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
