/*
 * Shows an update prompt with a heading, release text and two buttons, then downloads and installs
 * the new APK. Pressing OK posts DOWNLOAD_APK to mHandler. The handler creates a randomly named
 * .apk file under "update", shows a notification, starts DownloadRunnable on a new thread and
 * switches to the downloading layout. The runnable calls download, which delegates to HttpUtils,
 * and posts DOWNLOAD_SUCCESS or DOWNLOAD_FAILURE back. Success opens the package installer;
 * failure shows a toast and restores the prompt. In forced mode the dialog cannot be cancelled,
 * and its other button exits the whole app.
 */
package com.telvevo.android.yuntv.widget.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevo.android.yuntv.R;
import com.example.aa.base.ActivityStack;
import com.example.aa.framework.util.FileSystemUtil;
import com.example.aa.framework.util.HttpUtils;
import com.example.aa.util.LogUtil;
import com.example.aa.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：更新版本对话框<br>
 */
public class UpdateVersionDialog extends AlertDialog {
  /**
   * 更新版本：head 和 content
   */
  private String mHeadStr;

  /**
   * Release notes, shown in an EditText in initUI.
   */
  private String mContentStr;
  /**
   * 下载地址
   */
  private String mDownUrl;
  /**
   * 是否强制关闭
   */
  private boolean mForceClose = false;
  /**
   * 取消按钮
   */
  private Button update_version_dialog_cancel_btn;
  /**
   * 确定按钮
   */
  private Button update_version_dialog_ok_btn;

  private TextView update_version_dialog_head_tev;
  private EditText update_version_dialog_content_edt;

  /**
   * Message codes handled by mHandler's switch; they only need to be distinct.
   */
  private static final int DOWNLOAD_APK = 1000;
  private static final int DOWNLOAD_SUCCESS = 1001;
  private static final int DOWNLOAD_FAILURE = 1002;
  private static final int DOWNLOAD_PROGRESS = 1003;

  private NotificationManager updateNotificationManager = null;
  private Notification updateNotification = null;

  private NotificationCompat.Builder mBuilder = null;

  private String title;

  private File updateFile = null;

  /**
   * currentSize, totalSize and lastPercentage feed the DOWNLOAD_PROGRESS branch, where
   * lastPercentage keeps the last value shown so the notification changes only in steps larger
   * than 5.
   */
  private int currentSize = 0;

  private long totalSize = 0;

  private long lastPercentage = 0;

  public UpdateVersionDialog(Activity context) {
    super(context);
  }

  public UpdateVersionDialog(Activity context, int theme) {
    super(context, theme);
  }

