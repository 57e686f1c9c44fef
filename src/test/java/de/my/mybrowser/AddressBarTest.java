/*
 * Drives the address bar by setting its text and firing the Done editor action, then reads the URL
 * the current tab loaded last. Covers https being added to bare domains, explicit schemes being
 * kept, free text being searched with the engine chosen in settings, visited domains being
 * suggested, and the clear button.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressBarTest extends BrowserTestBase {

    private static void enter(MainActivity main, String text) {
        AutoCompleteTextView bar = main.findViewById(R.id.autoCompleteTextView);
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void domainLoadsWithSchemeAndWordsSearchWithChosenEngine() {
        MainActivity first = launch().get();
        // Settings are opened through the popup-menu item and the fourth engine is chosen; idle
        // lets the selection be stored before a new main activity reads it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, pickMenu(first, R.id.option1)).setup().get();
        ((Spinner) settings.findViewById(R.id.searchEngineSpinner)).setSelection(3);
        idle();

        MainActivity main = launch().get();
        enter(main, "example.com");
        assertEquals("https://example.com", shadowOf(tab(main)).getLastLoadedUrl());
        enter(main, "http://example.org/a");
        assertEquals("http://example.org/a", shadowOf(tab(main)).getLastLoadedUrl());
        // Input with a space is searched, and the query is appended without URL encoding.
        enter(main, "zwei Wörter");
        assertEquals("https://duckduckgo.com/?q=zwei Wörter", shadowOf(tab(main)).getLastLoadedUrl());
    }

    @Test
    public void visitedDomainIsSuggestedPickedAndBarCleared() {
        MainActivity main = launch().get();
        visit(main, "http://www.127.0.0.1:1/seite");
        visit(main, "http://127.0.0.1:1/andere");
        AutoCompleteTextView bar = main.findViewById(R.id.autoCompleteTextView);
        // Both visits share one host once the www prefix is dropped, so it is suggested only once.
        assertEquals(1, bar.getAdapter().getCount());
        assertEquals("127.0.0.1", bar.getAdapter().getItem(0));

        ListView suggestions = new ListView(main);
        suggestions.setAdapter((android.widget.ListAdapter) bar.getAdapter());
        bar.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        assertEquals("https://127.0.0.1", shadowOf(tab(main)).getLastLoadedUrl());

        main.findViewById(R.id.buttonDelete).performClick();
        assertEquals("", bar.getText().toString());
    }
}
