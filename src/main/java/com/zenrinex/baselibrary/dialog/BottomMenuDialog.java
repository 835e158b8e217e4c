/*
 * Builds a bottom-anchored selection dialog whose rows come from string resource ids, each with an
 * optional icon, configured through chained setters before build() is called. build() inflates the
 * outer layout, stretches it to the display width and pins the window to the bottom-left corner,
 * then addItems inflates one row per item into the ll_items container. Tapping a row dismisses the
 * dialog and then passes that row's resource id to the listener, while the cancel view cancels the
 * dialog. Rows are created only inside build(), so setters called afterwards have no effect on a
 * dialog that has already been built; the dialog field is shared between build() and the row click
 * handlers.
 */
package com.zenrinex.baselibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinex.baselibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomMenuDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(Integer item);
    }

    private Context context;
    private Dialog dialog;
    private Display display;
    private OnItemSelectedListener listener;
    /**
     * Each entry is a string resource id; addItems resolves it with getString for the label and
     * hands the same id back to the listener.
     */
    private List<Integer> items = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();
    /**
     * A replacement row layout must contain a TextView with id tv_item, since the result of that
     * lookup is used without a check; iv_icon is optional.
     */
    private int layoutRes = R.layout.base_library_select_bottom_menu_item;

    public BottomMenuDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private void addItems(ViewGroup container) {
        for (int i = 0; i < items.size(); i++) {
            final Integer item = items.get(i);
            // When there are fewer icons than items, the last icon repeats. For example, 3 items
            // and 1 icon give indices 0, 0, 0. With no icons, size() - 1 is -1 and the icon is
            // hidden.
            int iconIndex = i < icons.size() ? i : icons.size() - 1;
            View itemView = LayoutInflater.from(context).inflate(layoutRes, container, false);
            TextView label = itemView.findViewById(R.id.tv_item);
            label.setText(context.getString(item));
            ImageView icon = itemView.findViewById(R.id.iv_icon);
            // The row layout may leave out iv_icon, in which case only the label is set.
            if (icon != null) {
                if (iconIndex != -1) {
                    icon.setImageResource(icons.get(iconIndex));
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs, so the listener can open
                    // another dialog without this one still showing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    listener.onItemSelected(item);
                }
            });
            container.addView(itemView);
        }
    }


    public Dialog build() {
        // The layout is inflated with a null parent because it becomes the dialog's root content
        // view.
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(context).inflate(R.layout.base_library_select_bottom_menu, null);
        // The minimum width is the full display width, so the sheet spans the screen even when its
        // rows are narrow.
        layout.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.ActionSelecDialogStyle);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets places the window flush against the bottom
        // edge and the left edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A tap outside the window or the back key cancels the dialog, the same as the cancel view
        // does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        ViewGroup itemsContainer = layout.findViewById(R.id.ll_items);

        // This must run after setContentView and after the setters, because it reads items, icons,
        // layoutRes and the dialog field.
        addItems(itemsContainer);

        TextView cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public BottomMenuDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomMenuDialog setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces any earlier items instead of appending to them.
     */
    public BottomMenuDialog setItems(Integer... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        return this;
    }

    /**
     * Replaces any earlier icons; the icon list is matched to the items by position.
     */
    public BottomMenuDialog setIcons(Integer... icons) {
        this.icons.clear();
        this.icons.addAll(Arrays.asList(icons));
        return this;
    }

}
