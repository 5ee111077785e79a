package com.quavabex.maps.player;

import static com.quavabex.maps.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.activities.PlayerActivityHandlers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class PlayerScratchTest {
    static String t(PlayerActivityHandlers a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    static int files(PlayerActivityHandlers a) { String[] l = new File(a.getCacheDir(), "maps").list(); return l == null ? 0 : l.length; }

    @Test
    public void subscriber() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.putSharedPreferencesString(ctx, ctx.getString(R.string.purchase_date), "2024-01-01");
        SharedPreferencesHelper.putSharedPreferencesString(ctx, ctx.getString(R.string.expire_date), "2999-01-01");
        SharedPreferencesHelper.putSharedPreferencesBoolean(ctx, "LOGGED_IN", true);
        DashboardModel card = new DashboardModel();
        card.setChartId("3"); card.setCountryId("1"); card.setRegionId("1"); card.setDashboardNameAr("x");
        Bundle b = new Bundle(); b.putSerializable("DashboardModel", card);
        PlayerActivityHandlers a = Robolectric.buildActivity(PlayerActivityHandlers.class, new Intent(ctx, PlayerActivityHandlers.class).putExtras(b)).setup().get();
        waitFor(() -> files(a) == 16 && a.findViewById(R.id.btn_forward).isEnabled());
        System.out.println("SCRATCH 4h total=" + t(a, R.id.tv_total) + " count=" + t(a, R.id.tv_count) + " 12en=" + a.findViewById(R.id.btn_12_hours).isEnabled());
        a.findViewById(R.id.btn_12_hours).performClick();
        waitFor(() -> files(a) == 48 && a.findViewById(R.id.btn_forward).isEnabled());
        System.out.println("SCRATCH 12h total=" + t(a, R.id.tv_total) + " count=" + t(a, R.id.tv_count));
        a.findViewById(R.id.btn_24_hours).performClick();
        waitFor(() -> files(a) == 96 && a.findViewById(R.id.btn_forward).isEnabled());
        System.out.println("SCRATCH 24h total=" + t(a, R.id.tv_total) + " count=" + t(a, R.id.tv_count));
        a.findViewById(R.id.btn_4_hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCRATCH back4 total=" + t(a, R.id.tv_total) + " count=" + t(a, R.id.tv_count));
        a.findViewById(R.id.btn_play).performClick();
        for (int i = 0; i < 3; i++) { a.findViewById(R.id.btn_forward).performClick(); System.out.println("SCRATCH fwd count=" + t(a, R.id.tv_count)); }
        for (int i = 0; i < 5; i++) { a.findViewById(R.id.btn_backward).performClick(); System.out.println("SCRATCH bwd count=" + t(a, R.id.tv_count)); }
        a.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.out.println("SCRATCH fullscreen hours vis=" + a.findViewById(R.id.lyt_hours).getVisibility());
    }
}
