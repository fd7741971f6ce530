/*
 * Helpers for Robolectric runs: start the local backend with a given init JSON, launch
 * MainActivity, and poll the main looper until a condition holds. start returns once the app has
 * reacted to the init answer in one of three ways: a page is loaded, another activity is started,
 * or a popup appears.
 */
package com.le.qubox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import backend.QuboxBackend;

/** The host's part in a run: the backend stand-in, the app's start, and waiting for its answers. */
public class AppRun {

    public static HttpServer backend(String initJson, Path folder) throws Exception {
        // The backend reads its init answer from a file, so the JSON is written to a temp file
        // first.
        Path init = Files.createTempFile("init", ".json");
        Files.write(init, initJson.getBytes("UTF-8"));
        return QuboxBackend.start(init, folder, QuboxBackend.PORT);
    }

    public static ActivityController<MainActivity> start(android.content.Intent intent) throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Work posted to the main looper runs only when the looper is idled, so start keeps idling
        // until the app reacts; after the ten-second limit it returns anyway.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wv(controller.get())).getLastLoadedUrl() != null
                        || shadowOf(controller.get()).peekNextStartedActivity() != null
                        || popup() != null;
            }
        });
        return controller;
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static WebView wv(MainActivity activity) {
        return activity.findViewById(R.id.wv);
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return await(condition, 10000);
    }

    public static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        // Checks every 20 ms until the deadline; a condition that throws ends the wait with that
        // exception.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
