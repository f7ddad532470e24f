/*
 * Checks that ShareManager.showShare, given the application context, starts an ACTION_CHOOSER with
 * FLAG_ACTIVITY_NEW_TASK that wraps an ACTION_SEND whose text is the description, a newline, then
 * the link.
 */
package com.solrivik.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    @Test
    public void showShareStartsTheChooserWithTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        // The application is not an Activity, which is why the chooser must carry the new-task
        // flag to start.
        ShareManager.showShare(app, "Product", "http://app.example/product/1.htm", "http://app.example/p.png", "A good product");

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Neither the title nor the image URL appears in the shared text.
        assertEquals("A good product\nhttp://app.example/product/1.htm", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
