/*
 * Draws a rounded bubble with an arrow on one side, filled with either a solid color or a bitmap.
 * Each draw goes through drawBubble, which prepares the paint for the bubble type, rebuilds the
 * path for the arrow side and fills it. In bitmap mode a BitmapShader is created lazily, and its
 * matrix scales the bitmap to the intrinsic size and moves it to the bounds origin. The path
 * builders overwrite arrowOffset when centering, so that field carries over between draws.
 */
package evvirel.commons.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 在Android上实现聊天对话框的气泡框效果，以及可定制
 * 箭头的大小，圆角多少，箭头位置等等
 */
public class BubbleDrawable extends Drawable {

	/**
	 * 枚举气泡框的气泡样式，
	 * 包括ARGB色彩、位图样式
	 */
	public enum BubbleType {

		COLOR, BITMAP

	}

	/**
	 * 枚举气泡框箭头前置的四个方向靠左、靠右、
	 * 靠上、靠下
	 */
	public enum ArrowLocation {

		/**
		 * Each side has a fixed int code from 0 to 3, which mapIntToValue maps back to the side.
		 */
		LEFT(0), RIGHT(1), TOP(2), BOTTOM(3);

		private int mValue;

		ArrowLocation(int value) {
			this.mValue = value;
		}

		/**
		 * Searches the four values in turn, and any unmatched code falls back to LEFT: 3 gives
		 * BOTTOM, while 7 or -1 gives LEFT.
		 */
		public static ArrowLocation mapIntToValue(final int intValue) {
			for (ArrowLocation arrowLocation : ArrowLocation.values()) {
				if (intValue == arrowLocation.getIntValue()) {
					return arrowLocation;
				}
			}

			return getDefault();
		}

		public static ArrowLocation getDefault() {
			// default
			return LEFT;
		}

		public int getIntValue() {
			return this.mValue;
		}

	}

	/**
	 * 气泡框的箭头位置
	 */
	private ArrowLocation arrowLocation;

	/**
	 * 气泡箭头宽度
	 */
	private float arrowWidth;

	/**
	 * 气泡箭头高度
	 */
	private float arrowHeight;

	/**
	 * 是否居中对齐，否就靠上或靠左对齐
	 */
	private boolean centerArrow;

	/**
	 * 箭头在所在边上的偏移位置
	 */
	private float arrowOffset;

	/**
	 * 气泡四边圆角矩形半径
	 */
	private float cornerRadius;

	/**
	 * 气泡框绘制策略
	 */
	private BubbleType bubbleType;

	/**
	 * 处理Canvas绘制气泡框的图形
	 */
	private Paint paint;

	/**
	 * 处理Canvas绘制气泡框的路径
	 */
	private Path path;

	/**
	 * 用位图资源bitmap作为PaintShader图形
	 */
	private BitmapShader shader;

	/**
	 * 如果气泡样式为位图资源，此类引用被填充
	 */
	private Bitmap bitmap;

	/**
	 * 气泡框颜色
	 */
	private int color;

	/**
	 * 气泡框背景位图资源描述，
	 * 基于此创建{@link BitmapShader}图形
	 */
	private Drawable drawable;

	/**
	 * A BitmapDrawable returns its own bitmap whatever size is asked for. Any other drawable is
	 * drawn into a new ARGB_8888 bitmap of width by height, which also moves that drawable's
	 * bounds to 0,0. Bitmap.createBitmap rejects a zero width or height, so empty bounds fail
	 * here.
	 */
	private Bitmap createBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * The scale is intrinsic size over bitmap size, followed by a shift to the bounds' top-left.
	 * Example: a 200x100 bitmap with an intrinsic size of 100x50 scales by 0.5 on each axis, and
	 * bounds starting at (30,40) move it there.
	 */
	private void updateShaderMatrix() {
		// 初始化一个空的Matrix，处理坐标变换
		Matrix matrix = new Matrix();
		matrix.set(null);

		// 绘制位图原始尺寸
		float bitmapWidth = this.bitmap.getWidth();
		float bitmapHeight = this.bitmap.getHeight();

		// 基于原始位图资源尺寸
		float scaleFactorX = getIntrinsicWidth() / bitmapWidth;
		float scaleFactorY = getIntrinsicHeight() / bitmapHeight;

		// 缩放到固有尺寸
		matrix.postScale(scaleFactorX, scaleFactorY);

		// 按边界平移
		Rect rect = getBounds();
		matrix.postTranslate(rect.left, rect.top);

		// 把位图资源坐标变换赋值给Shader图形对象
		this.shader.setLocalMatrix(matrix);
	}

	/**
	 * Color mode only sets the paint color. Bitmap mode with no bitmap returns before drawing
	 * anything, so nothing appears.
	 */
	private void drawBubble(Canvas canvas) {
		switch (bubbleType) {
			case COLOR:
				paint.setColor(color);
				break;

			case BITMAP:
				if (bitmap == null) {
					return;
				}

				// The shader is built from the current bitmap, and built again after the bitmap is replaced.
				// CLAMP repeats edge pixels wherever the path reaches past the scaled bitmap.
				if (shader == null) {
					shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				}

				paint.setShader(shader);
				// Recomputed on every draw, so a new bounds origin or intrinsic size takes effect
				// without rebuilding the shader.
				updateShaderMatrix();
				break;

		}

		path.reset();
		buildPath(arrowLocation, path);
		// draw bubble
		canvas.drawPath(path, paint);
	}

