/*
 * Robolectric tests that event reports go out over HTTP. Each test starts a server on a free
 * loopback port that records every request to /api/report/event as one line in a queue. It sets
 * report.url to that server, since the tests rely on NetCenter posting to the address in that
 * property. One test decodes the single form field and checks its six JSON values. The other
 * checks that no request arrives once "isFirstStart" is stored. tearDown restores the property and
 * clears the flag.
 */
package com.game.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.game.tools.Cache;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Event reports reach a report server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetCenterTest {

    /**
     * The server's handler thread fills this queue, and the test reads it with a timeout.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String reportUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the port actually used is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/report/event", exchange -> {
            // Method, Content-Type and body are recorded as one line, so a single string check
            // covers all three.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 sends a 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The old value is kept so that tearDown can put it back.
        reportUrl = System.getProperty("report.url");
        System.setProperty("report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/report/event");
    }

    @After
    public void tearDown() {
        System.setProperty("report.url", reportUrl);
        server.stop(0);
        // Clearing the flag lets a later test in the same process report again.
        Cache.put("isFirstStart", null);
    }

    @Test
    public void sendLogEventPostsTheEventAsOneDataField() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting ANDROID_ID fixes the deviceId the report should carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // The report's time is in seconds; the test allows 5 s of drift between here and the send.
        long now = System.currentTimeMillis() / 1000;
        NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginFinished", app);

        // The report is sent asynchronously, so the test waits up to 10 s for it.
        String request = requests.poll(10, TimeUnit.SECONDS);
        // The body is a URL-encoded form with a single field, data, holding the whole event as
        // JSON.
        String prefix = "POST application/x-www-form-urlencoded; charset=UTF-8 data=";
        assertTrue(request, request.startsWith(prefix));
        JSONObject data = new JSONObject(URLDecoder.decode(request.substring(prefix.length()), "UTF-8"));
        assertTrue(Math.abs(data.getLong("time") - now) <= 5);
        assertEquals(Build.BRAND + "_" + Build.MODEL, data.getString("model"));
        assertEquals("Android" + Build.VERSION.RELEASE, data.getString("systemVersion"));
        assertEquals("android-id", data.getString("deviceId"));
        assertEquals("ntvSdkLoginFinished", data.getString("eventName"));
        assertEquals("1.0", data.getString("versionName"));
        // Exactly these six fields, and no others.
        assertEquals(6, data.length());
    }

    /** Nothing is reported once "isFirstStart" is stored. */
    @Test
    public void noReportOnceFirstStartIsStored() throws Exception {
        Cache.put("isFirstStart", "1");
        NetCenter.getInstance().sendLogEventToServer("ntvSdkLoginFinished", RuntimeEnvironment.getApplication());
        // A second with no request counts as no report.
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }
}
