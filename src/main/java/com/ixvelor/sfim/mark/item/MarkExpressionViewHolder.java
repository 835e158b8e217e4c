/*
 * Mark row for a custom expression image. After the base header is bound, it builds an
 * ExpressionBean from the attachment content's url, width and height. It then loads the image into
 * the row, showing a progress bar while it loads.
 */
package com.ixvelor.sfim.mark.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.zenrinex.timeline.model.CustomMessage;
import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class MarkExpressionViewHolder extends MarkBaseViewHolder {
    private ImageView expressionImage;

    private ProgressBar progressBar;

    public MarkExpressionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();
        this.expressionImage = (ImageView) itemView.findViewById(R.id.mark_expression_message_img);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_custom_expression);
    }

    @Override
    public void bindData(final TimelineAdapter timelineAdapter, final int groupPosition, final int itemPosition, final ItemData item, boolean isGroupLastItem) {
        super.bindData(timelineAdapter, groupPosition, itemPosition, item, isGroupLastItem);

        TimelineMessage timelineMessage = item.getTimelineModel();
        CustomMessage customMessage = (CustomMessage)timelineMessage;
        // With no attachment or content, the image view keeps its previous drawable.
        if(null==msgAttachment){
            return;
        }

        if(null==msgAttachment.content){
            return;
        }
        int width =msgAttachment.content.width;
        int height =msgAttachment.content.height;
        String url=msgAttachment.content.url;

        ExpressionBean emoticonInfo = new ExpressionBean(url, width, height);
        // The holder is reused across rows, so the previous binding's drawable is recycled first.
        // Only then is the view sized for the new expression and loading started.
        ExpressionUtils.recycleDrawable(expressionImage.getDrawable());
        ExpressionUtils.prepareView(expressionImage, emoticonInfo);
        ExpressionUtils.loadExpression(expressionImage, progressBar, emoticonInfo, true);
    }
}