	/**
	 * Traces clockwise from the top edge, with the body shifted right by arrowWidth to leave room
	 * for the arrow. Each corner is a quarter arc inside a square whose side is cornerRadius.
	 */
	private void buildLeftPath(Rect bounds, Path path) {
		if (centerArrow) {
			// Example: a height of 100 and an arrowWidth of 20 give 50 - 10 = 40. The height is
			// halved with integer division, so a height of 101 also gives 40.
			arrowOffset = (bounds.bottom - bounds.top) / 2 - arrowWidth / 2F;
		}

		// left
		path.moveTo(bounds.left + arrowWidth + cornerRadius, bounds.top);
		// top
		path.lineTo(bounds.width() - cornerRadius, bounds.top);
		// right top
		path.arcTo(new RectF(bounds.right - cornerRadius, bounds.top, bounds.right, bounds.top + cornerRadius),
		           270, 90);
		// right
		path.lineTo(bounds.right, bounds.bottom - cornerRadius);
		// right bottom
		path.arcTo(
				new RectF(bounds.right - cornerRadius, bounds.bottom - cornerRadius, bounds.right, bounds.bottom), 0, 90);
		// bottom
		path.lineTo(bounds.left + arrowWidth + cornerRadius, bounds.bottom);
		// left bottom
		path.arcTo(new RectF(bounds.left + arrowWidth, bounds.bottom - cornerRadius,
		                     bounds.left + arrowWidth + cornerRadius, bounds.bottom), 90, 90);
		// The arrow base runs along x = left + arrowWidth from y = arrowOffset to y = arrowOffset
		// + arrowHeight, and the tip sits at x = left halfway between. These y values are not
		// shifted by bounds.top.
		path.lineTo(bounds.left + arrowWidth, arrowHeight + arrowOffset);
		// draw arrow
		path.lineTo(bounds.left, arrowOffset + arrowHeight / 2F);
		path.lineTo(bounds.left + arrowWidth, arrowOffset);
		path.lineTo(bounds.left + arrowWidth, bounds.top + cornerRadius);
		// left top
		path.arcTo(new RectF(bounds.left + arrowWidth, bounds.top,
		                     bounds.left + arrowWidth + cornerRadius, bounds.top + cornerRadius), 180, 90);
		path.close();
	}

	private void buildPath(ArrowLocation location, Path path) {
		switch (location) {
			case LEFT:
				buildLeftPath(getBounds(), path);
				break;

			case RIGHT:
				buildRightPath(getBounds(), path);
				break;

			case TOP:
				buildTopPath(getBounds(), path);
				break;

			case BOTTOM:
				buildBottomPath(getBounds(), path);
				break;
		}
	}

	private void buildTopPath(Rect bounds, Path path) {
		if (centerArrow) {
			arrowOffset = (bounds.right - bounds.left) / 2 - arrowWidth / 2F;
		}

		// top left
		path.moveTo(bounds.left + Math.min(arrowOffset, cornerRadius), bounds.top + arrowHeight);
		//  bottom
		path.lineTo(bounds.left + arrowOffset, bounds.top + arrowHeight);
		// left
		path.lineTo(bounds.left + arrowWidth / 2F + arrowOffset, bounds.top);
		// right
		path.lineTo(bounds.left + arrowWidth + arrowOffset, bounds.top + arrowHeight);
		path.lineTo(bounds.right - cornerRadius, bounds.top + arrowHeight);
		// top right
		path.arcTo(new RectF(bounds.right - cornerRadius, bounds.top + arrowHeight,
		                     bounds.right, bounds.top + cornerRadius + arrowHeight), 270, 90);
		// right
		path.lineTo(bounds.right, bounds.bottom - cornerRadius);
		// bottom right
		path.arcTo(
				new RectF(bounds.right - cornerRadius, bounds.bottom - cornerRadius, bounds.right, bounds.bottom), 0, 90);
		// bottom
		path.lineTo(bounds.left + cornerRadius, bounds.bottom);
		// bottom left
		path.arcTo(new RectF(bounds.left, bounds.bottom - cornerRadius, bounds.left + cornerRadius, bounds.bottom), 90,
		           90);
		// left
		path.lineTo(bounds.left, bounds.top + arrowHeight + cornerRadius);
		// top left
		path.arcTo(new RectF(
				bounds.left, bounds.top + arrowHeight, bounds.left + cornerRadius, bounds.top + cornerRadius + arrowHeight),
		           180, 90);
		path.close();
	}

