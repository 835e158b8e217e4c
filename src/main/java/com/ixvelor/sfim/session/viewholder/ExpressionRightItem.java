/*
 * Shows a sent expression (sticker) message. bind() takes the ExpressionBean from the
 * CustomExpressionAttachment, releases the drawable left in the reused ImageView, shows the
 * expression and starts loading it with the download progress bar. In select mode, taps on the row
 * or the image toggle the selection checkbox; otherwise they do nothing. onRecycle releases the
 * image's drawable again.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.expression.database.ExpressionUtils;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.session.model.extension.CustomExpressionAttachment;

public class ExpressionRightItem extends MsgViewHolder {

	private ImageView expressionImage;
	private ProgressBar downloadProgress;
	
	private RelativeLayout layout;
	
	@Override
	protected int getLayoutId() {
		return R.layout.expression_message_view_right_item;
	}

	@Override
	protected int getSide() {
		return 1;
	}

	@Override
	protected void init() {
		super.init();
		expressionImage = (ImageView) rootView.findViewById(R.id.expression_message_img);
		downloadProgress = (ProgressBar) rootView.findViewById(R.id.sns_audio_download_progressBar);
		layout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
		// The expression image serves as the holder's content view, which the second click
		// listener below uses.
		contentView = expressionImage;
	}

	@Override
	protected void bind(Object data) {
		super.bind(data);
		ExpressionBean value = ((CustomExpressionAttachment) item.getMessage().getAttachment()).getValue();
		// The reused view may still show the previous message's expression, so that drawable is
		// released first.
		ExpressionUtils.recycleDrawable(expressionImage.getDrawable());
		ExpressionUtils.showExpression(expressionImage, value);
		ExpressionUtils.loadExpression(expressionImage, downloadProgress, value, true);
		
		// Row and image share the same select-mode toggle.
		layout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                if(selectMode)
                {
                    boolean flag = selectBox.isChecked();
                    selectBox.setChecked(!flag);
                    return;
                }
            }
        });
		contentView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                if(selectMode)
                {
                    boolean flag = selectBox.isChecked();
                    selectBox.setChecked(!flag);
                    return;
                }
            }
        });
	}

	@Override
	public void onRecycle() {
		// Releases the shown drawable through ExpressionUtils when the row is recycled.
		ExpressionUtils.recycleDrawable(expressionImage.getDrawable());
	}

}
