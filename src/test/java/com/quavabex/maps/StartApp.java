/*
 * A runnable entry point that launches the manifest's launcher activity under Robolectric, lets
 * posted work run for three seconds, then prints the activity's class name and every non-empty
 * text in the visible view tree. launch is shared with LauncherTest, and shownTexts walks the tree
 * starting from the decor view.
 */
package com.quavabex.maps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app here (see the README): with the stand-in server running, it opens the
 * manifest's launcher activity under Robolectric and prints the texts that its screen shows.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // With a condition that is already true, TestUtil.waitFor only idles the main looper once.
        // This loop therefore keeps draining the callbacks that network threads post, every 100
        // ms, for three seconds of wall time.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestUtil.waitFor(() -> true);
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getName() + " ==");
        for (String text : shownTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }

    /** Starts the activity that the manifest names as the launcher. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the activity registered for MAIN and LAUNCHER; setup then drives
        // it through create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view cuts off its whole subtree, so the texts of its children are skipped too,
        // even children marked visible.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
