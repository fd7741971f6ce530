/*
 * Tests three helpers. An asynchronous POST ends in exactly one of its two callbacks depending on
 * the server's answer. Cookie text maps convert to a string and back unchanged. The device id is a
 * stable 32-character hex string.
 */
package com.le.qubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.le.qubox.utils.CookieUtils;
import com.le.qubox.utils.DeviceUtils;
import com.le.qubox.utils.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Records the first callback's outcome and waits until one arrives. The error text includes
     * the exception message.
     */
    private static String post(String path) throws Exception {
        final List<String> answers = new ArrayList<>();
        OkHttpUtils.getInstance().asyncPost(path, RuntimeEnvironment.getApplication(), new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                answers.add("success");
            }

            @Override
            public void onError(Request request, Exception error) {
                answers.add("error " + error.getMessage());
            }
        });
        AppRun.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void aFailedOrRefusedPostEndsInOnError() throws Exception {
        // No backend is running yet, so the post fails.
        assertTrue(post("api/init").startsWith("error "));
        HttpServer server = AppRun.backend("{}", Files.createTempDirectory("files"));
        try {
            // An unknown path answers 404, reported as "HTTP 404".
            assertEquals("error HTTP 404", post("api/none"));
            assertEquals("success", post("api/init"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cookieTextReadsBackWhatIsWritten() {
        Map<String, String> map = Collections.singletonMap("http://localhost:8765/", "a=1; b=2");
        // One entry whose value itself contains "; " must survive the round trip.
        assertEquals(map, CookieUtils.getStringToMap(CookieUtils.getMapToString(map)));
    }

    @Test
    public void theDeviceIdIsAStableMd5() {
        String id = DeviceUtils.getUniqueId(RuntimeEnvironment.getApplication());
        // Lowercase hex of MD5 length; a second call gives the same value.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceUtils.getUniqueId(RuntimeEnvironment.getApplication()));
    }
}
