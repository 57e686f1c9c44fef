/*
 * Tests how MainActivity starts. A launcher start opens the bundled start page in a single tab.
 * Tabs and the selected tab survive a full destroy and relaunch. Each VIEW intent from another app
 * opens a new tab. Tab counts are read from the tab button's text.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StartTest extends BrowserTestBase {

    @Test
    public void launcherOpensBundledStartPageInOneTab() throws Exception {
        // The manifest's application class is LoggerApplication.
        assertTrue(app instanceof LoggerApplication);
        MainActivity activity = launch().get();

        assertEquals(START_PAGE, shadowOf(tab(activity)).getLastLoadedUrl());
        // The R.id.webView container holds exactly one WebView.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.webView)).getChildCount());
        assertEquals("1", ((Button) activity.findViewById(R.id.tabButton)).getText().toString());
        try (InputStream in = activity.getAssets().open("startpage.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("MyBrowser"));
        }
    }

    @Test
    public void restartRestoresSavedTabsAndCurrentTab() {
        ActivityController<MainActivity> first = launch();
        // A link sent to the running activity adds a second tab, which becomes current.
        first.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        first.get().findViewById(R.id.tabButton).performClick();
        ListView tabs = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Choosing row 0 makes the first tab current again, so the relaunch must restore that
        // choice, not the last opened tab.
        tabs.performItemClick(null, 0, 0);
        // Running the full pause, stop and destroy sequence is what lets the tabs be saved.
        first.pause().stop().destroy();

        MainActivity second = launch().get();
        assertEquals("2", ((Button) second.findViewById(R.id.tabButton)).getText().toString());
        assertEquals(START_PAGE, shadowOf(tab(second)).getLastLoadedUrl());
    }

    @Test
    public void linkFromOtherAppOpensInNewTab() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/seite"));
        // The manifest routes https VIEW intents to MainActivity.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        // A cold start with a link gives two tabs, the start tab plus the link tab, and the link
        // tab is current.
        assertEquals("2", ((Button) controller.get().findViewById(R.id.tabButton)).getText().toString());
        assertEquals("https://link.example/seite", shadowOf(tab(controller.get())).getLastLoadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://zweiter.example/")));
        // Each further link adds one more tab.
        assertEquals("3", ((Button) controller.get().findViewById(R.id.tabButton)).getText().toString());
    }
}
