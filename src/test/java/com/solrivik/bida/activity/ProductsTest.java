package com.solrivik.bida.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.core.DispatcherService;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.ProductListItem;
import com.solrivik.bida.fragment.ProductFragment;
import com.solrivik.server.Server;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Products: category grid and age tiles → list (filters, paging) → detail (follow, share) → my marks. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    private ServiceController<DispatcherService> mDispatcher;
    private Application mApp;

    @Before
    public void setUp() {
        Server.start();
        mApp = RuntimeEnvironment.getApplication();
        AccountManager.getInstance(mApp).setLoginStatus(0);
        mDispatcher = Robolectric.buildService(DispatcherService.class).create();
    }

    @After
    public void tearDown() {
        mDispatcher.destroy();
    }

    @Test
    public void categoryCardListsOnlyItsRiskClass() throws Exception {
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProductFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            TextView title = (TextView) card.findViewById(R.id.product_title);
            if (main.getString(R.string.lists_zhongji).equals(title.getText().toString())) card.performClick();
        }
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> !items(list).isEmpty());
        assertEquals(count("riskClass", 1), items(list).size());
        for (ProductListItem item : items(list)) assertEquals(1, item.riskClass);
    }

    @Test
    public void eldersTileHasNoUpperAgeBoundAndPages() throws Exception {
        Intent intent = new Intent(mApp, ProductListActivity.class).putExtra("category", 0)
                .putExtra("applyAgeLow", 55).putExtra("title", "老人保险").putExtra("tip", "老有所乐，老有所依");
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        waitUntil(() -> !items(list).isEmpty());
        int elders = 0;
        JSONArray all = Server.list("products");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("applyAgeHigh") >= 55) elders++;
        assertTrue(items(list).size() < elders);
        ListView lv = (ListView) list.findViewById(R.id.lv_products);
        lv.setSelection(lv.getCount() - 1);
        final int expected = elders;
        waitUntil(() -> items(list).size() >= expected);
        shadowOf(getMainLooper()).idle();
        HashSet<Integer> ids = new HashSet<>();
        boolean beyond = false;
        for (ProductListItem item : items(list)) {
            assertTrue(item.applyAgeHigh >= 55);
            beyond |= item.applyAgeLow > 55;
            ids.add(item.id);
        }
        assertTrue(beyond);
        assertEquals(elders, ids.size());
        assertEquals(elders, items(list).size());
    }

    @Test
    public void followWhileLoggedOutOpensLoginFirst() throws Exception {
        ProductInfoActivity info = openProduct(7);
        CheckedTextView follow = (CheckedTextView) info.findViewById(R.id.tv_follow);
        follow.performClick();
        Intent login = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(follow.isChecked());
    }

    @Test
    public void followShowsInMyMarksAndUnfollowRemovesIt() throws Exception {
        logIn();
        final CheckedTextView follow = (CheckedTextView) openProduct(7).findViewById(R.id.tv_follow);
        follow.performClick();
        waitUntil(follow::isChecked);
        final ActivityController<MyMarkActivity> marks = Robolectric.buildActivity(MyMarkActivity.class).setup();
        waitUntil(() -> items(marks.get()).size() == 1 && items(marks.get()).get(0).id == 7);
        marks.pause();

        follow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !follow.isChecked());
        marks.resume();
        waitUntil(() -> items(marks.get()).isEmpty());
    }

    @Test
    public void shareHandsTitleAndLinkToTheChooser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn();
        final View share = openProduct(3).findViewById(R.id.iv_nav_share);
        final Intent[] started = new Intent[1];
        // The share image is written off the main thread after the product reply: tap until ready.
        waitUntil(() -> {
            share.performClick();
            return (started[0] = shadowOf(mApp).getNextStartedActivity()) != null;
        });
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("少儿重疾守护", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Server.HOST + "/product/3"));
    }

    private ProductInfoActivity openProduct(int id) throws Exception {
        Intent intent = new Intent(mApp, ProductInfoActivity.class)
                .putExtra("id", id).putExtra("prodDetailHref", Server.HOST + "/product/" + id);
        final ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        waitUntil(() -> info.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        return info;
    }

    /** Logs the seeded user in through LoginActivity. */
    private static void logIn() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_accounts)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(login::isFinishing);
    }

    private static List<ProductListItem> items(Activity activity) {
        ListView lv = (ListView) activity.findViewById(R.id.lv_products);
        List<ProductListItem> items = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) items.add((ProductListItem) lv.getAdapter().getItem(i));
        return items;
    }

    private static int count(String key, int value) throws Exception {
        int n = 0;
        JSONArray all = Server.list("products");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt(key) == value) n++;
        return n;
    }

    /** Idles the main looper until the condition holds: replies arrive on background threads. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.call();
        }
        assertTrue(ok);
    }
}
