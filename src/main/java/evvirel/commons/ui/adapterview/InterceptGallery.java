/*
 * A Gallery that takes a touch gesture away from its children once the finger has moved past the
 * touch slop in a mostly horizontal direction. Each ACTION_DOWN is copied and kept, and on the
 * first move beyond the slop the angle from that down point decides. When the gallery intercepts,
 * it first replays the stored down event to onTouchEvent so its scroll starts at the original
 * touch point.
 */
package evvirel.commons.ui.adapterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class InterceptGallery extends Gallery {

	private MotionEvent lastDownEvent;

	private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	public InterceptGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean isIntercepted = super.onInterceptTouchEvent(e);
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (lastDownEvent != null) {
				lastDownEvent.recycle();
			}
			lastDownEvent = MotionEvent.obtain(e);
		} else if (lastDownEvent != null && action == MotionEvent.ACTION_MOVE) {
			float curX = e.getX();
			float curY = e.getY();
			float deltaX = curX - lastDownEvent.getX();
			float deltaY = curY - lastDownEvent.getY();
			float xValue = Math.abs(deltaX);
			float yValue = Math.abs(deltaY);
			if (xValue > touchSlop || yValue > touchSlop) {
	            // take over mostly horizontal drags
	            boolean intercept = false;
	            if(xValue != 0) {
	                // Angle from horizontal: dx 30 and dy 20 give about 33.7 degrees and are
	                // intercepted, while dy 40 gives about 53 degrees and is left to the child. A
	                // purely vertical move with dx 0 is never intercepted.
	                double beta = Math.atan(yValue / xValue);
	                beta = Math.toDegrees(beta);
	                if(beta <= 45) {
	                    intercept = true;
	                    onTouchEvent(lastDownEvent);
	                }
	            }
	            // The stored event is dropped after the first move beyond the slop, so the
	            // decision is made once per gesture and later moves fall back to the Gallery's own
	            // result.
	            lastDownEvent.recycle();
	            lastDownEvent = null;
	            if (intercept) {
	            	return true;
	            }
			}
		}
		return isIntercepted;
	}

}
