/*
 * Drives the account screens through their real views against the test Server. Each test adds
 * users on the server, types into fields and clicks buttons. It then waits on the main looper for
 * toasts, finishing screens or AccountManager state. Every activity started through start() is
 * kept in mScreens and destroyed after the test, or earlier when finished() sees it close. A
 * counter supplies each test's phone number, so accounts from earlier tests in the same JVM do not
 * collide.
 */
package com.solrivik.bida.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivik.bida.AppHost;
import com.solrivik.bida.BuildConfig;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.AboutJinXiangActivity;
import com.solrivik.bida.activity.AgreementActivity;
import com.solrivik.bida.activity.FindPwdActivity;
import com.solrivik.bida.activity.LoginActivity;
import com.solrivik.bida.activity.RegisterActivity;
import com.solrivik.bida.activity.ResetPwdActivity;
import com.solrivik.bida.activity.SettingActivity;
import com.solrivik.bida.core.DispatcherService;
import com.solrivik.bida.core.account.AccountDataHelper;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.server.Server;
import com.solrivik.server.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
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

/** The account screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static so numbers keep rising across the separate instances JUnit creates for each test
     * method.
     */
    private static int sPhones;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() {
        Server.start();
        // the service the app starts, once per JVM
        if (!EventManager.getInstance().hasSubscriberForEvent(NetworkCallEvent.class)) {
            // Building it only when nothing handles NetworkCallEvent keeps two dispatchers from
            // answering each call.
            Robolectric.buildService(DispatcherService.class).create();
        }
    }

    @After
    public void tearDown() {
        // screens left registered would answer the next test's acks
        for (ActivityController<?> c : mScreens) c.pause().stop().destroy();
    }

    /** Waits for the screen to finish and closes it as the system would. */
    private void finished(Activity a) {
        // Waits until the activity has called finish, then pauses, stops and destroys it and drops
        // it from mScreens so tearDown does not destroy it again.
        waitFor(a::isFinishing);
        for (ActivityController<?> c : mScreens) {
            if (c.get() == a) {
                c.pause().stop().destroy();
                // The return right after removal means the loop never advances its iterator over
                // the changed list.
                mScreens.remove(c);
                return;
            }
        }
    }

    private static String newPhone() {
        // Eleven digits; for example, the third call gives 13700000003.
        return "1370000" + String.format("%04d", ++sPhones);
    }

    private static AccountManager am() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(Callable<Boolean> done) {
        try {
            // Turns the checked exception into an AssertionError so helpers and lambdas need no
            // throws clause.
            AppHost.await("the screen", done);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass aims the intent at cls, so both a fresh intent and one taken from a started
        // activity work; setup runs the activity up to resumed.
        ActivityController<T> c = Robolectric.buildActivity(cls,
                intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        mScreens.add(c);
        return c.get();
    }

    /** Starts the screen the given one asked for. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the next intent the screen started and fails when it names a different class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles the main looper so work the click posted has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Polls until the text of the most recent toast equals the expected one.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Ticks remember-password first, so loginWithRegisteredAccount can find both fields filled on
     * the next login screen.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity a = start(LoginActivity.class, new Intent());
        ((CheckBox) a.findViewById(R.id.cb_remember_password)).setChecked(true);
        type(a, R.id.login_accounts, phone);
        type(a, R.id.login_password, password);
        click(a, R.id.login_btn);
        return a;
    }

    private void loginAndWait(String phone, String password) {
        LoginActivity a = login(phone, password);
        finished(a);
        // A successful login finishes with RESULT_OK and leaves AccountManager's uid equal to the
        // server's id for that phone.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(am().isLogin());
        assertEquals(Server.users.get(phone).id, am().getUid());
    }

    @Test
    public void loginWithRegisteredAccount() {
        User u = Server.addUser(newPhone(), "pw123456");
        loginAndWait(u.username, "pw123456");
        assertEquals(u.username, am().getUsername());
        // The chat login follows the account login and completes later, so it is awaited
        // separately.
        waitFor(am()::isChatLogin);
        // the remembered password is filled in next time
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertEquals(u.username, ((EditText) again.findViewById(R.id.login_accounts)).getText().toString());
        assertEquals("pw123456", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void loginErrors() {
        User u = Server.addUser(newPhone(), "pw123456");
        // Resets the login status before the failing attempt, so the isLogin check below is not
        // left over from an earlier test.
        am().setLoginStatus(0);
        LoginActivity a = login(u.username, "wrong");
        // The server rejects the wrong password; the screen stays open and the account stays
        // logged out.
        waitForToast("账号或密码错误");
        assertFalse(a.isFinishing());
        assertFalse(am().isLogin());

        // An empty password is refused before any request, so the toast is checked right after the
        // click, with no waiting.
        type(a, R.id.login_password, "");
        click(a, R.id.login_btn);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // the forgotten password screen
        click(a, R.id.btn_forget_password);
        // The forgotten-password button only starts FindPwdActivity; the test checks the intent's
        // target.
        assertEquals(FindPwdActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerThenLogin() {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Another name typed here lets the later username check show that registration, not this
        // field, set the account.
        type(login, R.id.login_accounts, "someone else");
        click(login, R.id.bt_to_register);
        RegisterActivity a = next(login, RegisterActivity.class);
        type(a, R.id.et_register_phone, phone);
        click(a, R.id.tv_register_getcode);
        // The server keeps the code it would send by SMS, and the test reads it from there.
        waitFor(() -> Server.smsCode(phone) != null);
        type(a, R.id.et_register_code, Server.smsCode(phone));
        type(a, R.id.et_register_password, "newpw1");
        click(a, R.id.btn_register);
        finished(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Registration signs the new account in: the uid matches the server's id for the phone.
        assertEquals(Server.users.get(phone).id, am().getUid());
        // the login screen below answered too, and did not take the account over
        waitFor(login::isFinishing);
        assertEquals(phone, am().getUsername());

        // The password set at registration works for a normal login.
        loginAndWait(phone, "newpw1");
        // a registered phone gets no code
        RegisterActivity again = start(RegisterActivity.class, new Intent());
        type(again, R.id.et_register_phone, phone);
        click(again, R.id.tv_register_getcode);
        waitForToast("该手机号已注册");
    }

    @Test
    public void recoverPassword() throws Exception {
        User u = Server.addUser(newPhone(), "forgotten");
        FindPwdActivity a = start(FindPwdActivity.class, new Intent());
        type(a, R.id.phone, u.username);
        click(a, R.id.find);
        // Submitting with no code is refused at once, before any request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(a, R.id.getcode);
        waitFor(() -> Server.smsCode(u.username) != null);
        type(a, R.id.code, Server.smsCode(u.username));
        click(a, R.id.find);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.pwd, "remembered");
        click(a, R.id.find);
        finished(a);
        // the code's countdown ends with the screen
        Handler countdown = ReflectionHelpers.getField(a, "mHandler");
        // Idles the main looper and sleeps past one second, then checks that message 1 is no
        // longer queued on the screen's handler.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1200);
        assertFalse(countdown.hasMessages(1));

        loginAndWait(u.username, "remembered");
    }

    /**
     * The settings screen shows the account passed in the 'account' extra.
     */
    private SettingActivity settings(String account) {
        return start(SettingActivity.class, new Intent().putExtra("account", account));
    }

    @Test
    public void changePasswordFromSettings() {
        User u = Server.addUser(newPhone(), "before1");
        loginAndWait(u.username, "before1");
        SettingActivity s = settings(u.username);
        click(s, R.id.btn_change_psw);
        ResetPwdActivity r = next(s, ResetPwdActivity.class);
        type(r, R.id.oldpwd, "before1");
        type(r, R.id.newpwd, "after1");
        type(r, R.id.surepwd, "after1");
        click(r, R.id.save);
        finished(r);

        // the password auto-login reads
        assertEquals("after1", AccountDataHelper.readPassword(RuntimeEnvironment.getApplication()));
        // Logging in again with the new password shows the server accepted the change too.
        loginAndWait(u.username, "after1");
    }

    @Test
    public void logoutFromSettings() {
        User u = Server.addUser(newPhone(), "pw123456");
        loginAndWait(u.username, "pw123456");
        SettingActivity s = settings(u.username);
        assertEquals(u.username, ((TextView) s.findViewById(R.id.tv_account)).getText().toString());
        click(s, R.id.tv_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finished(s);
        // Logout ends the screen with R.integer.result_logout as its result and resets the uid to
        // 0.
        assertEquals(R.integer.result_logout, shadowOf(s).getResultCode());
        assertFalse(am().isLogin());
        assertEquals(0, am().getUid());
    }

    @Test
    public void settingsEntries() throws Exception {
        SettingActivity s = settings("");
        click(s, R.id.tv_user_protocol);
        AgreementActivity a = next(s, AgreementActivity.class);
        // The expected text is the server's 'agreements' data under key "0"; it reaches the view
        // later, hence the waitFor.
        String text = ((JSONObject) Server.data("agreements")).getString("0");
        TextView content = a.findViewById(R.id.tv_agreement_content);
        waitFor(() -> text.equals(content.getText().toString()));

        click(s, R.id.tv_about_jinxiang);
        AboutJinXiangActivity about = next(s, AboutJinXiangActivity.class);
        // The about screen's version label contains the build's VERSION_NAME.
        assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString()
                .contains(BuildConfig.VERSION_NAME));

        click(s, R.id.rl_service_call);
        // The service call entry opens the dialer with the number filled in instead of placing the
        // call.
        Intent dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
