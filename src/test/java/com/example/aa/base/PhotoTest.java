/*
 * Runs BasePhotoFragment's gallery, camera and crop paths end to end under Robolectric. A fake
 * media provider registered under the "media" authority answers gallery queries with a chosen
 * path, and tap opens the PhotoDialog for request id 5 and clicks one of its buttons. Each reply
 * is fed back through receiveResult, and the picker's onSelectPhotoSuccess records
 * "requestId:path" for the asserts. The last step rebuilds the activity while the camera app is
 * open and checks that the fragment can still finish the shot.
 */
package com.example.aa.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.telvevo.android.yuntv.R;
import com.example.aa.widget.PhotoDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** PhotoDialog with BasePhotoFragment: gallery pick, camera shot and crop as the other apps answer them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
  public static class HostActivity extends BaseCMActivity {}

  public static class Picker extends BasePhotoFragment {
    /**
     * Stays null until a photo is reported.
     */
    String result;

    @Override
    public void onSelectPhotoSuccess(int requestId, File imageFile) {
      result = requestId + ":" + imageFile.getPath();
    }
  }

  /** The gallery's media provider: every image row points at the path in {@link #path}. */
  public static class Media extends ContentProvider {
    /**
     * Static because setupContentProvider creates the provider instance, not the test; the test
     * sets the path before each gallery reply.
     */
    static String path;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // Always one row with the path column; a null path gives a row without a path.
      MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
      cursor.addRow(new Object[] {path});
      return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) { // the media scan of a file:// output
      Bundle out = new Bundle();
      out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
      return out;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * Returns the activity the button started, whose intent then carries the reply.
   */
  private static ShadowActivity.IntentForResult tap(ShadowActivity host, Picker picker, int button) {
    picker.doSelectPhoto(5);
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(button).performClick();
    return host.getNextStartedActivityForResult();
  }

  @Test
  public void galleryCameraAndCropReportTheImageFile() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Robolectric.setupContentProvider(Media.class, "media");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
    ActivityController<HostActivity> screen = Robolectric.buildActivity(HostActivity.class).setup();
    HostActivity act = screen.get();
    Picker picker = new Picker();
    act.getSupportFragmentManager().beginTransaction().add(picker, "p").commitNow();
    ShadowActivity host = shadowOf(act);

    ShadowActivity.IntentForResult pick = tap(host, picker, R.id.album_btn);
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
    // The row points to a file that was never written, so the picker has to refuse it.
    Media.path = new File(act.getCacheDir(), "gone.jpg").getPath();
    host.receiveResult(pick.intent, Activity.RESULT_OK, picked);
    assertEquals("无法获取相册图像", ShadowToast.getTextOfLatestToast());
    ShadowToast.reset();
    Media.path = null; // a row without a path
    host.receiveResult(tap(host, picker, R.id.album_btn).intent, Activity.RESULT_OK, picked);
    assertEquals("无法获取相册图像", ShadowToast.getTextOfLatestToast());
    File image = new File(act.getCacheDir(), "p.jpg");
    // A one-byte file is enough, since only its existence and its path are checked here.
    Files.write(image.toPath(), new byte[] {1});
    Media.path = image.getPath();
    host.receiveResult(tap(host, picker, R.id.album_btn).intent, Activity.RESULT_OK, picked);
    assertEquals("5:" + image.getPath(), picker.result);

    ShadowActivity.IntentForResult shot = tap(host, picker, R.id.camera_btn);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
    // The camera reply has no data intent, so the picker has to use the output file it chose
    // itself.
    host.receiveResult(shot.intent, Activity.RESULT_OK, null);
    // The reported path is a random word-character name ending in .jpg inside a photo directory.
    assertTrue(picker.result.matches("5:.*/photo/\\w+\\.jpg"));

    picker.doSetNeedCrop(true);
    shot = tap(host, picker, R.id.camera_btn);
    host.receiveResult(shot.intent, Activity.RESULT_OK, null);
    ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
    // With cropping on, the camera result starts a crop activity on a file: URI instead of
    // reporting the shot.
    assertEquals("com.android.camera.action.CROP file", crop.intent.getAction() + " " + crop.intent.getScheme());
    Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The test plays the crop app by writing the output file it was asked for.
    Files.write(new File(cropped.getPath()).toPath(), new byte[] {2});
    host.receiveResult(crop.intent, Activity.RESULT_OK, null);
    assertEquals("5:" + cropped.getPath(), picker.result);

    tap(host, picker, R.id.camera_btn); // the screen is rebuilt while the camera app is open
    // recreate replaces the activity while the camera request is still pending.
    screen.recreate();
    List<Activity> open = ReflectionHelpers.getField(ActivityStack.getInstance(), "activities");
    // The destroyed instance must be gone from ActivityStack's list.
    assertFalse(open.contains(act)); // the rebuilt screen's old instance is let go
    Picker again = (Picker) screen.get().getSupportFragmentManager().findFragmentByTag("p");
    // The result goes straight to the new fragment, found by tag "p", as the rebuilt screen would
    // deliver it.
    again.onActivityResult(PhotoDialog.PHOTO_REQUEST_CAMERA, Activity.RESULT_OK, null);
    assertTrue(again.result.matches("5:.*/photo/\\w+\\.jpg"));
  }
}
