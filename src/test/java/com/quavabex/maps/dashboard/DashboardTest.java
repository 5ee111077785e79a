/*
 * Checks the dashboard end to end: MainActivity loading cards from StandInServer for guests and
 * signed-in users, the add path through the region, country and chart lists, removal, rearranging,
 * the expiry banner, the offline and update states, error layouts, row rebinding and the rate
 * link. store writes local cards straight into the dashboard manager, signIn goes through
 * BusinessManager, and network loss is simulated on the shadow ConnectivityManager. Answers arrive
 * on other threads, so titles, clickRow and waitForSnack wait and idle the main looper before they
 * read any view.
 */
package com.quavabex.maps.dashboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.TestUtil;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.CountryModel;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.RegionModel;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.helpers.APPConstants;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.activities.AboutActivity;
import com.quavabex.maps.ui.activities.ChartTypesActivity;
import com.quavabex.maps.ui.activities.CountriesListActivity;
import com.quavabex.maps.ui.activities.MainActivity;
import com.quavabex.maps.ui.activities.RearrangeCardsActivity;
import com.quavabex.maps.ui.activities.RegionsListActivity;
import com.quavabex.maps.ui.adapters.ChartsAdapter;
import com.quavabex.maps.ui.adapters.DashboardAdapter;
import com.quavabex.maps.ui.dialogs.ConfirmationDialog;
import com.quavabex.maps.ui.fragments.DashboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.State;

