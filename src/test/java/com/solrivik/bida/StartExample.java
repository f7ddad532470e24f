/*
 * Runs the app's first start end to end under Robolectric against the test Server. It runs the
 * services the app started, builds SplashActivity and follows the intent it starts. When that
 * intent is for the guide, it walks the pages and presses the visible start button, then builds
 * MainActivity from the resulting intent. After Main's services run and the account reports the
 * chat login, it draws the window frame by frame until the banner slider rests. Finally it prints
 * every visible non-blank text and saves the final frame as a PNG.
 */
package com.solrivik.bida;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrivik.bida.activity.GuideActivity;
import com.solrivik.bida.activity.MainActivity;
import com.solrivik.bida.activity.SplashActivity;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start example (README): starts the app under Robolectric with the server stand-in, as a
 * device would on a first boot: Splash, Guide, Main; then prints the main screen's visible texts
 * and writes its screenshot to target/start/main.png. It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The server must be up before any service or screen sends a request.
        Server.start();
        // Runs the services the application started during its own start, before any screen
        // exists.
        AppHost.runStartedServices();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper one second so the splash's pending work, which starts the next
        // screen, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The guide is optional; otherwise the splash's intent is used for MainActivity directly.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = guide.findViewById(R.id.vp_guide);
            // Visiting each page from 1 onward makes the pager create the later pages' views,
            // including the one holding the start button.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Presses the button on whichever created page shows it visible.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.bt_use_now);
                if (button.getVisibility() == View.VISIBLE) button.performClick();
            }
            next = shadowOf(guide).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs services Main started during its setup.
        AppHost.runStartedServices();
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // Waits, up to about thirty seconds, until the account reports the chat login.
        AppHost.await("the start's login", accounts::isChatLogin);
        // frames, as a device draws them: the banners' pictures load in the background and the
        // slider scrolls while it is drawn; the last frame is one where it has come to rest
        View root = main.getWindow().getDecorView();
        // The slider's inner pager; its scroll offset tells whether a banner has settled.
        View slider = main.findViewById(R.id.slider).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // At least 100 and at most 300 frames; after frame 100 the loop stops once scrollX is a
        // whole multiple of the width. For example, with width 1080, scrollX 2160 is a page at
        // rest and 2000 is mid-scroll.
        for (int frame = 0; frame < 300 && (frame < 100 || slider.getScrollX() % slider.getWidth() != 0); frame++) {
            root.draw(new Canvas(shot));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Real sleeps during the first 100 frames give the background picture loads time to
            // finish.
            if (frame < 100) Thread.sleep(20);
        }
        System.out.println("== " + main.getClass().getSimpleName() + ", visible texts:");
        printTexts(root);
        // One more draw so the saved bitmap matches the state the texts were printed from.
        root.draw(new Canvas(shot));
        File out = new File("target/start/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skips hidden and zero-width views together with their whole subtrees, so only on-screen
        // text is printed.
        if (!view.isShown() || view.getWidth() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
