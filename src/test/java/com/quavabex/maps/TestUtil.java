package com.quavabex.maps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quavabex.maps.webservices.WebServiceCaller;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Waits for work that the app's network callbacks post to the main looper; other servers and apps. */
public final class TestUtil {

    private TestUtil() {
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    public interface Action {
        void run() throws Exception;
    }

    /**
     * Runs action with both APIs' settings pointed at a server that answers every request with
     * status and body, as a proxy or another server version might, then points them back.
     */
    public static void withServerAnswering(int status, String body, Action action) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String api = System.getProperty("maps.api.base");
        String ws = System.getProperty("maps.ws.base");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            System.setProperty("maps.api.base", base + "/api/");
            System.setProperty("maps.ws.base", base + "/ws/");
            forgetWebServiceClient();
            action.run();
        } finally {
            System.setProperty("maps.api.base", api);
            System.setProperty("maps.ws.base", ws);
            forgetWebServiceClient();
            server.stop(0);
        }
    }

    /** WebServiceCaller keeps its client once built; dropping it makes the next call read the setting. */
    private static void forgetWebServiceClient() throws Exception {
        Field client = WebServiceCaller.class.getDeclaredField("webApiInterface");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** A device with a browser but no store app: a starting intent that no app takes throws. */
    public static void onlyABrowserInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, links);
        shadowOf(app).checkActivities(true);
    }
}
