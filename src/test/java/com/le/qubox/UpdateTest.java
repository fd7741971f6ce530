/*
 * Robolectric tests of the update window MainActivity shows at launch. launch writes a 20000-byte
 * file named update.apk into a temporary folder served by AppRun.backend. The init answer gives an
 * update URL and a suggestion code: 1 shows the optional window and 0 the mandatory one. launch
 * then starts MainActivity and returns one view from the shown popup. The tests cover cancel,
 * exit, a completed download that opens the installer, and a failed download.
 */
package com.le.qubox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Assigned only by launch; stopBackend dereferences it, so every test must call launch.
     */
    private HttpServer server;
    private MainActivity activity;

    private View launch(String updateUrl, int suggestion, int view) throws Exception {
        Path files = Files.createTempDirectory("files");
        // All zero bytes, compared byte for byte with the downloaded copy afterwards.
        Files.write(files.resolve("update.apk"), new byte[20000]);
        server = AppRun.backend(MainActivityTest.init(updateUrl, suggestion), files);
        activity = AppRun.start(new Intent(Intent.ACTION_MAIN)).get();
        // The returned view is usually clicked right away by the caller.
        return AppRun.popup().getContentView().findViewById(view);
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) AppRun.popup().getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void theOptionalWindowShowsTheVersionsAndCancelCloses() throws Exception {
        View cancel = launch("{host}update.apk", 1, R.id.tv_cancel);
        PopupWindow popup = AppRun.popup();
        assertTrue(popup.isShowing());
        assertEquals("1.0.8", text(R.id.tv_now_version));
        assertEquals("1.0.9", text(R.id.tv_new_version));
        assertEquals("Fixes", text(R.id.tv_content));
        // The window is dimmed to alpha 0.5 while the popup shows and restored to 1 on cancel.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);
        cancel.performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        // Cancelling starts no download dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMandatoryWindowUpdatesOrExits() throws Exception {
        launch("{host}update.apk", 0, R.id.tv_update_must).performClick();
        assertEquals("1.0.9", text(R.id.tv_new_version));
        // The mandatory window stays after the update click and ignores outside touches, while the
        // download dialog runs.
        assertFalse(AppRun.popup().isOutsideTouchable());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The download runs off the main thread, so the bar is polled until it reaches 100.
        assertTrue(AppRun.await(() -> ((ProgressBar) dialog.findViewById(R.id.bar)).getProgress() == 100));
        AppRun.popup().getContentView().findViewById(R.id.tv_exit_must).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        launch("{host}update.apk", 1, R.id.tv_update).performClick();
        // The optional window closes once the download starts.
        assertFalse(AppRun.popup().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.await(() -> ((ProgressBar) dialog.findViewById(R.id.bar)).getProgress() == 100));
        File apk = new File(activity.getFilesDir(), "update.apk");
        assertArrayEquals(new byte[20000], Files.readAllBytes(apk.toPath()));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 100 carries progress 100 at the end.
        assertEquals(100, shadowOf(manager).getNotification(100).extras.getInt(Notification.EXTRA_PROGRESS));

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI with the app's authority and read
        // permission.
        assertEquals("com.le.qubox.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadAsksForNoInstall() throws Exception {
        // The backend has no missing.apk, so the download fails.
        launch("{host}missing.apk", 1, R.id.tv_update).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.await(() -> !dialog.isShowing()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_fail)));
        // The dialog closes with a toast, the bar stays 0, no installer starts and no file is left
        // behind.
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.bar)).getProgress());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(activity.getFilesDir(), "update.apk").exists());
    }
}
