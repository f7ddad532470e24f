/*
 * Reads an image file's EXIF orientation tag and maps it to the rotation in degrees that shows the
 * picture upright.
 */
package com.solrivik.base.img;

import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    private BitmapUtils() {}

    /**
     * The rotation (0, 90, 180, 270) the image's EXIF orientation asks for.
     */
    public static int getBitmapRotateDegree(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which falls to the default branch and
            // yields 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also land here, so they report no rotation.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable or missing file counts as needing no rotation instead of failing.
            return 0;
        }
    }
}
