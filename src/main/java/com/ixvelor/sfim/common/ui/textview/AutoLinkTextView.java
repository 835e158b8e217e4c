/*
 * A TextView that keeps a long press from also acting as a click when the finger lifts. Setting a
 * long-click listener wraps it and adds a touch listener. The two share the longClicked flag,
 * which the long-click handler sets, the touch handler clears on press down, and the touch handler
 * returns on release so that release is consumed.
 */
package com.ixvelor.sfim.common.ui.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {

	private boolean longClicked = false;
	private OnLongClickListener longClickListener = null;

	public AutoLinkTextView(Context context) {
		super(context);
	}

	public AutoLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		longClickListener = l;
		// The touch guard is installed only when a long-click listener is set through this method.
		setOnTouchListener(new TouchHandler());
		super.setOnLongClickListener(new LongClickHandler());
	}

	class LongClickHandler implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			longClicked = true;
			if (longClickListener != null) longClickListener.onLongClick(v);
			// Returns true whatever the wrapped listener returns, so the long press always counts
			// as handled.
			return true;
		}
	}

	class TouchHandler implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				longClicked = false;
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				return longClicked;
			}
			return false;
		}
	}
}
