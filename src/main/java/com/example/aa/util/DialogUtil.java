/*
 * Builds, but does not show, a centered progress dialog from the dialog_progress layout. It has an
 * optional message line and one flag that controls both back-key and outside-touch cancellation.
 */
package com.example.aa.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.example.aa.widget.CustomProgress;

public class DialogUtil {
  public static CustomProgress createProgressDialog( Activity context, final CharSequence message,
                                               boolean cancelable, DialogInterface.OnCancelListener cancelListener ) {
    final CustomProgress dialog = new CustomProgress( context, R.style.progressStyle );

    dialog.setTitle( "" ); // Title不会被显示
    // The layout must be set before findViewById, otherwise the message view lookup returns null.
    dialog.setContentView( R.layout.dialog_progress );
    if ( !TextUtils.isEmpty( message ) ) {
      TextView txt = (TextView) dialog.findViewById( R.id.message );
      txt.setText( message );
    }
    else {
      // 如果不存在 文字提示，则隐藏 txt id
      dialog.findViewById( R.id.message ).setVisibility( View.GONE );
    }
    dialog.setCancelable( cancelable );
    dialog.setCanceledOnTouchOutside( cancelable );
    dialog.setOnCancelListener( cancelListener );
    // Gravity is set on the live attributes object; that same object then gets the dim and alpha
    // values and is applied through setAttributes.
    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    // dimAmount 0.5 darkens the activity behind by half; alpha 0.5 makes the dialog window itself
    // half transparent.
    lp.dimAmount = 0.5f;
    lp.alpha = 0.5f;
    dialog.getWindow().setAttributes( lp );

    return dialog;
  }

}
