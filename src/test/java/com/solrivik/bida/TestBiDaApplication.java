package com.solrivik.bida;

import com.solrivik.bida.context.BiDaApplication;

/** The application tests run (robolectric.properties): the app's own, started as in a new process. */
public class TestBiDaApplication extends BiDaApplication {

    @Override
    public void onCreate() {
        try {
            // Before super.onCreate, so the app builds its singletons fresh in each test.
            AppHost.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the statistics SDK binds a vendor service that is not on this device
        org.robolectric.Shadows.shadowOf(this).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
        super.onCreate();
    }
}
