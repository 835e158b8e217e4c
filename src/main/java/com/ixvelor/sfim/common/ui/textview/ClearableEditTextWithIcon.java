/*
 * An EditText that shows a clear icon at its right end while it holds text, and empties itself
 * when that icon is tapped. It is its own text watcher and touch listener: every text change runs
 * updateIcon, which sets the right compound drawable to deleteImage or null. This keeps the
 * optional left icon and the top and bottom drawables as they are. setDeleteImage and
 * setIconResource load, size and reapply their drawable.
 */
package com.ixvelor.sfim.common.ui.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvelor.fslinker.R;

public class ClearableEditTextWithIcon extends EditText implements TextWatcher, View.OnTouchListener {

	/**
	 * This initializer runs before any constructor body, so the drawable exists when initialize
	 * sets its bounds.
	 */
	Drawable deleteImage = getResources().getDrawable(R.drawable.icon_search_clear);
	Drawable iconImage;

	public ClearableEditTextWithIcon(Context context) {
		super(context);
		initialize();
	}

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		this.setOnTouchListener(this);
		addTextChangedListener(this);
		// setCompoundDrawables draws a drawable with the bounds it already has, so each drawable
		// must be given a size first.
		deleteImage.setBounds(0, 0, deleteImage.getIntrinsicWidth(), deleteImage.getIntrinsicHeight());
		updateIcon();
	}

	void updateIcon() {
		if (TextUtils.isEmpty(getText().toString())) {
			hideClearIcon();
		} else {
			showClearIcon();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	void hideClearIcon() {
		setCompoundDrawables(iconImage, getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	void showClearIcon() {
		setCompoundDrawables(iconImage, getCompoundDrawables()[1], deleteImage, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateIcon();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Index 2 is the right drawable; when no clear icon is shown, taps are left alone.
		if (getCompoundDrawables()[2] == null) { return false; }
		if (event.getAction() != MotionEvent.ACTION_UP) { return false; }
		// The hit area is the strip of icon width just inside the right padding. For example,
		// width 600, padding 20 and a 48 px icon give x > 532.
		if (event.getX() > getWidth() - getPaddingRight() - deleteImage.getIntrinsicWidth()) {
			// setText also fires onTextChanged, which runs updateIcon as well.
			setText("");
			hideClearIcon();
		}
		// Returning false lets normal EditText touch handling, such as focus and cursor placement,
		// still run.
		return false;
	}

	public void setDeleteImage(int id) {
		deleteImage = getResources().getDrawable(id);
		deleteImage.setBounds(0, 0, deleteImage.getIntrinsicWidth(), deleteImage.getIntrinsicHeight());
		updateIcon();
	}

	public void setIconResource(int id) {
		iconImage = getResources().getDrawable(id);
		iconImage.setBounds(0, 0, iconImage.getIntrinsicWidth(), iconImage.getIntrinsicHeight());
		updateIcon();
	}
}
