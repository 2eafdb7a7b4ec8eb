/*
 * Keeps soft references to bitmaps that can be reused as decode targets. getBitmapFromReusableSet
 * scans the set under its lock and drops entries that were cleared or are immutable. It hands out
 * the first bitmap that is large enough and removes it from the set, so no two decodes get the
 * same bitmap.
 */
package com.example.aa.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Bitmaps that may be reused as BitmapFactory.Options.inBitmap.
 */
public class ImageCache {
  /**
   * Soft references let the VM reclaim a bitmap under memory pressure; a cleared reference yields
   * null and is pruned on the next scan.
   */
  private final Set<SoftReference<Bitmap>> mReusableBitmaps =
      Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

  /**
   * Takes out of the set a mutable bitmap at least as large as the decode will need.
   */
  public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
    // The walk needs the set's own monitor, because synchronizedSet locks each single call but not
    // an iteration.
    synchronized (mReusableBitmaps) {
      Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
      while (iterator.hasNext()) {
        Bitmap item = iterator.next().get();
        if (item != null && item.isMutable()) {
          if (canUseForInBitmap(item, options)) {
            iterator.remove();
            return item;
          }
        } else {
          iterator.remove();
        }
      }
    }
    return null;
  }

  private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
    int sampleSize = Math.max(options.inSampleSize, 1);
    int width = options.outWidth / sampleSize;
    int height = options.outHeight / sampleSize;
    // Only RGB_565 counts as 2 bytes per pixel; every other config counts as 4. options must hold
    // the bounds from a prior bounds decode. Example: a 1000x800 source at inSampleSize 2 needs
    // 500*400*4 = 800000 bytes.
    int bytesPerPixel = candidate.getConfig() == Bitmap.Config.RGB_565 ? 2 : 4;
    return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
  }
}
