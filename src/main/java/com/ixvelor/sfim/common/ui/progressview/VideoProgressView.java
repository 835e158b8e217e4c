/*
 * Draws a black bar over a red background that grows across the view for a fixed time, redrawing
 * itself frame by frame. The growth rate is fixed at construction as screen width divided by
 * totalTime in milliseconds. While running is true, each onDraw adds the time since the previous
 * frame, times that rate, to countWidth and invalidates again. When the bar reaches the measured
 * width, it resets the width, the start time and the running flag.
 */
package com.ixvelor.sfim.common.ui.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ixvelor.fslinker.R;

public class VideoProgressView extends View {

	private Context context;
	private int unit = 1000;

	public VideoProgressView(Context context) {
		this(context, null);
	}

	public VideoProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoProgressView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
		this.context = context;
		initView();

	}

	// 进度条消耗的时间 ms
	float totalTime = 60 * unit;
	float pixelsPerMs = 0;
	Paint paint;

	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		// Field initializers run before the constructor body, so totalTime is already 60000 here.
		// For example, a 1080 px wide screen gives 1080 / 60000 = 0.018 px per ms.
		pixelsPerMs = width / (totalTime * 1.0f);
		setBackgroundColor(getResources().getColor(R.color.color_freshred));
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(com.zenrinex.avchat.R.color.black));
	}

	private WindowManager windowManager;
	private long startTime = -1;
	private boolean running = false;
	private boolean leftToRight = true;
	private float countWidth = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float leftX = 0;
		float rightX = 0;
		if (!running) {
			canvas.drawRect(0, 0, countWidth, getMeasuredHeight(), paint);
			return;
		}
		// The first running frame only records the start time and asks for another frame, so
		// growth is measured from the first drawn frame.
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
			canvas.drawRect(0, 0, countWidth, getMeasuredHeight(), paint);
			invalidate();
			return;
		}
		// 处理实心
		long curTime = System.currentTimeMillis();
		// The growth is the time since the last frame, not since the start, because startTime is
		// moved forward at each frame. For example, 16 ms at 0.018 px/ms adds 0.288 px.
		countWidth += pixelsPerMs * (curTime - startTime) * 1.0f;
		if (countWidth > getMeasuredWidth())
			countWidth = getMeasuredWidth();
		Log.d("VideoProgressView", "onDraw() called with: countWidth = [" + countWidth + "]");
		if (leftToRight) {
			leftX = 0;
			rightX = countWidth;
		} else {
			// When leftToRight is false, the bar is anchored to the right edge and grows leftward.
			leftX = getMeasuredWidth() - countWidth;
			rightX = getMeasuredWidth();
		}
		canvas.drawRect(leftX, 0, rightX, getMeasuredHeight(), paint);
		if (countWidth < getMeasuredWidth() && running) {
			startTime = System.currentTimeMillis();
			invalidate();
		} else {
			countWidth = 0;
			startTime = -1;
			running = false;

		}
	}

}
