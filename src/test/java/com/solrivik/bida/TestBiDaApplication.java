package com.solrivik.bida;

import com.solrivik.bida.context.BiDaApplication;

/** The application tests run (robolectric.properties): the app's own, started as in a new process. */
public class TestBiDaApplication extends BiDaApplication {

    @Override
    public void onCreate() {
        try {
            AppHost.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
