/*
 * Debug, error and console output that runs only when Deployment.logEnabled is true; p prints to
 * standard output with a "====" prefix and no newline.
 */
package com.example.aa.util;

import android.util.Log;

import com.example.aa.global.Deployment;

public class LogUtil {
	public final static String TAG = "MM";

	public static void d(String msg)
	{
	  if ( Deployment.logEnabled ) {
			Log.d( TAG, msg );
		}
	}

	public static void e(String msg)
	{
      if ( Deployment.logEnabled ) {
			Log.e( TAG, msg );
		}
	}

	public static void p(String msg){
        if ( Deployment.logEnabled ) {
            System.out.print( "====" + msg);
        }
	}
}
