/*
 * Tests AccountManager's chat login and logout and DispatcherService's unread count. Every
 * AckEvent and AckErrEvent posted on the EventManager bus is recorded in a list for the tests to
 * read. Before each test the class registers itself. After each test it logs the chat out, idles
 * the main looper and then unregisters, so no login carries over to the next test.
 */
package com.solrivik.bida.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Chat login and logout through AccountManager, and DispatcherService's unread count. */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {
    /**
     * Acks are kept in arrival order; the tests check the most recent one.
     */
    private final List<AckEvent> acks = new ArrayList<>();
    private final List<AckErrEvent> errors = new ArrayList<>();
    private AccountManager accounts;

    @Subscribe
    public void onAck(AckEvent event) {
        acks.add(event);
    }

    @Subscribe
    public void onAckErr(AckErrEvent event) {
        errors.add(event);
    }

    @Before
    public void setUp() {
        EventManager.getInstance().register(this);
        accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Logout runs while the test is still registered, and the idle lets its callbacks finish
        // before unregistering.
        accounts.logoutChatServer();
        idle();
        EventManager.getInstance().unregister(this);
    }

    @Test
    public void chatLoginAndLogoutPostTheirAcks() {
        // A failed login must leave the chat logged out and post the expected error id.
        accounts.loginChatServer(false, null, "sig");
        idle();
        assertFalse(accounts.isChatLogin());
        assertEquals(427, errors.get(0).eventId);

        accounts.loginChatServer(true, "1001", "sig");
        idle();
        assertTrue(accounts.isChatLogin());
        assertEquals("1001", TIMManager.getInstance().getLoginUser());
        // A successful login posts its ack last, and the chat SDK reports "1001" as the logged-in
        // user.
        assertEquals(227, acks.get(acks.size() - 1).eventId);

        accounts.logoutChatServer();
        idle();
        assertFalse(accounts.isChatLogin());
        assertEquals(228, acks.get(acks.size() - 1).eventId);
    }

    @Test
    public void incomingMessagesPostTheUnreadSumOfAllPeers() {
        // The service is created before login so that it sees the messages delivered after it.
        ServiceController<DispatcherService> service = Robolectric.buildService(DispatcherService.class).create();
        accounts.loginChatServer(true, "1001", "sig");
        idle();
        TIMManager.deliver("2001", text("hello"));
        TIMManager.deliver("2002", text("hi"));
        idle();
        AckEvent last = acks.get(acks.size() - 1);
        assertEquals(247, last.eventId);
        // Two peers with one message each give an unread sum of 2, carried as a long in the last
        // ack.
        assertEquals(2L, last.data);
        service.destroy();
    }

    private static TIMTextElem text(String s) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        return elem;
    }

    private static void idle() {
        // Runs every task posted to the main looper, so SDK callbacks and bus deliveries finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
