/*
 * Robolectric tests for the shared core. A NetworkCallEvent posted on the EventManager bus is
 * handled by DispatcherService and answered with an AckEvent or AckErrEvent, which the Replies
 * subscriber records. The other tests call the cookie request, DataConverter and StorageManager
 * through AccountDataHelper directly. Each test registers Replies before it runs and unregisters
 * it afterwards. It also destroys any dispatcher it created and puts the JVM's default
 * ProxySelector back, so a blocked network does not carry into later tests.
 */
package com.solrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkResponse;

import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.DispatcherService;
import com.solrivik.bida.core.EventConverter;
import com.solrivik.bida.core.account.AccountDataHelper;
import com.solrivik.bida.core.model.CityList;
import com.solrivik.dm.DataConverter;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.Event;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.Device;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Events, network calls, storage and JSON conversion: the core every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** Collects the replies to calls. */
    public static class Replies {
        /**
         * Copy-on-write so of() can iterate while a subscriber call adds to the list.
         */
        final List<Event> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onAck(AckEvent<?> event) {
            events.add(event);
        }

        @Subscribe
        public void onErr(AckErrEvent event) {
            events.add(event);
        }

        /**
         * Picks the replies to one call by id offset: an ack carries callId + 200 and an error
         * carries callId + 400, so call 1 answers as 201 or 401.
         */
        List<Event> of(int callId) {
            List<Event> found = new CopyOnWriteArrayList<>();
            for (Event e : events) {
                if (e.eventId == callId + 200 || e.eventId == callId + 400) found.add(e);
            }
            return found;
        }
    }

    private final Replies replies = new Replies();
    private ServiceController<DispatcherService> dispatcher;
    private Context context;
    /**
     * Captured when the instance is built, so tearDown can restore it after a test replaces it.
     */
    private final ProxySelector defaultProxies = ProxySelector.getDefault();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EventManager.getInstance().register(replies);
    }

    @After
    public void tearDown() {
        EventManager.getInstance().unregister(replies);
        if (dispatcher != null) dispatcher.destroy();
        ProxySelector.setDefault(defaultProxies);
    }

    private List<Event> awaitReplies(int callId) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each time
        // so replies posted to it are delivered. Returns whatever has arrived, possibly an empty
        // list.
        for (int i = 0; i < 200 && replies.of(callId).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return replies.of(callId);
    }

    @Test
    public void callToUnreachableServerAnswersNetworkError() throws Exception {
        // Before any network, checks that the application reports the main process and that call
        // id 21 converts to the login URL.
        assertTrue(((BiDaApplication) context).isMainProcess());
        assertEquals("http://app.example/api/login",
                new EventConverter(context).transfer(new NetworkCallEvent<>(21, 0)).url);
        // Creating the service brings up the dispatcher that handles posted calls.
        dispatcher = Robolectric.buildService(DispatcherService.class).create();
        // The server is out of reach: every connection goes through a proxy port nobody answers.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Loopback port 1: the request fails with a connection error rather than reaching
                // any server.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });

        // The cast selects the constructor taking a payload, here null.
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(1, 0, (Object) null));

        List<Event> got = awaitReplies(1);
        // Exactly one reply to call 1: error id 1 + 400 = 401, with errCode 1.
        assertEquals(1, got.size());
        assertEquals(401, got.get(0).eventId);
        assertEquals(1, ((AckErrEvent) got.get(0)).errCode);
    }

    @Test
    public void stickyCallBeforeRegistrationIsHandledOnce() throws Exception {
        // Posted while no dispatcher exists; the reply below shows the call was kept and handled
        // once the dispatcher registered.
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(10, 1));
        dispatcher = Robolectric.buildService(DispatcherService.class).create();
        assertEquals(1, awaitReplies(10).size());

        // A dispatcher created again does not replay the handled call.
        dispatcher.destroy();
        dispatcher = Robolectric.buildService(DispatcherService.class).create();
        // Half a second plus an idle gives any replay time to appear; the count must still be 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.of(10).size());
    }

    @Test
    public void sessionCookieIsKeptWholeAndAnEmptyOneClearsIt() {
        // Built without params or listeners, because only parseNetworkResponse runs.
        JsonObjectCookieRequest request = new JsonObjectCookieRequest("http://app.example/api/login", null, null, null);
        // Two cases: a value ending in '=' padding must be stored whole, not cut at an '='; an
        // empty value must store an empty string over the earlier one.
        for (String[] cookie : new String[][]{{"TOU360SSID=YWJj==; Path=/", "YWJj=="}, {"TOU360SSID=; Path=/", ""}}) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Set-Cookie", cookie[0]);
            // parseNetworkResponse is protected in Volley, so it is called by reflection.
            ReflectionHelpers.callInstanceMethod(request, "parseNetworkResponse", ClassParameter.from(
                    NetworkResponse.class, new NetworkResponse(200, "{}".getBytes(), headers, false)));
            // The default '-' distinguishes a missing key from a stored empty string.
            assertEquals(cookie[1], StorageManager.getInstance(context).getPreferValue("Application", "TOU360SSID", "-"));
        }
    }

    @Test
    public void converterFillsNestedListsAndMapsAndLeavesAbsentKeys() throws Exception {
        // String numbers for result and id, an int id and an int name check that each value is
        // coerced to its field's type.
        CityList list = DataConverter.fromJSON(new JSONObject("{\"result\":\"1\","
                + "\"hots\":[{\"id\":\"7\",\"name\":\"Xi'an\"}],"
                + "\"map\":{\"B\":[{\"id\":3,\"name\":\"Beijing\"},{\"id\":4,\"name\":110}]}}"), CityList.class);

        assertEquals(1, list.result);
        // expiredDate is absent from the JSON, so it keeps its null.
        assertNull(list.expiredDate);
        assertEquals(7, list.hots.get(0).id);
        assertEquals("Xi'an", list.hots.get(0).name);
        assertEquals(2, list.map.get("B").size());
        assertEquals(3, list.map.get("B").get(0).id);
        // The number 110 placed in a String field comes back as "110".
        assertEquals("110", list.map.get("B").get(1).name);
    }

    @Test
    public void storageKeepsTypedValuesAndClearsAccount() {
        AccountDataHelper.writeUid(context, 42);
        AccountDataHelper.writeUsername(context, "13800000000");
        AccountDataHelper.writeAutoLoginStatus(context, true);
        // Storing null makes the read below return the default, so it acts as removal.
        StorageManager.getInstance(context).putPreferValue("Application", "nickname", null);

        assertEquals(42, AccountDataHelper.readUid(context));
        assertEquals("13800000000", AccountDataHelper.readUsername(context));
        assertTrue(AccountDataHelper.readAutoLoginStatus(context));
        assertEquals("-", StorageManager.getInstance(context).getPreferValue("Application", "nickname", "-"));

        // After clearing, reads fall back to uid 0, an empty username and auto-login off.
        AccountDataHelper.clearAccountData(context);
        assertEquals(0, AccountDataHelper.readUid(context));
        assertEquals("", AccountDataHelper.readUsername(context));
        assertFalse(AccountDataHelper.readAutoLoginStatus(context));

        // The visitor's device id stays the same from the first call on.
        assertEquals(Device.getDeviceId(context), Device.getDeviceId(context));
    }
}
