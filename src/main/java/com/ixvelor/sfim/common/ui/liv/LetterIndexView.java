/*
 * Draws its letters evenly down its height in one colour and maps a touch's y position to a letter
 * cell. A letter is reported only when the finger enters a new cell, so sliding within one cell
 * does not repeat it. Lifting or cancelling clears the remembered cell and reports the end. The
 * letter array is never empty, so cell sizes and indexes stay valid.
 */
package com.ixvelor.sfim.common.ui.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical letter strip at the side of a contact list. Touching or sliding over it reports
 * the letter under the finger to its listener; lifting the finger reports the end.
 */
public class LetterIndexView extends View {

    public interface OnLetterTouchListener {
        void onLetterTouched(String letter);

        void onTouchEnd();
    }

    private static final String[] DEFAULT_LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] letters = DEFAULT_LETTERS;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.GRAY;
    private OnLetterTouchListener listener;
    /**
     * The cell last reported, or -1 between gestures, so a new touch on the same letter is
     * reported again.
     */
    private int touchedIndex = -1;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        invalidate();
    }

    public void setLetters(String[] letters) {
        // Null or empty input falls back to the default letters, which keeps the array non-empty
        // for drawing and touch mapping.
        this.letters = letters == null || letters.length == 0 ? DEFAULT_LETTERS : letters;
        invalidate();
    }

    public String[] getLetters() {
        return letters;
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / letters.length;
        float x = getWidth() / 2f;
        paint.setColor(normalColor);
        for (int i = 0; i < letters.length; i++) {
            // Centres each letter vertically in its cell, since ascent is negative. With a height
            // of 540 and 27 letters each cell is 20 px tall.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a cell index and clamps it, so a finger above or below the strip maps to the
        // first or last letter. With a height of 540 and 27 letters, y = 110 gives 5.5, so index
        // 5, which is "F".
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of cell reaches the listener, so moving within one letter does not
                // repeat the jump.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterTouched(letters[index]);
                    }
                }
                // Consuming the down event is what makes the following moves and the up arrive
                // here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                if (listener != null) {
                    listener.onTouchEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
