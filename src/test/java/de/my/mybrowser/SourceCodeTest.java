/*
 * Tests the two page-source viewers. Both are launched with the intent that MainActivity's option4
 * menu item produces for the current tab. SourceCodeActivity downloads an HTTP page from a
 * MockWebServer, then shows, highlights and steps through it. LocalSourceCodeActivity reads a
 * file: URL from disk. For each viewer the error text is checked, for a 404 and for a missing
 * file.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class SourceCodeTest extends BrowserTestBase {

    // OkHttp antwortet im Hintergrund; warten, bis die Antwort angezeigt wird
    private static String awaitText(TextView view, String prefix) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, and runs main-looper tasks between
        // sleeps. The text is returned even if the prefix never appears, so the caller's assertion
        // then shows what was there.
        for (int i = 0; i < 250 && !view.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(20);
            idle();
        }
        return view.getText().toString();
    }

    @Test
    public void webPageSourceIsFetchedSearchedAndJumpedThrough() throws Exception {
        // One uppercase DIV pair and one lowercase div pair lie 200 lines apart, so the second
        // match is far enough down that jumping to it must scroll.
        StringBuilder page = new StringBuilder("<html><body>\n<DIV>eins</DIV>\n");
        for (int i = 0; i < 200; i++) page.append("<p>Zeile ").append(i).append("</p>\n");
        page.append("<div>zwei</div>\n</body></html>");
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first request gets the page and the second gets a
        // 404.
        server.enqueue(new MockResponse().setBody(page.toString()));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            MainActivity main = launch().get();
            tab(main).loadUrl(server.url("/seite.html").toString());
            // The same intent is reused later, with its "url" extra replaced, to open a second
            // viewer.
            Intent intent = pickMenu(main, R.id.option4);
            SourceCodeActivity source = Robolectric.buildActivity(SourceCodeActivity.class, intent).setup().get();
            TextView code = source.findViewById(R.id.sourceCodeView);
            assertEquals(page.toString(), awaitText(code, "<html>"));

            ((EditText) source.findViewById(R.id.editTextSearch)).setText("div");
            Spanned highlighted = (Spanned) code.getText();
            BackgroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(), BackgroundColorSpan.class);
            assertEquals(4, spans.length);
            // spans[2] is the "div" inside "<div>zwei", which starts one past its "<".
            assertEquals(page.indexOf("<div>zwei") + 1, highlighted.getSpanStart(spans[2]));

            idle();
            ScrollView scroll = source.findViewById(R.id.scrollView);
            // Three clicks step through the matches; after one second of looper time the view must
            // have scrolled down.
            source.findViewById(R.id.buttonScrollToText).performClick();
            source.findViewById(R.id.buttonScrollToText).performClick();
            source.findViewById(R.id.buttonScrollToText).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(scroll.getScrollY() > 0);

            intent.putExtra("url", server.url("/fehlt.html").toString());
            SourceCodeActivity missing = Robolectric.buildActivity(SourceCodeActivity.class, intent).setup().get();
            // A 404 is shown as "Fehler: " followed by the code and the message.
            assertEquals("Fehler: 404 - Client Error", awaitText(missing.findViewById(R.id.sourceCodeView), "Fehler"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void localFileSourceIsReadFromDisk() throws Exception {
        File file = new File(app.getFilesDir(), "lokal.html");
        Files.writeString(file.toPath(), "<p>lokal</p>\n");
        MainActivity main = launch().get();
        tab(main).loadUrl("file://" + file.getAbsolutePath());
        Intent intent = pickMenu(main, R.id.option4);
        LocalSourceCodeActivity source = Robolectric.buildActivity(LocalSourceCodeActivity.class, intent).setup().get();
        assertEquals("<p>lokal</p>\n", ((TextView) source.findViewById(R.id.sourceCodeView)).getText().toString());

        // A missing file yields a read-error message in the view instead of a crash.
        intent.putExtra("filePath", "file:///gibt/es/nicht.html");
        source = Robolectric.buildActivity(LocalSourceCodeActivity.class, intent).setup().get();
        assertTrue(((TextView) source.findViewById(R.id.sourceCodeView)).getText().toString()
                .startsWith("Fehler beim Lesen der Datei: "));
    }
}
