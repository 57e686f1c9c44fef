/*
 * Tests the phishing check as MainActivity runs it. Each test starts a MockWebServer as the feed,
 * which answers every request with two listed URLs, one of them LISTED, and points
 * OpenPhishCheck.FEED_URL at it before any page is visited. AsyncTask work is made to run inline,
 * so idle() is enough for a check to finish before the tests assert on toasts, loaded URLs and
 * feed request counts. The server is started in startFeed and shut down in stopFeed, so each test
 * begins with a request count of zero.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PhishingTest extends BrowserTestBase {
    /**
     * Must match the toast text exactly, because showedToast compares whole strings.
     */
    private static final String WARNING = "⚠️ Diese Seite könnte gefährlich sein!";
    /**
     * Only its presence in the feed body matters; the same URL is also passed straight to
     * onPageFinished.
     */
    private static final String LISTED = "http://127.0.0.1:1/phish";
    private final MockWebServer feed = new MockWebServer();

    @Before
    public void startFeed() throws Exception {
        feed.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path is ignored, so any feed URL on this server returns the same
                // newline-separated list.
                return new MockResponse().setBody("https://other.example/\n" + LISTED + "\n");
            }
        });
        feed.start();
        // A static field, so it is reset here before every test; the second test redirects it
        // mid-test.
        OpenPhishCheck.FEED_URL = feed.url("/feed.txt").toString();
        // Runs AsyncTask background work on the calling thread, so no real threads need to be
        // awaited.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopFeed() throws Exception {
        feed.shutdown();
    }

    @Test
    public void listedPageIsWarnedAboutAndLeft() {
        MainActivity activity = launch().get();
        WebView webView = visit(activity, LISTED);
        idle();
        assertTrue(ShadowToast.showedToast(WARNING));
        // After warning, the tab is sent back to the start page.
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());

        // With back history faked, a second finish on the listed page is expected to go back
        // exactly once instead.
        shadowOf(webView).setCanGoBack(true);
        client(webView).onPageFinished(webView, LISTED);
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void unlistedPageAndUnreachableFeedAreLeftAlone() throws Exception {
        MainActivity activity = launch().get();
        WebView webView = visit(activity, "http://127.0.0.1:1/harmlos");
        idle();
        // Even an unlisted page triggers exactly one feed download.
        assertEquals(1, feed.getRequestCount());

        // Redirects the feed to an address the test treats as unreachable. The earlier download
        // did list LISTED, so the missing warning shows that each check fetches the feed anew and
        // that a failed fetch leaves the harmless page loaded.
        OpenPhishCheck.FEED_URL = "http://127.0.0.1:1/feed.txt";
        client(webView).onPageFinished(webView, LISTED);
        idle();
        assertFalse(ShadowToast.showedToast(WARNING));
        assertEquals("http://127.0.0.1:1/harmlos", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void safeBrowsingSwitchedOffInSettingsSkipsTheCheck() {
        MainActivity activity = launch().get();
        // Settings are opened with the intent the main menu's option1 produces; one click turns
        // safe browsing off, since it starts switched on.
        Robolectric.buildActivity(SettingActivity.class, pickMenu(activity, R.id.option1)).setup().get()
                .findViewById(R.id.safeBrowseButton).performClick();
        visit(activity, LISTED);
        idle();
        // No request at all, so the feed is not even downloaded when the switch is off.
        assertEquals(0, feed.getRequestCount());
        assertFalse(ShadowToast.showedToast(WARNING));
    }
}
