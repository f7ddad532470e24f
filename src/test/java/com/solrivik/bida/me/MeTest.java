/*
 * Drives the Me tab's fragment and its screens on Robolectric against the Server class, which each
 * test starts and whose users, routes and lists the tests seed or change. A test logs in through
 * login, opens screens with start or showMe, then uses waitFor to idle the main looper until the
 * server's reply shows in a view, a toast or a User field. Assertions read both the UI and the
 * Server's User objects, so a server-side effect such as a nickname, points or an avatar is
 * checked where it is stored.
 */
package com.solrivik.bida.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.BindShareCodeActivity;
import com.solrivik.bida.activity.CouponActivity;
import com.solrivik.bida.activity.CouponExchangeResultActivity;
import com.solrivik.bida.activity.CouponInfoActivity;
import com.solrivik.bida.activity.MyCouponActivity;
import com.solrivik.bida.activity.MyScoresActivity;
import com.solrivik.bida.activity.PointsDetailActivity;
import com.solrivik.bida.activity.InviteFriendsActivity;
import com.solrivik.bida.activity.MyEventActivity;
import com.solrivik.bida.activity.SelectCityActivity;
import com.solrivik.bida.activity.ShareCodeActivity;
import com.solrivik.bida.activity.UserActivity;
import com.solrivik.bida.activity.UserSetActivity;
import com.solrivik.bida.activity.WebActivity;
import com.solrivik.bida.core.DispatcherService;
import com.solrivik.bida.core.InitService;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.fragment.MeFragment;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.server.Server;
import com.solrivik.utils.MyPrefUtils;
import com.solrivik.server.User;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Me tab and its screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Static, so it keeps counting across tests in the JVM and each login(int) call creates a user
     * with a new phone number.
     */
    private static int sUsers;

    @Before
    public void setUp() {
        Server.start();
        // the services the app starts, once per JVM
        if (!EventManager.getInstance().hasSubscriberForEvent(NetworkCallEvent.class)) {
            Robolectric.buildService(DispatcherService.class).create();
            Robolectric.buildService(InitService.class).create();
        }
    }

    /** A new account with these points, logged in. */
    private static User login(int points) {
        // ++sUsers padded to four digits: the first call gives 13900000001 and the second
        // 13900000002.
        User u = Server.addUser("1390000" + String.format("%04d", ++sUsers), "pw123456");
        u.jxScores = points;
        return login(u, "pw123456");
    }

    /** Logs in through the app's auto-login. */
    private static User login(User u, String password) {
        AccountManager am = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the uid first means the uid check in the wait below can only pass once this
        // login sets it, even when the same user is already logged in.
        am.setUid(0);
        am.persistUsername(u.username);
        am.persistPassword(password);
        am.autoLogin();
        // Both conditions are needed: a status of 1 alone could still belong to the previous
        // account.
        waitFor(() -> am.getLoginStatus() == 1 && am.getUid() == u.id);
        return u;
    }

    /**
     * Polls done every 20 ms, idling the main looper between checks so posted callbacks run, and
     * fails with "timed out" after 15 s. Exceptions from done or the sleep are rethrown wrapped in
     * an AssertionError.
     */
    private static void waitFor(Callable<Boolean> done) {
        long until = System.currentTimeMillis() + 15000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < until);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Sets the component on the given intent itself, then runs the activity through setup,
        // which takes it to resumed and visible.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    @Test
    public void shareCodeShowsCodeAndSharesLink() {
        User u = login(0);
        ShareCodeActivity a = start(ShareCodeActivity.class, new Intent());
        // The code shown is "BD" followed by the user's id, and the shared text must end with the
        // invite page carrying that code.
        waitFor(() -> text(a, R.id.sharecode).equals("BD" + u.id));
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/invite?shareCode=BD" + u.id));
    }

    @Test
    public void inviteFriendsShowsCodeAndShares() {
        User u = login(0);
        InviteFriendsActivity a = start(InviteFriendsActivity.class, new Intent());
        waitFor(() -> text(a, R.id.tv_share_code).equals("BD" + u.id));
        // another ack, such as a chat message's 247, leaves sharing on
        AckEvent<Long> other = new AckEvent<>();
        other.eventId = 247;
        other.data = 1L;
        EventManager.getInstance().postEvent(other);
        waitFor(() -> true);
        View share = a.findViewById(R.id.btn_share_friends);
        waitFor(share::isEnabled);
        share.performClick();
        // This chooser is read from the application's started activities, not from the activity's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/invite?shareCode=BD" + u.id));
    }

    @Test
    public void bindInviterCodeOnce() {
        User inviter = login(0);
        // The second login leaves the second account signed in, so it binds the first account's
        // code.
        login(0);
        BindShareCodeActivity a = start(BindShareCodeActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.sharecode)).setText("BD" + inviter.id);
        a.findViewById(R.id.commit).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.commit).performClick();
        // The repeat commit of the same code must bring a different toast from the first commit's.
        waitFor(() -> "已设置过，无需重新设置".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myEventsOpenTheirPage() {
        login(0);
        MyEventActivity a = start(MyEventActivity.class, new Intent());
        ListView lv = list(a, R.id.lv_me_list);
        // The new user's event list has two rows; row 1 opens WebActivity with the event-invite
        // link in the linkUrl extra.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        shadowOf(lv).performItemClick(1);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.example/page/event-invite", web.getStringExtra("linkUrl"));
    }

    @Test
    public void selectCityReturnsTheCity() {
        // a reply without a city offers the retry and is not kept
        Server.route("/allCity.htm", call -> Server.result(1));
        SelectCityActivity a = start(SelectCityActivity.class, new Intent());
        View retry = a.findViewById(R.id.selectcity_button_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The bare reply left nothing under the allCity key of the Application preferences.
        assertEquals("", MyPrefUtils.getString(a, "Application", "allCity", ""));
        Server.stop();
        Server.start();
        // The retry comes after the Server is stopped and started again, and the list must then
        // load with six index groups.
        retry.performClick();
        ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.selectcity_phelistview_content);
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 6);
        // a touch on the last index label (group 5, "S") picks that group
        View index = a.findViewById(R.id.selectcity_indexview_index);
        shadowOf(Looper.getMainLooper()).idle();
        // y lies just above six sevenths of the view's height, for example 585 for a height of
        // 700, which the index maps to its last label.
        float y = index.getHeight() * 6 / 7f - 15;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals("S", text(a, R.id.selectcity_text_index));
        // group 2 is "C": 成都, 重庆
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
        lv.setSelection(flat);
        shadowOf(Looper.getMainLooper()).idle();
        View row = lv.getChildAt(flat - lv.getFirstVisiblePosition());
        // The row is the child view at the flat position minus the first visible position, since
        // the list holds views only for its visible rows.
        lv.performItemClick(row, flat, lv.getItemIdAtPosition(flat));
        assertEquals(R.integer.result_city_changed, shadowOf(a).getResultCode());
        // Choosing the city ends with the result code from R.integer.result_city_changed, the city
        // id 6 and the name in the result extras.
        assertEquals(6, shadowOf(a).getResultIntent().getIntExtra("city", 0));
        assertEquals("重庆", shadowOf(a).getResultIntent().getStringExtra("cityName"));
    }

    private static MeFragment showMe(FragmentActivity host) {
        MeFragment f = new MeFragment();
        // commitNow adds the fragment at once, so its views can be found through the host as soon
        // as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void meHeaderShowsServerProfileAfterLogin() {
        User u = login(320);
        // These User fields change after login, so the header can only show them once the
        // fragment's own profile reply arrives.
        u.nickname = "阿强";
        u.couponCount = 3;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showMe(host);
        // until the profile arrives its entries do nothing
        host.findViewById(R.id.tv_me_discount_number).performClick();
        host.findViewById(R.id.tv_setting).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        waitFor(() -> text(host, R.id.tv_me_userid).equals("阿强"));
        assertEquals("320", text(host, R.id.tv_me_discount_number));
        assertEquals("3", text(host, R.id.tv_me_top_cupon_number));
        assertEquals(View.GONE, host.findViewById(R.id.btn_me_login).getVisibility());
        // without a nickname the phone shows masked
        User v = login(0);
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showMe(other);
        // With no nickname set, the line shows the first three digits, four asterisks and the
        // digits from index 7 on: 13900000002 becomes 139****0002.
        waitFor(() -> text(other, R.id.tv_me_userid).equals(v.username.substring(0, 3) + "****" + v.username.substring(7)));
    }

    @Test
    public void profileChangesNicknameAndUploadsAvatar() throws Exception {
        User u = login(0);
        u.nickname = "旧名";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showMe(host);
        waitFor(() -> text(host, R.id.tv_me_userid).equals("旧名"));
        host.findViewById(R.id.tv_pro).performClick();
        // toProfile is kept so the profile screen's result can be handed back to the host at the
        // end.
        Intent toProfile = shadowOf(host).getNextStartedActivity();
        ActivityController<UserActivity> pc = Robolectric.buildActivity(UserActivity.class, toProfile).setup();
        UserActivity profile = pc.get();
        waitFor(() -> text(profile, R.id.name).equals("旧名"));

        profile.findViewById(R.id.layout_name).performClick();
        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.pickname)).setText("新名");
        set.findViewById(R.id.save).performClick();
        waitFor(set::isFinishing);
        assertEquals("新名", u.nickname);
        // Pausing and resuming the profile screen must show the new name, which the server already
        // holds.
        pc.pause().resume();
        assertEquals("新名", text(profile, R.id.name));

        // a picture whose provider gives no file path leaves nothing to upload
        profile.findViewById(R.id.layout_avatar).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.documents/document/7")));
        assertEquals("无法读取该照片", ShadowToast.getTextOfLatestToast());
        // The avatar row stays enabled after that failure, so another pick can follow.
        assertTrue(profile.findViewById(R.id.layout_avatar).isEnabled());

        // Nine bytes written to a temp file serve as the picture; the exact bytes are compared
        // after the upload.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        File file = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        profile.findViewById(R.id.layout_avatar).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The row comes back enabled and u.avatar is set once the upload ends. The bytes read from
        // that URL are compared as ISO-8859-1, where each byte maps to one char.
        waitFor(() -> profile.findViewById(R.id.layout_avatar).isEnabled() && u.avatar != null);
        byte[] stored = new byte[picture.length];
        assertEquals(picture.length, new URL(u.avatar).openStream().read(stored));
        assertEquals(new String(picture, "ISO-8859-1"), new String(stored, "ISO-8859-1"));

        profile.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Intent back = shadowOf(profile).getResultIntent();
        // Finishing the profile returns RESULT_OK with the avatar URL in the path extra, and
        // passing it back to the host must keep the new name in the header.
        assertEquals(u.avatar, back.getStringExtra("path"));
        shadowOf(host).receiveResult(toProfile, Activity.RESULT_OK, back);
        assertEquals("新名", text(host, R.id.tv_me_userid));
    }

    @Test
    public void nicknameSavedBeforeTheProfileIsKnown() {
        User u = login(0);
        UserSetActivity set = start(UserSetActivity.class, new Intent());
        ((EditText) set.findViewById(R.id.pickname)).setText("早名");
        // Saved straight after login, before any profile was loaded, the name must still reach the
        // server.
        set.findViewById(R.id.save).performClick();
        waitFor(set::isFinishing);
        assertEquals("早名", u.nickname);
    }

    @Test
    public void olderCouponListPages() {
        // Logs in as the seeded user whose coupon list holds more than one page.
        login(Server.users.get("13800138000"), "123456");
        CouponActivity a = start(CouponActivity.class, new Intent());
        ListView lv = list(a, R.id.coupons);
        // Counts only the data rows, without the header and footer views. Selecting the last row
        // then loads the next page, for 12 rows in all.
        waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 10);
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 12);
    }

    @Test
    public void exchangeCouponWithPoints() {
        User u = login(300);
        // The jxScores extra of 300 matches the points set on the user.
        MyScoresActivity scores = start(MyScoresActivity.class, new Intent().putExtra("jxScores", 300));
        ListView templates = list(scores, R.id.lv_couponList);
        waitFor(() -> templates.getAdapter().getCount() == 3);
        shadowOf(templates).performItemClick(0);
        Intent toInfo = shadowOf(scores).getNextStartedActivity();
        // while the coupon is unknown (its request failed) the step and confirm buttons do nothing
        Server.stop();
        CouponInfoActivity unknown = Robolectric.buildActivity(CouponInfoActivity.class, toInfo).setup().get();
        unknown.findViewById(R.id.addbt).performClick();
        unknown.findViewById(R.id.btn_affirm).performClick();
        // The quantity stays at "0" because neither button acts.
        assertEquals("0", text(unknown, R.id.edt));
        Server.start();
        CouponInfoActivity info = Robolectric.buildActivity(CouponInfoActivity.class, toInfo).setup().get();
        waitFor(() -> text(info, R.id.tv_needscore).equals("100"));
        // "+" raises the quantity, "−" lowers it
        info.findViewById(R.id.addbt).performClick();
        info.findViewById(R.id.addbt).performClick();
        info.findViewById(R.id.addbt).performClick();
        info.findViewById(R.id.subbt).performClick();
        // From 0, three raises and one lower leave 2, and the total is 2 × 100 = 200.
        assertEquals("2", text(info, R.id.edt));
        assertEquals("200", text(info, R.id.ttt));
        info.findViewById(R.id.btn_affirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming spends 200 of the 300 points, leaving 100 both on the server and on the
        // screen, and starts the result screen.
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent toResult = shadowOf(info).getNextStartedActivity();
        assertEquals(CouponExchangeResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals(100, u.jxScores);
        assertEquals("100", text(info, R.id.tv_score));

        // too few points left for two more: refused before any request
        info.findViewById(R.id.btn_affirm).performClick();
        assertEquals("积分不足，请核对兑换数量！", ShadowToast.getTextOfLatestToast());
        assertEquals(100, u.jxScores);
        // a quantity past int range is cut to what the points cover
        ((EditText) info.findViewById(R.id.edt)).setText("12345678901");
        // With 100 points at 100 each, only one coupon is covered.
        assertEquals("1", text(info, R.id.edt));
        info.onBackPressed();
        shadowOf(scores).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // Handing the info screen's result back to the score screen must update its points to 100.
        assertEquals("100", text(scores, R.id.tv_me_scores_number));

        CouponExchangeResultActivity result = Robolectric.buildActivity(CouponExchangeResultActivity.class, toResult).setup().get();
        // The result text must carry the count of 2 and the coupon's value of 50.
        assertTrue(text(result, R.id.tv_exchange_result).contains("2张50元"));
        result.findViewById(R.id.btn_my_coupon).performClick();
        MyCouponActivity mine = start(MyCouponActivity.class, shadowOf(result).getNextStartedActivity());
        ListView coupons = list(mine, R.id.lv_my_coupon_list);
        // The user's list holds the two coupons just exchanged, and the total reads (2).
        waitFor(() -> coupons.getAdapter().getCount() - coupons.getHeaderViewsCount() == 2);
        assertEquals("(2)", text(mine, R.id.tv_conpon_total));

        scores.findViewById(R.id.tv_points_detail).performClick();
        PointsDetailActivity detail = start(PointsDetailActivity.class, shadowOf(scores).getNextStartedActivity());
        ListView records = list(detail, R.id.lv_me_list);
        waitFor(() -> records.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // One points record, -200 for the exchange, read from the first row once the list has laid
        // it out.
        assertEquals("-200", ((TextView) records.getChildAt(0).findViewById(R.id.tv_score)).getText().toString());
    }

    @Test
    public void pointsLoadMoreShowsTheFirstRowOfTheNewPage() throws Exception {
        login(0);
        JSONArray templates = Server.list("couponTemplates");
        int seeded = templates.length();
        // Pads the server's couponTemplates to 20 entries, with ids 100 + i, so there are two
        // pages of 10. The finally block trims the list back to its seeded length, so later tests
        // in the JVM see the seeded list.
        for (int i = seeded; i < 20; i++) {
            templates.put(new JSONObject().put("id", 100 + i).put("title", "券" + i).put("money", 5).put("needScore", 10));
        }
        try {
            MyScoresActivity scores = start(MyScoresActivity.class, new Intent().putExtra("jxScores", 0));
            ListView lv = list(scores, R.id.lv_couponList);
            waitFor(() -> lv.getAdapter().getCount() == 10);
            MaterialRefreshLayout refresh = (MaterialRefreshLayout) scores.findViewById(R.id.refresh);
            ((MaterialRefreshListener) ReflectionHelpers.getField(refresh, "mRefreshListener")).onRefreshLoadMore(refresh);
            // Advances the main looper's clock by 2.4 s so that delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
            waitFor(() -> lv.getAdapter().getCount() == 20);
            // After the second page loads, the first visible row is 10, the first row of the new
            // page.
            assertEquals(10, lv.getFirstVisiblePosition());
        } finally {
            while (templates.length() > seeded) templates.remove(templates.length() - 1);
        }
    }

    @Test
    public void myCouponRowsRecycledFromUsedOnesLookValid() {
        login(Server.users.get("13800138000"), "123456");
        MyCouponActivity mine = start(MyCouponActivity.class, new Intent());
        ListView lv = list(mine, R.id.lv_my_coupon_list);
        waitFor(() -> lv.getAdapter().getCount() > 3);
        // seeded rows: 0 valid, 2 used
        android.widget.BaseAdapter adapter = (android.widget.BaseAdapter)
                ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The used row's view is passed back into getView for the valid row 0, as a ListView does
        // when it recycles rows. Its used mark must be hidden again.
        View used = adapter.getView(2, null, lv);
        assertEquals(View.VISIBLE, used.findViewById(R.id.img_used).getVisibility());
        View reused = adapter.getView(0, used, lv);
        assertEquals(View.GONE, reused.findViewById(R.id.img_used).getVisibility());
    }
}
