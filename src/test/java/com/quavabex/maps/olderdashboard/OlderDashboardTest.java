/*
 * Robolectric tests that drive the app's screens against the shared StandInServer state: a push
 * tap routed through OneSignal, the splash device check and its retry panel, the intro button, and
 * the dashboard grid with its tiles, share action, drawer items, tile deletion and pull to
 * refresh. Each test starts from a reset server and an emptied QuavaBexPref file. It seeds
 * preferences where needed, builds activities and reads the intents they started from Robolectric
 * shadows. Helpers take expected labels from the server state and poll with waitFor until
 * asynchronous loading settles.
 */
package com.quavabex.maps.olderdashboard;

import static com.quavabex.maps.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onesignal.OneSignal;
import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.IntroActivity;
import com.quavabex.maps.R;
import com.quavabex.maps.Splash_Activity;
import com.quavabex.maps.TestUtil;
import com.quavabex.maps.activity.QuestionActivity;
import com.quavabex.maps.activity.SatelliteActivity;
import com.quavabex.maps.navdrawer.MainActivity;
import com.quavabex.maps.utility.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;
import standin.State;

@RunWith(AppTestRunner.class)
public class OlderDashboardTest {

    private Application app;
    /**
     * Server state taken after the reset in setUp; tests read expected ids and names from it and
     * may change it, as the refresh check renames a type.
     */
    private State state;

