/*
 * Built through Builder, the helper takes over the TextView's long-click and click listeners and
 * marks the selection with a background span. It shows two handle popups and a bar popup, placed
 * from the text layout. The selection is held as start and end offsets, with start < end meaning
 * selected: select() sets them and redraws everything, and dismiss() resets them to -1. Dragging a
 * handle calls select(), and the bar actions read the selection before dismissing it.
 */
package com.ixvelor.sfim.session.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

/**
 * Lets the user select part of a TextView's text: a long press selects all of it, two handles
 * move the ends, and a small bar offers "copy" and "forward". Forward hands the selection to the
 * OnSelectListener. A tap without a selection goes to the OnTapListener; a tap while text is
 * selected clears the selection and tells the OnDismissListener.
 */
public class SelectableTextHelper {

    public interface OnSelectListener {
        void onTextSelected(CharSequence content);
    }

    public interface OnTapListener {
        void onTap();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor = 0xFFAFE1F4;
        private int cursorColor = 0xFF1379D6;
        /**
         * Handle diameter in dp; the constructor converts it to pixels, and the bar items' padding
         * is derived from it.
         */
        private float handleSizeDp = 24;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorColor(int color) {
            cursorColor = color;
            return this;
        }

        public Builder setHandleSize(float dp) {
            handleSizeDp = dp;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }

    private final TextView textView;
    private final Context context;
    private final int selectedColor;
    private final int cursorColor;
    /**
     * Handle size in pixels; e.g. 24 dp at density 2 gives 48.
     */
    private final int handleSize;

    private OnSelectListener selectListener;
    private OnTapListener tapListener;
    private OnDismissListener dismissListener;

    private BackgroundColorSpan span;
    /**
     * Offsets into the text, with end exclusive; both are -1 when nothing is selected.
     */
    private int start = -1;
    private int end = -1;
    /**
     * Both are created together on the first selection and then reused, which is why dismiss
     * checks only startHandle.
     */
    private Handle startHandle;
    private Handle endHandle;
    private PopupWindow operateWindow;

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        context = textView.getContext();
        selectedColor = builder.selectedColor;
        cursorColor = builder.cursorColor;
        handleSize = (int) (builder.handleSizeDp * context.getResources().getDisplayMetrics().density);
        // Replaces any long-click and click listeners already set on the view; a long press always
        // selects the whole text.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                select(0, textView.getText().length());
                return true;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelecting()) {
                    dismiss();
                } else if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isSelecting() {
        // An empty range counts as no selection, which the forward action relies on.
        return start >= 0 && end > start;
    }

    public CharSequence getSelectedText() {
        return isSelecting() ? textView.getText().subSequence(start, end) : "";
    }

