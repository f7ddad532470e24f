/*
 * Drives the home tab and the screens it opens under Robolectric, against a local Server started
 * before each test, and checks what each screen shows or starts. Several tests end in nextPage. It
 * waits for a WebActivity to start, reads its linkUrl extra and fetches that URL, so each
 * assertion checks the page body rather than the link. Asynchronous replies are awaited with
 * AppHost.await, which polls a condition. Where posted work must run before a check, the main
 * looper is idled explicitly.
 */
package com.solrivik.bida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.solrivik.bida.AppHost;
import com.solrivik.bida.R;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Strategy;
import com.solrivik.bida.fragment.HomeFragment;
import com.solrivik.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Home tab: banners, insurance guides, the needs evaluation, and the older risk quiz. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that every request the screens make has a server to answer it.
        Server.start();
    }

    /** The next screen started, as the page it shows. */
    private static String nextPage() throws Exception {
        // A one-element array lets the lambda below store the intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so polling until it is non-null
        // yields the oldest started screen not yet read.
        AppHost.await("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Any screen other than WebActivity fails here, before its link is read.
        assertEquals(WebActivity.class.getName(), next[0].getComponent().getClassName());
        String url = next[0].getStringExtra("linkUrl");
        // Reads the whole linked page as UTF-8; try-with-resources closes the stream even if
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void sliderShowsTheBannersAndABannerOpensItsPage() throws Exception {
        AppHost.runStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SliderLayout slider = main.findViewById(R.id.slider);
        // The adapter comes from the slider's inner view pager, found by the library's own id, so
        // the banner count can be polled until the server's three banners arrive.
        InfinitePagerAdapter slides = (InfinitePagerAdapter) ((ViewPagerEx) slider.findViewById(
                com.daimajia.slider.library.R.id.daimajia_slider_viewpager)).getAdapter();
        AppHost.await("banners", () -> slides.getRealCount() == 3);
        Set<String> images = new HashSet<>();
        // Each of the three positions is shown in turn and its image URL is collected; the set
        // makes the check independent of slide order.
        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i, false);
            images.add(slider.getCurrentSlider().getUrl());
        }
        assertEquals(Set.of("http://app.example/img/banner-1.png", "http://app.example/img/banner-2.png",
                "http://app.example/img/banner-3.png"), images);

        // Position 1 is selected without animation so the click lands on a known slide, and the
        // page it opens must contain that banner's text.
        slider.setCurrentPosition(1, false);
        slider.getCurrentSlider().getView().performClick();
        assertTrue(nextPage().contains("推荐好友领积分"));
    }

    @Test
    public void guidesPageWithoutRepeatsAndAGuideOpensItsPage() throws Exception {
        AppHost.runStartedServices();
        StrategyListActivity screen = Robolectric.buildActivity(StrategyListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_strategy);
        // The first page holds 10 guides.
        AppHost.await("the first page", () -> list.getCount() == 10);
        // Scrolling to the last row five times, idling after each, gives the list repeated chances
        // to ask for more; a second page brings the count from 10 to 12.
        for (int i = 0; i < 5; i++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppHost.await("the second page", () -> list.getCount() == 12);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((Strategy) list.getItemAtPosition(i)).id);
        // Twelve distinct ids for twelve rows shows that no guide was repeated across the two
        // pages.
        assertEquals(12, ids.size());

        // a switch while kind 2 is still asked for: only kind 3 shows
        screen.findViewById(R.id.item_2).performClick();
        // Kind 3 is chosen right after kind 2, before kind 2's reply has come back.
        screen.findViewById(R.id.item_3).performClick();
        AppHost.await("kind 3", () -> list.getCount() == 2);
        // The sleep and idle let a late kind-2 reply arrive and be handled; the list must still
        // hold only kind 3's two rows.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        Strategy second = (Strategy) list.getItemAtPosition(1);
        // The click goes through the ListView, as a user's tap would, and the opened page must
        // contain that row's title.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(nextPage().contains(second.title));
    }

    @Test
    public void evaluationWalksFivePagesAndTheTileThenOpensItsResult() throws Exception {
        // The seeded account is saved with auto-login on, so building MainActivity logs it in
        // without the login screen.
        Server.addUser("13700002222", "secret2");
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        accounts.persistUsername("13700002222");
        accounts.persistPassword("secret2");
        accounts.setAutoLoginEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runStartedServices();
        AppHost.await("login", () -> accounts.getLoginStatus() == 1);
        // Earlier starts are cleared so that the checks below see only screens started by the
        // evaluation flow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        main.findViewById(R.id.ll_evaluating_home).performClick();
        Intent[] next = new Intent[1];
        AppHost.await("the evaluation", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The evaluation screen is built from the intent MainActivity started, so it gets the same
        // extras.
        Activity eva = Robolectric.buildActivity(EvaluatingActivity.class, next[0]).setup().get();
        View nextButton = eva.findViewById(R.id.btn_next_eva);
        // Tapping next with no answer must leave the pager on page 0.
        nextButton.performClick();
        assertEquals("unanswered", 0, ((android.support.v4.view.ViewPager) eva.findViewById(R.id.vp_content)).getCurrentItem());
        // Topics one to four get one answer each, followed by next; topic five gets two answers
        // and only the last is followed by next, so the loop taps next five times.
        for (int answer : new int[]{R.id.iv_topic1_b_def, R.id.iv_topic2_c, R.id.iv_topic3_c_def, R.id.iv_topic4_a,
                R.id.iv_topic5_b, R.id.iv_topic5_d}) {
            eva.findViewById(answer).performClick();
            if (answer != R.id.iv_topic5_b) nextButton.performClick();
        }
        // After the fifth page the button shows the finish label.
        assertEquals("完成", ((TextView) nextButton).getText().toString());
        // another tap while the answers are on their way sends nothing more
        nextButton.performClick();
        // The result page must contain the expected recommendation text.
        String result = nextPage();
        assertTrue(result, result.contains("寿险、意外险、理财险"));
        assertTrue(eva.isFinishing());
        // The sleep and idle let any second submission be handled; no further screen may start,
        // which shows the extra tap sent nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        main.findViewById(R.id.ll_evaluating_home).performClick();
        // A second tap on the tile must open a page with the same body as the first result.
        assertEquals(result, nextPage());

        // a login's result reaching a home tab made again, whose evaluation reply went with the
        // old process, opens nothing
        new HomeFragment().onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void riskQuizScoresTheAnswersIntoACategory() {
        Activity quiz = Robolectric.buildActivity(RiskTestActivity.class).setup().get();
        // Five answers, one per question, raise an alert dialog with the category message.
        for (int option : new int[]{R.id.risk12, R.id.risk23, R.id.risk31, R.id.risk44, R.id.risk52}) {
            quiz.findViewById(option).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您属于稳健型", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog, and a second set of answers must give a different
        // category.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        for (int option : new int[]{R.id.risk14, R.id.risk24, R.id.risk34, R.id.risk43, R.id.risk53}) {
            quiz.findViewById(option).performClick();
        }
        assertEquals("您属于积极型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