  /**
   * setOwnerActivity is needed because the DOWNLOAD_APK branch passes getOwnerActivity() to
   * FileSystemUtil; the shorter constructors leave the strings null and mForceClose false.
   */
  public UpdateVersionDialog(Activity context, String head, String content, String downUrl, boolean forceClose) {
    super(context);
    setOwnerActivity(context);
    mHeadStr = head;
    mContentStr = content;
    mDownUrl = downUrl;
    mForceClose = forceClose;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.updateversiondialog);
    initUI();
    // Must follow initUI, which sets title, the notification's content title.
    initNotification();
  }

  private void initUI() {
    update_version_dialog_cancel_btn = (Button) findViewById(R.id.update_version_dialog_cancel_btn);
    update_version_dialog_ok_btn = (Button) findViewById(R.id.update_version_dialog_ok_btn);
    update_version_dialog_ok_btn.requestFocus();

    update_version_dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The download is started through mHandler so that starting it goes through the same
        // DOWNLOAD_APK branch as the rest of the download flow.
        mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_APK));
      }
    });

    update_version_dialog_head_tev = (TextView) findViewById(R.id.update_version_dialog_head_tev);
    update_version_dialog_head_tev.setText(mHeadStr);
    update_version_dialog_content_edt = (EditText) findViewById(R.id.update_version_dialog_content_edt);
    update_version_dialog_content_edt.setText(mContentStr);
    title = getContext().getResources().getString(R.string.app_name);

    // Forced update: back-press and outside taps cannot close the dialog, and the button exits
    // every activity through ActivityStack instead of just dismissing.
    if (mForceClose) {
      update_version_dialog_cancel_btn.setText("退出");
      setCancelable(false);
      setCanceledOnTouchOutside(false);

      update_version_dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UpdateVersionDialog.this.dismiss();
          ActivityStack.getInstance().appExit(getContext());
        }
      });
    } else {
      update_version_dialog_cancel_btn.setText("稍后下载");

      setCancelable(true);
      setCanceledOnTouchOutside(true);

      update_version_dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UpdateVersionDialog.this.dismiss();
        }
      });
    }

  }

  private void initNotification() {
    updateNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    mBuilder = new NotificationCompat.Builder(getContext());
    mBuilder.setContentTitle(title)//设置通知栏标题
      .setContentText("0%")
      .setTicker("应用更新下载") //通知首次出现在通知栏，带上升动画效果的
      .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
      .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
      .setOngoing(false)//true表示这是一个正在进行的通知
      .setSmallIcon(R.drawable.icon_notification);//设置通知小ICON
    updateNotification = mBuilder.build();
    // Plain assignment replaces any flags the builder set, leaving only auto-cancel.
    updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
  }

  /**
   * The no-argument Handler binds to the looper of the thread that builds the dialog, so results
   * posted by DownloadRunnable run their UI work there.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case DOWNLOAD_APK:
          // updateFile is assigned before the thread starts, so DownloadRunnable reads the new
          // path.
          updateFile = FileSystemUtil.createFilePath(getOwnerActivity(), "update", FileSystemUtil.genRandomFileName("apk"));
          updateNotificationManager.notify(0, updateNotification);
          new Thread(new DownloadRunnable()).start();//这个是下载的重点，是下载的过程
          // The downloading layout replaces the prompt and its buttons; cancelling is disabled so
          // the dialog stays up while the download runs.
          setContentView(R.layout.updateversiondialog_downloading);
          setCancelable(false);
          setCanceledOnTouchOutside(false);
          break;
        case DOWNLOAD_SUCCESS:
          Uri uri = Uri.fromFile(updateFile);
          Intent installIntent = new Intent(Intent.ACTION_VIEW);
          // A file URI with the APK MIME type asks the system to open the package installer for
          // the downloaded file.
          installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
          getContext().startActivity(installIntent);

          updateNotificationManager.cancel(0);

          // In forced mode the prompt is rebuilt rather than dismissed, so the app stays blocked
          // behind it; initUI and initNotification are repeated because setContentView replaced
          // the views.
          if (mForceClose) {
            setContentView(R.layout.updateversiondialog);
            initUI();
            initNotification();
          } else {
            dismiss();
          }
          break;
        case DOWNLOAD_FAILURE:
          updateNotificationManager.cancel(0);
          ToastUtil.toast(getContext(), "下载更新文件失败", Toast.LENGTH_LONG);
          // Restores the prompt so the user can press OK to retry with a new file.
          setContentView(R.layout.updateversiondialog);
          initUI();
          initNotification();
          break;
        case DOWNLOAD_PROGRESS:
          // Example: currentSize 512 and totalSize 2048 give 25; with lastPercentage 18 the gap of
          // 7 exceeds 5, so the text becomes "25%".
          long percentage = (currentSize * 100) / totalSize;
          if ((percentage - lastPercentage) > 5) {
            lastPercentage = percentage;
            // A computed 100 or more is shown as 99%; on success the notification is cancelled
            // instead.
            if (percentage >= 100) {
              mBuilder.setContentText("99%");
            } else {
              mBuilder.setContentText(lastPercentage + "%");
            }
            updateNotification = mBuilder.build();
            updateNotificationManager.notify(0, updateNotification);
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Returns false at once if the target path is an existing directory; otherwise it creates the
   * parent directories and returns HttpUtils.download's result, or false if that throws.
   */
  private boolean download(File localFile, String downloadUrl) {
    LogUtil.d("HTTP DOWNLOAD: " + downloadUrl.toString());
    if (localFile.exists() && localFile.isDirectory()) {
      LogUtil.d("DOWNLOAD FAILURE: file exist");
      return false;
    }
    boolean downloadSuccess = false;
    InputStream is = null;
    BufferedOutputStream bos = null;
    localFile.getParentFile().mkdirs();
    File tempFile = new File(localFile.getAbsolutePath() + ".tmp");
    try {
      // HttpUtils writes straight to localFile; the value is returned from inside try, and the
      // finally block still runs.
      downloadSuccess = new HttpUtils().download(downloadUrl, localFile);
      return downloadSuccess;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (downloadSuccess) {
      LogUtil.d("DOWNLOAD SUCCESS: file path:" + localFile.getAbsolutePath());
    }
    return downloadSuccess;
  }

  /**
   * Runs on a background thread so the network download stays off the handler's thread; it only
   * posts the outcome and touches no views.
   */
  private class DownloadRunnable implements Runnable {
    @Override
    public void run() {
      boolean ret = download(updateFile, mDownUrl);
      if (ret) {
        mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_SUCCESS));
      } else {
        mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_FAILURE));
      }
    }
  }
}
