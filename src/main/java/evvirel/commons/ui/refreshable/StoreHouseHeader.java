/*
 * A header that draws text as line strokes and animates them from RefreshableLayout callbacks. The
 * strokes come from TextPathBuilder via setText, or from raw segments via setPaths. While pulling,
 * onPullProgress stores a progress from 0 to 1, and each stroke drops in from above and to the
 * right, rotating and scaling into place with a start staggered by index. onRefreshing starts
 * LoadingAnimator, which restarts each stroke's alpha fade in sequence, and onDraw keeps
 * invalidating while loading. onRefreshComplete and onRefreshReset stop it. onMeasure fixes the
 * height to the text height plus top and bottom offsets.
 */
package evvirel.commons.ui.refreshable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;

import java.util.ArrayList;

import evvirel.commons.util.DisplayUtils;

/**
 * StoreHouseHeader 头部加载控件
 */
public class StoreHouseHeader extends View implements RefreshHeaderListener {

	/**
	 * List order sets both the pull stagger and the loading fade order.
	 */
	public ArrayList<StoreHouseStroke> parts = new ArrayList<StoreHouseStroke>();

	private int lineWidth = -1;
	private float scale = 1;
	/**
	 * Overwritten in onMeasure with the top offset.
	 */
	private int dropHeight = -1;
	/**
	 * Share of the progress range over which each stroke animates; the rest is spread across the
	 * strokes as staggered start points.
	 */
	private float overlapRatio = 0.7f;
	/**
	 * Upper bound for each stroke's random horizontal start offset.
	 */
	private int halfScreenWidth = -1;
	private float progress = 0;
	/**
	 * 轮廓宽
	 */
	private int contentWidth = 0;
	/**
	 * 轮廓高
	 */
	private int contentHeight = 0;
	/**
	 * X方位
	 */
	private int offsetX = 0;
	/**
	 * Y方位
	 */
	private int offsetY = 0;

	/**
	 * Alpha of a stroke that has fully settled after a pull; during loading the fade runs from
	 * fromAlpha to toAlpha.
	 */
	private float maxAlpha = 0.4f;
	private float fromAlpha = 1f;
	private float toAlpha = 0.4f;

	/**
	 * 加载中动画时间
	 */
	private int loadingAniDuration = 1000;
	/**
	 * 起伏周期
	 */
	private int cycleDuration = 1000;
	/**
	 * 每一节的时值
	 */
	private int partDuration = 400;

	/**
	 * Reused for every stroke's getTransformation call in onDraw.
	 */
	private Transformation transformation = new Transformation();
	private boolean loading = false;
	private LoadingAnimator animator = new LoadingAnimator();

	/**
	 * -1 as an ARGB int is opaque white.
	 */
	private int color = -1;

	public StoreHouseHeader(Context context) {
		super(context);
		init();
	}

