/*
 * Draws a drawable inline in text, centred on the text line, over a filled rectangle in a chosen
 * color; getSize grows the line's font metrics so the drawable fits around that centre.
 */
package com.ixvelor.sfim.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

	private WeakReference<Drawable> drawableRef;
	/**
	 * Left at 0 until setColor is called, which in Android's ARGB ints is fully transparent.
	 */
	private int color;
	private float widthRatio = 0.6f;
	public CenteredImageSpan(Drawable b, int verticalAlignment, float widthRatio) {
		super(b, verticalAlignment);
		this.widthRatio = widthRatio;
	}

	private Drawable getCachedDrawable() {
		WeakReference<Drawable> wr = drawableRef;
		Drawable d = null;

		if (wr != null)
			d = wr.get();

		if (d == null) {
			d = getDrawable();
			drawableRef = new WeakReference<Drawable>(d);
		}

		return d;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start,
			int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getCachedDrawable();
		canvas.save();

		FontMetricsInt fm = paint.getFontMetricsInt();
		// 图片与文字垂直居中
		int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2 - 1;
		canvas.translate(x, transY);

		Rect shade = new Rect(0, 0, (int)(b.getIntrinsicWidth()*widthRatio), (int)(b.getIntrinsicHeight()*0.802f));
		// The caller's paint color is put back after the shade so the surrounding text keeps its
		// color.
		int colorOld = paint.getColor();
		paint.setColor(color);
		paint.setAntiAlias(true);
		canvas.drawRect(shade, paint);
		paint.setColor(colorOld);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start,
			int end, FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		if (fm != null) {
			FontMetricsInt fmTemp = paint.getFontMetricsInt();
			int fontHeight = fmTemp.descent - fmTemp.ascent;
			int drHeight = rect.bottom - rect.top;
			int centerY = fmTemp.ascent + fontHeight / 2;

			// Example: ascent -20, descent 5 and a 30-high drawable give centre -8, so ascent -23
			// and descent 7.
			fm.ascent = centerY - drHeight / 2;
			fm.top = fm.ascent;
			fm.bottom = centerY + drHeight / 2;
			fm.descent = fm.bottom;
		}

		return rect.right;
	}

}
