/*
 * Shows the browser's settings screen and keeps every choice in the AppSettings SharedPreferences
 * file. onCreate first fills the switches, start page field and spinners from stored values and
 * only then attaches listeners. Each switch change is written at once, the start page is written
 * only on Save, and each spinner choice is written on selection. Other controls clear the WebView
 * cache through MainActivity.instance, open the license screen, or lead through a confirmation
 * dialog to the system's default apps settings. Pressing back restarts MainActivity in a fresh
 * task instead of simply returning.
 */
package de.my.mybrowser;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class SettingActivity extends AppCompatActivity {
    /**
     * Opened once in onCreate on the AppSettings file; every switch listener and the start page
     * code write through it, and WhitelistActivity opens the same file by name.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private EditText startSeite;

    private Button saveButton, standardBrowserButton, licenseButton;
    private Switch jsSwitch, darkSwitch, cookieSwitch, thirdCookieSwitch, adBlockSwitch, dntSwitch, dataSwitch, safeBrowseSwitch;

    /**
     * Taken from the CURRENT_URL extra; null when the launching intent did not set it.
     */
    private String aktuelltUrl; // Für die aktuelle URL

    /**
     * Name of the preferences file for every value read or written here, including the string keys
     * used directly in onCreate.
     */
    private static final String PREFS_SETTINGS = "AppSettings";
    /**
     * Holds a long byte count that this class reads only for display and never writes.
     */
    private static final String KEY_SAVED_DATA = "savedData";
    private static final String PREFS_DATA = "CacheSavings";
    /**
     * Stores the display name of the chosen engine, such as Bing, not a search URL.
     */
    private static final String SEARCH_ENGINE_KEY = "SearchEngine";
    /**
     * Stores the spinner label itself, for example Standard, rather than an actual user agent
     * string.
     */
    private static final String USER_AGENT_KEY = "UserAgent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // Holen + speichern der URL:
        aktuelltUrl = getIntent().getStringExtra("CURRENT_URL");

        // SharedPreferences initialisieren
        sharedPreferences = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);

        // UI-Elemente initialisieren
        jsSwitch = findViewById(R.id.jsButton);
        darkSwitch = findViewById(R.id.darkButton);
        cookieSwitch = findViewById(R.id.cookieButton);
        thirdCookieSwitch = findViewById(R.id.thirdCookieButton);
        startSeite = findViewById(R.id.startSeite);
        saveButton = findViewById(R.id.saveStart);
        adBlockSwitch = findViewById(R.id.adBlockButton);
        dntSwitch = findViewById(R.id.dntButton);
        dataSwitch = findViewById(R.id.dataButton);
        standardBrowserButton = findViewById(R.id.standardButton);
        safeBrowseSwitch = findViewById(R.id.safeBrowseButton);
        licenseButton = findViewById(R.id.licenceButton);

        // Standardwerte setzen
        jsSwitch.setChecked(true); // JavaScript ist standardmäßig aktiviert
        darkSwitch.setChecked(false); // Dark Mode ist standardmäßig deaktiviert
        cookieSwitch.setChecked(true);  // Cookie ist standardmäßig aktiviert
        thirdCookieSwitch.setChecked(true); // Third-Party Cookie ist standardmäßig aktiviert
        adBlockSwitch.setChecked(false); // AdBlock ist standardmäßig deaktiviert
        dntSwitch.setChecked(false);  //Do not track
        dataSwitch.setChecked(false); // Daten sparen
        safeBrowseSwitch.setChecked(true); // Savebrowse aktiv

        // Gespeicherte Einstellungen laden
        boolean jsEnabled = sharedPreferences.getBoolean("JavaScriptEnabled", true);
        boolean darkModeEnabled = sharedPreferences.getBoolean("DarkModeEnabled", false);
        boolean cookiesEnabled = sharedPreferences.getBoolean("CookieEnabled", true);
        boolean thirdCookiesEnabled = sharedPreferences.getBoolean("ThirdCookieEnabled", true);
        boolean adBlockEnabled = sharedPreferences.getBoolean("AdBlockEnabled", false);
        boolean dntEnabled = sharedPreferences.getBoolean("DNTEnabled", false);
        boolean dataEnabled = sharedPreferences.getBoolean("DataEnabled", false);
        boolean safeEnabled = sharedPreferences.getBoolean("SafeBrowsingEnabled", true);

        // Replaces the defaults set above; when a key was never written, the getBoolean fallback
        // equals that default, so the switch shows the same state either way.
        jsSwitch.setChecked(jsEnabled);
        darkSwitch.setChecked(darkModeEnabled);
        cookieSwitch.setChecked(cookiesEnabled);
        thirdCookieSwitch.setChecked(thirdCookiesEnabled);
        adBlockSwitch.setChecked(adBlockEnabled);
        dntSwitch.setChecked(dntEnabled);
        dataSwitch.setChecked(dataEnabled);
        safeBrowseSwitch.setChecked(safeEnabled);


        // Gesparte Datenmenge in MB und GB anzeigen
        long savedBytes = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE).getLong(KEY_SAVED_DATA, 0L);
        TextView dataView = findViewById(R.id.dataView);
        dataView.setText("Saved data: \ud83d\udcf6 " + String.format("%.2f", savedBytes / 1048576.0) + " MB / "
                + String.format("%.2f", savedBytes / 1073741824.0) + " GB");

        // SwitchCompat für das Löschen des WebView-Caches
        SwitchCompat clearCacheSwitch = findViewById(R.id.clearCacheSwitch);
        // Only turning the switch on clears the cache; turning it off does nothing.
        clearCacheSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // MainActivity.instance, fordert webview, so der browser die Methode ausführen kann
                if (MainActivity.instance != null) {
                    MainActivity.instance.clearWebViewCache();
                }
            }
        });

        // Safe Browsing
        safeBrowseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listeners are attached only after the switches got their saved state, so loading
            // does not trigger writes; each toggle is stored at once, and apply writes to disk
            // asynchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("SafeBrowsingEnabled", isChecked);
            editor.apply();
        });

        // DataSaver
        dataSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("DataEnabled", isChecked);
            editor.apply();
        });

        // Do Not Track
        dntSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("DNTEnabled", isChecked);
            editor.apply();
        });

        // JavaScript-Switch
        jsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("JavaScriptEnabled", isChecked);
            editor.apply();
        });

        // AdBlock-Switch
        adBlockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("AdBlockEnabled", isChecked);
            editor.apply();
        });

        // Dark-Mode-Switch
        darkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("DarkModeEnabled", isChecked);
            editor.apply();
        });

        // Cookie-Switch
        cookieSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("CookieEnabled", isChecked);
            editor.apply();
        });

        // Third-Party-Cookie-Switch
        thirdCookieSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ThirdCookieEnabled", isChecked);
            editor.apply();
        });

        // Startseite laden und speichern
        String startseite = sharedPreferences.getString("Startseite", startSeite.getText().toString());
        // The else branch runs when the stored value is an empty string, or when no key exists and
        // the field starts empty; the bundled asset start page is then saved and shown, so the
        // next launch finds a non-empty value.
        if (!startseite.isEmpty()) {
            startSeite.setText(startseite);
        } else {
            // Wenn die Startseite nicht gesetzt ist, speichere einen Standardwert in SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Startseite", "file:///android_asset/startpage.html"); // Setze den Standardwert
            editor.apply();
            startSeite.setText("file:///android_asset/startpage.html"); // Setze den Standardwert im EditText
        }

        // Listener für den "Speichern"-Button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the text exactly as typed, without trimming or checks; an empty entry is
                // replaced by the asset start page on the next onCreate.
                String neueStartseite = startSeite.getText().toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Startseite", neueStartseite); // Speichere die neue Startseite
                editor.apply();
            }
        });

        //Klick auf Standardbrowser festlegen
        standardBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDefaultBrowserDialog();
            }
        });

        //Lizensebutton
        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent lizens = new Intent(SettingActivity.this, LicenseActivity.class);
                startActivity(lizens);
            }
        });


        // Suchmaschine-Spinner Konfiguration
        Spinner searchEngineSpinner = findViewById(R.id.searchEngineSpinner);
        // Spinner positions follow this array order, and the listener maps a position back through
        // the same array; a saved name that is no longer listed cannot be found again.
        String[] searchEngines = {"Google", "Bing", "Startpage", "Duckduckgo", "Ecosia"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, searchEngines);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchEngineSpinner.setAdapter(adapter);

        // Standardsuchmaschine aus den SharedPreferences laden
        SharedPreferences searchEnginePrefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        String savedSearchEngine = searchEnginePrefs.getString(SEARCH_ENGINE_KEY, "Google");
        int defaultPosition = adapter.getPosition(savedSearchEngine);
        // getPosition returns -1 when the saved name is not in the array, and position 0, Google,
        // is selected instead.
        searchEngineSpinner.setSelection(defaultPosition != -1 ? defaultPosition : 0); // Standardposition setzen

        // Neuer Listener für Änderungen an der Auswahl der Suchmaschine
        searchEngineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Wenn der Benutzer eine neue Auswahl trifft
                String selectedSearchEngine = searchEngines[position];

                // Speichern der neuen Suchmaschine in SharedPreferences
                SharedPreferences.Editor prefEditor = searchEnginePrefs.edit();
                prefEditor.putString(SEARCH_ENGINE_KEY, selectedSearchEngine);
                prefEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Hier können wir nichts tun, falls nichts ausgewählt wird
            }
        });

        // User-Agent-Spinner Konfiguration
        Spinner userAgentSpinner = findViewById(R.id.userAgentSpinner);
        // These labels are also the stored values, so a saved entry has to match one of these
        // strings exactly to be selected again.
        String[] userAgents = {
                "Standard",
                "Mobile: Safari auf iPhone (iOS 17.7):",
                "Mobile: Google Chrome auf Android 15:",
                "Mobile: Samsung Browser auf Android:",
                "Desktop: Google Chrome auf Windows 10:",
                "Desktop: Mozilla Firefox auf Windows 10:",
                "Desktop: Microsoft Edge auf Windows 10:",
                "Desktop: Safari auf macOS:"
        };

        ArrayAdapter<String> userAgentAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, userAgents);
        userAgentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userAgentSpinner.setAdapter(userAgentAdapter);

        // Standard-User-Agent aus den SharedPreferences laden
        SharedPreferences userAgentPrefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        String savedUserAgent = userAgentPrefs.getString(USER_AGENT_KEY, "Standard");
        userAgentSpinner.setSelection(userAgentAdapter.getPosition(savedUserAgent));

        // Listener für Änderungen an der Auswahl des User-Agents
        userAgentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label at the chosen position under USER_AGENT_KEY in the same
                // AppSettings file.
                String selectedUserAgent = userAgents[position];
                SharedPreferences.Editor editor = userAgentPrefs.edit();
                editor.putString(USER_AGENT_KEY, selectedUserAgent);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nichts tun
            }
        });


    }


    // Zurück zur MainActivity über Zurückknopf
    @Override
    public void onBackPressed() {
        // Starts MainActivity with a plain VIEW action and no data; the two flags clear the
        // existing task and make MainActivity its new root, so the settings screen is not left
        // underneath it.
        Intent view_browser = new Intent(Intent.ACTION_VIEW);
        view_browser.setClass(this , MainActivity.class);
        view_browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(view_browser);
        finish();
        // Passing 0 for both animations switches screens without a visible transition.
        overridePendingTransition(0 , 0);
    }

    // Methode zum Anzeigen des Dialogs
    private void showSetDefaultBrowserDialog() {
        // Asks for confirmation first; on Yes, setDefaultBrowser opens the system settings, and
        // the user makes the actual choice there, not this code.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Set as default Browser?")
                .setMessage("Wish you set this browser as default Browser?")
                .setPositiveButton("Yes", null)  // Wichtig, damit der OnClick manuell gesetzt wird
                .setNegativeButton("No", null)
                .show();

        // Button-Farben nach `show()` setzen, damit die Buttons existieren
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null) {
            positiveButton.setTextColor(Color.parseColor("#FFA500")); // Orange für den positiven Button

            // OnClickListener setzen, um Dialog beim Klick zu schließen
            positiveButton.setOnClickListener(v -> {
                setDefaultBrowser();
                dialog.dismiss();  // Dialog schließen
            });
        }
        if (negativeButton != null) {
            negativeButton.setTextColor(Color.parseColor("#FFA500")); // Orange für den negativen Button
        }
    }

    // Methode zum Setzen des Browsers
    private void setDefaultBrowser() {
        // aktuelle Version prüfen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N (Nougat) is api level 24 or 25
            Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
            // Opens the system screen for default apps, where the user picks the browser; on API
            // levels below 24 this branch is skipped, so Yes only closes the dialog.
            startActivity(intent);
        }
    }
}
