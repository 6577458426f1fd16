/*
 * Screen-size helpers. Width breakpoints pick the ad height, title size, text size and icon size;
 * dp and px conversions use the display density; and scaleBitmap stretches a bitmap into a capped
 * size. The size methods read only width, and height is accepted but unused.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class DisplayUtils {
  public static int getAdHeightForWidth(int width) {
    // Breakpoints are inclusive upper bounds: width 480 gives 61, 481 gives 72, and every width
    // above 640 gives 84.
    return (width <= 240) ? 30 : (width <= 320) ? 40 : (width <= 480) ? 61 : (width <= 540) ? 72 : (width <= 640) ? 84 : (width <= 720) ? 84 : (width <= 800) ? 84 : 84;
  }

  public static int getTitleSizeForWidth(int width, int height) {
    return (width <= 240) ? 11 : (width <= 320) ? 15 : (width <= 480) ? 22 : (width <= 540) ? 25 : (width <= 640) ? 30 : (width <= 720) ? 32 : (width <= 800) ? 33 : 33;
  }

  public static int dpToPx(Context context, float dpValue)
  {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 with 15 dp gives 22.5
    // + 0.5 = 23 px.
    return (int)(dpValue * scale + 0.5F);
  }

  public static Bitmap scaleBitmap( Bitmap bmp, int width, int height )
  {
    // Limit to max size allowed.
    int toWidth = (width <= 640) ? width : 640;
    // Aspect ratio is not kept: a 320x50 bitmap asked for 720x120 is capped to 640x100 and scaled
    // by 2.0 on both axes.
    int toHeight = (height <= 100) ? height : 100;

    // Stretch to the target size
    int fromWidth = bmp.getWidth();
    int fromHeight = bmp.getHeight();

    float scaleWidth = ((float) toWidth) / fromWidth;
    float scaleHeight = ((float) toHeight) / fromHeight;
    Matrix matrix = new Matrix();
    matrix.postScale( scaleWidth, scaleHeight );

    return Bitmap.createBitmap(bmp, 0, 0, fromWidth, fromHeight, matrix, true);
  }

  public static float getTextSizeForWidth(int width, int height) {
    return (width <= 240) ? 8f : (width <= 320) ? 9f : (width <= 480) ? 12f : (width <= 540) ? 15f : (width <= 640) ? 16f : (width <= 720) ? 16f : (width <= 800) ? 16f : 16f;
  }

  public static int pxToDp(Context context, float pxValue)
  {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int)(pxValue / scale + 0.5F);
  }

  public static int getIconSizeForWidth(int width, int height) {
    return (width <= 240) ? 38 : (width <= 320) ? 50 : (width <= 480) ? 75 : (width <= 540) ? 80 : (width <= 640) ? 100 : (width <= 720) ? 100 : (width <= 800) ? 100 : 100;
  }
}
