/*
 * Wraps one menu row view around an ItemState. The constructors look up the child views once;
 * refresh copies the model's label, icon and selection into them and decides whether the row
 * reacts to clicks. The unread view is only exposed, never set by refresh.
 */
package com.ixvelor.sfim.main.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.model.ItemState;

/**
 * 更多菜单列表项视图
 */
public class MainMenuItemHolder {

    private TextView nameText;

    private ImageView iconView;

    private ImageView arrowView;

    private View unreadView;

    private ItemState model;

    private View rootView;

    private View.OnClickListener clickListener;

    public MainMenuItemHolder(View view, ItemState model) {
        this.model = model;
        rootView = view;
        bindViews();
    }

    public MainMenuItemHolder(View view, ItemState model, View.OnClickListener l) {
        this(view, model);
        clickListener = l;
    }

    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        // This id comes from a different R class than the other lookups.
        iconView = (ImageView) rootView.findViewById(com.zenrinex.avchat.R.id.iv_icon);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        unreadView = rootView.findViewById(R.id.v_unread);
    }

    public void refresh() {
        if (model == null) {
            return;
        }

        nameText.setText(model.getLabel());
        iconView.setImageResource(model.getSize());
        // INVISIBLE keeps the arrow's space in the layout, so unselected rows stay aligned with
        // selected ones.
        if (model.isSelected()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }
        // The listener is attached only when the item is enabled and a listener was given;
        // otherwise it is cleared so an earlier refresh cannot leave the row clickable.
        if (model.isEnabled() && clickListener != null) {
            rootView.setClickable(true);
            rootView.setOnClickListener(clickListener);
        } else {
            rootView.setClickable(false);
            rootView.setOnClickListener(null);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public View getUnreadView() {
        return unreadView;
    }
}
