/*
 * Shared Robolectric base. Before each test, app is set to the application context and the ad host
 * list is reseeded. Helpers then launch MainActivity with the package's launch intent, reach the
 * current tab and its client, simulate finished page loads, popup-menu picks and WebView requests,
 * and drain the main looper.
 */
package de.my.mybrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

// Gemeinsamer Aufbau: der Host bekommt externen Speicher, EasyList kommt aus dem Cache der App,
// und der Phishing-Feed zeigt auf einen lokalen Port ohne Server.
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {
    protected static final String START_PAGE = "file:///android_asset/startpage.html";
    protected Context app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        OpenPhishCheck.FEED_URL = "http://127.0.0.1:1/feed.txt";
        seedAdList(Collections.singleton("ads.example.net"));
    }

    /**
     * Writes the host set with an update time of now, using commit so the values are stored before
     * the next activity starts; AdBlockTest calls it again to replace the default single host.
     */
    protected void seedAdList(Set<String> hosts) {
        app.getSharedPreferences("AdBlockerPrefs", Context.MODE_PRIVATE).edit()
                .putStringSet("adHosts", hosts)
                .putLong("lastUpdateTime", System.currentTimeMillis())
                .commit();
    }

    protected ActivityController<MainActivity> launch() {
        // The launch intent makes the start look like one from the home screen; setup drives the
        // activity through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    protected static WebView tab(MainActivity activity) {
        // The webView id is a container whose first child is the tab on screen, so after a new tab
        // opens this returns the new tab.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0);
    }

    protected static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    // Seite im aktuellen Tab laden und fertig melden, wie es die WebView tut
    protected static WebView visit(MainActivity activity, String url) {
        WebView webView = tab(activity);
        webView.loadUrl(url);
        // loadUrl alone does not call the client under Robolectric, so onPageFinished is invoked
        // by hand.
        client(webView).onPageFinished(webView, url);
        return webView;
    }

    // Ältere Starts (z. B. die Berechtigungsabfrage beim Start) überspringen
    protected static void skipStartedActivities(MainActivity activity) {
        // Empties the queue of started intents, so a later getNextStartedActivity returns only
        // what a later action starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // weiter
        }
    }

    // Menüeintrag im Popup-Menü wählen; gibt die gestartete Activity zurück (oder null)
    protected static Intent pickMenu(MainActivity activity, int itemId) {
        skipStartedActivities(activity);
        activity.findViewById(R.id.button_show_menu).performClick();
        // The popup just shown by the click is the latest one; its listener is called directly
        // with the chosen item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    // Anfrage, wie sie die WebView an shouldInterceptRequest/shouldOverrideUrlLoading gibt
    protected static WebResourceRequest request(String url) {
        // Each request is a main-frame GET with a user gesture, no redirect and no headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    protected static void idle() {
        // Runs every task posted to the main looper, needed after clicks whose effects are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
