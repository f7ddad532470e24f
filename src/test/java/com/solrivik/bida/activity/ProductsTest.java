/*
 * Exercises product browsing under Robolectric against the local Server. It covers the category
 * and age entry points into ProductListActivity, ProductInfoActivity's follow, share and
 * customer-service actions, and MyMarkActivity. setUp starts the server and runs started services
 * for each test. Helpers open a product by id, log the seeded user in through the login screen,
 * read a list adapter's items and count matching products in the server's own data. Expected list
 * sizes come from Server.list("products") rather than fixed numbers, so they follow the seed data.
 */
package com.solrivik.bida.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.bida.AppHost;
import com.solrivik.bida.R;
import com.solrivik.bida.core.model.ProductListItem;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.server.Server;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Products: category grid and age tiles → list (filters, paging) → detail (follow, share, chat) → my marks. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * The application is used to build intents and to read the screens started on it.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        Server.start();
        mApp = RuntimeEnvironment.getApplication();
        AppHost.runStartedServices();
    }

    @Test
    public void categoryCardListsOnlyItsRiskClass() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_tab_product).performClick();
        // Idling lets the product tab's grid lay out its cards before its children are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            TextView title = (TextView) card.findViewById(R.id.product_title);
            // Only the card whose title equals the lists_zhongji string is clicked.
            if (main.getString(R.string.lists_zhongji).equals(title.getText().toString())) card.performClick();
        }
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.await("the risk class's products", () -> !items(list).isEmpty());
        // The list must hold exactly as many items as the server has with riskClass 1, and each of
        // them must be class 1.
        assertEquals(count(p -> p.optInt("riskClass") == 1), items(list).size());
        for (ProductListItem item : items(list)) assertEquals(1, item.riskClass);
    }

    @Test
    public void eldersTileHasNoUpperAgeBoundAndPages() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.iv_old_pro).performClick();
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.await("the first page", () -> !items(list).isEmpty());
        // Elders are the server's products whose applyAgeHigh is at least 55; a first page smaller
        // than that proves the list pages.
        final int elders = count(p -> p.optInt("applyAgeHigh") >= 55);
        assertTrue(items(list).size() < elders);
        ListView lv = (ListView) list.findViewById(R.id.lv_products);
        // Scrolling to the last row asks for the next page.
        lv.setSelection(lv.getCount() - 1);
        AppHost.await("the next page", () -> items(list).size() >= elders);
        HashSet<Integer> ids = new HashSet<>();
        boolean beyond = false;
        for (ProductListItem item : items(list)) {
            assertTrue(item.applyAgeHigh >= 55);
            // beyond records an item whose lower age bound is above 55, so a list that capped the
            // start age at 55 would fail.
            beyond |= item.applyAgeLow > 55;
            ids.add(item.id);
        }
        assertTrue(beyond);
        // A distinct-id count and a row count both equal to elders mean no product is missing or
        // repeated.
        assertEquals(elders, ids.size());
        assertEquals(elders, items(list).size());
    }

    @Test
    public void followWhileLoggedOutOpensLoginFirst() throws Exception {
        ProductInfoActivity info = openProduct(7);
        CheckedTextView follow = (CheckedTextView) info.findViewById(R.id.tv_follow);
        follow.performClick();
        // While logged out, the tap starts LoginActivity for a result, and the follow mark stays
        // unchecked.
        Intent login = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(follow.isChecked());
    }

    @Test
    public void followShowsInMyMarksAndUnfollowRemovesIt() throws Exception {
        logIn();
        final CheckedTextView follow = (CheckedTextView) openProduct(7).findViewById(R.id.tv_follow);
        follow.performClick();
        AppHost.await("the follow", follow::isChecked);
        final ActivityController<MyMarkActivity> marks = Robolectric.buildActivity(MyMarkActivity.class).setup();
        AppHost.await("the followed product", () -> items(marks.get()).size() == 1 && items(marks.get()).get(0).id == 7);
        // The marks screen is paused here and resumed after the unfollow, so the emptied list must
        // appear on resume.
        marks.pause();

        follow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.await("the unfollow", () -> !follow.isChecked());
        marks.resume();
        AppHost.await("the emptied list", () -> items(marks.get()).isEmpty());
    }

    @Test
    public void shareHandsTitleAndLinkToTheChooser() throws Exception {
        // External storage is reported as mounted before the product opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn();
        final View share = openProduct(3).findViewById(R.id.iv_nav_share);
        final Intent[] started = new Intent[1];
        // The share image is written off the main thread after the product reply: tap until ready.
        AppHost.await("the share chooser", () -> {
            share.performClick();
            return (started[0] = shadowOf(mApp).getNextStartedActivity()) != null;
        });
        Intent chooser = started[0];
        // The chooser wraps the send intent in EXTRA_INTENT; its subject is product 3's title and
        // its text holds the product's link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("少儿重疾守护", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Server.HOST + "/product/3"));
    }

    @Test
    public void customerServiceOpensAChatOnlyForItsOwnRequest() throws Exception {
        ProductInfoActivity info = openProduct(3);
        final ServiceReplies replies = new ServiceReplies();
        // Registered after the product screen, so the screen's own subscriber is registered first.
        EventManager.getInstance().register(replies);
        // another screen asks for customer service first
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(60, 0));
        AppHost.await("the other screen's reply", () -> replies.count.get() == 1);
        info.findViewById(R.id.ll_chat).performClick();
        AppHost.await("this screen's reply", () -> replies.count.get() == 2);
        // Idling runs the screen's main-thread handling of the second reply.
        shadowOf(getMainLooper()).idle();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Exactly one chat must start: the one for this screen's own request.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    private ProductInfoActivity openProduct(int id) throws Exception {
        // The intent carries the id and the detail link built from Server.HOST.
        Intent intent = new Intent(mApp, ProductInfoActivity.class)
                .putExtra("id", id).putExtra("prodDetailHref", Server.HOST + "/product/" + id);
        final ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        // The bottom bar becoming visible is taken as the product having loaded.
        AppHost.await("the product", () -> info.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        return info;
    }

    /** Logs the seeded user in through LoginActivity. */
    private static void logIn() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_accounts)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishing is taken as the login having succeeded.
        AppHost.await("the login", login::isFinishing);
    }

    private static List<ProductListItem> items(Activity activity) {
        // Items are read from the adapter rather than from child views, so rows off screen are
        // counted too.
        ListView lv = (ListView) activity.findViewById(R.id.lv_products);
        List<ProductListItem> items = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) items.add((ProductListItem) lv.getAdapter().getItem(i));
        return items;
    }

    /** How many of the server's products match. */
    private static int count(Predicate<JSONObject> which) throws Exception {
        int n = 0;
        JSONArray all = Server.list("products");
        for (int i = 0; i < all.length(); i++) if (which.test(all.getJSONObject(i))) n++;
        return n;
    }

    /** Counts the customer-service replies, after the screens registered before it have had them. */
    public static class ServiceReplies {
        /**
         * An AtomicInteger, because it is incremented on a background thread and read from the
         * test thread.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onAck(AckEvent<?> event) {
            // Only acks with event id 260 are counted; every other ack is ignored.
            if (event.eventId == 260) count.incrementAndGet();
        }
    }
}