    /** Clears the selection, hides the handles and the bar. */
    public void dismiss() {
        // Taken before the reset, so the listener hears only about a real selection ending, not
        // about repeat calls.
        boolean wasSelecting = isSelecting();
        removeSpan();
        start = -1;
        end = -1;
        if (startHandle != null) {
            startHandle.hide();
            endHandle.hide();
        }
        if (operateWindow != null) {
            operateWindow.dismiss();
        }
        if (wasSelecting && dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void select(int from, int to) {
        // Without a layout, offsets cannot be placed on screen; an empty or reversed range is
        // ignored.
        if (textView.getLayout() == null || to <= from) {
            return;
        }
        if (!(textView.getText() instanceof Spannable)) {
            // Makes the text spannable once so the highlight span can be attached; later
            // selections reuse it.
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        }
        start = from;
        end = to;
        // Only one highlight span exists at a time: the old one is removed before the new range is
        // marked.
        removeSpan();
        span = new BackgroundColorSpan(selectedColor);
        ((Spannable) textView.getText()).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (startHandle == null) {
            startHandle = new Handle(true);
            endHandle = new Handle(false);
        }
        startHandle.show(start);
        endHandle.show(end);
        showOperateWindow();
    }

    private void removeSpan() {
        if (span != null && textView.getText() instanceof Spannable) {
            ((Spannable) textView.getText()).removeSpan(span);
        }
        span = null;
    }

    /** Screen position under the character at offset: x, y at the bottom of its line. */
    private int[] positionOf(int offset) {
        // The layout gives x and line bottom relative to the text area, so the padding and the
        // view's window location are added to get window coordinates.
        Layout layout = textView.getLayout();
        int[] location = new int[2];
        textView.getLocationInWindow(location);
        int line = layout.getLineForOffset(offset);
        int x = (int) layout.getPrimaryHorizontal(offset) + textView.getPaddingLeft() + location[0];
        int y = layout.getLineBottom(line) + textView.getPaddingTop() + location[1];
        return new int[] { x, y };
    }

    private void showOperateWindow() {
        if (operateWindow == null) {
            LinearLayout bar = new LinearLayout(context);
            bar.setBackgroundColor(0xEE333333);
            bar.addView(barItem(context.getString(R.string.copy_has_blank).trim(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text is read before dismiss clears the offsets.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, getSelectedText()));
                    dismiss();
                }
            }));
            bar.addView(barItem(context.getString(R.string.forward_has_blank).trim(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence selected = getSelectedText();
                    end = start; // picked, not dismissed: the screen stays for the forward
                    // Because end equals start, isSelecting is false here, so dismiss hides
                    // everything without calling the OnDismissListener.
                    dismiss();
                    if (selectListener != null) {
                        selectListener.onTextSelected(selected);
                    }
                }
            }));
            operateWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            operateWindow.setClippingEnabled(false);
        }
        int[] location = new int[2];
        textView.getLocationInWindow(location);
        int[] first = positionOf(start);
        int lineHeight = textView.getLineHeight();
        int y = Math.max(0, first[1] - lineHeight - handleSize * 2);
        if (operateWindow.isShowing()) {
            operateWindow.update(location[0], y, -1, -1);
        } else {
            operateWindow.showAtLocation(textView, Gravity.NO_GRAVITY, location[0], y);
        }
    }

    private TextView barItem(String text, View.OnClickListener listener) {
        TextView item = new TextView(context);
        // Item padding scales with the handle: half a handle vertically and a whole handle
        // horizontally.
        int padding = handleSize / 2;
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTextColor(Color.WHITE);
        item.setText(text);
        item.setOnClickListener(listener);
        return item;
    }

    /** A drag handle at one end of the selection. */
    private class Handle extends View {
        private final boolean isStart;
        private final PopupWindow window;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Handle(boolean isStart) {
            super(context);
            this.isStart = isStart;
            paint.setColor(cursorColor);
            window = new PopupWindow(this, handleSize, handleSize, false);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setClippingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws a filled circle with one square quarter: the top-right quarter for the start
            // handle and the top-left quarter for the end handle.
            float r = handleSize / 2f;
            canvas.drawCircle(r, r, r, paint);
            // the corner toward the text marks the exact end of the selection
            if (isStart) {
                canvas.drawRect(r, 0, handleSize, r, paint);
            } else {
                canvas.drawRect(0, 0, r, r, paint);
            }
        }

        void show(int offset) {
            int[] p = positionOf(offset);
            // The start handle sits left of its offset and the end handle right of it, so the
            // square corner touches the offset's point at the line bottom.
            int x = isStart ? p[0] - handleSize : p[0];
            if (window.isShowing()) {
                window.update(x, p[1], -1, -1);
            } else {
                window.showAtLocation(textView, Gravity.NO_GRAVITY, x, p[1]);
            }
        }

        void hide() {
            window.dismiss();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int[] location = new int[2];
                textView.getLocationOnScreen(location);
                // Converts the finger's screen point into a text offset, shifted half a handle
                // toward the text and one handle up, to the point that the handle's corner marks.
                float x = event.getRawX() - location[0] + (isStart ? handleSize / 2f : -handleSize / 2f);
                float y = event.getRawY() - location[1] - handleSize;
                int offset = textView.getOffsetForPosition(x, y);
                // Clamped so the range never becomes empty: start stays at least one below end,
                // and end at least one above start; e.g. dragging the start past end 10 gives from
                // 9.
                int from = isStart ? Math.min(offset, end - 1) : start;
                int to = isStart ? end : Math.max(offset, start + 1);
                // Redraws only when an end really moved; the range is also kept within the text
                // length.
                if (from != start || to != end) {
                    select(Math.max(0, from), Math.min(textView.getText().length(), to));
                }
            }
            return true;
        }
    }
}
