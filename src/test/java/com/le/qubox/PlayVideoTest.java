/*
 * Robolectric tests of the video screen. Each test builds PlayVideoActivity from an intent
 * carrying the video URL, the page URL, a start position in milliseconds and a start page, then
 * idles the main looper. It then checks three things: the player's state, the data source and
 * position of the shadowed MediaPlayer, and the last URL the shadowed WebView loaded. The media
 * info provider installed before each test gives every source ten minutes of media, so position
 * and completion follow only from how long the looper is advanced. The tests cover the bridges
 * from both screens, play-history reports, full screen with lock and back, the start button, and
 * lifecycle release.
 */
package com.le.qubox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.le.qubox.playvideo.MyVideoPlayer;
import com.le.qubox.playvideo.PlayVideoActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Never fetched: the shadow media player takes its duration from the provider in
     * tenMinutesOfMedia, not from the network.
     */
    static final String VIDEO = "http://v.test/1.mp4";
    static final String PAGE = "http://localhost:8765/play.html";
    /**
     * Set by open; every test must call open before player(), page() or the controller is used.
     */
    private ActivityController<PlayVideoActivity> controller;
    private PlayVideoActivity activity;

    @Before
    public void tenMinutesOfMedia() {
        // Duration 600000 ms and preparation delay 0, so preparing completes as soon as the looper
        // runs. From a start at 30000, 570 s of play reach the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private void open(Intent intent) {
        // setup() drives the activity through create, start and resume before the looper is idled
        // below, so queued prepare and seek callbacks run before any assertion.
        controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private void open() {
        // Starts 30 s in. "home" comes back at the end of getDevid's JSON.
        open(new Intent().putExtra("playurl", VIDEO).putExtra("weburl", PAGE).putExtra("playtime", 30000L).putExtra("starturl", "home"));
    }

    private MyVideoPlayer player() {
        // Read afresh on each call because entering full screen swaps in another player instance.
        return activity.getGSYVideoPlayer();
    }

    private String page() {
        // The shadow records loadUrl calls, so a javascript: call to the page shows up here just
        // like a page load.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private void assertPlaying(String url, int position) {
        assertEquals(MyVideoPlayer.CURRENT_STATE_PLAYING, player().getCurrentState());
        assertEquals(DataSource.toDataSource(url), shadowOf(GSYVideoManager.mediaPlayer()).getDataSource());
        // Allows one second of drift for whatever the looper advanced.
        assertEquals(position, GSYVideoManager.mediaPlayer().getCurrentPosition(), 1000);
    }

    @Test
    public void theMainScreensBridgeOpensAScreenThatPlaysFromPlaytime() throws Exception {
        // The backend is only needed while MainActivity starts and is stopped before the bridge is
        // used.
        HttpServer server = AppRun.backend(MainActivityTest.init("{host}update.apk", 2), Files.createTempDirectory("files"));
        MainActivity main = AppRun.start(new Intent(Intent.ACTION_MAIN)).get();
        server.stop(0);
        ((MainActivity.AndroidtoJs) shadowOf(AppRun.wv(main)).getJavascriptInterface("Android")).playVideo(VIDEO, PAGE, 30000);
        // The intent the main screen started becomes this screen's intent, so its extras are the
        // ones under test.
        open(shadowOf(main).getNextStartedActivity());
        assertPlaying(VIDEO, 30000);
        assertEquals(PAGE, page());
        WebView web = activity.findViewById(R.id.webview);
        // The page load carries the header qubox: android.
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("qubox"));

        // A link to another host leaves the page in place and starts AdvertisementActivity
        // instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.test/a");
        assertEquals(PAGE, page());
        assertEquals(AdvertisementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playHistoryGoesToThePageEvery300SecondsAndTheEndAsksForTheNext() {
        open();
        // 300 s of play from 30000 put the position near 330000. The regex accepts 329000 through
        // 330999.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(page(), page().matches("javascript:\\$MovieRecord\\(3(29|30)\\d\\d\\d\\)"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300));
        // Another 300 s would pass the 600000 end, so completion fires and the page is asked for
        // the next episode.
        assertEquals("javascript:$PlayNext()", page());
    }

    @Test
    public void playHistoryGoesOnAfterAPauseAtReportTime() {
        open();
        // Pausing at once and idling 300 s leaves the position at about 30000. After resume, 300 s
        // more of play bring it to about 330000, which the report must show.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300));
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(page(), page().matches("javascript:\\$MovieRecord\\(3(29|30)\\d\\d\\d\\)"));
    }

    @Test
    public void thePagesBridgeSwitchesEpisodesAndAnswers() {
        open();
        PlayVideoActivity.AndroidtoJs bridge = (PlayVideoActivity.AndroidtoJs) shadowOf((WebView) activity.findViewById(R.id.webview))
                .getJavascriptInterface("Android");
        // Switches to the second episode at 5000 ms and loads its page. The idle lets the new
        // prepare and seek run.
        bridge.playVideo("http://v.test/2.mp4", "http://localhost:8765/play2.html", 5000);
        shadowOf(getMainLooper()).idle();
        assertPlaying("http://v.test/2.mp4", 5000);
        assertEquals("http://localhost:8765/play2.html", page());

        assertTrue(bridge.getDevid().endsWith(",\"home\":\"home\"}"));
        bridge.openUrl("http://site.test/u");
        assertEquals("http://site.test/u", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge.sendEmail("mailto:help@site.test");
        // A mailto link opens as ACTION_SENDTO.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        bridge.systemShare("http://site.test/s");
        // The share goes through a chooser; the inner send intent holds the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://site.test/s", share.getStringExtra(Intent.EXTRA_TEXT));

        // From here a startActivity with no matching activity throws ActivityNotFoundException;
        // both calls below must absorb that without finishing the screen.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.sendEmail("mailto:help@site.test");
        bridge.openUrl("nohandler://x");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullScreenLockAndBackKeepThePlayback() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer the orientation listener has nothing to register on, and the
        // listener counts below would stay 0.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open();
        MyVideoPlayer small = player();
        // Full screen makes a new player placed in the content view and turns the screen to
        // landscape.
        small.getFullscreenButton().performClick();
        MyVideoPlayer full = player();
        assertNotSame(small, full);
        assertSame(activity.findViewById(android.R.id.content), full.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // One listener while free to rotate; locking removes it and unlocking restores it.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        full.findViewById(R.id.lock_screen).performClick();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        full.findViewById(R.id.lock_screen).performClick();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // Back leaves full screen first, restoring the small player and portrait. The position
        // stays 30000 because the looper is not advanced.
        activity.onBackPressed();
        assertSame(small, player());
        assertEquals(null, full.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertPlaying(VIDEO, 30000);
        // In the small player, the back button finishes the screen.
        small.getBackButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStartButtonActsOnlyOnWifi() {
        open();
        // With no active network, the click leaves playback running.
        player().getStartButton().performClick();
        assertEquals(MyVideoPlayer.CURRENT_STATE_PLAYING, player().getCurrentState());
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, type Wi-Fi, subtype 0, available, state connected.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi the same click pauses.
        player().getStartButton().performClick();
        assertEquals(MyVideoPlayer.CURRENT_STATE_PAUSE, player().getCurrentState());
    }

    @Test
    public void pauseResumeAndLeavingPauseResumeAndReleaseThePlayer() {
        open();
        ShadowMediaPlayer media = shadowOf(GSYVideoManager.mediaPlayer());
        // Pause and resume map onto the shadow's PAUSED and STARTED. Destroying releases the
        // player (END) and resets the view to normal.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        assertEquals(MyVideoPlayer.CURRENT_STATE_NORMAL, player().getCurrentState());
    }
}
