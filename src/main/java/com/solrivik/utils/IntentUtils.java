/*
 * Starts the given activity class from any Context with an explicit Intent carrying no extras or
 * flags.
 */
package com.solrivik.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    private IntentUtils() {}

    public static void startActivity(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }
}
