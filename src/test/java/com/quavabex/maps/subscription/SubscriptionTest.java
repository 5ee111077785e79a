/*
 * Tests the newer subscription flow. It covers a profile built from purchase and expiry date
 * extras, subscribe buttons that end in the billing error dialog, guest routing to login, and
 * receipt sending through BusinessManager. setUp resets StandInServer, and signIn signs the seed
 * user in through BusinessManager and returns that user's record from state.users. payFor records
 * a paid purchase straight into the server state, and next builds whichever activity the previous
 * one started, using its intent. Dates come from today, so day counts are relative to when the
 * test runs.
 */
package com.quavabex.maps.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.TestUtil;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.activities.LoginActivity;
import com.quavabex.maps.ui.activities.MainActivity;
import com.quavabex.maps.ui.activities.ProfileActivity;
import com.quavabex.maps.ui.activities.SubscribeActivity;
import com.quavabex.maps.ui.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import standin.StandInServer;
import standin.State;

/** Subscribe screen, profile, billing errors and receipts. */
@RunWith(AppTestRunner.class)
public class SubscriptionTest {
    /**
     * signIn uses these credentials and looks the user up again by EMAIL.
     */
    private static final String EMAIL = "user@example.com";
    private static final String PASSWORD = "secret123";

    private Application app;

    @Before
    public void setUp() {
        StandInServer.shared().reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The boundary lies between 15 and 14 days left. At 15 the screen shows check_icon with the
     * purchase layout invisible. At 14 it shows not_sub, colours the end date with the error
     * colour and shows the purchase layout.
     */
    @Test
    public void profileShowsCheckIconWithFifteenDaysLeftAndRenewWithFourteen() {
        ProfileActivity subscribed = openProfile(15);
        assertEquals(R.drawable.check_icon, iconOf(subscribed));
        assertEquals(View.INVISIBLE, subscribed.findViewById(R.id.lyt_purchase).getVisibility());

        ProfileActivity ending = openProfile(14);
        assertEquals(R.drawable.not_sub, iconOf(ending));
        assertEquals(app.getColor(R.color.color_snake_bar_error), ((TextView) ending.findViewById(R.id.tv_date_end)).getCurrentTextColor());
        assertEquals(View.VISIBLE, ending.findViewById(R.id.lyt_purchase).getVisibility());
    }

    @Test
    public void renewEndsInTheBillingErrorDialog() {
        // With 3 days left renewal is offered, and pressing it ends in the billing error while the
        // purchase layout stays visible.
        ProfileActivity profile = openProfile(3);
        profile.findViewById(R.id.btn_subscribe).performClick();
        assertBillingErrorShown();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lyt_purchase).getVisibility());
    }

    @Test
    public void guestSubscribeGoesToLoginWithBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.lst_menu_items);
        // Menu position 2 opens SubscribeActivity for a guest. The last test expects it to open
        // ProfileActivity for a subscriber.
        menu.performItemClick(null, 2, 2);
        SubscribeActivity subscribe = (SubscribeActivity) next(main, SubscribeActivity.class);
        subscribe.findViewById(R.id.btn_subscribe).performClick();
        LoginActivity login = (LoginActivity) next(subscribe, LoginActivity.class);
        // Login reached from subscribe labels tv_skip with the back string.
        assertEquals(app.getString(R.string.back), ((TextView) login.findViewById(R.id.tv_skip)).getText().toString());
    }

    @Test
    public void signedInSubscribeEndsInTheBillingErrorDialog() {
        signIn();
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        subscribe.findViewById(R.id.btn_subscribe).performClick();
        assertBillingErrorShown();
        // The failed billing leaves the user unsubscribed.
        assertFalse(BusinessManager.isUserSubscribed());
    }

    @Test
    public void pendingReceiptIsSentOnStartAndTheFlagCleared() {
        State.User user = signIn();
        payFor("pending-token");
        BusinessManager.setSyncReceiptFlag(true);
        // The receipt is stored as comma-separated product, time, token and transaction id, with
        // the sync flag set, before MainActivity starts.
        SharedPreferencesHelper.putSharedPreferencesString(app, "RECEIPT_DETAILS",
                "annualsubproduct,2030-01-02 10:00:00,pending-token,GPA.1");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestUtil.waitFor(() -> !BusinessManager.getSyncReceiptFlag());
        // The default "x" would come back if the key were gone, so "" shows the key is still there
        // but emptied.
        assertEquals("", SharedPreferencesHelper.getSharedPreferencesString(app, "RECEIPT_DETAILS", "x"));
        // The server recorded exactly one receipt, and it carries the token and the transaction
        // id.
        assertEquals(1, user.receipts.size());
        assertTrue(user.receipts.get(0).toString().contains("pending-token"));
        assertTrue(user.receipts.get(0).toString().contains("transaction_id=GPA.1"));
    }

    @Test
    public void paidReceiptMakesTheUserSubscribedAfterSignIn() {
        signIn();
        payFor("paid-token");
        boolean[] sent = new boolean[1];
        // The receipt is sent directly and dated today. signIn runs again afterwards, and only
        // then is the user expected to be subscribed.
        BusinessManager.sendAndroidReceiptWs(app, "annualsubproduct", "paid-token", "GPA.2", today(0) + " 10:00:00",
                new Handler(Looper.getMainLooper(), m -> sent[0] = true), new Handler(Looper.getMainLooper()));
        TestUtil.waitFor(() -> sent[0]);
        signIn();
        assertTrue(BusinessManager.isUserSubscribed());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.lst_menu_items)).performItemClick(null, 2, 2);
        next(main, ProfileActivity.class);
    }

    // ---- helpers ----

    private ProfileActivity openProfile(int daysLeft) {
        // Purchase lies 365 days before expiry and expiry lies daysLeft ahead. For 15, the
        // purchase is 350 days ago and expiry is 15 days from today, both at 10:00 UTC.
        Intent intent = new Intent(app, ProfileActivity.class)
                .putExtra("PURCHASE_DATE", today(daysLeft - 365) + "T10:00:00.000Z")
                .putExtra("EXPIRE_DATE", today(daysLeft) + "T10:00:00.000Z");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // 600 ms of looper time lets the screen's posted work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return profile;
    }

    private static int iconOf(Activity activity) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private void assertBillingErrorShown() {
        // Both the dialog type and its showing state must hold before the message is read.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals(app.getString(R.string.billing_api_not_supported), message.getText().toString());
    }

    /** The activity that {@code from} started, created from the intent it sent. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs the seed user in through the app and returns its server record. */
    private State.User signIn() {
        UserRequest request = new UserRequest();
        request.setEmail(EMAIL);
        request.setPassword(PASSWORD);
        boolean[] done = new boolean[1];
        BusinessManager.signInWs(request, false, new Handler(Looper.getMainLooper(), m -> done[0] = true),
                new Handler(Looper.getMainLooper()));
        TestUtil.waitFor(() -> done[0]);
        // Returning the server record lets tests inspect what the server stored, such as receipts.
        return StandInServer.shared().state().users.stream().filter(u -> u.email.equals(EMAIL)).findFirst().get();
    }

    /** Test code alone stores the purchase as paid in the server state. */
    private static void payFor(String token) {
        // The purchase is keyed by its token and dated today.
        StandInServer.shared().state().purchases.put(token,
                new State.Purchase(token, "annualsubproduct", EMAIL, today(0) + "T10:00:00Z"));
    }

    /** Today plus some days, as yyyy-MM-dd in the device's calendar. */
    private static String today(int plusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        // Calendar.add rolls months over, for example the last day of January plus one gives the
        // first of February. Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
