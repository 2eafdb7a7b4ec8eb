/*
 * Shows short or long toasts; the timed overload accepts only the SHORT or LONG constants and
 * treats any other value as SHORT.
 */
package com.example.aa.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public final static int SHORT = Toast.LENGTH_SHORT;
	public final static int LONG = Toast.LENGTH_LONG;
	
	public static void toast(Context context, String text) {
		// Toasts have to be shown from a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void toast(Context context, String text, int time) {
		if(time == SHORT){
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else if (time == LONG){
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
