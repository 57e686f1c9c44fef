/*
 * Checks the request filter of a launched tab's WebViewClient: a tracker script on an unlisted
 * host and hosts from the stored ad list get an empty response, whitelisted hosts and their
 * subdomains pass, and cacheable responses add their length to the saved-data counter.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AdBlockTest extends BrowserTestBase {

    private static WebResourceResponse intercept(WebView webView, String url) {
        return client(webView).shouldInterceptRequest(webView, request(url));
    }

    // Die EasyList-Hosts laden im Hintergrund: warten, bis eine Werbe-URL geblockt wird
    private static WebResourceResponse awaitBlocked(WebView webView, String url) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about 5 seconds, because the host list loads in the
        // background.
        for (int i = 0; i < 250; i++) {
            WebResourceResponse response = intercept(webView, url);
            if (response != null) return response;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void adHostsAndTrackersAreBlockedAndWhitelistedHostsPass() throws Exception {
        seedAdList(new HashSet<>(Arrays.asList("ads.example.net", "tracker.example.com")));
        // The whitelist is one comma-separated string; the malformed second entry must not stop
        // the first from passing.
        app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit()
                .putString("saved_hosts", "tracker.example.com, kein host!").commit();
        WebView webView = tab(launch().get());

        // Blocked at once, without waiting for the host list, although its host is not listed.
        assertNotNull(intercept(webView, "https://cdn.example/js/gtag.js"));
        WebResourceResponse blocked = awaitBlocked(webView, "https://ads.example.net/banner.png");
        assertNotNull(blocked);
        // The replacement body is empty, so the first read already hits end of stream.
        assertEquals(-1, blocked.getData().read());
        assertNull(intercept(webView, "https://tracker.example.com/pixel"));
        // A subdomain of a whitelisted host passes too, although that host is also in the ad list.
        assertNull(intercept(webView, "https://eu.tracker.example.com/analytics.js"));
        assertNull(intercept(webView, "http://127.0.0.1:1/seite.html"));
    }

    @Test
    public void cacheableResourcesCountAsSavedData() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths with the marker word get no-store and must not be counted; all others are
                // cacheable for ten minutes.
                String cache = request.getPath().contains("frisch") ? "no-store" : "max-age=600";
                return new MockResponse().setHeader("Cache-Control", cache).setHeader("Content-Length", 2048);
            }
        });
        server.start();
        try {
            WebView webView = tab(launch().get());
            // Waits until the filter is ready, so the two intercepts below are judged by it.
            awaitBlocked(webView, "https://ads.example.net/x");
            intercept(webView, server.url("/bild.png").toString());
            intercept(webView, server.url("/frisch.png").toString());
            SharedPreferences settings = app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            // Only the cacheable response counts: 0 + 2048, the no-store one adds nothing.
            assertEquals(2048, settings.getLong("savedData", 0));
        } finally {
            server.shutdown();
        }
    }
}
