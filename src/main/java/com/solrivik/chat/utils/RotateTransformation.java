/*
 * Glide transformation that rotates each loaded bitmap through a Matrix by a fixed number of
 * degrees, with getId carrying the angle so each angle is cached apart.
 */
package com.solrivik.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Turns a picture by the given degrees, so photos stored sideways are shown upright.
 */
public class RotateTransformation extends BitmapTransformation {
    private final int mDegrees;

    public RotateTransformation(Context context, int degrees) {
        super(context);
        mDegrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Whole turns such as 0, 360 or -720 return the input bitmap untouched.
        if (mDegrees % 360 == 0) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        // Rotating by 90 gives a bitmap with width and height swapped; filtering is on for a
        // smoother result.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        return "com.solrivik.chat.utils.RotateTransformation." + mDegrees;
    }
}
