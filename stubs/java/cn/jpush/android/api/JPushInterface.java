package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (no registry serves it). There is no push server here: the app
 * gets no pushes, the page calls do nothing, and setAlias records the alias and reports
 * success (code 0) to its callback.
 */
public class JPushInterface {
    private static String sAlias;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            callback.gotResult(0, sAlias, null);
        }
    }
}
