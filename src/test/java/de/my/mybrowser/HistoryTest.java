/*
 * Checks the history screen: pages reported finished are listed newest first with URL and date, a
 * tapped entry reopens MainActivity with that URL as data, clearing empties the store and finishes
 * the screen, and an empty store shows one placeholder row whose tap only toasts.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HistoryTest extends BrowserTestBase {

    @Test
    public void finishedPagesAreListedNewestFirstOpenedAndCleared() {
        MainActivity activity = launch().get();
        visit(activity, "http://127.0.0.1:1/erste");
        // Advances the clock two seconds, so the two visits get distinct timestamps and a fixed
        // order.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        visit(activity, "http://127.0.0.1:1/zweite");

        Intent open = pickMenu(activity, R.id.option6);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        ListView list = history.findViewById(R.id.historyListView);
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("URL: http://127.0.0.1:1/zweite\nDate: "));

        // Position 1 is the older visit, given the newest-first order.
        list.performItemClick(null, 1, 1);
        Intent browse = shadowOf(history).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/erste", browse.getDataString());

        history.findViewById(R.id.clearHistoryButton).performClick();
        assertTrue(history.isFinishing());
        // Reads through a new HistoryManager, so the clear must have been persisted.
        assertTrue(new HistoryManager(app).getHistory().isEmpty());
    }

    @Test
    public void emptyHistorySaysSoAndTapIsNoLink() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.historyListView);
        assertEquals("No history saved.", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertEquals("Kein gültiger Link", ShadowToast.getTextOfLatestToast());
    }
}