	/**
	 * Mirrors the left case: the body is narrowed by arrowWidth on the right, and the tip sits at
	 * bounds.right. The left edge has no explicit line; each arcTo joins the previous point to the
	 * start of its arc with a straight segment.
	 */
	private void buildRightPath(Rect bounds, Path path) {
		if (centerArrow) {
			arrowOffset = (bounds.bottom - bounds.top) / 2 - arrowWidth / 2F;
		}

		// left
		path.moveTo(bounds.left + cornerRadius, bounds.top);
		path.lineTo(bounds.width() - cornerRadius - arrowWidth, bounds.top);
		// right top
		path.arcTo(new RectF(bounds.right - cornerRadius - arrowWidth, bounds.top, bounds.right - arrowWidth,
		                     bounds.top + cornerRadius), 270, 90);
		// right top
		path.lineTo(bounds.right - arrowWidth, arrowOffset);
		// draw arrow
		path.lineTo(bounds.right, arrowOffset + arrowHeight / 2F);
		path.lineTo(bounds.right - arrowWidth, arrowOffset + arrowHeight);
		// right bottom
		path.lineTo(bounds.right - arrowWidth, bounds.bottom - cornerRadius);
		path.arcTo(new RectF(bounds.right - cornerRadius - arrowWidth,
		                     bounds.bottom - cornerRadius, bounds.right - arrowWidth, bounds.bottom), 0, 90);
		// bottom
		path.lineTo(bounds.left + arrowWidth, bounds.bottom);
		// bottom left
		path.arcTo(new RectF(bounds.left, bounds.bottom - cornerRadius,
		                     bounds.left + cornerRadius, bounds.bottom), 90, 90);
		// left
		path.arcTo(new RectF(bounds.left, bounds.top,
		                     bounds.left + cornerRadius, bounds.top + cornerRadius), 180, 90);
		path.close();
	}

	/**
	 * The body ends arrowHeight above bounds.bottom. Because the path runs clockwise, the arrow is
	 * traced right to left, from left + arrowOffset + arrowWidth through the tip at bounds.bottom
	 * back to left + arrowOffset.
	 */
	private void buildBottomPath(Rect bounds, Path path) {
		if (centerArrow) {
			arrowOffset = (bounds.right - bounds.left) / 2 - arrowWidth / 2F;
		}

		// left
		path.moveTo(bounds.left + cornerRadius, bounds.top);
		path.lineTo(bounds.width() - cornerRadius, bounds.top);
		// right top
		path.arcTo(new RectF(bounds.right - cornerRadius, bounds.top,
		                     bounds.right, bounds.top + cornerRadius), 270, 90);
		// right bottom
		path.lineTo(bounds.right, bounds.bottom - arrowHeight - cornerRadius);
		path.arcTo(new RectF(bounds.right - cornerRadius,
		                     bounds.bottom - cornerRadius - arrowHeight, bounds.right, bounds.bottom - arrowHeight), 0,
		           90);
		// draw arrow
		path.lineTo(bounds.left + arrowWidth + arrowOffset, bounds.bottom - arrowHeight);
		path.lineTo(bounds.left + arrowOffset + (arrowWidth / 2F), bounds.bottom);
		path.lineTo(bounds.left + arrowOffset, bounds.bottom - arrowHeight);
		// left bottom
		path.lineTo(bounds.left + Math.min(cornerRadius, arrowOffset), bounds.bottom - arrowHeight);
		// As in the top case, the preceding Math.min stops the bottom edge before it crosses the
		// arrow base when arrowOffset is under cornerRadius.
		path.arcTo(new RectF(
				bounds.left, bounds.bottom - cornerRadius - arrowHeight, bounds.left + cornerRadius, bounds.bottom - arrowHeight),
		           90, 90);
		// left top
		path.lineTo(bounds.left, bounds.top + cornerRadius);
		path.arcTo(new RectF(
				bounds.left, bounds.top, bounds.left + cornerRadius, bounds.top + cornerRadius), 180, 90);
		path.close();
	}

	@Override
	public void draw(Canvas canvas) {
		drawBubble(canvas);
	}

	@Override
	public int getIntrinsicHeight() {
		// A source drawable's intrinsic height takes priority; otherwise the bitmap's height is
		// used, so one of the two must be set.
		if (drawable != null) {
			return drawable.getIntrinsicHeight();
		}

		// default
		return bitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		if (drawable != null) {
			return drawable.getIntrinsicWidth();
		}

		// default
		return bitmap.getWidth();
	}

	@Override
	public int getOpacity() {
		// The rounded corners and the arrow leave pixels uncovered, so the result is never opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		// Only when a source drawable exists is the bitmap rebuilt at the new bounds size; the old
		// one is recycled first unless it belongs to the source drawable. A bitmap set directly
		// keeps its own size.
		if (drawable != null) {
			if (bitmap != null && !(drawable instanceof BitmapDrawable)) {
				bitmap.recycle();
			}
			// For a BitmapDrawable, the bounds size is ignored and the drawable's own bitmap is
			// returned.
			bitmap = createBitmap(drawable, bounds.width(), bounds.height());
			shader = null;
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the color filter are set on the shared paint, so they apply to both bubble
		// types from the next draw on.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

}
