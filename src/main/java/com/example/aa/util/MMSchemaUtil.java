/*
 * Opens http and https links in CommonWebActivity, passing the address in the "url" extra; empty
 * input and other schemes are ignored.
 */
package com.example.aa.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.telvevo.android.yuntv.ui.other.CommonWebActivity;

public class MMSchemaUtil {

  public static void process( Activity context, String uri ) {
    if ( TextUtils.isEmpty( uri ) ) {
      return;
    }
    
    if ( uri.startsWith( "http://" ) || uri.startsWith( "https://" ) ) {
      Intent intent = new Intent( context, CommonWebActivity.class );
      intent.putExtra( "url", uri );
      context.startActivity( intent );
    }
  }

}
