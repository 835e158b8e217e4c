/*
 * A Chronometer that counts down whole seconds and shows the remainder with a date format in UTC.
 * On each chronometer tick the listener shows remainingTime and then decrements it. At zero it
 * stops the chronometer and calls completeListener. baseTime keeps the last starting value so that
 * restartCountdown can replay it.
 */
package com.ixvelor.sfim.common.ui.timewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Anticlockwise extends Chronometer {
	private TimeCompleteListener completeListener;
	private long remainingTime;
	private long baseTime;
	/**
	 * Starting at 2, the ticks show 02 and then 01. On the next tick, 0 is reached: the
	 * chronometer stops, the listener is notified, and 00 is shown.
	 */
	Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			if (remainingTime <= 0) {
				// A negative value, for example from setBaseTime(-5), is clamped to 0 without
				// stopping or notifying.
				if (remainingTime == 0) {
					stop();
					if (completeListener != null) completeListener.onTimeComplete();
				}
				remainingTime = 0;
				updateText();
			} else {
				updateText();
				remainingTime--;
			}
		}
	};
	private SimpleDateFormat timeFormat;

	/**
	 * This constructor sets the same format and tick listener as the two-argument one.
	 */
	public Anticlockwise(Context context) {
		this(context, null);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mm:ss wraps at one hour: 3700 seconds shows as 01:40.
		timeFormat = new SimpleDateFormat("mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		setOnChronometerTickListener(tickListener);
	}

	private void updateText() {
		// Seconds are turned into a Date from the epoch; the format uses UTC so no zone offset
		// is added.
		String timeStr = timeFormat.format(new Date(remainingTime * 1000));
		this.setText(timeStr);
	}

	public void restartCountdown() {
		// -1 is the signal to reuse baseTime, so it cannot be used as a real duration.
		startCountdown(-1);
	}

	public void startCountdown(long remainingTime) {
		if (remainingTime == -1) {
			this.remainingTime = baseTime;
		} else {
			this.remainingTime = this.baseTime = remainingTime;
		}
		start();
	}

	public void setBaseTime(long time) {
		remainingTime = baseTime = time;
		updateText();
	}

	public void setOnTimeCompleteListener(TimeCompleteListener listener) {
		this.completeListener = listener;
	}

	public void setTimeFormat(String format) {
		// The new format is not applied until the next updateText, which comes from a tick or
		// setBaseTime.
		timeFormat = new SimpleDateFormat(format);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public interface TimeCompleteListener {
		void onTimeComplete();
	}

}
