/*
 * Connects a letter strip to a list and a floating hint. Each letter touched shows the hint with
 * that letter and, if the map has a position for it, scrolls the list there. Lifting the finger
 * hides the hint. The map is read on every touch rather than copied, so changes to it take effect
 * at once. Hint views and the list may be null and are then skipped.
 */
package com.ixvelor.sfim.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * Ties a {@link LetterIndexView} to a list: while a letter is touched it is shown in the hint
 * (over its background) and the list jumps to the first row of that letter, looked up in the
 * shared letter-to-position map (which callers may refill at any time).
 */
public class IndexController {

    private final ListView listView;
    private final LetterIndexView indexView;
    private final TextView hintView;
    private final ImageView hintBackground;
    private final Map<String, Integer> positions;

    public IndexController(ListView listView, LetterIndexView indexView, TextView hintView,
                           ImageView hintBackground, Map<String, Integer> positions) {
        this.listView = listView;
        this.indexView = indexView;
        this.hintView = hintView;
        this.hintBackground = hintBackground;
        this.positions = positions;
    }

    /** Starts listening to the letter strip and shows it. */
    public void init() {
        indexView.setOnLetterTouchListener(new LetterIndexView.OnLetterTouchListener() {
            @Override
            public void onLetterTouched(String letter) {
                setHintVisible(true);
                if (hintView != null) {
                    hintView.setText(letter);
                }
                // A letter with no entry still shows the hint; the list just stays where it is.
                Integer position = positions == null ? null : positions.get(letter);
                if (position != null && listView != null) {
                    // Map positions count data rows only, so header rows are added. For example,
                    // "C" mapped to 12 with one header selects row 13.
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }

            @Override
            public void onTouchEnd() {
                setHintVisible(false);
            }
        });
        // init replaces any listener already on the strip and starts with the hint hidden until
        // the first touch.
        setHintVisible(false);
        show();
    }

    public void show() {
        indexView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        indexView.setVisibility(View.GONE);
        setHintVisible(false);
    }

    private void setHintVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        if (hintView != null) {
            hintView.setVisibility(v);
        }
        if (hintBackground != null) {
            hintBackground.setVisibility(v);
        }
    }
}
