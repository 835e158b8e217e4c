/*
 * Draws a white rounded box with a thin strip along its bottom: the unfinished color spans the
 * whole strip and the finished color covers it from the left in proportion to the percentage, with
 * the number and a smaller % sign in the middle. Colors and text sizes are read once in the
 * three-argument constructor, which the other two delegate to; the corner radius is set while
 * measuring; setProgress clamps and schedules a redraw, and onDraw derives all geometry from the
 * measured size.
 */
package com.ixvelor.sfim.me.service.sfdownload.exview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvelor.fslinker.R;

/**
 * 继承自View,自定义圆角矩形显示的进度条
 *
 */
public class RoundedRectProgressBar extends View {

	/**
	 * 未完成进度的颜色
	 */
	private int secondaryColor;

	/**
	 * 已完成进度的颜色
	 */
	private int progressColor;

	/**
	 * 进度条中%和文字的颜色
	 */
	private int textColor;
	/**
	 * 进度百分比数据字体
	 */
	private float textSize;

	/**
	 * 进度百分比符号%字体
	 */
	private float smallTextSize;
	/**
	 * One anti-aliased paint is reconfigured for each shape and text run in onDraw, so every draw
	 * step sets its own color, style or size before use.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * 已完成宽度
	 */
	private float progressWidth;

	/**
	 * 进度条高度
	 */
	private float barHeight;

	/**
	 * 设置圆角大小
	 */
	private float radius;

	/**
	 * 当前进度百分比
	 */
	int progress = 0;

	public RoundedRectProgressBar(Context context) {
		this(context, null);
	}

	public RoundedRectProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedRectProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		/**
		 * 获得我们所定义的自定义样式属性
		 */
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.RoundedRectProgressBar, defStyle, 0);
		int n = a.getIndexCount();
		// Only attributes actually present are visited, so a field whose attribute is absent keeps
		// its Java default of 0, not the fallback passed to getColor or getDimension; the case
		// numbers are positions in the styleable attribute array.
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				secondaryColor = a.getColor(attr, Color.GRAY);
				break;
			case 1:
				progressColor = a.getColor(attr, Color.GREEN);
				break;
			case 2:
				textColor = a.getColor(attr, Color.WHITE);
				break;
			case 3:
				textSize = a.getDimension(attr, 12);
				break;
			case 4:
				smallTextSize = a.getDimension(attr, 12);
				break;

			default:
				break;
			}
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Geometry is rebuilt from the measured size each pass: width 300 and progress 40 give a
		// finished strip 120 wide, and height 95 gives a strip 9 high because height / 10 is
		// integer division.
		super.onDraw(canvas);

		/**
		 * 已完成宽度
		 */
		progressWidth = getMeasuredWidth() * progress / 100.0f;
		/**
		 * 进度条高度
		 */
		barHeight = getMeasuredHeight() / 10;
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(),
				getMeasuredHeight()), radius, radius, paint);
		paint.setColor(secondaryColor);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(new RectF(0, getMeasuredHeight() - barHeight,
				getMeasuredWidth(), getMeasuredHeight()), radius, radius, paint);
		paint.setColor(progressColor);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(new RectF(0, getMeasuredHeight() - barHeight,
				progressWidth, getMeasuredHeight()), radius, radius, paint);
		/**
		 * 画进度百分比
		 */
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		String text = String.valueOf(progress);
		float x = getMeasuredWidth() / 2;
		float y = getMeasuredHeight() / 2;
		canvas.drawText(text, x - paint.measureText(text) / 2, y, paint);
		paint.setTextSize(smallTextSize);
		// The % sign's position uses widths measured at the smaller text size, since the paint
		// size was just changed.
		canvas.drawText("%", x + paint.measureText(text) + paint.measureText("%"), y, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		radius = 5;
	}

	/**
	 * 设置当前进度条进度百分比
	 * 
	 * @param x 进度百分比，超出0~100时取边界值
	 */
	public void setProgress(int x) {
		// Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0.
		if (x > 100) {
			progress = 100;
		} else {
			progress = x < 0 ? 0 : x;
		}
		// postInvalidate rather than invalidate, so callers need not be on the UI thread.
		postInvalidate();
	}
}
