package com.solrivik.bida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric, which records started services but does not run them: runs
 * each service the app started (with its intent) and waits for background replies. Robolectric
 * keeps static fields from test to test, so each test's application first drops the app's
 * singletons and the event bus, as a new process would (see TestBiDaApplication).
 */
public final class AppHost {

    /** The running services: a service started again gets the new intent, as on a device. */
    private static final Map<String, ServiceController<?>> sRunning = new HashMap<>();

    private AppHost() {
    }

    /** A new process: no singletons, no subscribers, no chat state, the chat connection up. */
    static void reset() throws Exception {
        // Controllers from the last test belong to the dropped application.
        sRunning.clear();
        set(org.greenrobot.eventbus.EventBus.class, null, "defaultInstance", null);
        // A static field of a class's own type holds its singleton. Nulling it makes the next
        // getInstance build a new one.
        for (String name : new String[]{"com.solrivik.event.EventManager", "com.solrivik.dm.StorageManager",
                "com.solrivik.network.NetworkManager", "com.solrivik.chat.ChatManager"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Matching on the field's type, not its name, finds the instance whatever the
                // field is called.
                if (f.getType().getName().equals(name)) set(Class.forName(name), null, f.getName(), null);
            }
        }
        set(Class.forName("com.solrivik.bida.core.account.AccountManager"), null, "mAm", null);
        set(com.solrivik.base.Foreground.class, null, "instance", null);
        // This manager is emptied, not dropped. Its collections are cleared and its string fields
        // nulled, so the same instance starts with no state.
        Object tim = com.tencent.TIMManager.getInstance();
        for (Field f : tim.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object v = f.get(tim);
            if (v instanceof Collection) ((Collection<?>) v).clear();
            else if (v instanceof Map) ((Map<?, ?>) v).clear();
            else if (v instanceof String) f.set(tim, null);
        }
        // With the connection marked up, the app acts as online.
        com.tencent.TIMManager.setConnected(true);
    }

    private static void set(Class<?> clazz, Object target, String field, Object value) throws Exception {
        Field f = clazz.getDeclaredField(field);
        // The fields are private, so setAccessible opens them.
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Creates and starts every service started so far, and the ones those start in turn. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each started service is taken from the queue once. Services those start join the queue,
        // so the loop runs until it is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // only the app's own; the statistics SDKs' services are not part of the start
            if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.solrivik")) continue;
            String name = intent.getComponent().getClassName();
            // A running service is not rebuilt. As on a device, it gets onStartCommand again with
            // the new intent.
            ServiceController<?> service = sRunning.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                sRunning.put(name, service);
            }
            // Every start uses flags 0 and startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Idles the main looper until the condition holds; fails after about thirty seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // 600 rounds of 50 ms plus the looper's work: about thirty seconds.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so work the looper has just run counts.
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
