/*
 * Covers downloads started through the tab's download listener and blob data handed over the
 * page's JavaScript bridge. Both paths show a save-as dialog whose EditText is prefilled with a
 * suggested file name; the positive button then either queues a DownloadManager request or writes
 * the file into the public Downloads folder.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class DownloadTest extends BrowserTestBase {

    /**
     * Types a name and confirms, then restores the suggestion, so the field still shows it for a
     * later suggestedName call. An empty name keeps the suggestion, as the first request's title
     * shows.
     */
    private static AlertDialog saveAs(String name) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        String suggested = input.getText().toString();
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        input.setText(suggested);
        return dialog;
    }

    private static String suggestedName() {
        return ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }

    @Test
    public void pageDownloadAsksForNameAndGoesToDownloadManager() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        String url = "http://127.0.0.1:1/dl?id=7";
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "TestAgent",
                "attachment; filename=\"bericht 2024.pdf\"", "application/pdf", 1234);
        assertEquals("bericht 2024.pdf", suggestedName());
        saveAs("");

        shadowOf(webView).getDownloadListener().onDownloadStart(url, "TestAgent",
                "attachment; filename=daten:neu.csv", "text/csv", 10);
        // A colon in the header's file name is replaced by an underscore.
        assertEquals("daten_neu.csv", suggestedName());
        saveAs("eigene.csv");

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        DownloadManager.Request first = downloads.getRequest(0), second = downloads.getRequest(1);
        assertEquals("bericht 2024.pdf", shadowOf(first).getTitle().toString());
        assertEquals("application/pdf", shadowOf(first).getMimeType().toString());
        // The user agent given to the listener is sent as a request header.
        assertTrue(shadowOf(first).getRequestHeaders().toString().contains("TestAgent"));
        assertEquals("eigene.csv", shadowOf(second).getTitle().toString());
    }

    @Test
    public void blobIsSavedIntoDownloadsThroughTheJsBridge() throws Exception {
        MainActivity main = launch().get();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        MainActivity.BlobDownloader bridge = (MainActivity.BlobDownloader) shadowOf(tab(main)).getJavascriptInterface("Android");

        // Die Seite ruft die Brücke auf einem Hintergrund-Thread
        Executors.newSingleThreadExecutor().submit(() -> bridge.getBase64FromBlobData("data:application/pdf;base64,JVBERi0xLjQ=", "")).get();
        // The bridge posts its dialog to the main looper, and idle runs it before the suggestion
        // is read.
        idle();
        // The page gives no name, so the suggestion is File, some digits and the extension
        // matching the MIME type.
        assertTrue(suggestedName().matches("File\\d+\\.pdf"));
        saveAs("rechnung.pdf");
        assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.US_ASCII),
                Files.readAllBytes(new File(downloads, "rechnung.pdf").toPath()));

        // Called on the test thread this time; saveAs idles first, so the dialog still shows.
        bridge.getBase64FromBlobData("data:application/pdf;base64,JVBERi0xLjQ=", "");
        // A name that leads out of the Downloads folder must not be written, and the error toast
        // is expected instead.
        saveAs("../ausbruch.pdf");
        assertEquals("Fehler beim Speichern der Datei", ShadowToast.getTextOfLatestToast());
    }
}
