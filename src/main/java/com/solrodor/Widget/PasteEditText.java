/*
 * Extends EditText, keeps its constructors and passes text changes and context-menu actions to the
 * parent. For the paste action it first looks up the system ClipboardManager.
 */
package com.solrodor.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText{

	private Context context ;
	
	public PasteEditText(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}
	
	public PasteEditText(Context context){
		super(context);
		this.context = context ;
	}
	
	public PasteEditText(Context context , AttributeSet attrs , int defStyle){
		super(context, attrs , defStyle);
		this.context = context ;
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@SuppressLint("NewApi") @Override
	public boolean onTextContextMenuItem(int id) {
		// android.R.id.paste is the paste item's id; every other menu item goes straight to the
		// parent.
		if(id == android.R.id.paste){
			// This is the android.text ClipboardManager, cast from the CLIPBOARD_SERVICE object.
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.getText().toString();
		}
		return super.onTextContextMenuItem(id);
	}

}
