/*
 * Tests the older subscription screens: token entry, subscribing by e-mail, tell-a-friend codes
 * and the questions list. All of them run against the shared StandInServer state. setUp resets
 * that state and fixes the secure ANDROID_ID to DEVICE, so a record a test puts into state.devices
 * under that key belongs to the device the app runs as. Tests seed devices or purchases first and
 * then build the activity. They wait with TestUtil.waitFor for server answers and read the results
 * from toasts, text views, stored preferences and started intents.
 */
package com.quavabex.maps.olderscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.TestUtil;
import com.quavabex.maps.activity.QuestionActivity;
import com.quavabex.maps.activity.SubscribeEmailActivity;
import com.quavabex.maps.activity.SubscriptionActivity;
import com.quavabex.maps.activity.TellYourFriendActivity;
import com.quavabex.maps.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import standin.StandInServer;
import standin.State;

/** Subscription by e-mail, tell a friend and questions of the older version. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    /**
     * Fixed device id that tests use both as the secure ANDROID_ID and as the key into
     * state.devices.
     */
    private static final String DEVICE = "older-screens-device";

    private Application app;
    private State state;

    @Before
    public void setUp() {
        StandInServer.shared().reset();
        state = StandInServer.shared().state();
        app = RuntimeEnvironment.getApplication();
        // Set before any activity is built, so every screen in the test reads this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void subscriptionShowsExpiryAndOpensEmailScreen() {
        State.Device device = new State.Device();
        device.deviceid = DEVICE;
        // The expiry date in the server record is expected to appear verbatim in txtExpiry.
        device.expirydate = "2031-01-15";
        state.devices.put(DEVICE, device);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView expiry = screen.findViewById(R.id.txtExpiry);
        // Empty text means the server answer has not arrived yet, so the wait ends once any text
        // is shown.
        TestUtil.waitFor(() -> expiry.getText().length() > 0);
        assertEquals("2031-01-15", expiry.getText().toString());

        screen.findViewById(R.id.txtSubscribe).performClick();
        assertEquals(SubscribeEmailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyingAPaidTokenMakesTheDeviceFullAndAnUnknownOneIsRefused() {
        State.Device device = new State.Device();
        device.deviceid = DEVICE;
        // This device has no expiry date and the stored user type starts at 0, so the test can see
        // whether applying a token changes either.
        state.devices.put(DEVICE, device);
        Utils.setSharedPreInt(app, Utils.USER_TYPE, 0);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView expiry = screen.findViewById(R.id.txtExpiry);
        EditText token = screen.findViewById(R.id.edtToken);
        // Waiting for the first load to put text in txtExpiry makes the applies below run after
        // that load has finished.
        TestUtil.waitFor(() -> expiry.getText().length() > 0);

        token.setText("unknown-token");
        screen.findViewById(R.id.txtApply).performClick();
        // An unknown token is refused with a toast, and the stored user type stays 0.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("رمز الاشتراك غير صحيح", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Utils.getSharedPreInt(app, Utils.USER_TYPE));

        // The purchase enters the server state only now, so the earlier apply could not have found
        // it.
        state.purchases.put("paid-token", new State.Purchase("paid-token", "annualsubproduct", "a@example.com", LocalDate.now().toString()));
        token.setText("paid-token");
        screen.findViewById(R.id.txtApply).performClick();
        // device is the same object held in state.devices, so the wait compares the screen against
        // the expiry date written during the apply.
        TestUtil.waitFor(() -> expiry.getText().toString().equals(device.expirydate));
        assertEquals("تم تفعيل الاشتراك حتى " + device.expirydate, ShadowToast.getTextOfLatestToast());
        // A successful apply stores user type 1.
        assertEquals(1, Utils.getSharedPreInt(app, Utils.USER_TYPE));

        // on opening again the device's token is in the field
        SubscriptionActivity again = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        EditText shown = again.findViewById(R.id.edtToken);
        TestUtil.waitFor(() -> shown.getText().toString().equals("paid-token"));
    }

    @Test
    public void friendsCodeIsAcceptedOnceAndRefusedTheSecondTime() {
        // Two devices are seeded: the friend whose referral code gets entered, and this device
        // with a code of its own.
        State.Device friend = new State.Device();
        friend.deviceid = "friend-device";
        friend.referralcode = "FRIEND01";
        state.devices.put(friend.deviceid, friend);
        State.Device device = new State.Device();
        device.deviceid = DEVICE;
        device.referralcode = "OWN00001";
        state.devices.put(DEVICE, device);
        TellYourFriendActivity screen = Robolectric.buildActivity(TellYourFriendActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtFriendCode)).setText("FRIEND01");

        screen.findViewById(R.id.txtApply).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("تم تطبيق رمز الدعوة", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.txtApply).performClick();
        // The second apply is awaited by toast count, because the latest toast text alone may
        // still be the first one.
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("تم استخدام رمز دعوة من قبل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksThenUnpaidEmailShowsServerTextAndTimesOutToSubscription() {
        // No device is seeded here. An empty token and an empty friend code are rejected at once
        // with resource strings, since the toasts are asserted straight after the click without
        // waiting.
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        subscription.findViewById(R.id.txtApply).performClick();
        assertEquals(app.getString(R.string.older_token_error), ShadowToast.getTextOfLatestToast());
        TellYourFriendActivity tell = Robolectric.buildActivity(TellYourFriendActivity.class).setup().get();
        tell.findViewById(R.id.txtApply).performClick();
        assertEquals(app.getString(R.string.older_friend_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Utils.getSharedPreInt(app, Utils.USER_TYPE));

        SubscribeEmailActivity screen = Robolectric.buildActivity(SubscribeEmailActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.edtEmail);
        View send = screen.findViewById(R.id.txtSend);
        // An empty address gives emial_error, and a malformed one gives emial_valid_error.
        send.performClick();
        assertEquals(app.getString(R.string.emial_error), ShadowToast.getTextOfLatestToast());
        email.setText("not-an-email");
        send.performClick();
        assertEquals(app.getString(R.string.emial_valid_error), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@example.com");
        send.performClick();
        // The wait ends when the toast is no longer the validation error, meaning the server's
        // refusal text has arrived. The app has also stored DEVICE as its ANDROID_ID.
        TestUtil.waitFor(() -> !app.getString(R.string.emial_valid_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("لا يوجد اشتراك مدفوع لهذا البريد الإلكتروني", ShadowToast.getTextOfLatestToast());
        assertEquals(DEVICE, Utils.getSharedPreString(app, Utils.ANDROID_ID));
        assertFalse(screen.isFinishing());

        // Moving the main looper ahead by Utils.TIMEOUT_MILLIS fires the screen's timer. That
        // shows the timeout toast, starts SubscriptionActivity and finishes this screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Utils.TIMEOUT_MILLIS));
        assertEquals(app.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedSendHidesTheProgressAndSaysSo() throws Exception {
        SubscribeEmailActivity screen = Robolectric.buildActivity(SubscribeEmailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtEmail)).setText("nobody@example.com");
        // The server answers 200 with an HTML page instead of the expected body, only while the
        // lambda runs. The latest dialog is awaited until hidden, then the timeout toast is
        // expected and the screen stays open.
        TestUtil.withServerAnswering(200, "<html>sign in to the network</html>", () -> {
            screen.findViewById(R.id.txtSend).performClick();
            TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(app.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tellYourFriendSharesStoredCode() {
        // The stored REFEREELCODE is expected both in txtCode and in the shared text.
        Utils.setSharedPreString(app, Utils.REFEREELCODE, "QB123456");
        TellYourFriendActivity screen = Robolectric.buildActivity(TellYourFriendActivity.class).setup().get();
        assertEquals("QB123456", ((TextView) screen.findViewById(R.id.txtCode)).getText().toString());

        screen.findViewById(R.id.txtShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser, so the actual ACTION_SEND intent is read back from
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("QB123456"));
    }

    @Test
    public void questionsListServerQuestions() {
        QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listquestion);
        TestUtil.waitFor(() -> list.getAdapter() != null);
        assertEquals(state.questions.size(), list.getAdapter().getCount());
        // A non-empty seed guarantees the row loop below checks something.
        assertNotEquals(0, state.questions.size());
        for (int i = 0; i < state.questions.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows use the platform text1 and text2 ids for question and answer, in the same order
            // as state.questions.
            assertEquals(state.questions.get(i).question, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(state.questions.get(i).answer, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
    }
}
