/*
 * A lazily created singleton holding a Context. getInstance builds it once under double-checked
 * locking on LocalCallEventHandler.class, and later calls ignore their context argument.
 */
package com.solrivik.bida.core;

import android.content.Context;

public class AckEventHandler {

    private Context mContext;
    private static AckEventHandler mHandler;

    private AckEventHandler(Context context) {
        mContext = context;
    }

    public static AckEventHandler getInstance(Context context) {
        if (mHandler == null) {
            synchronized (LocalCallEventHandler.class) {
                if (mHandler == null) {
                    mHandler = new AckEventHandler(context);
                }
            }
        }
        return mHandler;
    }
}
