/*
 * Gives Glide an ImageView target that, once the bitmap has loaded, wraps it in a
 * RoundedBitmapDrawable set to circular and shows that in place of the plain bitmap.
 */
package com.solrivik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the bitmap cut to a circle.
 */
public class CircleBitmapImageViewTarget extends BitmapImageViewTarget {

    /**
     * Source of the Resources handed to RoundedBitmapDrawableFactory when each loaded bitmap is
     * wrapped.
     */
    private final Context mContext;

    public CircleBitmapImageViewTarget(Context context, ImageView view) {
        super(view);
        mContext = context;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // Glide passes the decoded bitmap here; overriding it replaces the default plain bitmap
        // display with the circular drawable.
        RoundedBitmapDrawable circular = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
        circular.setCircular(true);
        getView().setImageDrawable(circular);
    }
}
