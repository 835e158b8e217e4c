/*
 * Barcode scanning screen built on ScanBaseActivity. It returns the decoded text and barcode
 * format to its caller as RESULT_OK, or RESULT_CANCELED when the user leaves through the back
 * image or the Back key. A text view toggles the torch, and turnOnTorch and turnOffTorch keep the
 * torchOn flag and that label in step with the base class. The torch is switched off on pause, and
 * the flag is resynced from the camera manager on resume.
 */
package com.solrodor.sfexpressapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.ixvelor.fslinker.R;

public class AspScanActivity extends ScanBaseActivity {

	/**
	 * Tells toggleTorch which way to switch; it is only changed by the two torch overrides and by
	 * the resync in onResume.
	 */
	private boolean torchOn = false;
	private TextView torchText;

	private void toggleTorch() {
		if (torchOn) {
			turnOffTorch();
		} else {
			turnOnTorch();
		}
	}

	@Override
	public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode, float scaleFactor) {
		super.handleDecode(rawResult, barcode, scaleFactor);
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", rawResult.getText()); // 返回解析结果
		intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
		// The caller reads SCAN_RESULT and SCAN_RESULT_FORMAT only on success.
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void turnOffTorch() {
		super.turnOffTorch();
		torchOn = false;
		// The label names the action the next tap will take, so it reads as "open" once the torch
		// is off.
		torchText.setText(getString(R.string.open_camera_light));
	}

	@Override
	protected void turnOnTorch() {
		super.turnOnTorch();
		torchOn = true;
		torchText.setText(getString(R.string.close_camera_light));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_asp_scan);

		ImageView backButton = (ImageView) findViewById(R.id.asp_scan_button_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回扫描失败的Result
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		// turnOffTorch dereferences torchText, and onPause calls turnOffTorch, so this lookup must
		// succeed in onCreate for every later pause to work.
		torchText = (TextView) findViewById(R.id.tv_torch);
		torchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleTorch();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Setting RESULT_CANCELED before finishing tells the caller there are no scan extras; the
		// event is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		turnOffTorch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the real torch state from the camera rather than trusting the flag, which onPause
		// left false.
		torchOn = cameraManager.getTorchState();
	}
}
