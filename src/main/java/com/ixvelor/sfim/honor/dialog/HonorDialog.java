/*
 * Shows a dialog with a badge image and a level text, then spins a background ring. show builds
 * the styled Dialog, and showDialog fills it, displays it and starts the animation.
 */
package com.ixvelor.sfim.honor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

public class HonorDialog {

	private static void showDialog(final Context context, Dialog dialog, String text,int imgRes) {
		// Android accepts a window feature request only before content is set, so this call has to
		// come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 这行一定要写在前面
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_honor, null);

		ImageView cicle = (ImageView) view.findViewById(R.id.iv_dialog_honor_cicle);// 旋转背景
		ImageView badge = (ImageView) view.findViewById(R.id.iv_dialog_honor_badge);// 徽章
		TextView levelText = (TextView) view.findViewById(R.id.tv_dialog_honor_level);// 荣誉级别
		
		//set数据到UI
		badge.setImageResource(imgRes);
		levelText.setText(text);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();

		// The animation starts after show, once the ring is in the shown dialog. The linear
		// interpolator replaces the one the animation resource defines, which gives a constant
		// spin speed.
		Animation an = AnimationUtils.loadAnimation(context, R.anim.honor_cicle_linear);
		an.setInterpolator(new LinearInterpolator());
		cicle.startAnimation(an);
	}
	
	/**
	 * text goes to the level label and imgRes must be a drawable resource id for the badge; each
	 * call creates a new dialog that can be cancelled.
	 */
	public static void show(Context context,String text,int imgRes){
		Dialog dialog = new Dialog(context, R.style.dialog_default_style);
		showDialog(context, dialog, text, imgRes);
	}
}
