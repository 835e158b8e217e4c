/*
 * A TextView that shows comment text parsed from HTML and can report a touch as unhandled even
 * after TextView has processed it.
 */
package com.ixvelor.sfim.moment.activity.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CommentTextView extends TextView {
	boolean touchHandled;
	/**
	 * True by default, which makes onTouchEvent return touchHandled instead of TextView's own
	 * result.
	 */
	boolean consumeTouch = true;

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before super runs, so the event counts as handled only if the flag is set to
		// true during that handling.
		touchHandled = false;
		boolean result = super.onTouchEvent(event);
		if (consumeTouch) {
			return touchHandled;
		}
		return result;
	}

	public void setTextViewHTML(String html) {
		// The parsed spans are copied into a SpannableStringBuilder, which lets them be changed
		// after setText.
		Spanned spanned = Html.fromHtml(html);
		setText(new SpannableStringBuilder(spanned));
		return;
	}
}
