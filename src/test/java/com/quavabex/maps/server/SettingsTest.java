/*
 * Checks that both of the app's API clients reach the StandInServer. BusinessManager.getRegionsWs
 * delivers regions through a main-looper Handler, while the Retrofit client from WebServiceCaller
 * is called directly. Each result is stored in an AtomicReference by its callback and polled with
 * waitFor, then compared with the seed's regions and oldRegions.
 */
package com.quavabex.maps.server;

import static com.quavabex.maps.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.RegionModel;
import com.quavabex.maps.requestresponse.RegionRequestResponse;
import com.quavabex.maps.webservices.WebServiceCaller;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandInServer;
import standin.State;

/** The settings point both APIs of the app at the stand-in server. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void appGetsRegionsOfBothApisFromStandIn() {
        State state = StandInServer.shared().state();

        AtomicReference<ArrayList<RegionModel>> regions = new AtomicReference<>();
        BusinessManager.getRegionsWs(new Handler(Looper.getMainLooper(), m -> {
            // The first handler's message carries the list as a Serializable under "RegionModel".
            // Returning true marks the message as handled.
            regions.set((ArrayList<RegionModel>) m.getData().getSerializable("RegionModel"));
            return true;
        }), new Handler(Looper.getMainLooper()));
        waitFor(() -> regions.get() != null);
        assertEquals(state.regions.size(), regions.get().size());
        assertEquals(state.regions.get(0).nameAr, regions.get().get(0).getNameAr());

        AtomicReference<RegionRequestResponse> older = new AtomicReference<>();
        Call<RegionRequestResponse> call = WebServiceCaller.getClient().getRegion();
        // The URL is checked before the call is sent: loopback host, the server's port and the
        // /ws/ path.
        assertTrue(call.request().url().toString().startsWith("http://127.0.0.1:" + StandInServer.shared().port() + "/ws/"));
        call.enqueue(new Callback<RegionRequestResponse>() {
            @Override
            public void onResponse(Call<RegionRequestResponse> c, Response<RegionRequestResponse> response) {
                older.set(response.body());
            }

            @Override
            public void onFailure(Call<RegionRequestResponse> c, Throwable t) {
            }
        });
        waitFor(() -> older.get() != null);
        // The body's status must be true and its list must match oldRegions in size and first
        // name.
        assertTrue(older.get().isStatus());
        assertEquals(state.oldRegions.size(), older.get().getResponse().size());
        assertEquals(state.oldRegions.get(0).name, older.get().getResponse().get(0).getName());
    }
}
