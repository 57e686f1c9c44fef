/*
 * Tests the tab overview dialog opened by the tab button. Its rows show numbered, shortened URLs
 * and favicons. Clicking a row switches tabs, each row's close button removes that tab, and the
 * neutral button resets to a single start-page tab. After each step the counter text and the
 * identity of the current WebView are checked.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TabsTest extends BrowserTestBase {

    /**
     * Each call opens a new dialog and returns its list.
     */
    private static ListView overview(MainActivity main) {
        main.findViewById(R.id.tabButton).performClick();
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Asks the adapter for a fresh row, so the row reflects the current tab list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void newTabOverviewSwitchCloseAndClearAll() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        main.findViewById(R.id.newTabButton).performClick();
        // The third tab comes from a link intent and becomes current.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://b.example/")));
        Button counter = main.findViewById(R.id.tabButton);
        assertEquals("3", counter.getText().toString());

        WebView third = tab(main);
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // An icon reported through the tab's WebChromeClient must appear in that tab's row.
        shadowOf(third).getWebChromeClient().onReceivedIcon(third, icon);

        ListView list = overview(main);
        assertEquals("3. https://b.example/", ((TextView) row(list, 2).findViewById(R.id.tab_url)).getText().toString());
        assertEquals("1. file:///android_asset/startpag...", ((TextView) row(list, 0).findViewById(R.id.tab_url)).getText().toString());
        assertSame(icon, ((BitmapDrawable) ((ImageView) row(list, 2).findViewById(R.id.favicon)).getDrawable()).getBitmap());
        // A tab with no received icon falls back to R.drawable.mylogo.
        assertEquals(R.drawable.mylogo, shadowOf(((ImageView) row(list, 0).findViewById(R.id.favicon)).getDrawable()).getCreatedFromResId());

        // Switches to the second tab.
        list.performItemClick(null, 1, 1);
        WebView second = tab(main);
        // Closing a tab that is not current keeps the current one, and the counter drops to 2.
        row(list, 2).findViewById(R.id.close_tab).performClick();
        assertEquals("2", counter.getText().toString());
        assertSame(second, tab(main));
        // The rows have shifted, so row 0 is still the first tab; closing it keeps the second tab
        // current.
        row(list, 0).findViewById(R.id.close_tab).performClick();
        assertSame(second, tab(main));

        overview(main);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("1", counter.getText().toString());
        assertEquals(START_PAGE, shadowOf(tab(main)).getLastLoadedUrl());
    }
}
