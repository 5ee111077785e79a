/*
 * Launches whatever activity the manifest marks as the launcher and checks three things: that it
 * is MainActivity, that the toolbar title is the first entry of the menu_items array, and that the
 * drawer list holds one row per entry in the same order.
 */
package com.quavabex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavabex.maps.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The manifest's launcher opens the dashboard screen with its title and drawer menu. */
@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsDashboardWithDrawerMenu() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof MainActivity);

        String[] items = activity.getResources().getStringArray(R.array.menu_items);
        TextView title = activity.findViewById(R.id.tb_title);
        assertEquals(items[0], title.getText().toString());
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        assertEquals(items.length, menu.getAdapter().getCount());
        for (int i = 0; i < items.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Rows are built through the adapter directly, so rows that are not laid out on screen
            // are still checked.
            assertTrue(items[i], hasText(row, items[i]));
        }
    }

    /**
     * Depth-first search for any TextView whose whole text equals the given one; a partial match
     * does not count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
