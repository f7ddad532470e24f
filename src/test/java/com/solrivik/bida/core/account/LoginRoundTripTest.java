/*
 * Runs a login round trip on Robolectric with the Server class started, a DispatcherService
 * created and an Acks subscriber on EventManager collecting every AckEvent the app posts. The test
 * calls AccountManager.login and posts a NetworkCallEvent, and await then pumps the main looper
 * while it polls the queue for the ack with a given id. setUp pairs each register and create with
 * an unregister and destroy in tearDown, so each test starts with exactly one subscriber.
 */
package com.solrivik.bida.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrivik.bida.core.DispatcherService;
import com.solrivik.bida.core.model.Account;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.server.Server;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Login through AccountManager, DispatcherService and NetworkManager against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRoundTripTest {

    /**
     * The queue is a LinkedBlockingQueue, so adds from the subscriber and the timed poll in await
     * need no further locking.
     */
    public static class Acks {
        final BlockingQueue<AckEvent> acks = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(AckEvent ack) {
            acks.add(ack);
        }
    }

    private final Acks acks = new Acks();
    private ServiceController<DispatcherService> dispatcher;

    @Before
    public void setUp() {
        Server.start();
        dispatcher = Robolectric.buildService(DispatcherService.class).create();
        EventManager.getInstance().register(acks);
    }

    @After
    public void tearDown() {
        EventManager.getInstance().unregister(acks);
        dispatcher.destroy();
    }

    @Test
    public void loginGivesSessionForNextCallAndWrongPasswordFails() throws Exception {
        Server.addUser("13911112222", "secret");
        AccountManager am = AccountManager.getInstance(RuntimeEnvironment.getApplication());

        am.login(true, "13911112222", "secret");
        // 221 is the ack id whose data the test reads as an Account: loginStatus is 1 after the
        // right password and 0 after the wrong one.
        Account account = (Account) await(221);
        assertEquals(1, account.loginStatus);

        // The call is made after the login and answered by ack 300 with a Profile whose id must
        // equal the login's userId, so the session from the login is shown to carry into the next
        // call.
        EventManager.getInstance().postEvent(new NetworkCallEvent<Object>(100, 0));
        Profile profile = (Profile) await(300);
        assertEquals(1, profile.result);
        assertEquals(account.userId, profile.id);

        am.login(true, "13911112222", "wrong");
        assertEquals(0, ((Account) await(221)).loginStatus);
    }

    /**
     * Waits up to 200 rounds of a looper idle plus a 50 ms poll, about 10 s in all. Acks with
     * other ids are taken off the queue and dropped, and a matching ack with null data fails the
     * test.
     */
    private Object await(int eventId) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AckEvent ack = acks.acks.poll(50, TimeUnit.MILLISECONDS);
            if (ack != null && ack.eventId == eventId) {
                assertNotNull(ack.data);
                return ack.data;
            }
        }
        throw new AssertionError("no ack " + eventId);
    }
}
