/*
 * Tests the chart player PlayerActivityHandlers, using intents that freeCard builds from the first
 * non-premium chart in the StandInServer seed. playDownloaded starts the player and waits until a
 * download round has left the expected number of files in the cache "maps" folder and the forward
 * button is enabled. Tests then click controls and move the Robolectric main looper ahead in fixed
 * steps, reading the frame counter tv_count. subscribe writes purchase, expiry and sign-in
 * preferences before the activity is built, which changes how many images are fetched and which
 * duration buttons are enabled.
 */
package com.quavabex.maps.player;

import static com.quavabex.maps.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.AppTestRunner;
import com.quavabex.maps.R;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.activities.PlayerActivityHandlers;
import com.quavabex.maps.ui.dialogs.GeneralDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;
import standin.State;

@RunWith(AppTestRunner.class)
public class PlayerActivityTest {

    /** A free card of the seed, as the dashboard hands it to the player. */
    private static Intent freeCard() {
        State state = StandInServer.shared().state();
        // The country is matched on id == chart.countryId, and its regionId also goes into the
        // card.
        State.Chart chart = state.charts.stream().filter(c -> !c.isPremium).findFirst().get();
        State.Country country = state.countries.stream().filter(c -> c.id == chart.countryId).findFirst().get();
        DashboardModel card = new DashboardModel();
        // Ids become strings with "" + id because the DashboardModel setters take strings.
        card.setChartId("" + chart.id);
        card.setCountryId("" + country.id);
        card.setRegionId("" + country.regionId);
        card.setNameAr(chart.nameAr);
        card.setDashboardNameAr(chart.nameAr);
        card.setCountryName(country.nameAr);
        Bundle extras = new Bundle();
        extras.putSerializable("DashboardModel", card);
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivityHandlers.class).putExtras(extras);
    }

    private static String text(PlayerActivityHandlers a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int files(PlayerActivityHandlers a) {
        // list returns null while the folder does not exist yet, which counts as 0 files.
        String[] names = new File(a.getCacheDir(), "maps").list();
        return names == null ? 0 : names.length;
    }

    /** Waits (up to 40 s on a busy machine) until a download round of that many files is done. */
    private static void waitDownloaded(PlayerActivityHandlers a, int count) {
        // waitFor signals a timeout with AssertionError. The loop swallows the first three and
        // rethrows on the fourth try, so the wait lasts up to four waitFor periods. The file count
        // and an enabled forward button must hold together before the round counts as done.
        for (int i = 0; ; i++) {
            try {
                waitFor(() -> files(a) == count && a.findViewById(R.id.btn_forward).isEnabled());
                return;
            } catch (AssertionError e) {
                if (i == 3) {
                    throw e;
                }
            }
        }
    }

    /** Starts the player on a free card and waits until its download round has finished. */
    private static PlayerActivityHandlers playDownloaded() {
        PlayerActivityHandlers a = Robolectric.buildActivity(PlayerActivityHandlers.class, freeCard()).setup().get();
        // A round for this free card is expected to leave 16 files.
        waitDownloaded(a, 16);
        return a;
    }

    private static void subscribe(boolean signedIn) {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.putSharedPreferencesString(ctx, ctx.getString(R.string.purchase_date), "2024-01-01");
        SharedPreferencesHelper.putSharedPreferencesString(ctx, ctx.getString(R.string.expire_date), "2999-01-01");
        SharedPreferencesHelper.putSharedPreferencesBoolean(ctx, "LOGGED_IN", signedIn);
    }

    @Test
    public void guestPlaysFreeCardFromS3() throws Exception {
        PlayerActivityHandlers a = playDownloaded();

        File[] files = new File(a.getCacheDir(), "maps").listFiles();
        assertEquals(16, files.length);
        State state = StandInServer.shared().state();
        for (File f : files) {
            // Each cached file is matched to the first served key ending in "/" plus its name, and
            // the bytes must be identical.
            byte[] served = state.files.entrySet().stream().filter(e -> e.getKey().endsWith("/" + f.getName()))
                    .findFirst().get().getValue();
            assertArrayEquals(f.getName(), served, Files.readAllBytes(f.toPath()));
        }
        // Playing from the first (oldest) frame: 1 of 16, then the next frame after 300 ms (3X).
        assertEquals("16", text(a, R.id.tv_total));
        assertEquals("01", text(a, R.id.tv_count));
        ImageView image = a.findViewById(R.id.image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // idleFor runs only the tasks due within 300 ms, so the counter should move exactly one
        // frame, from 01 to 02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("02", text(a, R.id.tv_count));
    }

    @Test
    public void speedDialogChoiceSetsSpeed() {
        PlayerActivityHandlers a = playDownloaded();
        assertEquals("3X", text(a, R.id.tv_speed));

        a.findViewById(R.id.tv_speed).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out by hand before findViewHolderForAdapterPosition can return a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(4).itemView.performClick(); // "1X"
        // Runs the work the click posted, so the chosen speed is applied before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1X", text(a, R.id.tv_speed));
        // At 1X one step takes longer than 500 ms but no longer than 1000 ms. So the counter is
        // unchanged after the first 500 ms and one higher after the second.
        String count = text(a, R.id.tv_count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(count, text(a, R.id.tv_count));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(text(a, R.id.tv_count)));
    }

    @Test
    public void longerModesDisabledForGuest() {
        PlayerActivityHandlers a = playDownloaded();
        // Without a subscription only the 4-hour mode is enabled.
        assertTrue(a.findViewById(R.id.btn_4_hours).isEnabled());
        assertFalse(a.findViewById(R.id.btn_12_hours).isEnabled());
        assertFalse(a.findViewById(R.id.btn_24_hours).isEnabled());
    }

    /**
     * Subscribed but signed out: the player asks for 24 hours (96 images) but expects 16, so it
     * shows the not-available dialog, whose button closes the player.
     */
    @Test
    public void wrongCountShowsNotAvailable() {
        Context ctx = RuntimeEnvironment.getApplication();
        subscribe(false);
        PlayerActivityHandlers a = Robolectric.buildActivity(PlayerActivityHandlers.class, freeCard()).setup().get();
        // The wait checks the dialog type, since only a GeneralDialog carries the not-available
        // message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GeneralDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.charts_not_available), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // No file was written, so the wrong count is found before anything is downloaded.
        assertEquals(0, files(a));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * A signed-in subscriber gets 96 images and starts on the newest 16; 12 hours then fetches
     * only the 32 older ones (the 16 on disk are not written again) and plays 48.
     */
    @Test
    public void subscriberTwelveHoursFetchesOnlyOlderImages() {
        subscribe(true);
        PlayerActivityHandlers a = playDownloaded();
        assertEquals("16", text(a, R.id.tv_total));
        assertTrue(a.findViewById(R.id.btn_12_hours).isEnabled());
        File first = new File(a.getCacheDir(), "maps").listFiles()[0];
        // Giving one of the 16 files a last-modified time of 1000 lets the end of the test show
        // that the 12-hour round left it untouched.
        assertTrue(first.setLastModified(1000));

        a.findViewById(R.id.btn_12_hours).performClick();
        // 48 files are 16 already on disk plus 32 older ones, and playback restarts at frame 01.
        waitDownloaded(a, 48);
        assertEquals("48", text(a, R.id.tv_total));
        assertEquals("01", text(a, R.id.tv_count));
        assertEquals(1000, first.lastModified());
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(PlayerActivityHandlers a, int id) {
        a.findViewById(id).performClick();
    }

    /** Plays on until the last of the 16 frames is shown. */
    private static void idleToLast(PlayerActivityHandlers a) {
        // At most 100 steps of 100 ms, or 10 s of looper time, before the assertion fails.
        for (int i = 0; i < 100 && !text(a, R.id.tv_count).equals("16"); i++) {
            idle(100);
        }
        assertEquals("16", text(a, R.id.tv_count));
    }

    /** Pausing holds through a cached mode switch, the pause after the last frame and the speed dialog. */
    @Test
    public void pausedPlayerStaysPaused() {
        subscribe(true);
        PlayerActivityHandlers a = playDownloaded();
        click(a, R.id.btn_12_hours);
        waitDownloaded(a, 48);
        click(a, R.id.btn_play); // pause
        click(a, R.id.btn_4_hours); // cached: plays again, so the next press pauses
        click(a, R.id.btn_play);
        String count = text(a, R.id.tv_count);
        // 600 ms is two 3X steps of 300 ms each, so an unchanged counter shows playback really is
        // paused.
        idle(600);
        assertEquals(count, text(a, R.id.tv_count));

        click(a, R.id.btn_play); // plays on to 16, then waits 2 s; pausing then holds frame 16
        idleToLast(a);
        click(a, R.id.btn_play);
        // 2500 ms is longer than the 2 s wait after the last frame, so a counter still at 16 means
        // it did not start over.
        idle(2500);
        assertEquals("16", text(a, R.id.tv_count));

        click(a, R.id.tv_speed);
        // Cancelling the speed dialog must not resume playback.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idle(600);
        assertEquals("16", text(a, R.id.tv_count));
    }

    /** Stopped on the last frame, the user drags back to frame 5; forward then shows frame 6. */
    @Test
    public void forwardAfterDragGoesOnFromDraggedFrame() {
        PlayerActivityHandlers a = playDownloaded();
        idleToLast(a);
        View bar = a.findViewById(R.id.seek_bar);
        // 16 frames span 15 intervals, so frame 5 sits 4/15 along the track. In right-to-left
        // layout the track runs the other way, giving 11/15.
        float f = bar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 11 / 15f : 4 / 15f; // position 5 of 1..16
        // x is the left padding plus that fraction of the width between the paddings.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * f;
        // A down and an up at the same x act as a tap on that point of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("05", text(a, R.id.tv_count));
        click(a, R.id.btn_forward);
        assertEquals("06", text(a, R.id.tv_count));
    }

    /** The newest image is gone from the bucket: the round ends with 15 and the controls work. */
    @Test
    public void failedImageEndsRound() {
        PlayerActivityHandlers a = Robolectric.buildActivity(PlayerActivityHandlers.class, freeCard()).setup().get();
        State state = StandInServer.shared().state();
        String frames = "charts/" + state.charts.stream().filter(c -> !c.isPremium).findFirst().get().code + "/";
        // The file is removed only once a download has begun, so the round is already under way.
        waitFor(() -> files(a) > 0);
        // The greatest key under the chart's frame prefix, compared as a string, is the one
        // removed.
        state.files.remove(state.files.keySet().stream().filter(k -> k.startsWith(frames)).max(String::compareTo).get());
        waitDownloaded(a, 15);
        assertTrue(a.findViewById(R.id.btn_4_hours).isEnabled());
        String count = text(a, R.id.tv_count);
        click(a, R.id.btn_forward);
        // Forward still moves the counter after the shortened round.
        assertNotEquals(count, text(a, R.id.tv_count));
    }
}
