package evvirel.commons.ui.adapterview;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

/**
 * A gallery that rotates and zooms its children like a cover flow.
 */
public class CoverFlow extends InterceptGallery {
	/** The camera that is used to translate the views. */
	private final Camera camera = new Camera();

	/** The maximum angle the Child ImageView will be rotated by. */
	private int maxRotationAngle = 60;

	/** The maximum zoom on the centre Child. */
	private int maxZoom = -120;

	/** The Centre of the Coverflow. */
	private int centerX;

	/**
	 * Instantiates a new cover flow.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public CoverFlow(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Without this, Gallery never calls getChildStaticTransformation and the children are
		// drawn flat.
		this.setStaticTransformationsEnabled(true);
	}

	/**
	 * Instantiates a new cover flow.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CoverFlow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	/**
	 * Returns the horizontal centre of the given view.
	 */
	private static int getViewCenter(final View v) {
		return v.getLeft() + (v.getWidth() / 2);
	}

	/**
	 * Transform the view by the Angle passed
	 * 
	 * @param imageView
	 *            the child view to transform
	 * @param t
	 *            transformation
	 * @param rotationAngle
	 *            the Angle by which to rotate the view
	 */
	private void applyTransformation(final View imageView, final Transformation t, final int rotationAngle) {
		this.camera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = imageView.getHeight();
		final int imageWidth = imageView.getWidth();
		// The sign of rotationAngle sets the turn direction; the zoom uses only its size.
		final int rotation = Math.abs(rotationAngle);

		this.camera.translate(0.0f, 0.0f, 100.0f);

		// Children close to the centre are zoomed
		if (rotation < this.maxRotationAngle) {
			// With the defaults (maxZoom -120, max angle 60): at 0 degrees the net z is 100 - 120
			// = -20; at 40 degrees it is 100 - 60 = 40; at 60 degrees or more it stays at 100.
			final float zoomAmount = (float) (this.maxZoom + (rotation * 1.5));
			this.camera.translate(0.0f, 0.0f, zoomAmount);
		}

		this.camera.rotateY(rotationAngle);
		this.camera.getMatrix(imageMatrix);
		// Moving the pivot to the view's centre makes the rotation and zoom turn about the middle
		// instead of the top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2.0f), -(imageHeight / 2.0f));
		imageMatrix.postTranslate(imageWidth / 2.0f, imageHeight / 2.0f);
		this.camera.restore();
	}

	/**
	 * Get the Centre of the Coverflow.
	 * 
	 * @return The centre of this Coverflow.
	 */
	private int getCenterOfCoverflow() {
		// Centre of the area inside the padding. Example: width 500, padding 20 left and 40 right
		// gives (440 / 2) + 20 = 240.
		return ((this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2) + this.getPaddingLeft();
	}

	/**
	 * Get the max rotational angle of the image
	 * 
	 * @return the max rotation angle
	 */
	public int getMaxRotationAngle() {
		return this.maxRotationAngle;
	}

	/**
	 * Get the max zoom of the centre image
	 * 
	 * @return the max zoom
	 */
	public int getMaxZoom() {
		return this.maxZoom;
	}

	/**
	 * Set the max rotational angle of each image
	 * 
	 * @param maxRotationAngle
	 *            the max rotation angle to set
	 */
	public void setMaxRotationAngle(final int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	/**
	 * Set the max zoom of the centre image
	 * 
	 * @param maxZoom
	 *            the max zoom to set
	 */
	public void setMaxZoom(final int maxZoom) {
		this.maxZoom = maxZoom;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Gallery#getChildStaticTransformation(android.view.View, android.view.animation.Transformation)
	 */
	@Override
	protected boolean getChildStaticTransformation(final View child, final Transformation t) {

		final int childCenter = getViewCenter(child);
		final int width = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// centerX stays 0 until the first onSizeChanged.
		if (childCenter == this.centerX) {
			// the centred child is not rotated
		} else {
			// The angle grows with the child's offset measured in child widths. Example: width
			// 100, offset 50, max 60 gives 30. An offset of more than one width is clamped to
			// ±max.
			rotationAngle = (int) (((float) (this.centerX - childCenter) / width) * this.maxRotationAngle);
			if (Math.abs(rotationAngle) > this.maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -this.maxRotationAngle : this.maxRotationAngle;
			}
		}

		this.applyTransformation(child, t, rotationAngle);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Gallery#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// The centre is updated before super, so any layout that super triggers already uses the
		// new size.
		this.centerX = this.getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
