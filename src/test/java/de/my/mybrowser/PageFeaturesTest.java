/*
 * Checks how the tab's WebViewClient and WebChromeClient handle page requests that need the user
 * or another app: HTTP auth dialogs, app and intent links, pop-up windows opened as tabs, file
 * choosers, fullscreen video, and camera, microphone and location prompts, plus forced dark mode
 * and the mixed-content setting. Each test calls the client callbacks directly with hand-built
 * handlers, callbacks or requests that record what the browser answered. It then clicks the dialog
 * buttons that appear and idles the main looper so that posted work runs.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PageFeaturesTest extends BrowserTestBase {

    @Test
    public void httpAuthDialogLogsInOrCancels() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        List<String> answers = new ArrayList<>();
        // Records each answer in order, so a single list shows both the login and the cancel.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String username, String password) { answers.add(username + ":" + password); }
            @Override public void cancel() { answers.add("abgebrochen"); }
        };

        client(webView).onReceivedHttpAuthRequest(webView, handler, "intranet.example", "Bereich");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog view is a layout with the user field first and the password field second.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("anna");
        ((EditText) form.getChildAt(1)).setText("geheim");
        // The positive button calls proceed with both fields' text; idle runs whatever it posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // A second request answered with the negative button must call cancel, not proceed.
        client(webView).onReceivedHttpAuthRequest(webView, handler, "intranet.example", "Bereich");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("anna:geheim", "abgebrochen"), answers);
    }

    @Test
    public void appLinksGoToOtherAppsAndWebLinksStay() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        ShadowActivity activity = shadowOf(main);
        // Drops the intents started at launch, so each getNextStartedActivity below returns the
        // one for a single link.
        skipStartedActivities(main);
        // Each row holds the link, the action the started intent must have and the data it must
        // carry; for intent links the started intent views the decoded fallback URL instead of the
        // target app.
        String[][] links = {
                {"mailto:info@firma.example", Intent.ACTION_SENDTO, "mailto:info@firma.example"},
                {"tel:+4930123456", Intent.ACTION_DIAL, "tel:+4930123456"},
                {"geo:52.52,13.40", Intent.ACTION_VIEW, "geo:52.52,13.40"},
                {"sms:+4930123456", Intent.ACTION_VIEW, "sms:+4930123456"},
                {"intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fersatz.example%2F;end",
                        Intent.ACTION_VIEW, "https://ersatz.example/"},
                // eine Komponente der App selbst wird nicht gestartet
                {"intent://liste#Intent;scheme=intern;component=de.my.mybrowser/.WhitelistActivity;S.browser_fallback_url=https%3A%2F%2Fersatz.example%2F;end",
                        Intent.ACTION_VIEW, "https://ersatz.example/"},
        };
        for (String[] link : links) {
            // True keeps the WebView from loading the link itself; the first argument names the
            // failing link in the message.
            assertTrue(link[0], client(webView).shouldOverrideUrlLoading(webView, request(link[0])));
            Intent started = activity.getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(link[0], link[2], started.getDataString());
        }

        // A plain https link is also taken over, but it is loaded in the same tab and no activity
        // starts.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, request("https://weiter.example/")));
        assertEquals("https://weiter.example/", shadowOf(webView).getLastLoadedUrl());
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void popupWindowOpensInNewTabThatBackCloses() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:1/a");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:1/b");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Without a resultMsg there is no transport to fill, so no window is created and false
        // comes back.
        assertFalse(chrome.onCreateWindow(webView, false, true, null));

        // The transport travels as the message object, and the chrome client must put the new
        // tab's WebView into it.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        // The pop-up's first navigation opens in a new tab that becomes current, and the counter
        // reads 2.
        assertTrue(client(popup).shouldOverrideUrlLoading(popup, request("https://popup.example/")));
        assertEquals("2", ((Button) main.findViewById(R.id.tabButton)).getText().toString());
        assertEquals("https://popup.example/", shadowOf(tab(main)).getLastLoadedUrl());

        // Das Pop-up leitet weiter: Zurück schließt seinen Tab, auch mit Verlauf, und nur ihn
        shadowOf(tab(main)).pushEntryToHistory("http://127.0.0.1:1/c");
        shadowOf(tab(main)).pushEntryToHistory("http://127.0.0.1:1/d");
        client(popup).onPageStarted(popup, "https://news.google.com/read/artikel", null);
        main.findViewById(R.id.buttonBack).performClick();
        assertEquals("1", ((Button) main.findViewById(R.id.tabButton)).getText().toString());
        // The second back click acts on the original tab, which is current again, and steps its
        // pushed history back from b to a.
        main.findViewById(R.id.buttonBack).performClick();
        assertEquals(webView, tab(main));
        assertEquals("http://127.0.0.1:1/a", webView.getUrl());
    }

    @Test
    public void fileChooserHandsPickedFileOrNothingToThePage() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> results = new ArrayList<>();
        Uri picked = Uri.parse("content://dateien/lebenslauf.pdf");

        // The method reference records what the page would receive; no chooser params are passed.
        chrome.onShowFileChooser(webView, results::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // Skips intents started for a result at launch until the chooser arrives.
        while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction())) {
            chooser = shadowOf(main).getNextStartedActivityForResult();
        }
        // RESULT_OK with data gives the page a one-element array holding the picked URI.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        chrome.onShowFileChooser(webView, results::add, null);
        // Cancelling still answers the callback once, with null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(2, results.size());
        assertArrayEquals(new Uri[]{picked}, results.get(0));
        assertNull(results.get(1));
    }

    @Test
    public void fullscreenVideoShowsAndHides() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup container = main.findViewById(R.id.fullscreenContainer);
        View video = new View(main);
        boolean[] hidden = {false};

        // The callback only records that the browser asked the video to leave fullscreen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Fullscreen swaps visibility: the container shows the video as its only child and the tab
        // is gone.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, webView.getVisibility());

        // Hiding reverses this, empties the container and calls the stored callback.
        chrome.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void permissionsAndLocationAskTheUserAndDarkModeForced() {
        // Stored before launch, so the tab is created with the setting on.
        app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putBoolean("DarkModeEnabled", true).commit();
        MainActivity main = launch().get();
        WebView webView = tab(main);
        assertEquals(WebSettings.FORCE_DARK_ON, webView.getSettings().getForceDark());
        // The tab also never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://meet.example/"); }
            @Override public String[] getResources() { return wanted; }
            @Override public void grant(String[] resources) { granted.add(resources); }
            @Override public void deny() { }
        });
        idle();
        // Nothing is granted until the user confirms the dialog.
        assertTrue(granted.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button grants exactly the requested resources.
        assertArrayEquals(wanted, granted.get(0));

        List<String> located = new ArrayList<>();
        // Records origin, allow and retain as one string per answer.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> located.add(origin + " " + allow + " " + retain);
        chrome.onGeolocationPermissionsShowPrompt("https://karte.example", callback);
        assertTrue(located.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button denies and does not remember the choice, so both allow and retain
        // are false.
        assertEquals(List.of("https://karte.example false false"), located);
    }
}
