/*
 * Produces scaled thumbnails from an in-memory bitmap, from an image file, or from a video frame.
 * Each path ends in ThumbnailUtils.extractThumbnail with OPTIONS_RECYCLE_INPUT, which center-crops
 * to the requested size and may recycle the intermediate source. The file path decodes twice:
 * first for bounds only, then with an inSampleSize derived from those bounds, so the
 * full-resolution image is not loaded. The video path lets the platform grab a frame, then resizes
 * it in a way that depends on the kind.
 */
package com.example.aa.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class BitmapUtils {

  /**
   * Fits the longer side to its limit and scales the shorter side by the same ratio, e.g. 400x200
   * with limits 100x100 gives 100x50; square input takes the limits as they are. The extract call
   * may recycle bmImage, so only the returned bitmap should be used afterwards.
   */
  public static final Bitmap getImageThumbnail(Bitmap bmImage, int maxWidth, int maxHeight) {
    int width = bmImage.getWidth();
    int height = bmImage.getHeight();
    int newWidth;
    int newHeight;
    if (width > height) {
      newWidth = maxWidth;
      newHeight = height * maxWidth / width;
    } else if (width < height) {
      newHeight = maxHeight;
      newWidth = width * maxHeight / height;
    } else {
      newWidth = maxWidth;
      newHeight = maxHeight;
    }
    return ThumbnailUtils.extractThumbnail(bmImage, newWidth, newHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
  }

  public static final Bitmap getImageThumbnail(String strImagePath, int maxWidth, int maxHeight, boolean crop) {
    // inJustDecodeBounds. 在解码的时候避免内存的分配，它会返回一个null的bitmap
    // 但是可以读取到图片的长和宽
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(strImagePath, options);

    if(crop) {
      // Crop mode samples by the smaller ratio so both sides stay at least the target size before
      // center-cropping, e.g. 4000x3000 into 200x200 gives min(20, 15) = 15, which the decoder
      // applies as a power of two.
      options.inSampleSize = Math.min((options.outWidth / maxWidth), (options.outHeight / maxHeight));
    } else {
      // 按原图宽高比例调整目标尺寸
      if (options.outWidth > options.outHeight) {
        // E.g. 4000x3000 with limits 200x200 becomes 200x150, and sampling then uses max(20, 20) =
        // 20; Math.max(1, ...) keeps a very thin image from yielding a zero dimension.
        maxHeight = Math.max(1, options.outHeight * maxWidth / options.outWidth);
      } else if (options.outWidth < options.outHeight) {
        maxWidth = Math.max(1, options.outWidth * maxHeight / options.outHeight);
      }
      options.inSampleSize = Math.max((options.outWidth / maxWidth), (options.outHeight / maxHeight));
    }
    // Must be cleared, otherwise the second decode would again return only bounds.
    options.inJustDecodeBounds = false;

    Bitmap bitmap = BitmapFactory.decodeFile(strImagePath, options);
    return ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
  }


  /**
   * 获取视频的缩略图 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
   * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
   *
   * @param kind
   *            MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
   */
  public static final Bitmap getVideoThumbnail(String videoPath, int maxWidth, int maxHeight, int kind) {
    // 创建一个视频的缩略图
    Bitmap bitmapReturn = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    if (bitmapReturn == null) {
      return null;
    }
    // MINI frames are resized keeping their aspect ratio, MICRO frames are center-cropped straight
    // to maxWidth x maxHeight, and any other kind returns null.
    switch (kind) {
      case MediaStore.Images.Thumbnails.MINI_KIND:
        bitmapReturn = getImageThumbnail(bitmapReturn, maxWidth, maxHeight);
        break;
      case MediaStore.Images.Thumbnails.MICRO_KIND:
        bitmapReturn = ThumbnailUtils.extractThumbnail(bitmapReturn, maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        break;
      default:
        bitmapReturn = null;
        break;
    }
    return bitmapReturn;
  }

  private static void addInBitmapOptions(BitmapFactory.Options options, ImageCache cache) {
    // inBitmap only works with mutable bitmaps so force the decoder to
    // return mutable bitmaps.
    options.inMutable = true;

    if (cache != null) {
      // Try to find a bitmap to use for inBitmap
      Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

      if (inBitmap != null) {
        LogUtils.logd("Found bitmap to use for inBitmap");
        // If a suitable bitmap has been found, set it as the value of
        // inBitmap.
        options.inBitmap = inBitmap;
      }
    }
  }
}
