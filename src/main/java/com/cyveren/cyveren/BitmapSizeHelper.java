/*
 * Scales a bitmap to fit inside a target box with its aspect ratio kept. getBitmapFromResources
 * first has ZoomInZoomOut decode a sampled-down copy of the drawable, then createScaledBitmap
 * draws that copy onto a fresh ARGB_8888 bitmap of the fitted size, and the intermediate copy is
 * recycled.
 */
package com.cyveren.cyveren;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Scales wallpapers to a target box. */
public class BitmapSizeHelper {

    public enum ScalingLogic {
        /** The whole image fits inside the box, with its aspect ratio kept. */
        FIT
    }

    public static Bitmap getBitmapFromResources(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Bitmap sampled = ZoomInZoomOut.decodeSampledBitmapFromResource(res, resId, dstWidth, dstHeight);
        Bitmap scaled = createScaledBitmap(sampled, dstWidth, dstHeight, scalingLogic);
        // scaled is a separate bitmap, so freeing the sampled pixels here leaves the returned
        // result intact.
        sampled.recycle();
        return scaled;
    }

    /** Always returns a new bitmap, so the caller may recycle it while the source stays in use. */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // The smaller ratio makes the limiting side fill the box exactly. For example, 1440 x 2560
        // into 320 x 470 gives min(0.222, 0.184) = 0.184, so the result is 264 x 470. A box larger
        // than the source gives a scale above 1, which enlarges it.
        float scale = Math.min((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
        int width = Math.round(src.getWidth() * scale);
        int height = Math.round(src.getHeight() * scale);
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole source, and the filter flag smooths the resampling.
        new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }
}
