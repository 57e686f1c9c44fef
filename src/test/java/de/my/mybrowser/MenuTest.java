/*
 * Picks popup-menu items in a launched MainActivity and checks their effects: translating the
 * page, sharing its URL through a chooser, closing back to the start page, showing and resetting
 * the saved-data counter, pinning a home-screen shortcut and opening the bundled QR scanner page.
 * The last test also reads the packaged assets to check that the scanner page loads its script
 * library and navigates to what it decodes.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class MenuTest extends BrowserTestBase {
    private static final String PAGE = "https://seite.example/artikel";

    @Test
    public void translateShareAndClose() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        webView.loadUrl(PAGE + "?q=tee&seite=2");

        pickMenu(main, R.id.option2);
        String language = Locale.getDefault().getLanguage();
        // The translate URL carries the device language as tl and the whole page URL, query
        // included, as u; getQueryParameter decodes u, so the original string must come back.
        Uri translate = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/translate", translate.getPath());
        assertEquals(language, translate.getQueryParameter("tl"));
        assertEquals(PAGE + "?q=tee&seite=2", translate.getQueryParameter("u"));

        webView.loadUrl(PAGE);
        Intent chooser = pickMenu(main, R.id.option3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and its text is the plain page URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        pickMenu(main, R.id.option5);
        // Closing finishes the activity and also puts the tab back on the start page.
        assertTrue(main.isFinishing());
        assertEquals(START_PAGE, shadowOf(tab(main)).getLastLoadedUrl());
    }

    @Test
    public void savedDataDialogShowsAndResets() {
        // 5 * 1048576 bytes; at 1048576 bytes per MB this shows as 5.00 MB, and 5 / 1024 = 0.0049
        // rounds to 0.00 GB.
        app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putLong("savedData", 5L * 1048576).commit();
        MainActivity main = launch().get();
        pickMenu(main, R.id.option9);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved \ud83d\udcf6: 5.00 MB / 0.00 GB", shadowOf(dialog).getMessage().toString());

        // The negative button resets the counter; idle lets the posted toast appear.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Saved data reset!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getLong("savedData", -1));
    }

    @Test
    public void shortcutNeedsFaviconAndPinsPage() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        webView.loadUrl(PAGE);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        pickMenu(main, R.id.option10);
        // Without a favicon nothing is pinned; once the shadow has one, a second pick pins exactly
        // one shortcut that reopens MainActivity on the page URL.
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());

        shadowOf(webView).setFavicon(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        pickMenu(main, R.id.option10);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(PAGE, pinned.get(0).getIntent().getDataString());
        assertEquals(MainActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void qrScannerPageIsLoadedAndPackagedWithItsLibrary() throws Exception {
        MainActivity main = launch().get();
        // The scanner starts no activity; it only loads the asset page in the current tab.
        assertNull(pickMenu(main, R.id.option11));
        assertEquals("file:///android_asset/qr.html", shadowOf(tab(main)).getLastLoadedUrl());

        String html;
        try (InputStream in = main.getAssets().open("qr.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("<script src=\"html5-qrcode.min.js\"></script>"));
        assertTrue(html.contains("window.location = decodedText"));
        try (InputStream in = main.getAssets().open("html5-qrcode.min.js")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Html5QrcodeScanner"));
        }
    }
}
