/*
 * Drives one full launch under Robolectric and prints each visible result. The backend's init file
 * and files folder come from the system properties init and files, with defaults under
 * stubs/server. Each check below stands alone, so any mix of loaded page, sent script, started
 * activity, toast and update window can be printed.
 */
package com.le.qubox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import backend.QuboxBackend;

/**
 * The start (not a test): runs the backend stand-in, then starts MainActivity as Android's launcher would,
 * or from the link in -Dlink, and prints what the screen shows once the init answer is in;
 * as the page would, it reports the start page finished, and prints what the app then sends the page.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        HttpServer server = QuboxBackend.start(Paths.get(System.getProperty("init", "stubs/server/init.json")),
                Paths.get(System.getProperty("files", "stubs/server/files")), QuboxBackend.PORT);
        // With a link, a VIEW intent is built as a deep link would arrive; otherwise a launcher
        // MAIN intent.
        String link = System.getProperty("link");
        Intent intent = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = AppRun.start(intent).get();
        String url = shadowOf(AppRun.wv(activity)).getLastLoadedUrl();
        // Null when the app has not loaded a page.
        if (url != null) {
            System.out.println("WebView loads " + url + " with headers " + shadowOf(AppRun.wv(activity)).getLastAdditionalHttpHeaders());
            // Robolectric's WebView loads nothing, so the client hook is called by hand.
            shadowOf(AppRun.wv(activity)).getWebViewClient().onPageFinished(AppRun.wv(activity), url);
        }
        String script = shadowOf(AppRun.wv(activity)).getLastEvaluatedJavascript();
        if (script != null) {
            System.out.println("Page sent " + script);
        }
        // getNextStartedActivity consumes the intent it returns.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("Started instead: " + started.getComponent().getShortClassName() + " " + started.getExtras());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        PopupWindow popup = AppRun.popup();
        // Only a popup that is still showing is printed; a dismissed one is skipped.
        if (popup != null && popup.isShowing()) {
            StringBuilder texts = new StringBuilder("Update window:");
            collectTexts(popup.getContentView(), texts);
            System.out.println(texts);
        }
        // A zero delay stops at once and frees the port.
        server.stop(0);
    }

    /**
     * Walks the views depth-first, in layout order, adding each TextView's text in brackets;
     * buttons count as TextViews, and other leaf views add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
