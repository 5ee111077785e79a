/*
 * Drives the sign-in, registration, password reset, skip and logout screens through their views
 * against StandInServer. It then checks the stored preferences, the started intents and the
 * server's own state. setUp gives every test one known member and empty local state. The helpers
 * fill fields, click and then wait, because the server answers on other threads and results arrive
 * through the main looper. Server errors reach the user as snackbars, which waitForSnack reads
 * from the activity's decor view.
 */
package com.quavabex.maps.accounts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.TestUtil;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.business.RetrofitClient;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.DrawerModel;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.activities.ForgetPasswordActivity;
import com.quavabex.maps.ui.activities.LoginActivity;
import com.quavabex.maps.ui.activities.MainActivity;
import com.quavabex.maps.ui.activities.RegistrationActivity;
import com.quavabex.maps.ui.dialogs.LogoutDialog;
import com.quavabex.maps.ui.dialogs.SuccessDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** Sign in, skip, register, reset password and log out, from the screens, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountsTest {
    /**
     * These are the credentials of the member that setUp adds to the server; the sign-in tests
     * type them into the form.
     */
    private static final String EMAIL = "member@example.com";
    private static final String PASSWORD = "secret123";
    // The stand-in server's answers (stubs/server/standin/ChartsApi.java).
    private static final String SERVER_SIGN_IN_ERROR = "البريد الإلكتروني أو كلمة المرور غير صحيحة";
    private static final String SERVER_TAKEN_EMAIL_ERROR = "البريد الإلكتروني مستخدم من قبل";
    private static final String SERVER_RESET_ERROR = "لا يوجد حساب بهذا البريد الإلكتروني";

    private Application app;
    private State.User member;

    /**
     * Each test starts with the server reset and one member with id 901 added, cleared app
     * preferences and no stored dashboard cards, so nothing one test stores leaks into the next.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.shared().reset();
        member = new State.User();
        member.id = 901;
        member.email = EMAIL;
        member.password = PASSWORD;
        // The member is added to the shared server's live state, so signing in with EMAIL and
        // PASSWORD succeeds.
        StandInServer.shared().state().users.add(member);
        app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the file is written before any activity under test reads it.
        app.getSharedPreferences("maps_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        BusinessManager.getInstance().getDashboardManager().deleteAllRecords();
    }

    @Test
    public void signInStoresTheUserAndOpensTheDashboardWithTheEmailAndLogout() throws Exception {
        Intent next = signIn(EMAIL, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BusinessManager.isLoggedInUser());
        // All three auth header values must be stored and non-empty; the profile call below
        // depends on the client sending them.
        for (int key : new int[]{R.string.header_access_token, R.string.header_client, R.string.header_uid})
            assertFalse(pref(key).isEmpty());
        assertEquals("901", pref(R.string.user_id));
        assertEquals(EMAIL, pref(R.string.user_email));
        assertEquals(PASSWORD, pref(R.string.user_password));
        // The client sends the stored auth headers: the user's own profile is served.
        assertEquals(200, RetrofitClient.getClient().getUserProfile("901").execute().code());

        // Auto sign-in: MainActivity signs the stored user in again and stores the dates it gets now.
        member.androidPurchaseDate = "2020-01-01T10:00:00";
        member.androidExpireDate = "2021-01-01T10:00:00";
        // The dates change on the server only after the first sign-in, so they can reach
        // preferences only if MainActivity signs in again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The test waits on the expire date; the purchase date is then expected to be stored as
        // well, without a separate wait.
        TestUtil.waitFor(() -> pref(R.string.expire_date).equals("2021-01-01T10:00:00"));
        assertEquals("2020-01-01T10:00:00", pref(R.string.purchase_date));
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.spinner)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_email).getVisibility());
        ListView menu = main.findViewById(R.id.lst_menu_items);
        // Drawer position 3 is the login/logout row; for a signed-in user it reads as logout.
        assertEquals(app.getString(R.string.logout), ((DrawerModel) menu.getAdapter().getItem(3)).getName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.edt_email, EMAIL);
        fill(login, R.id.edt_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        waitForSnack(login, SERVER_SIGN_IN_ERROR);
        assertFalse(BusinessManager.isLoggedInUser());
        // The sign-in label is expected to be visible once the failed request ends.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void eachFormShowsItsFirstFailingCheck() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds email, password and the expected message, and the fields are refilled
        // before every click. The first row leaves both fields empty and shows only the
        // empty-email message, so email is checked first.
        String[][] loginCases = {
                {"", "", app.getString(R.string.empty_email)},
                {EMAIL, "", app.getString(R.string.empty_password)},
                {"member@", PASSWORD, app.getString(R.string.wrong_email_format)}};
        for (String[] c : loginCases) {
            fill(login, R.id.edt_email, c[0]);
            fill(login, R.id.edt_password, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            waitForSnack(login, c[2]);
        }

        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The rows give the check order: empty email, empty password, empty confirmation, email
        // format, then the password match. The fourth row has both a bad format and mismatched
        // passwords, and the format message wins.
        String[][] registerCases = {
                {"", "a", "b", app.getString(R.string.empty_email)},
                {EMAIL, "", "b", app.getString(R.string.empty_password)},
                {EMAIL, "a", "", app.getString(R.string.empty_conf_password)},
                {"member.example.com", "a", "b", app.getString(R.string.wrong_email_format)},
                {EMAIL, "a", "b", app.getString(R.string.pass_not_match)}};
        for (String[] c : registerCases) {
            fill(register, R.id.edt_email, c[0]);
            fill(register, R.id.edt_password, c[1]);
            fill(register, R.id.edt_re_password, c[2]);
            register.findViewById(R.id.btn_register).performClick();
            waitForSnack(register, c[3]);
        }

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        String[][] forgetCases = {
                {"", app.getString(R.string.empty_email)},
                {"member", app.getString(R.string.wrong_email_format)}};
        for (String[] c : forgetCases) {
            fill(forget, R.id.edt_email, c[0]);
            forget.findViewById(R.id.btn_submit).performClick();
            waitForSnack(forget, c[1]);
        }
        // No form reached the server or left its screen.
        assertFalse(BusinessManager.isLoggedInUser());
        // getNextStartedActivity returns null when nothing was started, so none of the ten cases
        // left its form.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(null, shadowOf(register).getNextStartedActivity());
        assertEquals(null, shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void registrationAsksForVerificationThenOpensLogin() {
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        fill(register, R.id.edt_email, "new.member@example.com");
        fill(register, R.id.edt_password, PASSWORD);
        fill(register, R.id.edt_re_password, PASSWORD);
        register.findViewById(R.id.btn_register).performClick();
        // The dialog appears only after the server answers, so the test waits for it before
        // reading its message.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.do_email_verification), text(dialog.findViewById(R.id.tv_msg)));
        // The new account is checked on the server's live user list, not only through what the
        // screen shows.
        assertTrue(StandInServer.shared().state().users.stream().anyMatch(u -> u.email.equals("new.member@example.com")));

        dialog.findViewById(R.id.btn_ok).performClick();
        // idle runs the work the click posted, so the LoginActivity start gets recorded.
        shadowOf(getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringATakenEmailShowsTheServersMessage() {
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        fill(register, R.id.edt_email, EMAIL);
        fill(register, R.id.edt_password, PASSWORD);
        fill(register, R.id.edt_re_password, PASSWORD);
        register.findViewById(R.id.btn_register).performClick();
        // EMAIL already belongs to the member added in setUp, so the server refuses to register it
        // again.
        waitForSnack(register, SERVER_TAKEN_EMAIL_ERROR);
    }

    @Test
    public void resetWithAnUnknownEmailShowsTheServersError() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        fill(forget, R.id.edt_email, "nobody@example.com");
        forget.findViewById(R.id.btn_submit).performClick();
        waitForSnack(forget, SERVER_RESET_ERROR);
        assertEquals(null, shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void errorAnswersOfAnotherShapeStillEndTheFormsWithTheStatusText() throws Exception {
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        fill(register, R.id.edt_email, "new.member@example.com");
        fill(register, R.id.edt_password, PASSWORD);
        fill(register, R.id.edt_re_password, PASSWORD);
        // withServerAnswering puts in a local server that gives every request this status and
        // body. The snack must show the HTTP reason phrase, here Bad Request for 400, whatever
        // fields the body has.
        TestUtil.withServerAnswering(400, "{\"errors\":{\"full_messages\":[\"x\"]}}", () -> {
            register.findViewById(R.id.btn_register).performClick();
            waitForSnack(register, "Bad Request");
        });
        // Between the two runs the register label must be back, so a failed request leaves the
        // form ready for another try.
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_register).getVisibility());
        // A 502 with an HTML body, as a proxy might send, must end the same way, with Bad Gateway.
        TestUtil.withServerAnswering(502, "<html>proxy error</html>", () -> {
            register.findViewById(R.id.btn_register).performClick();
            waitForSnack(register, "Bad Gateway");
        });

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        fill(forget, R.id.edt_email, EMAIL);
        // The reset form's 404, whose body has a message field, still shows the status text Not
        // Found.
        TestUtil.withServerAnswering(404, "{\"message\":\"x\"}", () -> {
            forget.findViewById(R.id.btn_submit).performClick();
            waitForSnack(forget, "Not Found");
        });
    }

    @Test
    public void logoutClearsWhatSignInStoredAndOpensLoginWithSkip() throws Exception {
        Intent next = signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        DashboardModel card = new DashboardModel();
        // Storing a card here lets the test check that logout also empties the local dashboard.
        card.setCode("XX");
        BusinessManager.getInstance().getDashboardManager().create(card);

        ListView menu = main.findViewById(R.id.lst_menu_items);
        // Position 3 is the drawer's login/logout row; clicking it opens LogoutDialog instead of
        // logging out at once.
        menu.performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(BusinessManager.isLoggedInUser());
        // Every key written by sign-in or by the automatic sign-in must read back as the default
        // after logout.
        for (int key : new int[]{R.string.header_access_token, R.string.header_client, R.string.header_uid,
                R.string.user_email, R.string.user_password, R.string.purchase_date, R.string.expire_date})
            assertEquals("", pref(key));
        assertTrue(BusinessManager.getInstance().getDashboardManager().getAll().isEmpty());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen that logout opens offers skip, not back.
        assertEquals(app.getString(R.string.skip), text(loginActivity.findViewById(R.id.tv_skip)));
    }

    @Test
    public void skipOpensTheDashboardAsAGuestWhoseLoginItemSaysBack() {
        // The flag is set to true first, so the later assert proves that skip itself turns it off.
        SharedPreferencesHelper.putSharedPreferencesBoolean(app, "LOGGED_IN", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_skip).performClick();
        // The read uses true as its default, so only a stored false passes.
        assertFalse(SharedPreferencesHelper.getSharedPreferencesBoolean(app, "LOGGED_IN", true));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // For a guest the email row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lyt_email).getVisibility());
        ((ListView) main.findViewById(R.id.lst_menu_items)).performItemClick(null, 3, 3);
        Intent again = shadowOf(main).getNextStartedActivity();
        // For a guest, the drawer item asks the login screen to hide skip, and its tv_skip then
        // reads back.
        assertFalse(again.getExtras().getBoolean("SKIP_VISIBILITY"));
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals(app.getString(R.string.back), text(back.findViewById(R.id.tv_skip)));
    }

    // ---- helpers ----

    private Intent signIn(String email, String password) {
        // Signs in from the real screen and waits until it starts the next activity. It returns
        // that intent without building the activity, so each caller decides when MainActivity
        // runs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.edt_email, email);
        fill(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        TestUtil.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Login finishes itself when it moves on, so the back key cannot return to it.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    private String pref(int key) {
        // A missing key reads the same as a cleared one, and the logout test relies on that.
        return SharedPreferencesHelper.getSharedPreferencesString(app, app.getString(key), "");
    }

    private static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String snack(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // null when no snackbar is in the window.
        return view == null ? null : text(view);
    }

    /** Snackbars queue behind the one showing, so the clock is moved on until the expected one is up. */
    private static void waitForSnack(Activity activity, String expected) {
        // The loop calls expected.equals, so a null expectation would throw there instead of
        // failing clearly.
        assertNotNull(expected);
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(snack(activity)) && System.currentTimeMillis() < end) {
            // idleFor moves the shadow clock 100 ms, so the snackbar on screen times out and a
            // queued one can appear. The short real sleep gives network threads time to post their
            // answers.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // After 10 s of real time with no match, this reports whatever is shown instead.
        assertEquals(expected, snack(activity));
    }
}
