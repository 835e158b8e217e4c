/*
 * One line segment of the header drawing, stored as a center plus the offsets of both endpoints
 * from it, so the canvas can be moved, rotated and scaled around the center. As an Animation, its
 * applyTransformation only interpolates the paint alpha between fromAlpha and toAlpha.
 */
package evvirel.commons.ui.refreshable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class StoreHouseStroke extends Animation {

	/**
	 * Horizontal start offset for the pull animation, shrinking to 0 as the stroke settles.
	 */
	public float jitter;
	public int index;
	public PointF center;

	private PointF startOffset;
	private PointF endOffset;

	private final Paint paint = new Paint();

	private float fromAlpha = 1;
	private float toAlpha = 0.4f;

	public StoreHouseStroke(int index, PointF start, PointF end, int color,
			int lineWidth) {
		this.index = index;

		// For start (0,0) and end (10,4): center (5,2) with offsets (-5,-2) and (5,2).
		center = new PointF((start.x + end.x) / 2, (start.y + end.y) / 2);
		startOffset = new PointF(start.x - center.x, start.y - center.y);
		endOffset = new PointF(end.x - center.x, end.y - center.y);
		setColor(color);
		setStrokeWidth(lineWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setPaintAlpha(float alpha) {
		// Maps 0..1 onto 0..255; 0.4 gives 102.
		paint.setAlpha((int) (alpha * 255));
	}

	public void startFade(float fromAlpha, float toAlpha) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		// Restarts the animation; frames are only applied when onDraw calls getTransformation.
		super.start();
	}

	public void setStrokeWidth(int width) {
		paint.setStrokeWidth(width);
	}

	public void drawStroke(Canvas canvas) {
		canvas.drawLine(startOffset.x, startOffset.y, endOffset.x, endOffset.y,
				paint);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		// Fading 1 to 0.4 at time 0.5 gives alpha 0.7.
		setPaintAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setRandomJitter(int multi) {
		// nextInt gives 0..multi-1, so jitter ranges from 1 to multi; multi must be positive or
		// nextInt throws.
		this.jitter = -(new Random().nextInt(multi)) + multi;
	}

}
