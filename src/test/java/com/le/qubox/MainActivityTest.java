/*
 * Robolectric tests of MainActivity against a local backend. Each test checks one visible
 * behaviour: the start page and its headers, init failure, whitelist routing, cookie persistence,
 * deep links, the JavaScript bridge, history navigation, fullscreen web video, and the reward ad
 * button. Most tests start the backend lazily through launch, with an init answer whose update
 * suggestion is 2 and whose whitelist holds only the local site. stopBackend shuts it down after
 * each test.
 */
package com.le.qubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.le.qubox.playvideo.PlayVideoActivity;
import com.le.qubox.utils.DeviceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected expansion of the {host} placeholder in the init addresses; loaded URLs are compared
     * against it.
     */
    static final String HOST = "http://localhost:8765/";
    /**
     * One server per test; stays null until launch or a test starts it.
     */
    private HttpServer server;

    /**
     * Builds the init answer: start and share pages, an ad time of 7, a one-site whitelist, and an
     * update block whose url and suggestion the caller chooses.
     */
    static String init(String updateUrl, int suggestion) {
        return "{\"starturl\":\"{host}index.html\",\"shareurl\":\"{host}share.html\",\"adtime\":7,\"sites\":[\"localhost:8765\"],"
                + "\"update\":{\"tips\":\"Fixes\",\"url\":\"" + updateUrl + "\",\"buildno\":\"1.0.9\",\"suggestion\":" + suggestion + "}}";
    }

    private ActivityController<MainActivity> launch(Intent intent) throws Exception {
        // Starts the backend only on the first call, so a second launch in the same test reuses
        // it.
        if (server == null) {
            server = AppRun.backend(init("{host}update.apk", 2), Files.createTempDirectory("files"));
        }
        return AppRun.start(intent);
    }

    private MainActivity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    @After
    public void stopBackend() {
        // Null when a test never started a backend.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startUpLoadsTheWhitelistedStartPageWithItsHeaders() throws Exception {
        MainActivity activity = launch();
        ShadowWebView web = shadowOf(AppRun.wv(activity));
        assertEquals(HOST + "index.html", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("qubox"));
        // devID must equal the hash DeviceUtils gives this device.
        assertEquals(DeviceUtils.getUniqueId(activity), headers.get("devID"));
        // Only the header's presence is checked, not its value.
        assertTrue(headers.containsKey("X-Requested-With"));
        // The adtime of 7 from init must be stored as an int in the qubox file that SPUtil opens.
        assertEquals(7, activity.getSharedPreferences("qubox", Context.MODE_PRIVATE).getInt("adtime", 0));
    }

    @Test
    public void anUnreachableBackendOrABadAnswerIsToldAndLeavesTheScreenUp() throws Exception {
        // Built without launch, so no backend is running and the init call cannot connect.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles for 1.5 seconds with a condition that never holds, giving the failed request time
        // to come back.
        AppRun.await(() -> false, 1500);
        assertNull(shadowOf(AppRun.wv(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.init_fail), ShadowToast.getTextOfLatestToast());

        // Reset, so the second check can only pass on a toast shown after this point.
        ShadowToast.reset();
        // An answer lacking starturl and the other fields must lead to the same failure toast.
        server = AppRun.backend("{\"shareurl\":\"x\"}", Files.createTempDirectory("files"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRun.await(() -> ShadowToast.showedToast(activity.getString(R.string.init_fail))));
    }

    @Test
    public void linksOutsideTheWhitelistOpenTheAdvertisementScreen() throws Exception {
        MainActivity activity = launch();
        WebView wv = AppRun.wv(activity);
        // A whitelisted link returns true and is loaded again by the app itself, keeping the
        // custom headers.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, HOST + "list.html"));
        assertEquals(HOST + "list.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals("android", shadowOf(wv).getLastAdditionalHttpHeaders().get("qubox"));

        // A host off the whitelist starts the advertisement screen instead and leaves the WebView
        // on its last page.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://ads.test/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HOST + "list.html", shadowOf(wv).getLastLoadedUrl());
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
        // The ad screen sets its WebView as the whole content, so it is the first child of the
        // content frame.
        WebView adView = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ads.test/a", shadowOf(adView).getLastLoadedUrl());
    }

    @Test
    public void cookiesOfAFinishedPageComeBackOnTheNextStart() throws Exception {
        MainActivity activity = launch();
        String page = HOST + "index.html";
        // Sets two cookies, then a later a=3 replaces a=1; each page finish saves what the store
        // holds at that moment.
        CookieManager.getInstance().setCookie(page, "a=1");
        CookieManager.getInstance().setCookie(page, "b=2");
        shadowOf(AppRun.wv(activity)).getWebViewClient().onPageFinished(AppRun.wv(activity), page);
        CookieManager.getInstance().setCookie(page, "a=3");
        shadowOf(AppRun.wv(activity)).getWebViewClient().onPageFinished(AppRun.wv(activity), page);
        // Clears the live store, so the cookies can only come back from what the app saved.
        CookieManager.getInstance().removeAllCookies(null);

        // The second launch reuses this test's backend; finishing does not matter, since only the
        // restored cookies are checked.
        launch().finish();
        String cookies = CookieManager.getInstance().getCookie(page);
        // Expects the last saved values: a=3 has replaced a=1, and b=2 is kept.
        assertTrue(cookies, cookies.contains("a=3") && cookies.contains("b=2"));
    }

    @Test
    public void aDeepLinkIsHandedToThePageOnceItHasLoaded() throws Exception {
        // Deep link with url and host query parameters; the url value is itself percent-encoded.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("qubox://open?url=http%3A%2F%2Fsite.test%2Fv%3Fid%3D1&host=site.test"))).get();
        WebView wv = AppRun.wv(activity);
        // The script is sent only after the page reports that it has finished.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, HOST + "index.html");
        // Expected call: host as h and the decoded url as u, quoted as JSON with escaped slashes.
        assertEquals("GetJumpUrl({'h':\"site.test\",'u':\"http:\\/\\/site.test\\/v?id=1\"})", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void theBridgeOpensTheVideoScreenOnceUntilResumedAndAnswersThePage() throws Exception {
        // A MAIN intent without the launcher category still leads to the start page.
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        // The bridge is registered on the WebView under the name Android.
        MainActivity.AndroidtoJs bridge = (MainActivity.AndroidtoJs) shadowOf(AppRun.wv(activity)).getJavascriptInterface("Android");
        bridge.playVideo("http://v.test/1.mp4", HOST + "play.html", 1000);
        // A second call before the activity resumes again must be ignored.
        bridge.playVideo("http://v.test/2.mp4", HOST + "play.html", 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v.test/1.mp4", play.getStringExtra("playurl"));
        assertEquals(HOST + "play.html", play.getStringExtra("weburl"));
        assertEquals(1000, play.getLongExtra("playtime", 0));
        assertEquals(HOST + "index.html", play.getStringExtra("starturl"));
        // No second started intent shows the guard held.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Pausing and resuming clears the guard, so the next call opens the video screen again.
        controller.pause().resume();
        bridge.playVideo("http://v.test/2.mp4", HOST + "play.html", 0);
        assertEquals("http://v.test/2.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("playurl"));

        // getDevid answers with JSON holding the device hash and the start page.
        assertEquals("{\"devid\":\"" + DeviceUtils.getUniqueId(activity) + "\",\"home\":\"" + HOST + "index.html\"}", bridge.getDevid());
        assertEquals("qubox", bridge.getApplID());
        bridge.sendEmail("mailto:help@site.test");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@site.test", mail.getDataString());
        bridge.openSystemBrowser("http://site.test/");
        assertEquals("http://site.test/", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge.openUrl("http://site.test/u");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        bridge.systemShare("http://site.test/s");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://site.test/s", share.getStringExtra(Intent.EXTRA_TEXT));

        // From here an intent with no handler throws on start; the calls below must catch that and
        // keep the activity open.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.sendEmail("mailto:help@site.test");
        bridge.openSystemBrowser("nohandler://x");
        bridge.openUrl("nohandler://x");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBottomBarAndBackKeyWalkTheHistoryAndShare() throws Exception {
        MainActivity activity = launch();
        ShadowWebView web = shadowOf(AppRun.wv(activity));
        // Four history entries, so three steps back reach the first page.
        for (String page : new String[] {"index.html", "a.html", "b.html", "c.html"}) {
            web.pushEntryToHistory(HOST + page);
        }
        // tv_text2, the back key and tv_text1 each go back once, as the count rising to three
        // shows.
        activity.findViewById(R.id.tv_text2).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
        activity.findViewById(R.id.tv_text1).performClick();
        assertEquals(3, web.getGoBackInvocations());
        // Back on the first page, there is nothing left to go back to.
        assertFalse(AppRun.wv(activity).canGoBack());

        // tv_text3 shares the share page from init through a chooser, whose wrapped intent carries
        // the text.
        activity.findViewById(R.id.tv_text3).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(HOST + "share.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aWebVideoCoversTheWindowInLandscapeUntilHidden() throws Exception {
        MainActivity activity = launch();
        WebChromeClient chrome = shadowOf(AppRun.wv(activity)).getWebChromeClient();
        View video = new View(activity);
        final boolean[] hidden = {false};
        // The lambda plays the custom-view callback and records that it was called.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // The video is wrapped in a container that is added to the window's decor view.
        assertEquals(decor, video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        chrome.onHideCustomView();
        // Hiding detaches the container from the decor, while the video stays inside it.
        assertNull(video.getParent().getParent());
        assertTrue(hidden[0]);
        // Orientation goes to portrait, not back to whatever was set before.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void theAdButtonLoadsAndShowsTheRewardVideo() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.bt_loadad).performClick();
        // One toast for each ad event, from load to close, including the reward check.
        for (String toast : new String[] {"rewardVideoAd loaded", "rewardVideoAd video cached", "rewardVideoAd show",
                "rewardVideoAd complete", "verify:true amount:3 name:gold coin", "rewardVideoAd close"}) {
            // The toast text is the failure message, so a failure names the toast that never
            // showed.
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
    }
}
