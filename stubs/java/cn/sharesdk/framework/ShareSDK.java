package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (no registry serves it): nothing to set up, since sharing goes through
 * Android's own share chooser (see OnekeyShare).
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
