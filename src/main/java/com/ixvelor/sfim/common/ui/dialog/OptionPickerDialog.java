/*
 * A menu-style picker with one inflated row per string option. Clicking a row reports that row's
 * text to the listener and leaves the dialog open. The cancel button and taps on the root view
 * dismiss it. The five-argument constructor turns on selection tracking: it keeps the current and
 * previous index so restoreSelection can undo one change, and it excludes one index from selection
 * changes.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似 iOS 中弹出选择器，用于多选单
 */
public class OptionPickerDialog extends Dialog implements View.OnClickListener {
    public interface OptionPickerListener {
        void onItemSelected(String title);
    }

    private Context context;
    /**
     * Turned on only by the five-argument constructor, and only when its initial index lies within
     * items.
     */
    private boolean multiSelect = false;
    private int selectedIndex = -1;
    private int previousIndex = -1;
    /**
     * Holds the disabledIndex argument. Clicks on that row still notify the listener but leave the
     * selection unchanged.
     */
    private int initialIndex = -1;
    private List<String> items;
    private List<View> itemViews;
    private LinearLayout itemsContainer;
    private OptionPickerListener listener;
    private Button cancelButton;

    private ViewGroup root;

    public OptionPickerDialog(Context context, List<String> items, OptionPickerListener l) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.items = items;
        this.listener = l;
    }

    public OptionPickerDialog(Context context, List<String> items, int initialIndex, int disabledIndex, OptionPickerListener l) {
        this(context, items, l);
        // An out-of-range initialIndex, such as -1 or items.size(), leaves tracking off and
        // ignores disabledIndex.
        if (initialIndex >= 0 && initialIndex < items.size()) {
            this.multiSelect = true;
            this.selectedIndex = initialIndex;
            this.previousIndex = initialIndex;
            this.initialIndex = disabledIndex;
        }
    }

    private void syncItemViews() {
        if (!multiSelect || selectedIndex < 0 || selectedIndex >= items.size() || itemViews == null || !itemViews.isEmpty()) {
            return;
        }
    }

    /**
     * Undoes the last selection change. With initial index 2, a click on 4 makes previous 2 and
     * selected 4, and this call sets selected back to 2. previousIndex is not changed, so calling
     * it again has no further effect.
     */
    public void restoreSelection() {
        if (!multiSelect || previousIndex < 0 || previousIndex >= items.size()) {
            return;
        }

        selectedIndex = previousIndex;
        syncItemViews();
    }

    @Override
    public void onClick(View v) {
        // onCreate tags each row with its position, so the tag indexes items directly.
        final int tag = (Integer)v.getTag();
        if (multiSelect && tag != initialIndex) {
            previousIndex = selectedIndex;
            selectedIndex = tag;
            syncItemViews();
        }

        final String item = items.get(tag);

        // The listener receives the item text, not its index.
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window covers the screen so the root view can catch taps outside the menu rows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        root = (ViewGroup) View.inflate(context, R.layout.menu_dialog, null);
        itemsContainer = (LinearLayout) root.findViewById(R.id.menu_dialog_items_root);

        // Row views are collected only when selection is tracked.
        if (multiSelect) {
            itemViews = new ArrayList<>();
        }

        for (int i = 0; i < items.size(); ++i) {
            final View itemView = View.inflate(context, R.layout.menu_dialog_item, null);
            TextView button = (TextView) itemView.findViewById(R.id.menu_button);
            button.setText(items.get(i));
            itemView.setTag(i);

            // The first row hides its divider, so no line appears above the list.
            if (i == 0) {
                View dividerView = itemView.findViewById(R.id.divider_line);
                dividerView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(this);

            if (multiSelect) {
                this.itemViews.add(itemView);
            }

            itemsContainer.addView(itemView);
        }

        syncItemViews();

        cancelButton = (Button) root.findViewById(R.id.menu_dialog_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionPickerDialog.this.dismiss();
            }
        });

        // Taps on the backdrop dismiss the dialog, while clicks on rows go to the rows' own
        // listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionPickerDialog.this.dismiss();
            }
        });

        setContentView(root);
    }
}
