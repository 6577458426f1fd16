/*
 * Holds shared ad styling in static fields: the text typefaces, sizes and colour, plus background
 * drawables for the normal, selected and highlighted states. The backgrounds stay null until
 * initBackgrounds runs with non-null bounds, so it must be called before they are read.
 * initBackgrounds sizes the title and body text from the screen and paints each background into a
 * bitmap the size of the bounds. Each background is a solid fill with a gradient over its upper
 * part, and the highlighted one also gets a rounded border.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

final class AdBackgrounds {
    protected static BitmapDrawable normalBackground;
    protected static BitmapDrawable highlightBackground;
    protected static BitmapDrawable selectedBackground;
    protected static Typeface titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    /**
     * These defaults stay in place when initBackgrounds cannot work out sizes from the screen.
     */
    protected static float titleSize = 13.0F;
    protected static Typeface bodyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    protected static float bodySize = 9.5F;
    protected static int textColor = Color.WHITE;
    protected static Bitmap logoBitmap = null;

    private AdBackgrounds() {
    }

    private static BitmapDrawable createBackground(Rect rect, int startColor, int endColor) {
        return createBorderedBackground(rect, startColor, endColor, false);
    }

    /**
     * Any Throwable while creating or painting the bitmap, such as a zero-sized rect or running
     * out of memory, is swallowed and leaves the result null.
     */
    private static BitmapDrawable createBorderedBackground(Rect rect, int startColor, int endColor, boolean border) {

        BitmapDrawable background = null;

        try {

            // The bitmap matches the rect's size, while the fill and border are drawn at the
            // rect's own coordinates.
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawGradientFill(canvas, rect, startColor, endColor);

            if (border) {
                drawBorder(canvas, rect);
            }

            background = new BitmapDrawable(bitmap);

        } catch (Throwable e) {
        }

        return background;
    }

    private static void drawBorder(Canvas canvas, Rect bounds) {
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        int borderColor = -1147097;
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 3 px stroke with rounded 3 px corners is traced clockwise around the whole bounds.
        borderPaint.setStrokeWidth(3.0F);
        CornerPathEffect corPath = new CornerPathEffect(3.0F);
        borderPaint.setPathEffect(corPath);
        Path path = new Path();
        RectF outlineRect = new RectF(bounds);
        path.addRoundRect(outlineRect, 3.0F, 3.0F, Path.Direction.CW);
        canvas.drawPath(path, borderPaint);
    }

    /**
     * The first colour fills the rect and the second is drawn on top of it; callers pass their
     * start colour as the fill and their end colour as the gradient colour. For example, with
     * height 48 and top 0, midY is (int)(0.4375 * 48) = 21, so rows 0 to 20 carry the gradient and
     * rows 21 to 47 are solid.
     */
    private static void drawGradientFill(Canvas canvas, Rect bounds, int backgroundColor, int startColor) {
        Paint background = new Paint();
        background.setColor(backgroundColor);
        background.setAntiAlias(true);
        canvas.drawRect(bounds, background);

        // upper part fades from half-transparent to the full colour, the rest is solid
        int[] colors = {Color.argb(127, Color.red(startColor), Color.green(startColor), Color.blue(startColor)), startColor};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        int midY = (int) (0.4375 * bounds.height()) + bounds.top;
        gradient.setBounds(bounds.left, bounds.top, bounds.right, midY);
        gradient.draw(canvas);
        Rect bottomRect = new Rect(bounds.left, midY, bounds.right, bounds.bottom);
        Paint bottomPaint = new Paint();
        bottomPaint.setColor(startColor);
        canvas.drawRect(bottomRect, bottomPaint);
    }

    public static void initBackgrounds(Rect bounds, Context context, int backgroundColor) {

        try {
            // Text sizes come from the screen dimensions and are converted from pixels to dp. On
            // any exception the sizes keep their previous values.
            int width = AdManager.getScreenWidth(context);
            int height = AdManager.getScreenHeight(context);
            titleSize = DisplayUtils.pxToDp(context, DisplayUtils.getTitleSizeForWidth(width, height));
            bodySize = DisplayUtils.pxToDp(context, DisplayUtils.getTextSizeForWidth(width, height));
        } catch (Exception e) {
            Log.i("TinmooSDK", "generateBackground error..");
        }

        // With null bounds all three backgrounds are left as they were, and only the text sizes
        // change.
        if (bounds != null) {
            normalBackground = createBackground(bounds, Color.WHITE, backgroundColor);
            selectedBackground = createBackground(bounds, -1147097, -19456);
            highlightBackground = createBorderedBackground(bounds, Color.WHITE, backgroundColor, true);
        }
    }
}
