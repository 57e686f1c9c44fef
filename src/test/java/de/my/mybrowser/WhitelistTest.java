/*
 * Tests the host whitelist, which is stored under "saved_hosts" in "AppSettings" as one string
 * joined with ", ". Menu option7 adds the current tab's host. WhitelistActivity, opened through
 * option8, adds typed hosts and removes one on a long press. A toast reports the outcome of each
 * add attempt.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WhitelistTest extends BrowserTestBase {

    /**
     * Reads the raw stored string, so the assertions also check order and separators.
     */
    private String savedHosts() {
        return app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("saved_hosts", "");
    }

    private static String addHost(WhitelistActivity screen, String host) {
        ((EditText) screen.findViewById(R.id.editTextUrl)).setText(host);
        screen.findViewById(R.id.buttonAddUrl).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void menuAddsCurrentHostOnce() {
        MainActivity main = launch().get();
        tab(main).loadUrl("https://www.shop.example/artikel");
        pickMenu(main, R.id.option7);
        pickMenu(main, R.id.option7);
        tab(main).loadUrl("https://news.example/");
        pickMenu(main, R.id.option7);
        // "hop.example" is a suffix of "shop.example" but is still added, so the duplicate check
        // compares whole hosts.
        tab(main).loadUrl("https://hop.example/");
        pickMenu(main, R.id.option7);
        assertEquals("shop.example, news.example, hop.example", savedHosts());
    }

    @Test
    public void whitelistScreenAddsCheckedHostsAndRemovesByLongPress() {
        MainActivity main = launch().get();
        tab(main).loadUrl("https://shop.example/");
        pickMenu(main, R.id.option7);
        WhitelistActivity screen = Robolectric.buildActivity(WhitelistActivity.class, pickMenu(main, R.id.option8)).setup().get();
        ListView list = screen.findViewById(R.id.listViewWhitelist);

        // Surrounding spaces are trimmed before the host is checked and saved.
        assertEquals("Host hinzugefügt: cdn.example", addHost(screen, " cdn.example "));
        assertEquals("Host ist bereits in der Whitelist", addHost(screen, "cdn.example"));
        // A full URL with a scheme is rejected, as is empty input.
        assertEquals("Ungültige URL!", addHost(screen, "https://x.example/"));
        assertEquals("Ungültige URL!", addHost(screen, ""));
        // Two entries: one from the menu, one typed.
        assertEquals(2, list.getCount());
        assertEquals("shop.example, cdn.example", savedHosts());

        // A long press on row 0 removes "shop.example" from both the preferences and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("cdn.example", savedHosts());
        assertEquals(1, list.getCount());
    }
}
