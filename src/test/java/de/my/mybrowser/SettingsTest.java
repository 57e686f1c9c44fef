/*
 * Tests SettingActivity together with MainActivity. Settings are opened with the intent that
 * MainActivity's option1 menu item produces, then switches, the spinner and text fields are
 * changed. The effects are checked in the "AppSettings" SharedPreferences and on the WebViews of
 * new and already open tabs. The tests cover default switch states, the user agent, cache
 * clearing, the home page, the data counter, and the buttons that lead to other screens.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends BrowserTestBase {

    /**
     * Builds the screen from the real menu intent, so it starts just as it does from the app.
     */
    private SettingActivity openSettings(MainActivity main) {
        return Robolectric.buildActivity(SettingActivity.class, pickMenu(main, R.id.option1)).setup().get();
    }

    /**
     * The same preferences file the settings screen writes, read directly to see what was stored.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    @Test
    public void freshSwitchesShowDefaultsAndChangesReachNewTabs() {
        MainActivity main = launch().get();
        SettingActivity settings = openSettings(main);
        int[] on = {R.id.jsButton, R.id.cookieButton, R.id.thirdCookieButton, R.id.safeBrowseButton};
        int[] off = {R.id.darkButton, R.id.adBlockButton, R.id.dntButton, R.id.dataButton};
        // Four switches start on and four start off.
        for (int id : on) assertTrue(((Switch) settings.findViewById(id)).isChecked());
        for (int id : off) assertFalse(((Switch) settings.findViewById(id)).isChecked());

        // Each click toggles a default: JavaScript off, cookies off, data saving on.
        settings.findViewById(R.id.jsButton).performClick();
        settings.findViewById(R.id.cookieButton).performClick();
        settings.findViewById(R.id.dataButton).performClick();
        // Each default argument is the opposite of the expected value, so an unwritten key fails
        // the assertion.
        assertFalse(settings().getBoolean("JavaScriptEnabled", true));
        assertTrue(settings().getBoolean("DataEnabled", false));

        // A tab created after the changes is expected to pick up the stored values.
        main.findViewById(R.id.newTabButton).performClick();
        WebSettings tabSettings = tab(main).getSettings();
        assertFalse(tabSettings.getJavaScriptEnabled());
        // Data saving shows up as cache mode LOAD_CACHE_ELSE_NETWORK.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, tabSettings.getCacheMode());
        // Cookie acceptance lives on the global CookieManager, not on the tab.
        assertFalse(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void chosenUserAgentReachesNewAndOpenTabs() {
        // Robolectrics WebSettings merkt sich Safe Browsing nicht; das prüft PhishingTest
        MainActivity main = launch().get();
        WebView firstTab = tab(main);
        Spinner userAgents = openSettings(main).findViewById(R.id.userAgentSpinner);
        // Entry 7 is expected to be a desktop Mac agent with wide viewport; idle() lets the
        // selection callback run.
        userAgents.setSelection(7);
        idle();

        main.findViewById(R.id.newTabButton).performClick();
        WebSettings tabSettings = tab(main).getSettings();
        assertTrue(tabSettings.getUserAgentString().contains("Macintosh"));
        assertTrue(tabSettings.getUseWideViewPort());
        // The tab that was already open is updated as well, not only new ones.
        assertTrue(firstTab.getSettings().getUserAgentString().contains("Macintosh"));
    }

    @Test
    public void clearCacheSwitchClearsOpenTab() {
        MainActivity main = launch().get();
        WebView webView = tab(main);
        openSettings(main).findViewById(R.id.clearCacheSwitch).performClick();
        // The switch clears the cache of the open tab at once.
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void homeLoadsStartPageSavedInSettings() {
        MainActivity main = launch().get();
        WebView webView = visit(main, "http://127.0.0.1:1/seite");
        main.findViewById(R.id.buttonHome).performClick();
        // Before anything is saved, home loads START_PAGE.
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());

        SettingActivity settings = openSettings(main);
        ((EditText) settings.findViewById(R.id.startSeite)).setText("https://start.example/");
        // The saved start page is used by the next press of home, with no restart of MainActivity.
        settings.findViewById(R.id.saveStart).performClick();
        main.findViewById(R.id.buttonHome).performClick();
        assertEquals("https://start.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void defaultBrowserLicencesSavedDataAndBack() {
        // 3 × 1048576 bytes shows as "3.00 MB", and 3 / 1024 ≈ 0.0029 rounds to "0.00 GB", so the
        // screen divides bytes by 1048576 and MB by 1024.
        settings().edit().putLong("savedData", 3L * 1048576).commit();
        SettingActivity settings = openSettings(launch().get());
        assertEquals("Saved data: \ud83d\udcf6 3.00 MB / 0.00 GB",
                ((TextView) settings.findViewById(R.id.dataView)).getText().toString());

        settings.findViewById(R.id.standardButton).performClick();
        // The default-browser button asks first; confirming with the positive button opens the
        // system default-apps settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        settings.findViewById(R.id.licenceButton).performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Back starts MainActivity explicitly and finishes the settings screen.
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
