/*
 * Lets ClickableSpan links inside a checkbox label react to taps without toggling the box. A press
 * on a link selects that link's text, and a release on it runs the span's onClick. Both cases
 * consume the event. Touches anywhere else, and all other actions, fall through to the normal
 * checkbox handling.
 */
package com.ixvelor.sfim.common.ui.checkbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import evvirel.commons.util.Logger2;

public class CheckBoxWithClickSpan extends AppCompatCheckBox {
    private static final Class<CheckBoxWithClickSpan> logTag = CheckBoxWithClickSpan.class;

    public CheckBoxWithClickSpan(Context context) {
        super(context);
    }

    public CheckBoxWithClickSpan(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxWithClickSpan(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Hit-tests the touch against the text layout to find the span under the finger, and returns
     * true whenever a span was hit on down or up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            CharSequence text = getText();
            if (text instanceof Spanned) {
                Spannable buffer = (Spannable) text;

                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Converts view coordinates into layout coordinates by removing padding and
                    // adding scroll, e.g. a touch at x=100 with 24 px left padding and no scroll
                    // tests x=76 in the layout.
                    x -= getTotalPaddingLeft();
                    y -= getTotalPaddingTop();
                    x += getScrollX();
                    y += getScrollY();

                    Layout layout = getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-width range returns every span covering that character offset; if
                    // spans overlap, only the first one returned is used.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(this);
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                        }
                        // Consuming the event here keeps super.onTouchEvent from seeing it, so
                        // tapping a link never flips the checked state.
                        return true;
                    } else {
                        // Clears any highlight left by an earlier press on a link once a down or
                        // up lands outside every span.
                        Selection.removeSelection(buffer);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during hit testing is logged and the touch is then handled as a plain
            // checkbox touch.
            Logger2.error(logTag, "handle custom touch error", e);
        }

        // Reached for move and cancel actions, for non-span text and for touches off any link, so
        // these toggle the box as usual.
        return super.onTouchEvent(event);
    }
}
