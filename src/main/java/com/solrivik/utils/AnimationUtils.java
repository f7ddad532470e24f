package com.solrivik.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationUtils {

    private AnimationUtils() {}

    /**
     * Shrinks the view a little and springs it back, as a click feedback.
     */
    public static void ClickScaleTransform(View view) {
        ScaleAnimation scale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(100);
        // One REVERSE repeat plays the shrink backwards, so the press takes 200 ms in all and ends
        // at full size.
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scale);
    }
}
