/*
 * Runs a 60-second countdown on a TextView. The view is disabled and its label is rewritten once a
 * second until zero, when it is re-enabled and the listener is told. startCountdown posts
 * buttonControl, which decrements sec and hands the value to buttonHandler. The handler updates
 * the label and either reposts the runnable after 1000 ms or finishes. sec doubles as the idle
 * marker: it equals 60 only when no count is running.
 */
package com.example.aa.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

/**
 * 类说明:验证码倒计时
 */
public class CustomCountdown {



	private int sec = 60;
	private TextView mCodeButton;
	private boolean mIsCountdown = false;
	private ICountdownFinishedListener mListener = null;



	public CustomCountdown(ICountdownFinishedListener listener) {
		mListener = listener;
	}

	public void startCountdown(TextView codeButton){
		// Starting is refused while a count runs, because sec is below 60 until the last tick
		// resets it.
		if (codeButton != null && sec == 60) {
			mCodeButton = codeButton;
			mCodeButton.setEnabled(false);
			setIsCountdown(true);
			buttonHandler.post(buttonControl);
		}
	}

	public void cancelCountdown(){
		// No-op when idle; mCodeButton is set here because sec differs from 60 only after a start.
		if (sec != 60) {
			buttonHandler.removeCallbacks(buttonControl);
			sec = 60;
			mCodeButton.setText("获取");
			mCodeButton.setEnabled(true);
			setIsCountdown(false);
		}
	}

	public boolean isCountdown() {
		return mIsCountdown;
	}

	public void setIsCountdown(boolean isCountdown) {
		mIsCountdown = isCountdown;
	}

	Runnable buttonControl = new Runnable() {

		@Override
		public void run() {
			Message msg = buttonHandler.obtainMessage();
			// Decrementing before sending makes the first label show 59. Resetting to 60 at zero
			// happens before the handler sees the 0 message, so a new start is allowed once the
			// last tick is queued.
			sec--;
			msg.arg1 = sec;
			buttonHandler.sendMessage(msg);
			if (sec == 0) {
				sec = 60;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler buttonHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mCodeButton.setText("获取("+msg.arg1+")");
			if(msg.arg1 == 0){
				buttonHandler.removeCallbacks(buttonControl);
				mCodeButton.setText("获取");
				mCodeButton.setEnabled(true);
				setIsCountdown(false);
				if (mListener != null) {
					mListener.onCountdownFinished();
				}
			}else{
				buttonHandler.postDelayed(buttonControl, 1000);
			}
		}
	};

	public interface ICountdownFinishedListener {
		void onCountdownFinished();
	}

}
