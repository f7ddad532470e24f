/*
 * Reads and writes string values through the StorageManager singleton for the context, in the
 * named preference file, passing def through as the fallback for reads.
 */
package com.solrivik.utils;

import android.content.Context;

import com.solrivik.dm.StorageManager;

/**
 * String values in the same store as {@link StorageManager}.
 */
public class MyPrefUtils {

    private MyPrefUtils() {}

    public static String getString(Context context, String file, String key, String def) {
        return StorageManager.getInstance(context).getPreferValue(file, key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        StorageManager.getInstance(context).putPreferValue(file, key, value);
    }
}
