/*
 * Checks the start-up path under Robolectric: which screen SplashActivity starts, the guide on a
 * first boot, MainActivity's tabs, a system-push extra, and the logins the main screen starts.
 * splashNext builds the splash, advances the main looper by one second and returns the screen it
 * started. It can therefore be called twice in one test to compare a first boot with a later one.
 * The login tests seed accounts through Server and AccountManager, then wait with AppHost.await
 * for the account state to change.
 */
package com.solrivik.bida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.solrivik.bida.AppHost;
import com.solrivik.bida.R;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.fragment.HomeFragment;
import com.solrivik.bida.fragment.MeFragment;
import com.solrivik.bida.fragment.ProductFragment;
import com.solrivik.dm.StorageManager;
import com.solrivik.server.Server;
import com.solrivik.server.User;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: Splash, Guide on a first boot, Main with its tabs, and the logins the start runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AccountManager mAccounts;

    @Before
    public void setUp() throws Exception {
        Server.start();
        mAccounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private Intent splashNext() throws Exception {
        AppHost.runStartedServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor runs the main-looper tasks due within one second, so a delayed start of the next
        // screen takes place before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstBootGoesThroughGuideAndLaterBootsStraightToMain() throws Exception {
        Intent next = splashNext();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The last guide page is selected, and only the child whose use-now button is visible gets
        // the click.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View useNow = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.bt_use_now);
            if (button.getVisibility() == View.VISIBLE) useNow = button;
        }
        useNow.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The isFirstBootup flag, which defaults to true, must read false once the guide is done,
        // so the second splashNext goes straight to Main.
        assertFalse(StorageManager.getInstance(guide).getPreferValue("Application", "isFirstBootup", true));

        assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void startLogsInWithTheSavedAccount() throws Exception {
        final User user = Server.addUser("13700001111", "secret1");
        mAccounts.persistUsername("13700001111");
        mAccounts.persistPassword("secret1");
        mAccounts.setAutoLoginEnabled(true);

        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runStartedServices();
        // Both the account login, status 1, and the chat login must finish; the chat uid is the
        // user id as a string.
        AppHost.await("auto-login", () -> mAccounts.getLoginStatus() == 1 && mAccounts.isChatLogin());
        assertEquals(user.id, mAccounts.getUid());
        assertEquals(String.valueOf(user.id), mAccounts.getChatUid());
    }

    @Test
    public void startWithoutAccountLogsInAsVisitorAndAMessageRaisesTheMarker() throws Exception {
        // every system message read, so that only the chat message raises the marker
        StorageManager.getInstance(RuntimeEnvironment.getApplication()).putPreferValue("Application", "sys_latest_read_id", Integer.MAX_VALUE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runStartedServices();
        AppHost.await("visitor login", () -> mAccounts.isChatLogin());
        // As a visitor the account status stays 0 while the chat is logged in under the saved chat
        // uid.
        assertEquals(0, mAccounts.getLoginStatus());
        assertEquals(mAccounts.getChatUid(), TIMManager.getInstance().getLoginUser());

        ImageView message = main.findViewById(R.id.iv_main_message);
        // The plain message icon shows before any message, and a delivered text must switch it to
        // the new-message icon.
        assertEquals(R.mipmap.ic_navibar_message_black, shadowOf(message.getDrawable()).getCreatedFromResId());
        TIMTextElem text = new TIMTextElem();
        text.setText("您好");
        TIMManager.deliver("1001", text);
        AppHost.await("new-message marker", () ->
                shadowOf(message.getDrawable()).getCreatedFromResId() == R.mipmap.ic_navibar_new_message_black);
    }

    @Test
    public void systemPushOpensSystemMessages() {
        // With the syspush extra set to 1, MainActivity starts SystemMessageActivity as soon as it
        // is set up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("syspush", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(SystemMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(visible(main) instanceof HomeFragment);
        main.findViewById(R.id.rb_tab_product).performClick();
        assertTrue(visible(main) instanceof ProductFragment);
        main.findViewById(R.id.rb_tab_me).performClick();
        assertTrue(visible(main) instanceof MeFragment);
    }

    private static Fragment visible(MainActivity main) {
        // Idling commits pending fragment transactions before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // A second visible fragment fails the test, so only one tab may show at a time.
                assertTrue("one tab at a time", shown == null);
                shown = f;
            }
        }
        assertNotNull(shown);
        return shown;
    }
}
