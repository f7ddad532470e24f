/*
 * Defines the app-scoped permission string JPUSH_MESSAGE as a constant.
 */
package com.solrivik.bida;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.solrivik.bida.permission.JPUSH_MESSAGE";
    }
}
