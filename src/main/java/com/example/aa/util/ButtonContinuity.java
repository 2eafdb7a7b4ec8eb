/*
 * A Button that clicks once on touch-down, then again every 150 ms after a 500 ms hold, until the
 * finger lifts or the touch is cancelled.
 */
package com.example.aa.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 按住不放时连续触发点击
 */
public class ButtonContinuity extends Button {
	private static final long FIRST_DELAY = 500;
	private static final long REPEAT_DELAY = 150;

	/**
	 * Reposts itself, so it keeps firing until removeCallbacks runs on up or cancel.
	 */
	private final Runnable mRepeat = new Runnable() {
		@Override
		public void run() {
			performClick();
			postDelayed(this, REPEAT_DELAY);
		}
	};

	public ButtonContinuity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				performClick();
				postDelayed(mRepeat, FIRST_DELAY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				removeCallbacks(mRepeat);
				break;
		}
		// Consumes every event so that up and cancel arrive here; the default click on release
		// never runs, so a tap clicks once, on down.
		return true;
	}
}