	public StoreHouseHeader(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public StoreHouseHeader(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init();
	}

	private void init() {
		Context context = getContext();
		lineWidth = DisplayUtils.dipToPx(context, 1f);
		dropHeight = DisplayUtils.dipToPx(context, 40f);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		halfScreenWidth = dm.widthPixels / 2;
	}

	private class LoadingAnimator implements Runnable {
		private int step = 0;
		private int framesPerCycle = 0;
		private int visibleRounds = 0;
		private int frameInterval = 0;
		private boolean running = true;

		private void start() {
			// With no strokes the animator never schedules itself.
			if (parts.isEmpty()) {
				return;
			}
			running = true;
			step = 0;
			// Example: 1000 ms and 50 strokes give frameInterval 20, framesPerCycle 50 and
			// visibleRounds 2. With no strokes nothing is animated, and with more strokes than
			// loadingAniDuration in ms the frame interval stays at 1 ms.
			frameInterval = Math.max(1, loadingAniDuration / parts.size());
			framesPerCycle = cycleDuration / frameInterval;
			visibleRounds = parts.size() / framesPerCycle + 1;
			// The first frame runs synchronously, then run reposts itself every frameInterval ms.
			run();
		}

		private void stop() {
			running = false;
			// Removes the queued next frame, and running stops run from reposting.
			removeCallbacks(this);
		}

		@Override
		public void run() {
			int index;
			// pick the correct line to animate
			int offset = step % framesPerCycle;
			for (int i = 0; i < visibleRounds; i++) {
				index = offset + (framesPerCycle * i);
				// only animate lines that have already been reached
				if (index <= step) {
					// Wraps the candidate back into the stroke list.
					index = index % parts.size();
					StoreHouseStroke part = parts.get(index);
					part.setFillAfter(false);
					part.setFillEnabled(true);
					part.setFillBefore(false);
					part.setDuration(partDuration);
					// Restarts this stroke's fade from fromAlpha to toAlpha over partDuration ms.
					part.startFade(fromAlpha, toAlpha);
				}
			}
			step++;
			if (running) {
				postDelayed(this, frameInterval);
			}
		}
	}

	private void startLoading() {
		loading = true;
		animator.start();
		// Starts the onDraw redraw loop that advances the fades.
		invalidate();
	}

	private void stopLoading() {
		loading = false;
		animator.stop();
	}

	private int getBottomOffset() {
		// Padding plus 10 dp, shared by onMeasure for height and drawing offset.
		return getPaddingBottom() + DisplayUtils.dipToPx(getContext(), 10f);
	}

	private int getTopOffset() {
		return getPaddingTop() + DisplayUtils.dipToPx(getContext(), 10f);
	}

	private void setProgress(float progress) {
		this.progress = progress;
	}

	/**
	 * 字体颜色
	 */
	public StoreHouseHeader setColor(int color) {
		this.color = color;
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).setColor(color);
		}
		return this;
	}

	/**
	 * 文字
	 */
	public void setText(String text) {
		// Size 25 becomes a 0.25 factor in setTextWithSize.
		setTextWithSize(text, 25);
	}

	public void setTextWithSize(String text, int fontSizeDB) {
		setPaths(TextPathBuilder.buildPaths(text, fontSizeDB * 0.01f, 14));
	}

	/**
	 * 字体路径
	 */
	public void setPaths(ArrayList<float[]> paths) {
		// Layout is requested only when strokes existed before this call.
		boolean flag = parts.size() > 0;
		parts.clear();
		Context context = getContext();
		float maxX = 0;
		float maxY = 0;
		PointF start, end;
		for (int i = 0; i < paths.size(); i++) {
			float[] path = paths.get(i);
			// Coordinates are converted from dp to px and multiplied by scale, so setScale must
			// come before this call to take effect.
			start = new PointF(DisplayUtils.dipToPx(context, path[0]) * scale,
					DisplayUtils.dipToPx(context, path[1]) * scale);
			end = new PointF(DisplayUtils.dipToPx(context, path[2]) * scale,
					DisplayUtils.dipToPx(context, path[3]) * scale);
			maxX = Math.max(maxX, start.x);
			maxX = Math.max(maxX, end.x);
			maxY = Math.max(maxY, start.y);
			maxY = Math.max(maxY, end.y);
			StoreHouseStroke part = new StoreHouseStroke(i, start, end, color,
					lineWidth);
			// init random jitter each part
			part.setRandomJitter(halfScreenWidth);
			parts.add(part);
		}
		// The size is taken from the largest coordinates, so space left of or above the smallest
		// one is included; a max x of 99.2 gives a width of 100.
		contentWidth = (int) Math.ceil(maxX);
		contentHeight = (int) Math.ceil(maxY);
		if (flag) {
			requestLayout();
		}
	}

	@Override
	public void onRefreshReset(RefreshableLayout layout, View headerView) {
		stopLoading();
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).setRandomJitter(halfScreenWidth);
		}
	}

	@Override
	public void onPullProgress(RefreshableLayout layout, View headerView,
			float ratio) {
		// Ratios beyond the pull threshold exceed 1 and are clamped.
		setProgress(Math.min(1, ratio));
		invalidate();
	}

	@Override
	public void onPullStateChanged(RefreshableLayout layout, View headerView,
			boolean shouldToDrop) {
	}

	@Override
	public void onReadyToRefresh(RefreshableLayout layout, View headerView) {
	}

	@Override
	public void onRefreshing(RefreshableLayout layout, View headerView) {
		startLoading();
	}

	@Override
	public void onRefreshComplete(RefreshableLayout layout, View headerView) {
		stopLoading();
	}

	public int getLoadingAniDuration() {
		return loadingAniDuration;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float progress = this.progress;
		int restoreCount = canvas.save();

		StoreHouseStroke part;
		float x, y;
		int count = parts.size();
		for (int i = 0; i < count; i++) {
			canvas.save();
			part = parts.get(i);
			x = offsetX + part.center.x;
			y = offsetY + part.center.y;
			// getTransformation advances the stroke's fade, which sets its paint alpha.
			if (loading) {
				part.getTransformation(getDrawingTime(), transformation);
				canvas.translate(x, y);
			} else {
				// At progress 0 no stroke is drawn and the jitters are rerolled for the next pull.
				if (progress == 0) {
					part.setRandomJitter(halfScreenWidth);
					continue;
				}
				// With 10 strokes, i = 5 gives base 0.15 and end 0.15; the stroke is fully placed
				// from progress 0.85, and at progress 0.5 realProgress is (0.5 - 0.15) / 0.7 =
				// 0.5.
				float baseProgress = (1 - overlapRatio) * i / count;
				float endProgress = 1 - overlapRatio - baseProgress;
				float realProgress;

				Matrix matrix;
				if (progress == 1 || progress >= 1 - endProgress) {
					canvas.translate(x, y);
					part.setPaintAlpha(maxAlpha);
				} else {
					if (progress <= baseProgress) {
						realProgress = 0;
					} else {
						realProgress = Math.min(1,
								(progress - baseProgress) / overlapRatio);
					}
					float jitter = part.jitter * (1 - realProgress);
					float transY = -dropHeight * (1 - realProgress) + y;

					matrix = new Matrix();
					// The segment is stored relative to its center, so rotation and scaling happen
					// about the center before it is moved into place.
					matrix.postRotate(360 * realProgress);
					matrix.postScale(realProgress, realProgress);
					matrix.postTranslate(x + jitter, transY);
					part.setPaintAlpha(maxAlpha * realProgress);

					canvas.concat(matrix);
				}
			}
			part.drawStroke(canvas);
			canvas.restore();
		}

		// Forces another frame so the fades keep advancing while loading.
		if (loading) {
			invalidate();
		}

		canvas.restoreToCount(restoreCount);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to the text height plus offsets; width follows the parent's spec.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(
						getTopOffset() + contentHeight + getBottomOffset(),
						MeasureSpec.EXACTLY));
		// Centers the text; text wider than the view gives a negative offset.
		offsetX = (getMeasuredWidth() - contentWidth) / 2;
		offsetY = getTopOffset();
		// A stroke at realProgress 0 therefore starts exactly one top offset above its settled
		// position.
		dropHeight = getTopOffset();
	}

	public void setLoadingAniDuration(int duration) {
		loadingAniDuration = duration;
		// The cycle length follows the loading duration.
		cycleDuration = loadingAniDuration;
	}

	public void setScale(float scale) {
		// Affects only strokes built by a later setPaths call.
		this.scale = scale;
	}

}
