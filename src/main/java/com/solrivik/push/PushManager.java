/*
 * A thin static wrapper over JPush. init starts the service with debug logging off, and setAlias
 * registers an alias and passes the result code, alias and tags to the caller's Callback, skipping
 * it when that is null.
 */
package com.solrivik.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class PushManager {
    public static void init(Context context) {
        JPushInterface.init(context);
        JPushInterface.setDebugMode(false);
    }

    public static void setAlias(Context context, String alias, final Callback callback) {
        JPushInterface.setAlias(context, alias, new TagAliasCallback() {
            public void gotResult(int code, String alias, Set<String> tags) {
                if (callback != null) {
                    callback.invoke(code, alias, tags);
                }
            }
        });
    }

    public static interface Callback {
        void invoke(int code, String alias, Set<String> tags);
    }
}