/** The dashboard of the current version against the stand-in server (seed: stubs/seed.json). */
@RunWith(AppTestRunner.class)
public class DashboardTest {
    private Application app;
    /**
     * The real active network, saved by setOnline on its first call so it can be put back after
     * going offline.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // The server is reset before and after each test, because its one instance is shared with
        // other test classes and these tests change its launch, enforce and user state.
        StandInServer.shared().reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("maps_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        BusinessManager.getInstance().getDashboardManager().deleteAllRecords();
        // This flag is static; unless it is cleared, a launch dialog shown in an earlier test
        // would stop the next one from showing.
        APPConstants.isLaunchDialogShown = false;
    }

    @After
    public void tearDown() {
        StandInServer.shared().reset();
    }

    @Test
    public void guestLoadShowsTheServersCardsWithTheHintAndTheLaunchMessage() throws Exception {
        // Launch type 1 with a message should make the start show that message in a dialog, which
        // the last asserts read.
        StandInServer.shared().state().launch.put("type", 1);
        StandInServer.shared().state().launch.put("message", "رسالة اليوم");
        // The indexes put sa_rain first, so the titles must follow the stored order.
        store("sa_rain", 1);
        store("jo_temp", 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("الأمطار، السعودية", "درجات الحرارة، الأردن"), titles(main));
        DashboardModel first = BusinessManager.getInstance().getDashboardManager().searchAscendingOnIndex().get(0);
        assertEquals("sa_rain", first.getCode());
        // The cover path, filled in from the server's answer, must end with the code's own cover
        // file.
        assertTrue(first.getCoverPath().endsWith("covers/sa_rain.png"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pull_to_refresh_lyt).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_white_options).getVisibility());
        assertEquals("رسالة اليوم", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)));
        assertTrue(APPConstants.isLaunchDialogShown);
    }

    @Test
    public void signedInLoadSendsTheStoredOrderFirstThenKeepsTheServersOrder() throws Exception {
        // With the sync flag set, the stored order jo_temp then sa_rain must be sent to the server
        // and kept on screen, and the flag cleared afterwards.
        signIn("user@example.com", "secret123");
        store("jo_temp", 1);
        store("sa_rain", 2);
        BusinessManager.setSyncCardFlag(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("درجات الحرارة، الأردن", "الأمطار، السعودية"), titles(main));
        assertEquals("jo_temp,sa_rain", StandInServer.shared().state().users.get(0).chartsOrder);
        assertFalse(BusinessManager.getSyncCardsFlag());

        // Without the flag the server's order replaces the stored one.
        StandInServer.shared().state().users.get(0).chartsOrder = "sa_rain,jo_temp";
        // Without the flag, the server's order sa_rain,jo_temp replaces the local one on the next
        // load.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("الأمطار، السعودية", "درجات الحرارة، الأردن"), titles(main));

        // A card added on another device shows on a pull, without the empty layout.
        StandInServer.shared().state().users.get(0).chartsOrder = "";
        // An empty server order first gives the empty layout. onRefresh is then called directly,
        // as a pull would do, after the server's order gains jo_temp.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(() -> empty.findViewById(R.id.lyt_no_cards).getVisibility() == View.VISIBLE);
        StandInServer.shared().state().users.get(0).chartsOrder = "jo_temp";
        ((DashboardFragment) empty.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        TestUtil.waitFor(() -> empty.findViewById(R.id.lyt_no_cards).getVisibility() == View.GONE);
        assertEquals(List.of("درجات الحرارة، الأردن"), titles(empty));
    }

    @Test
    public void addFlowStoresACardAndRefusesADuplicateAndAPremiumChartForAGuest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(() -> main.findViewById(R.id.lyt_no_cards).getVisibility() == View.VISIBLE);
        // The add button leads to the region list; half a second of shadow time lets the posted
        // start run.
        main.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent regions = shadowOf(main).getNextStartedActivity();
        assertEquals(RegionsListActivity.class.getName(), regions.getComponent().getClassName());

        RegionsListActivity regionList = Robolectric.buildActivity(RegionsListActivity.class, regions).setup().get();
        // The first row of each list leads to the next list, and the first chart adds sa_temp and
        // returns to MainActivity.
        Intent countries = clickRow(regionList, 0);
        CountriesListActivity countryList = Robolectric.buildActivity(CountriesListActivity.class, countries).setup().get();
        Intent charts = clickRow(countryList, 0);
        ChartTypesActivity chartList = Robolectric.buildActivity(ChartTypesActivity.class, charts).setup().get();
        Intent back = clickRow(chartList, 0);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("sa_temp", BusinessManager.getInstance().getDashboardManager().getAll().get(0).getCode());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(List.of("درجات الحرارة، السعودية"), titles(again));

        // A second chart list is built from the same intent. Row 0 is now a duplicate and row 2 is
        // a premium chart a guest may not add, so neither tap starts a screen and each shows its
        // snack.
        ChartTypesActivity second = Robolectric.buildActivity(ChartTypesActivity.class, charts).setup().get();
        assertNull(clickRowNoStart(second, 0));
        waitForSnack(second, app.getString(R.string.already_added_card));
        assertNull(clickRowNoStart(second, 2));
        waitForSnack(second, app.getString(R.string.please_sub_to_show_map));
        // Only the first add reached storage.
        assertEquals(1, BusinessManager.getInstance().getDashboardManager().getCount());
    }

    @Test
    public void removeDeletesTheCardAndTheLastOneLeavesTheEmptyState() throws Exception {
        store("sa_temp", 1);
        store("sa_rain", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, titles(main).size());

        removeFirstCard(main);
        assertEquals(List.of("الأمطار، السعودية"), titles(main));
        assertEquals("sa_rain", BusinessManager.getInstance().getDashboardManager().getAll().get(0).getCode());

        // Removing the last card leaves the empty layout and hides the options icon.
        removeFirstCard(main);
        assertEquals(0, BusinessManager.getInstance().getDashboardManager().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_no_cards).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_white_options).getVisibility());
    }

    @Test
    public void rearrangeSavesTheDraggedOrderOnDoneAndAsksBeforeLeavingUnsaved() throws Exception {
        store("sa_temp", 1);
        store("sa_rain", 2);
        store("jo_temp", 3);
        RearrangeCardsActivity screen = Robolectric.buildActivity(RearrangeCardsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // Lets the list lay out, so view holders exist for the drag.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Moving row 0 to row 2 by neighbour swaps turns sa_temp, sa_rain, jo_temp into sa_rain,
        // sa_temp, jo_temp, and then into sa_rain, jo_temp, sa_temp.
        drag(list, 0, 2);

        // Pressing back with an unsaved order asks for confirmation and keeps the screen open.
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Done stores the new order as item indexes and opens MainActivity, whose first card is
        // then sa_rain.
        screen.findViewById(R.id.iv_done).performClick();
        List<String> codes = new ArrayList<>();
        for (DashboardModel card : BusinessManager.getInstance().getDashboardManager().searchAscendingOnIndex())
            codes.add(card.getCode());
        assertEquals(List.of("sa_rain", "jo_temp", "sa_temp"), codes);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("الأمطار، السعودية", titles(main).get(0));
    }

    @Test
    public void expiryBannerFollowsTheDaysLeftAndItsCloseHidesItForGood() {
        signInOffline();
        String will = app.getString(R.string.subscription_will_expire) + " ";
        // Each row gives the days left until expiry and the expected banner text, or null when the
        // banner is hidden. 15 days hides it, 11 uses days, 10 and 3 use more_days, 2 and 1 have
        // their own words, and 0 shows the expired text with today's date.
        Object[][] cases = {
                {15, null},
                {11, will + "11 " + app.getString(R.string.days)},
                {10, will + "10 " + app.getString(R.string.more_days)},
                {3, will + "3 " + app.getString(R.string.more_days)},
                {2, will + app.getString(R.string.two_days)},
                {1, will + app.getString(R.string.one_day)},
                {0, app.getString(R.string.subscription_expired_in) + " " + LocalDate.now()}};
        MainActivity main = null;
        for (Object[] c : cases) {
            SharedPreferencesHelper.putSharedPreferencesString(app, app.getString(R.string.expire_date),
                    LocalDate.now().plusDays((Integer) c[0]) + "T00:00:00.000Z");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View banner = main.findViewById(R.id.lyt_expire);
            assertEquals("days " + c[0], c[1] == null ? View.GONE : View.VISIBLE, banner.getVisibility());
            if (c[1] != null)
                assertEquals(c[1], text(main.findViewById(R.id.tv_expire_msg)));
        }
        // Closing the banner must hold for a new activity even though the expiry date has not
        // changed.
        main.findViewById(R.id.iv_close).performClick();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.lyt_expire).getVisibility());
    }

    @Test
    public void offlineShowsTheNoInternetLayoutAndItsRetryReloads() throws Exception {
        store("sa_temp", 1);
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_no_internet).getVisibility());

        setOnline(true);
        // Retry after the network comes back must reload the stored card and hide the no-internet
        // layout.
        main.findViewById(R.id.btn_retry_no_internet).performClick();
        assertEquals(List.of("درجات الحرارة، السعودية"), titles(main));
        assertEquals(View.GONE, main.findViewById(R.id.lyt_no_internet).getVisibility());
    }

    @Test
    public void aRequiredUpdateShowsTheMessageWithAButtonToTheStore() {
        // A minimum version of 9.0 is expected to make the update required, so the start shows the
        // server's enforce message.
        StandInServer.shared().state().enforce.minimumVersion = "9.0";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(StandInServer.shared().state().enforce.message, text(dialog.findViewById(R.id.tv_msg)));
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // OK opens this package's store page through the market scheme.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void pullingWhileOfflineShowsTheNoInternetLayoutAndStopsTheIndicator() {
        // The same checks run for a guest and then for a signed-in user.
        for (boolean signedIn : new boolean[]{false, true}) {
            setOnline(true);
            if (signedIn)
                signIn("user@example.com", "secret123");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // titles waits until the first load ends, so the offline pull starts from a loaded
            // screen.
            titles(main);
            setOnline(false);
            SwipeRefreshLayout pull = main.findViewById(R.id.refresh);
            // The indicator is turned on by hand, as a pull gesture would do, so the test can see
            // the refresh turn it off.
            pull.setRefreshing(true);
            ((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
            assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_no_internet).getVisibility());
            assertFalse("signed in: " + signedIn, pull.isRefreshing());
        }
    }

    @Test
    public void errorStatusesReachTheFailureHandlers() {
        // a region, a country and a chart that the server does not have
        RegionModel region = new RegionModel();
        region.setId("999");
        CountryModel country = new CountryModel();
        country.setId("999");
        // Both list screens get the id 999, and each must reach its server-error layout instead of
        // a list.
        Intent intent = new Intent(app, CountriesListActivity.class).putExtra("RegionModel", region);
        Activity countries = Robolectric.buildActivity(CountriesListActivity.class, intent).setup().get();
        TestUtil.waitFor(() -> countries.findViewById(R.id.lyt_server_error).getVisibility() == View.VISIBLE);
        // The same intent, now also carrying the country, opens the chart list.
        Activity charts = Robolectric.buildActivity(ChartTypesActivity.class, intent.putExtra("CountryModel", country)).setup().get();
        TestUtil.waitFor(() -> charts.findViewById(R.id.lyt_server_error).getVisibility() == View.VISIBLE);

        boolean[] failed = {false};
        // The success handler returns false and does nothing, and only the failure handler sets
        // the flag, so reaching it proves the error status was routed to failure.
        BusinessManager.getCredentialsWs("999", "999", "999", new android.os.Handler(msg -> false),
                new android.os.Handler(msg -> failed[0] = true));
        TestUtil.waitFor(() -> failed[0]);
    }

    @Test
    public void reusedRowsDropTheLastCardsMarginsAndThePremiumColour() throws Exception {
        store("sa_temp", 1);
        store("sa_rain", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        titles(main);
        RecyclerView cards = main.findViewById(R.id.list);
        RecyclerView.ViewHolder last = cards.findViewHolderForAdapterPosition(1);
        // The last card, at position 1, carries a top margin, so rebinding its holder at position
        // 0 checks that the adapter clears the margins a reused row brings along.
        assertTrue(((ViewGroup.MarginLayoutParams) last.itemView.getLayoutParams()).topMargin > 0);
        ((DashboardAdapter) cards.getAdapter()).onBindViewHolder(last, 0);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) last.itemView.getLayoutParams()).topMargin);

        State state = StandInServer.shared().state();
        State.Chart premium = state.charts.stream().filter(c -> c.isPremium).findFirst().get();
        // Charts of the premium chart's country, sorted by order, give the row positions the chart
        // list is expected to use.
        List<State.Chart> rows = state.charts.stream().filter(c -> c.countryId == premium.countryId)
                .sorted(Comparator.comparingInt(c -> c.order)).collect(Collectors.toList());
        RegionModel region = new RegionModel();
        CountryModel country = new CountryModel();
        region.setId("" + state.countries.stream().filter(c -> c.id == premium.countryId).findFirst().get().regionId);
        country.setId("" + premium.countryId);
        Intent intent = new Intent(app, ChartTypesActivity.class).putExtra("RegionModel", region).putExtra("CountryModel", country);
        ChartTypesActivity chartList = Robolectric.buildActivity(ChartTypesActivity.class, intent).setup().get();
        RecyclerView list = chartList.findViewById(R.id.list);
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == rows.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(rows.indexOf(premium));
        TextView name = row.itemView.findViewById(R.id.name);
        // The premium row's name uses the error colour; rebinding that row to a non-premium chart
        // must bring back the normal colour.
        assertEquals(app.getColor(R.color.color_snake_bar_error), name.getCurrentTextColor());
        ((ChartsAdapter) list.getAdapter()).onBindViewHolder(row, rows.indexOf(rows.stream().filter(c -> !c.isPremium).findFirst().get()));
        assertEquals(app.getColor(R.color.dashboard_text_color), name.getCurrentTextColor());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePageInABrowser() throws Exception {
        // Only a browser handles https links, and an intent no app takes throws, so the market
        // link cannot open and the https store page is expected instead.
        TestUtil.onlyABrowserInstalled();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.lyt_rate_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    // ---- helpers ----

    private static void store(String code, int index) throws Exception {
        // Writes a card with the given code and index straight into local storage, without going
        // through any screen.
        DashboardModel card = new DashboardModel();
        card.setCode(code);
        card.setItemIndex(index);
        BusinessManager.getInstance().getDashboardManager().create(card);
    }

    private void signIn(String email, String password) {
        UserRequest request = new UserRequest();
        request.setEmail(email);
        request.setPassword(password);
        boolean[] done = {false};
        // Both handlers only mark the call as done; the assert afterwards tells success from
        // failure.
        BusinessManager.signInWs(request, false, new android.os.Handler(msg -> done[0] = true),
                new android.os.Handler(msg -> done[0] = true));
        TestUtil.waitFor(() -> done[0]);
        assertTrue(BusinessManager.isLoggedInUser());
    }

    private void signInOffline() {
        // Marks the user as signed in through preferences alone, with the network reported down,
        // and stores a purchase date; the expiry test then writes only the expire date.
        setOnline(false);
        SharedPreferencesHelper.putSharedPreferencesBoolean(app, "LOGGED_IN", true);
        SharedPreferencesHelper.putSharedPreferencesString(app, app.getString(R.string.purchase_date), "2024-01-01");
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null)
            network = cm.getActiveNetworkInfo();
        // A null active network means no connection; the saved info puts the connection back.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /** Waits for the loading to end, then the titles of the cards shown, top to bottom. */
    private static List<String> titles(Activity activity) {
        // Waits for the loading indicator to go, then idles 100 ms so the list lays out. Only the
        // children attached to the RecyclerView are read, so cards laid out off screen are not
        // listed.
        TestUtil.waitFor(() -> activity.findViewById(R.id.avloadingIndicatorView).getVisibility() != View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(text(list.getChildAt(i).findViewById(R.id.title)));
        return titles;
    }

    /** Waits for a list screen's rows, taps one and returns the screen it starts. */
    private static Intent clickRow(Activity activity, int row) {
        clickRowNoStart(activity, row);
        TestUtil.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the started intent without consuming it, or null when the tap started nothing, as
     * happens for refused charts.
     */
    private static Intent clickRowNoStart(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits until the adapter has the row, because the rows come from a server answer.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() > row);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(activity).peekNextStartedActivity();
    }

    private static void removeFirstCard(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.iv_option).performClick();
        shadowOf(getMainLooper()).idle();
        // The option icon opens a popup window, and its list is searched for inside the popup's
        // content view.
        ViewGroup popup = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = findList(popup);
        assertEquals(main.getString(R.string.remove), items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        // Half a second of shadow time lets the removal's posted work run before the caller reads
        // the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Drags the row at from down to the row at to, one neighbour at a time, as the touch helper does. */
    private static void drag(RecyclerView list, int from, int to) throws Exception {
        // Assumes the touch helper is the list's first item decoration; its callback is not
        // public, so it is read through reflection.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        assertNotNull(callback);
        for (int i = from; i < to; i++) {
            // Each onMove swaps two adjacent rows, so moving a row down by n places takes n calls.
            callback.onMove(list, list.findViewHolderForAdapterPosition(i), list.findViewHolderForAdapterPosition(i + 1));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void waitForSnack(Activity activity, String expected) {
        // Advances the shadow clock 100 ms at a time, so queued snackbars take their turn, for up
        // to 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(snack(activity)) && System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(expected, snack(activity));
    }

    private static String snack(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view == null ? null : text(view);
    }
}
