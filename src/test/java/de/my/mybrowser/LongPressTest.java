/*
 * Drives the long-press listener of a tab through a faked hit-test result. Over a link it shows a
 * sheet with the URL whose buttons copy it or open it in a new tab. Over an image it shows a
 * save-as dialog that queues a DownloadManager request. Before any web page is loaded it returns
 * false and shows nothing.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class LongPressTest extends BrowserTestBase {
    private static final String LINK = "https://link.example/artikel";

    @Test
    public void linkCanBeCopiedOrOpenedInNewTab() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        // Puts the tab on a web page, because the second test shows that a long press does nothing
        // without one.
        webView.loadUrl("https://seite.example/");
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));

        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(LINK, ((TextView) sheet.findViewById(R.id.urlTextView)).getText().toString());
        sheet.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        ShadowDialog.getLatestDialog().findViewById(R.id.openInNewTabButton).performClick();
        // The tab counter rises to 2 and the new tab becomes current, so tab now returns it.
        assertEquals("2", ((Button) main.findViewById(R.id.tabButton)).getText().toString());
        assertEquals(LINK, shadowOf(tab(main)).getLastLoadedUrl());
    }

    @Test
    public void imageIsSavedWithChosenNameAndLocalPagesOfferNothing() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        // False means the long press is not consumed.
        assertFalse(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        assertNull(ShadowDialog.getLatestDialog());

        webView.loadUrl("https://seite.example/");
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "https://seite.example/bilder/katze.png"));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The suggestion is the last path segment of the image URL.
        assertEquals("katze.png", name.getText().toString());
        // An emptied field must still save under the suggested name, as the request title shows.
        name.setText("");
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("katze.png", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
    }
}
