package com.telvevo.android.yuntv.widget.photopicker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.telvevo.android.yuntv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A test user's own pictures: small JPEGs written to the app's files dir, listed by this stand-in for
 * Android's media provider (Robolectric has none).
 */
public class TestAlbum extends ContentProvider {
  private static final List<String> paths = new ArrayList<String>();
  /** The file last handed to the media scanner. */
  public static File scanned;

  /** A width x height JPEG of one colour. */
  public static File picture(String name, int width, int height, int color) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  /** The device's pictures from now on, in this order. */
  public static void install(String... list) {
    paths.clear();
    paths.addAll(java.util.Arrays.asList(list));
    Robolectric.setupContentProvider(TestAlbum.class, MediaStore.AUTHORITY);
  }

  /**
   * Brings up the picker a screen started, taps the grid positions (the camera tile is 0), confirms
   * in many mode, and hands its result back to the screen.
   */
  public static void pick(Activity screen, int... positions) {
    Intent started = shadowOf(screen).getNextStartedActivity();
    PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
    GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
    for (int p : positions) {
      grid.performItemClick(null, p, p);
    }
    if (!picker.isFinishing()) {
      picker.findViewById(R.id.commit_btn).performClick();
    }
    shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
    for (String p : paths) {
      cursor.addRow(new Object[] {p});
    }
    return cursor;
  }

  /**
   * The media scanner, which the platform asks for a content URI of the camera's output file (targetSdk
   * 23); the camera app then writes that file.
   */
  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    scanned = new File(arg);
    Bundle out = new Bundle();
    out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
    return out;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
