/*
 * Renders each ExpressionBean in the expression grid and supports drag reordering through
 * BaseDragAdapter's hooks. It holds the caller's list by reference, so moveItem reorders the same
 * list the owner saves from. An edit-mode flag changes the add tile's image and shows delete marks
 * on the other tiles. notifyEditStart forwards a start-of-edit signal to the registered
 * EditModeListener. The item at selectedPosition is drawn invisible, and the add tile can never be
 * moved.
 */
package com.ixvelor.sfim.expression.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.gridview.BaseDragAdapter;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.meeting.item.ViewFinder;

import java.util.Collections;
import java.util.List;

public class ExpressionAdapter extends BaseDragAdapter {
    private Context context;
    private List<ExpressionBean> expressions;
    private boolean editMode = false;

    private EditModeListener listener;

    public ExpressionAdapter(List<ExpressionBean> expressions, Context context, EditModeListener listener) {
        this.expressions = expressions;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void notifyEditStart() {
        if (listener != null) {
            listener.onEditStart();
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        // Hides the given position on the next redraw; -1 hides nothing.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Shifts the item by adjacent swaps; e.g. [A,B,C,D] moving 1 to 3 swaps (1,2) then (2,3),
        // giving [A,C,D,B]. The final set places the saved item at newPosition.
        ExpressionBean item = expressions.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(expressions, i, (i + 1));
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(expressions, i, (i - 1));
            }
        }
        expressions.set(newPosition, item);

    }

    /**
     * -1 means no item is hidden.
     */
    private int selectedPosition = -1;

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return this.editMode;
    }

    @Override
    public boolean isItemMovable(int oldPosition) {
        // Positions outside 0..getCount()-1 are not movable, and neither is the add tile.
        if (oldPosition > (getCount() - 1)) {
            return false;
        }
        if (!(oldPosition < 0)) {
            return !expressions.get(oldPosition).isAddicon();
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (expressions == null) {
            return 0;
        }
        return expressions.size();
    }

    @Override
    public Object getItem(int position) {
        return expressions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // convertView is reused when given, and child views are looked up through ViewFinder's
            // cache.
            view = LayoutInflater.from(context).inflate(R.layout.expression_manage_item, parent, false);
        }
        ExpressionBean bean = expressions.get(position);
        ImageView img = (ImageView) ViewFinder.findViewCached(view, R.id.expression_img);
        ImageView delete = (ImageView) ViewFinder.findViewCached(view, R.id.expression_delete);
        ProgressBar pgb = (ProgressBar) ViewFinder.findViewCached(view, R.id.expression_progress);

        // The add tile never shows a delete mark, and its image depends on editMode.
        if (bean.isAddicon()) {
            delete.setVisibility(View.GONE);
            img.setImageResource(editMode ? R.drawable.chat_icon_addemoji_pre : R.drawable.expression_add);
        } else {
            ExpressionUtils.displayExpression(img, pgb, bean);
            delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }

        // Visibility is set both ways because a recycled view may still be INVISIBLE from another
        // position.
        if (selectedPosition == position) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Implemented by the screen that must react when editing starts from the grid.
     */
    public interface EditModeListener {
        public void onEditStart();
    }

}
