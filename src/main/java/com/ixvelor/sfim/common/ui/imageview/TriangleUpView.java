/*
 * Draws an upward-pointing triangle spanning the whole view: apex at the top center, base along
 * the bottom edge. Each draw fills the closed path white, then strokes only the two slanted sides
 * in a second color, so the base gets no outline.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenrinex.avchat.R;

/**
 * 尖角朝上的三角形
 */
public class TriangleUpView extends View {

	public TriangleUpView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public TriangleUpView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		Path path = new Path();
		
		// Integer division shifts the apex left for odd widths, e.g. width 11 puts it at x = 5.
		path.moveTo(width / 2, 0);
		path.lineTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width / 2, 0);
		path.close();

		// 绘制白色填充三角形
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);

		// 先实心白色三角形
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		
        // 绘制两条斜边的描边
		paint.setColor(getResources().getColor(com.ixvelor.fslinker.R.color.im_list_select_hover));
		paint.setStyle(Paint.Style.STROKE);	
       
		// Separate lines rather than stroking the path keep the base edge unoutlined.
		canvas.drawLine(width / 2, 0, 0, height, paint);
		canvas.drawLine(width, height, width / 2, 0, paint);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only delegates, so the size comes from View's default measurement.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
