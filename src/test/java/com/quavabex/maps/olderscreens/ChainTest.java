/*
 * Drives the older three-screen chain in Robolectric, from the region list through the location
 * list to the image-type list. Each test resets the shared StandInServer state, stores a user
 * type, builds a screen and taps rows to collect the intents those screens start. Expected titles
 * come from filtering the same State the app is served, so the assertions follow the seed data
 * rather than fixed strings. The helpers list, row, titles and open all wait for the list adapter
 * first, because the screens fill their lists after the server answers.
 */
package com.quavabex.maps.olderscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.TestUtil;
import com.quavabex.maps.activity.CountryActivity;
import com.quavabex.maps.activity.EditActivity;
import com.quavabex.maps.activity.RegionActivity;
import com.quavabex.maps.navdrawer.MainActivity;
import com.quavabex.maps.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.State;

/** The older chain EditActivity -> CountryActivity -> RegionActivity. */
@RunWith(AppTestRunner.class)
public class ChainTest {

    private Application app;
    private State state;

    @Before
    public void setUp() {
        // Resetting before reading state gives every test fresh seed data, so changes one test
        // makes to the state cannot leak into the next.
        StandInServer.shared().reset();
        state = StandInServer.shared().state();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void trialUserSeesTrialListsAndPremiumTypeOnlyToasts() {
        // With user type 2 the edit screen is expected to list only regions flagged trial, in
        // state order. The size check below proves the seed also holds non-trial regions, so the
        // filter is really exercised.
        Utils.setSharedPreInt(app, Utils.USER_TYPE, 2);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // This is the first trial region, which is the one shown at row 0 because the expected
        // titles keep state order.
        State.OldRegion region = state.oldRegions.stream().filter(r -> r.trial).findFirst().get();
        assertEquals(state.oldRegions.stream().filter(r -> r.trial).map(r -> r.name).collect(Collectors.toList()), titles(edit));
        assertTrue(titles(edit).size() < state.oldRegions.size());

        Intent toCountry = open(edit, 0, CountryActivity.class);
        assertEquals(region.id, toCountry.getStringExtra("id"));
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, toCountry).setup().get();
        // Locations are filtered on both the region id and the trial flag, matching what this user
        // type is expected to see.
        List<State.Location> locations = state.locations.stream().filter(l -> l.regionId.equals(region.id) && l.trial).collect(Collectors.toList());
        assertEquals(locations.stream().map(l -> l.name).collect(Collectors.toList()), titles(country));

        Intent toTypes = open(country, 0, RegionActivity.class);
        RegionActivity types = Robolectric.buildActivity(RegionActivity.class, toTypes).setup().get();
        // Image types are not filtered by trial: every type of the first location is listed, and
        // premium ones are marked rather than hidden.
        List<State.ImageType> expected = state.imageTypes.stream().filter(t -> t.locationId.equals(locations.get(0).id)).collect(Collectors.toList());
        assertEquals(expected.stream().map(t -> t.name).collect(Collectors.toList()), titles(types));

        // A nonpremium value of "0" marks a premium type, and its index in expected is its row
        // position on screen.
        int premium = expected.indexOf(expected.stream().filter(t -> "0".equals(t.nonpremium)).findFirst().get());
        View row = row(types, premium);
        // The premium row is drawn in darkercolor. Tapping it only shows the purchasetext toast,
        // starts nothing and leaves the screen open.
        assertEquals(app.getColor(R.color.darkercolor), ((TextView) row.findViewById(R.id.rowTextView)).getCurrentTextColor());
        row.findViewById(R.id.rl_satellite).performClick();
        assertEquals(app.getString(R.string.purchasetext), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(types).getNextStartedActivity());
        assertFalse(types.isFinishing());

        // back returns to the region's locations
        types.onBackPressed();
        // The back press starts the locations screen anew with the region id, since open has
        // already left the earlier screen finishing.
        assertEquals(region.id, shadowOf(types).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void fullUserPremiumTypeOpensOlderDashboardWithItsId() {
        // With user type 1 the same premium type is expected to be openable.
        Utils.setSharedPreInt(app, Utils.USER_TYPE, 1);
        State.ImageType premium = state.imageTypes.stream().filter(t -> "0".equals(t.nonpremium)).findFirst().get();
        // The type screen is opened directly with the location id, so the earlier screens are
        // skipped.
        Intent intent = new Intent(app, RegionActivity.class).putExtra("id", premium.locationId);
        RegionActivity types = Robolectric.buildActivity(RegionActivity.class, intent).setup().get();
        // The row is found by name, so this test does not depend on the order of types in the
        // list.
        int index = titles(types).indexOf(premium.name);

        Intent toDashboard = open(types, index, MainActivity.class);
        assertEquals(premium.id, toDashboard.getStringExtra("id"));
        assertEquals(premium.name, toDashboard.getStringExtra("imgname"));
    }

    private static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.listregion);
        // waitFor blocks until the screen has set an adapter, which only happens once its data has
        // loaded.
        TestUtil.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        // Passing a null convertView makes the adapter inflate a fresh row for each call,
        // independent of what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(Activity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles are read from each rendered row's rowTextView, so the comparison covers what
            // the adapter shows, not the model data.
            titles.add(((TextView) row(activity, i).findViewById(R.id.rowTextView)).getText().toString());
        }
        return titles;
    }

    /** Taps a row and returns the screen it starts; the tapped screen closes. */
    private static Intent open(Activity activity, int position, Class<?> next) {
        // The tap goes to the rl_satellite view inside the row, the same view the trial test taps
        // for the premium toast.
        row(activity, position).findViewById(R.id.rl_satellite).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what was started since the previous call.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return started;
    }
}
