/*
 * Opens the licence list from settings and checks that it holds seven rows, each showing a library
 * name and its licence, and that tapping a row fires a view intent for the licence page.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LicenseTest extends BrowserTestBase {

    @Test
    public void licencesAreListedAndTapOpensLicencePage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.licenceButton).performClick();
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();

        // The list is the only child of the content frame, so it is reached without an id.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(7, list.getAdapter().getItemCount());
        android.view.View first = list.getChildAt(0);
        assertEquals("Gson", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Apache License 2.0", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        first.performClick();
        Intent page = shadowOf(licences).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", page.getDataString());
    }
}
