/*
 * Drives the consultant-finding screens under Robolectric against the local Server: the channel
 * tabs and the per-channel list pages inside AgentListActivity, the AgentActivity profile,
 * consulting, rating, and adverts that open WebActivity. Channel pages are child fragments of the
 * container fragment, so the helpers search its child fragment manager by the "id" argument or by
 * the visible hint. Lists load on other threads, so every check waits with AppHost.await. Some
 * tests seed SharedPreferences caches, or hold or stop the server, to check what is shown before
 * the server answers and what replaces it.
 */
package com.solrivik.bida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.bida.AppHost;
import com.solrivik.bida.R;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.server.ConsultApi;
import com.solrivik.server.Server;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Find a consultant: channels and lists, the consultant's profile, consult, rating, adverts. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    /**
     * Every test starts the server and the started services, and no account is logged in until a
     * test asks for one.
     */
    @Before
    public void setUp() throws Exception {
        Server.start();
        AppHost.runStartedServices();
    }

    /** The list page of a channel inside AgentListActivity, once it shows rows. */
    private static ListView channelList(final AgentListActivity screen, final int channelId, final int rows) throws Exception {
        // A one-element array lets the lambda hand back the list it finds.
        final ListView[] list = new ListView[1];
        AppHost.await("channel " + channelId + " with " + rows + " rows", () -> {
            Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.agent_list_container);
            for (Fragment page : host.getChildFragmentManager().getFragments()) {
                // Pages whose view is not yet created are skipped, and each matching page
                // overwrites the previous match.
                if (page.getArguments().getInt("id") == channelId && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.agents);
                }
            }
            // The wait ends only when that page's list has exactly the given number of rows, with
            // the advert header counted.
            return list[0] != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    /** The channel list page on screen (the pager's current page). */
    private static Fragment shownPage(AgentListActivity screen) {
        Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.agent_list_container);
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            // Returns the page that has its user-visible hint set and is still attached, or null
            // if there is none yet.
            if (page.getUserVisibleHint() && !page.isDetached()) return page;
        }
        return null;
    }

    /** A pull down from the list's top, as a finger makes it. */
    private static void pull(ListView list) {
        // A down near the top, a move 295 pixels lower and an up, timed at 0, 10 and 20 ms, make a
        // drag from the list's top.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, 300, 0));
    }

    private static SharedPreferences cache(String name) {
        // These are the preferences the screens read and write their cached JSON under, such as
        // "agentTabs" and "AgentListFragment".
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen, Class<?> expected) {
        // Takes the next started intent off the shadow, so a later call sees the one after it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AgentActivity agentScreen(Intent intent, final String name) throws Exception {
        final AgentActivity screen = Robolectric.buildActivity(AgentActivity.class, intent).setup().get();
        // The profile is loaded after setup, so this waits until the name text matches.
        AppHost.await("the consultant's profile", () -> name.equals(text(screen, R.id.name)));
        return screen;
    }

    /** Logs a new account in with the stored name and password, as the start's auto-login does. */
    private static void logIn(String phone) throws Exception {
        Server.addUser(phone, "secret9");
        final AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        accounts.persistUsername(phone);
        accounts.persistPassword("secret9");
        // Unlike ChatTest.logIn, this sets no auto-login flag, does not run the started services
        // again, and waits only for the account login.
        accounts.autoLogin();
        AppHost.await("login", () -> accounts.getLoginStatus() == 1);
    }

    @Test
    public void agentListShowsTheChannelsAndLoadsEveryChannelPage() throws Exception {
        // the channels an earlier start cached, in another order, show until the server's arrive
        cache("agentTabs").edit().putString("tabs", "{\"result\":1,\"list\":[{\"channelId\":2,"
                + "\"name\":\"财险顾问\"},{\"channelId\":1,\"name\":\"寿险顾问\"}]}").commit();
        // The channel route blocks on this latch for up to 30 seconds, so the screen first shows
        // the cached channels in their cached order, with channel 2 first.
        CountDownLatch answer = new CountDownLatch(1);
        Server.route("url.agentChannelList", call -> {
            answer.await(30, TimeUnit.SECONDS);
            return Server.result(1).put("list", Server.list("agentChannels"));
        });
        AgentListActivity screen = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        final LinearLayout tabs = screen.findViewById(R.id.agent_tabs);
        AppHost.await("the cached channels", () -> shownPage(screen) != null);
        assertEquals(2, shownPage(screen).getArguments().getInt("id"));
        // Releasing the latch lets the server answer with channel 1 first, and the tabs are
        // rebuilt in that order.
        answer.countDown();
        AppHost.await("the channel tabs", () -> "寿险顾问".equals(text(tabs.getChildAt(0), R.id.name)));
        assertEquals("寿险顾问", text(tabs.getChildAt(0), R.id.name));
        assertEquals("财险顾问", text(tabs.getChildAt(1), R.id.name));

        // Row 0 is the advert header; the second channel's page is created with the first.
        ListView first = channelList(screen, 1, 3);
        assertEquals("王顾问", text(first.getAdapter().getView(1, null, first), R.id.name));
        assertEquals("平安保险", text(first.getAdapter().getView(1, null, first), R.id.institution));
        ListView second = channelList(screen, 2, 2);
        assertEquals("张顾问", text(second.getAdapter().getView(1, null, second), R.id.name));
        // the first tab's page is the first channel's
        assertEquals(1, shownPage(screen).getArguments().getInt("id"));
    }

    @Test
    public void aFailedRefreshEndsAndTheNextReplacesTheCachedAdvert() throws Exception {
        // Seeds one channel and a cached page for channel 1 that has no consultants and one
        // advert. The server is then stopped, so every request fails.
        cache("agentTabs").edit().putString("tabs", "{\"result\":1,\"list\":[{\"channelId\":1,\"name\":\"寿险顾问\"}]}").commit();
        cache("AgentListFragment").edit().putString("1", "{\"result\":1,\"list\":[],\"advs\":[{\"imgUrl\":\"\","
                + "\"linkUrl\":\"http://app.example/page/old\",\"title\":\"旧广告\"}]}").commit();
        Server.stop();
        AgentListActivity screen = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        // With only the cached page, the list shows one row, the advert header.
        ListView list = channelList(screen, 1, 1);
        Fragment page = shownPage(screen);
        // IsGetting turning false marks the failed request as ended.
        AppHost.await("the first request failed", () -> !(boolean) ReflectionHelpers.getField(page, "IsGetting"));
        pull(list);
        AppHost.await("the refresh failed", () -> !(boolean) ReflectionHelpers.getField(page, "IsGetting"));
        // The list's refresh state is off again after the failed pull.
        assertFalse((boolean) ReflectionHelpers.getField(list, "mRefreshing"));

        Server.start();
        pull(list);
        // With the server back, a pull loads three rows.
        channelList(screen, 1, 3);
        ViewPager adverts = list.getAdapter().getView(0, null, list).findViewById(R.id.adv);
        // The advert pager then holds one page, and the link checked below shows it is the
        // server's advert, not the cached one.
        AppHost.await("the server's advert", () -> adverts.getChildCount() == 1);
        adverts.getChildAt(0).performClick();
        assertEquals("http://app.example/page/agentadv-life", next(screen, WebActivity.class).getStringExtra("linkUrl"));
    }

    @Test
    public void aListArrivingAfterTheScreenWasLeftIsKeptForNextTime() throws Exception {
        ActivityController<AgentListActivity> controller = Robolectric.buildActivity(AgentListActivity.class).setup();
        ListView list = channelList(controller.get(), 1, 3);
        // The cache is cleared after the first load, so any later entry can only come from the
        // pull.
        cache("AgentListFragment").edit().clear().commit();
        pull(list);
        // The screen is torn down right after the pull, before its reply is waited for.
        controller.pause().stop().destroy();
        // The reply is still written to the cache under the channel id key.
        AppHost.await("the page cached", () -> cache("AgentListFragment").getString("1", "").contains("王顾问"));
    }

    @Test
    public void aConsultantOpensTheProfileFromTheServer() throws Exception {
        AgentListActivity screen = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        ListView list = channelList(screen, 1, 3);
        // Position 0 is the advert header, and clicking it opens nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.performItemClick(null, 1, 1);
        Intent intent = next(screen, AgentActivity.class);
        // The profile screen is given the consultant as the int extra id.
        assertEquals(3001, intent.getIntExtra("id", -1));
        AgentActivity agent = agentScreen(intent, "王顾问");
        assertEquals("北京", text(agent, R.id.city));
        assertEquals("本科", text(agent, R.id.education));
        assertEquals("寿险规划、子女教育金", text(agent, R.id.goodat));
        assertEquals("平安保险", text(agent, R.id.institution));
        assertEquals("保险代理人资格证", text(agent, R.id.certificate));
        LinearLayout stars = agent.findViewById(R.id.star);
        // The star row holds five child views.
        assertEquals(5, stars.getChildCount());
    }

    @Test
    public void consultOpensTheChatWithThatConsultantAndLogsIt() throws Exception {
        logIn("13900000091");
        AgentActivity agent = agentScreen(new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class)
                .putExtra("id", 3002), "李顾问");
        agent.findViewById(R.id.consult).performClick();
        // The chat gets the consultant's id as a string, along with the name and the avatar.
        Intent chat = next(agent, ChatActivity.class);
        assertEquals("3002", chat.getStringExtra("id"));
        assertEquals("李顾问", chat.getStringExtra("realname"));
        assertEquals("http://app.example/img/consultant-3002.png", chat.getStringExtra("avatar"));
        final String log = AccountManager.getInstance(agent).getUid() + ":3002";
        // The server records each consult as uid:consultantId, and the wait holds until this entry
        // appears.
        AppHost.await("the consult log", () -> ConsultApi.consultLogs.contains(log));
    }

    @Test
    public void ratingNeedsLoginSucceedsOnceAndIsThenRefused() throws Exception {
        AgentActivity agent = agentScreen(new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class)
                .putExtra("id", 3003), "张顾问");
        agent.findViewById(R.id.evaluate).performClick();
        Intent intent = next(agent, AgentEvaluateActivity.class);
        assertEquals(3003, intent.getIntExtra("id", -1));

        // The first submit is made while logged out, so it is refused and the screen stays open.
        final AgentEvaluateActivity rate = rate(intent, "未登录，评价失败");
        assertFalse(rate.isFinishing());
        logIn("13900000092");
        // After login, submitting on the same screen succeeds and finishes it.
        rate.findViewById(R.id.submit).performClick();
        AppHost.await("the rating stored", rate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // A second rating of the same consultant is refused, and that screen stays open.
        assertFalse(rate(intent, "您已评价过了，无需再评价哦").isFinishing());
    }

    /** Picks four stars, submits and waits for the given answer. */
    private static AgentEvaluateActivity rate(Intent intent, final String answer) throws Exception {
        AgentEvaluateActivity rate = Robolectric.buildActivity(AgentEvaluateActivity.class, intent).setup().get();
        ((ViewGroup) rate.findViewById(R.id.star)).getChildAt(3).performClick();
        rate.findViewById(R.id.submit).performClick();
        // Waits until the latest toast shows the expected answer.
        AppHost.await(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
        return rate;
    }

    @Test
    public void anAdvertOpensItsPageInWebActivity() throws Exception {
        AgentListActivity screen = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        ListView list = channelList(screen, 1, 3);
        final ViewPager adverts = list.getAdapter().getView(0, null, list).findViewById(R.id.adv);
        AppHost.await("the advert", () -> adverts.getChildCount() > 0);
        adverts.getChildAt(0).performClick();
        Intent intent = next(screen, WebActivity.class);
        String link = "http://app.example/page/agentadv-life";
        assertEquals(link, intent.getStringExtra("linkUrl"));

        // The session id passed as an extra must end up as a cookie for the page's URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent.putExtra("TOU360SSID", "s1")).setup().get();
        // The title comes from the advert, and the web view loads its link.
        assertEquals("寿险顾问推荐", text(web, R.id.title));
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(link).contains("TOU360SSID=s1"));
    }
}