    /**
     * Resets the server before taking its state so every test sees the same fixtures, and clears
     * the preferences with commit so saved ids, user type and codes from one test cannot leak into
     * the next.
     */
    @Before
    public void setUp() {
        StandInServer.shared().reset();
        state = StandInServer.shared().state();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("QuavaBexPref", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Polls until a started activity appears; getNextStartedActivity removes the intent it
     * returns, so the one-element array keeps the intent the lambda consumed instead of calling
     * again and getting null.
     */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns the name of the image type with this id; get() throws when the id is absent, failing
     * the test instead of comparing against null.
     */
    private static String type(State state, String id) {
        return state.imageTypes.stream().filter(t -> t.id.equals(id)).findFirst().get().name;
    }

    /**
     * Resolves the location name through the type's locationId; tile labels are built as type
     * name, a newline, then this location name.
     */
    private static String locationOf(State state, String typeId) {
        State.ImageType t = state.imageTypes.stream().filter(x -> x.id.equals(typeId)).findFirst().get();
        return state.locations.stream().filter(l -> l.id.equals(t.locationId)).findFirst().get().name;
    }

    @Test
    public void pushTapWithIdOpensSatelliteScreenWithItsPicture() throws Exception {
        // Picks the first notification with a non-empty imageidNew, so the tap has a picture to
        // route to.
        State.Notification n = state.notifications.stream().filter(x -> !x.imageidNew.isEmpty()).findFirst().get();
        // Only the notification id is sent as additional data, so the image id, type name and
        // location name checked below must be looked up by the app from that id.
        OneSignal.deliverOpened("", new JSONObject().put("id", n.id), false);

        Intent intent = nextStarted();
        assertEquals(SatelliteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(n.imageidNew, intent.getStringExtra("id"));
        assertEquals(type(state, n.imageidNew), intent.getStringExtra("imgname"));
        assertEquals(locationOf(state, n.imageidNew), intent.getStringExtra("locationName"));

        // Launching the screen with the captured intent shows the extras are enough to build it;
        // the picture loads asynchronously, hence the wait on the drawable.
        SatelliteActivity screen = Robolectric.buildActivity(SatelliteActivity.class, intent).setup().get();
        assertEquals(type(state, n.imageidNew) + "\n" + locationOf(state, n.imageidNew),
                ((TextView) screen.findViewById(R.id.txt_label)).getText().toString());
        ImageView picture = screen.findViewById(R.id.imgbg);
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void pushTapWithoutDataOpensSplash() {
        // With null data there is no id to route on, so the tap falls back to the splash screen.
        OneSignal.deliverOpened("", null, false);
        assertEquals(Splash_Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashDeviceCheckStoresTypeAndCodeThenIntroOpensDashboard() {
        // Fixes ANDROID_ID so the device record created by the check can be found in state.devices
        // under this key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "splash-device");
        // left from an earlier full subscription: a trial device keeps only the first tile
        Utils.setSharedPreInt(app, Utils.USER_TYPE, 1);
        Utils.setSharedPreString(app, Utils.IMAGE_ID2, "102");

        // The splash waits on a timer, so the main looper is advanced two seconds before waiting
        // for the activity to finish itself.
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(splash::isFinishing);

        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        State.Device device = state.devices.get("splash-device");
        // The device's type from the server, 0 here, overwrites the stored 1, and the second
        // slot's id 102 is cleared to an empty string.
        assertEquals(device.usetype, Utils.getSharedPreInt(app, Utils.USER_TYPE));
        assertEquals(0, device.usetype);
        assertEquals(device.referralcode, Utils.getSharedPreString(app, Utils.REFEREELCODE));
        assertEquals("", Utils.getSharedPreString(app, Utils.IMAGE_ID2));

        IntroActivity introScreen = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introScreen.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(introScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWhoseDeviceCheckFailsShowsTheRetryPanel() throws Exception {
        // Both an OK status with an unexpected HTML body and a 503 must count as a failed check;
        // each pass builds a fresh splash.
        for (int status : new int[]{200, 503}) {
            TestUtil.withServerAnswering(status, "<html>sign in to the network</html>", () -> {
                Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                waitFor(() -> splash.findViewById(R.id.lrconnection).getVisibility() == View.VISIBLE);
                splash.findViewById(R.id.btnRetry).performClick();
                // Retry restarts the splash activity rather than repeating the request in place.
                assertEquals(Splash_Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }

    /**
     * Folder that receives the watermarked copies; tests count its entries to know how many tiles
     * finished loading.
     */
    private static File shareDir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/QuavaBex/Share");
    }

    /**
     * File.list returns null when the folder does not exist yet, so a missing folder counts as
     * zero copies.
     */
    private static String[] shared() {
        String[] names = shareDir().list();
        return names == null ? new String[0] : names;
    }

    /**
     * Advances the main looper 50 ms so pending grid layout runs; getChildAt only sees laid-out
     * children, so i must be a visible position.
     */
    private static View tile(MainActivity activity, int i) {
        GridView grid = activity.findViewById(R.id.gridView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.getChildAt(i);
    }

    private static String tileText(MainActivity activity, int i) {
        return ((TextView) tile(activity, i).findViewById(R.id.tvname)).getText().toString();
    }

    /**
     * An add tile is recognised by its hidden bottom bar, while filled tiles show it.
     */
    private static boolean isAddTile(MainActivity activity, int i) {
        return tile(activity, i).findViewById(R.id.llbottom).getVisibility() == View.GONE;
    }

    @Test
    public void dashboardWithoutSavedIdsShowsGpsImageTileAndSharesItsCopy() throws Exception {
        // no network country under Robolectric, so the GPS image is asked for "KSA"
        String gpsId = state.imageTypes.stream().filter(t -> t.locationId.equals(
                state.locations.stream().filter(l -> l.countryNames.contains("KSA")).findFirst().get().id)
                && !"0".equals(t.nonpremium)).findFirst().get().id;

        // With no saved ids the dashboard fetches the GPS image, stores its id in IMAGE_ID1 and
        // writes one copy; that copy appearing is the sign loading finished.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shared().length == 1);

        assertEquals(gpsId, Utils.getSharedPreString(app, Utils.IMAGE_ID1));
        assertEquals(type(state, gpsId) + "\n" + locationOf(state, gpsId), tileText(activity, 0));
        for (int i = 1; i < 4; i++)
            assertTrue(isAddTile(activity, i));
        // the watermarked copy is named after the decoded address: <folder><file>
        assertTrue(shared()[0], shared()[0].matches(gpsId + gpsId + "_\\d{10}\\.png"));

        // a trial user who has a tile may not add another
        tile(activity, 1).findViewById(R.id.imggrid).performClick();
        // The click on an add tile is refused with the purchase toast and starts no activity.
        assertEquals(app.getString(R.string.purchasetext), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sharing wraps an ACTION_SEND_MULTIPLE intent in a chooser; its single stream is a
        // content URI under the package authority whose path ends with the copy's file name.
        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("com.quavabex.maps", streams.get(0).getAuthority());
        assertTrue(streams.get(0).getPath().endsWith(shared()[0]));

        // drawer position 5: questions (the drawer's list is the fragment's view)
        ListView drawer = activity.findViewById(R.id.fragment_drawer);
        shadowOf(drawer).performItemClick(5);
        assertEquals(QuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // drawer position 4 without a store app: the store page opens in the browser
        TestUtil.onlyABrowserInstalled();
        shadowOf(drawer).performItemClick(4);
        // With only a browser able to handle it, the started intent carries the web store URL
        // built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deletingTileClearsItsSlotAndShiftsTheOthers() throws Exception {
        // Three filled slots for user type 1 yield three copies, which the wait below uses to know
        // all tiles loaded.
        Utils.setSharedPreInt(app, Utils.USER_TYPE, 1);
        Utils.setSharedPreString(app, Utils.IMAGE_ID1, "101");
        Utils.setSharedPreString(app, Utils.IMAGE_ID2, "201");
        Utils.setSharedPreString(app, Utils.IMAGE_ID3, "301");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shared().length == 3);
        assertEquals(type(state, "201") + "\n" + locationOf(state, "201"), tileText(activity, 1));

        // Deletion goes through the tile's popup menu; the listener is invoked directly with the
        // delete item instead of clicking a shown menu.
        tile(activity, 0).findViewById(R.id.imgpop).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));

        // Storage is not shifted: slot 1 becomes empty and slot 2 keeps 201, yet the grid compacts
        // the filled slots so 201 and 301 show at positions 0 and 1, and one copy is removed.
        assertEquals("", Utils.getSharedPreString(app, Utils.IMAGE_ID1));
        assertEquals("201", Utils.getSharedPreString(app, Utils.IMAGE_ID2));
        assertEquals(2, shared().length);
        assertEquals(type(state, "201") + "\n" + locationOf(state, "201"), tileText(activity, 0));
        assertEquals(type(state, "301") + "\n" + locationOf(state, "301"), tileText(activity, 1));
        assertTrue(isAddTile(activity, 2));
        assertTrue(isAddTile(activity, 3));

        // a pull to refresh shows the server's current names
        state.imageTypes.stream().filter(t -> t.id.equals("201")).findFirst().get().name = "renamed";
        // SwipeRefreshLayout keeps its listener in the private mListener field, read by reflection
        // so onRefresh can run without a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipegridview))).onRefresh();
        // The rename made in the server state must show after refresh, so labels are fetched again
        // rather than reused; slot 3 stays an add tile.
        waitFor(() -> tileText(activity, 0).startsWith("renamed\n"));
        assertTrue(isAddTile(activity, 3));
    }
}
