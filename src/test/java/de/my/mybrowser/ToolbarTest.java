/*
 * Tests MainActivity's toolbar on the current tab. Back, forward and refresh drive the WebView's
 * navigation, and exit finishes the activity. Back with no history closes the tab, and on the last
 * tab it ends the browser.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class ToolbarTest extends BrowserTestBase {

    @Test
    public void backForwardRefreshAndExit() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        ShadowWebView shadow = shadowOf(webView);
        // Two history entries let back move from b to a.
        shadow.pushEntryToHistory("http://127.0.0.1:1/a");
        shadow.pushEntryToHistory("http://127.0.0.1:1/b");

        main.findViewById(R.id.buttonBack).performClick();
        assertEquals("http://127.0.0.1:1/a", webView.getUrl());
        main.findViewById(R.id.buttonForward).performClick();
        // Forward and refresh are checked by how often they were invoked.
        assertEquals(1, shadow.getGoForwardInvocations());
        main.findViewById(R.id.buttonRefresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        main.findViewById(R.id.buttonExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithoutHistoryClosesTabAndLastTabClosesBrowser() {
        ActivityController<MainActivity> controller = launch();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        MainActivity main = controller.get();
        Button counter = main.findViewById(R.id.tabButton);
        assertEquals("2", counter.getText().toString());

        // The link tab has no history, so back closes it and leaves the start tab.
        main.findViewById(R.id.buttonBack).performClick();
        assertEquals("1", counter.getText().toString());
        assertEquals(START_PAGE, shadowOf(tab(main)).getLastLoadedUrl());

        main.onBackPressed();
        // System back first evaluates JavaScript in the tab. Answering that callback with an empty
        // JSON string lets it go on to finish the activity.
        shadowOf(tab(main)).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertTrue(main.isFinishing());
    }
}
