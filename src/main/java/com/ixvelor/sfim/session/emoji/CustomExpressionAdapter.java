/*
 * Feeds a grid or list of custom expression images. Each position maps to one ExpressionBean from
 * the list passed at construction. getView shows the fixed add-icon drawable for an entry flagged
 * as the add icon; for any other entry it hands the image and progress views to
 * ExpressionUtils.displayExpression to render the expression. Rows are recycled through a view
 * holder stored in the view tag.
 */
package com.ixvelor.sfim.session.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.expression.model.ExpressionBean;

import java.util.List;

/**
 *自定义的表情库图片展示
 */

public class CustomExpressionAdapter extends BaseAdapter {

    private List<ExpressionBean> expressions;

    private Context context;

    public CustomExpressionAdapter(Context context , List<ExpressionBean> expressions){
        this.context = context;
        this.expressions = expressions;

    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the view shows no cells.
        return expressions == null ? 0 : expressions.size();
    }

    @Override
    public Object getItem(int i) {
        return expressions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its two child views are looked up once. Recycled rows reuse
        // the holder kept in their tag, so those lookups are skipped.
        ExpressionViewHolder holder = null;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.expression_picker_view, null);
            holder=new ExpressionViewHolder();
            holder.image=(ImageView)convertView.findViewById(R.id.expression_picker_img);
            holder.progress=(ProgressBar)convertView.findViewById(R.id.expression_progress);
            convertView.setTag(holder);
        }else{
            holder=(ExpressionViewHolder)convertView.getTag();
        }

        final ExpressionBean expression=expressions.get(position);
        if(expression.isAddicon()){
            holder.image.setImageResource(R.drawable.expression_add);
        }else{
            ExpressionUtils.displayExpression(holder.image,holder.progress,expression);
        }
        return convertView;
    }

    class ExpressionViewHolder {
        public ImageView image;
        public ProgressBar progress;
    }

}
