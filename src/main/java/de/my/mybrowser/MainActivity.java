/*
 * Runs a tabbed WebView browser inside one activity. Each tab is a WebView in webViewTabs, and its
 * URL sits at the same index in tabUrls; favicons and isRedirectTab are filled lazily under the
 * same indices. onCreate restores the saved tabs, applies the stored user agent and search engine,
 * wires the address bar and toolbar, and starts a background load of ad hosts. Every WebView
 * passes through configureWebView, whose client filters requests against the whitelist, tracker
 * patterns and ad hosts. Its onPageFinished updates the tab URL, address bar, suggestions file,
 * history and saved tab list. switchToTab keeps exactly one tab attached to the page container,
 * and downloads go through naming dialogs to the system DownloadManager or, for blob links,
 * through the JavaScript bridge registered as Android.
 */
package de.my.mybrowser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds all browser state in instance fields and handles every view callback itself. onCreate
 * points the static instance field at the newest activity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The tab shown in the page container. switchToTab is the only method that reassigns it, and
     * most handlers dereference it, so at least one tab must exist before they run.
     */
    private WebView currentWebView;
    /**
     * Settings of the WebView that was current when onCreate ran. configureWebView and the per-tab
     * loops use their own local settings objects instead.
     */
    private WebSettings webSettings;
    private Button buttonHome, buttonExit, buttonRefresh, buttonBack, buttonForward, openSettings;
    private Button buttonDelete, tabButton;
    /**
     * Tab WebViews in display order. Index i here and index i in tabUrls describe the same tab, so
     * every add or remove touches both lists at the same position.
     */
    private List<WebView> webViewTabs = new ArrayList<>();
    /**
     * Per-tab flag, set when a popup starts loading about:blank or the matched news read URL. The
     * list grows on demand and can be shorter than webViewTabs, so every read checks its size
     * first.
     */
    private List<Boolean> isRedirectTab = new ArrayList<>();
    /**
     * Last known URL of each tab. onPageFinished refreshes it and saveTabs writes it out; the tab
     * list dialog and the tab counter read it.
     */
    private List<String> tabUrls = new ArrayList<>();
    /**
     * Position of currentWebView in webViewTabs, persisted under CURRENT_TAB_KEY. Tab removals
     * decrement it so that it keeps pointing at a surviving tab.
     */
    private int currentTabIndex = 0;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Lower-case hosts parsed by loadWhitelist from the HOSTS_KEY preference. Requests to these
     * hosts or their subdomains skip all tracker and ad filtering.
     */
    private List<String> whitelist = new ArrayList<>();
    /**
     * Raw comma-separated host list, as last read from or written to HOSTS_KEY.
     */
    private String savedHosts;
    /**
     * Plain text file in the app files directory, one domain per line. saveSuggestion appends to
     * it, and the whole file is read back for the address bar dropdown.
     */
    private File suggestionFile;
    public static MainActivity instance;
    private AlertDialog tabDialog;
    /**
     * Prefix to which raw search text is appended. onCreate replaces the initial value with a
     * query prefix chosen from the stored engine name before any listener can use it.
     */
    private String searchEngineUrl="Google";
    private static final int PERMISSION_REQUEST_CODE = 100;

    private static final String TAG = "AdBlocker";
    private Context context;

    private ArrayList<String> tabs;

    private static final String PREFS_DATA = "CacheSavings";
    /**
     * Preference key for the accumulated byte count; saveSavedData adds to it and resetSavedData
     * sets it to zero.
     */
    private static final String KEY_SAVED_DATA = "savedData";
    private long totalSavedData = 0;  // Die Gesamtmenge an gespeicherten Daten
    private double totalSavedMB = 0.0;
    /**
     * Request code that ties the chooser started in onShowFileChooser to its result in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Callback of the pending page file chooser. onShowFileChooser answers an older one with null
     * before replacing it, and onActivityResult clears it after delivering the result.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Preference key whose value is one of the display labels matched in the user agent switches.
     * "Standard" and any unknown label fall back to the default mobile string.
     */
    private static final String USER_AGENT_KEY = "UserAgent";
    private static final String SEARCH_ENGINE_KEY = "SearchEngine";

    private static final String TABS_KEY = "tabs";
    /**
     * Key for the saved currentTabIndex. The URLs themselves use the tabCount and tabUrl_<i> keys
     * written by saveTabs.
     */
    private static final String CURRENT_TAB_KEY = "currentTabIndex";

    private ListView historyListView;
    private HistoryManager historyManager;
    private TextView sourceCodeView;

    /**
     * Keys in the separate AdBlockerPrefs file that cache the parsed ad hosts and the time they
     * were fetched. loadAdList reuses this cache for one day.
     */
    private static final String KEY_AD_HOSTS = "adHosts";
    private static final String KEY_LAST_UPDATE = "lastUpdateTime";
    /**
     * Filter list fetched by loadAdList; only its host rules of the form ||host^ are used.
     */
    private static final String EASYLIST_URL = "https://easylist.to/easylist/easylist.txt";

    /**
     * A concurrent set, because loadAdList fills it on a background thread while
     * shouldInterceptRequest reads it on WebView's request threads.
     */
    private final Set<String> adHosts = ConcurrentHashMap.newKeySet();
    /**
     * Set only after adHosts is filled. Until it turns true, shouldInterceptRequest lets every
     * non-tracker request through, and it stays false if the download fails.
     */
    private volatile boolean isAdListLoaded = false;


    /**
     * Preference key of the comma-separated whitelist string; saveHost writes it and loadWhitelist
     * reads it.
     */
    private static final String HOSTS_KEY = "saved_hosts";

    /**
     * Main preference file, holding the settings toggles, user agent, search engine, start page,
     * whitelist, saved tabs and the saved-data counter.
     */
    private static final String PREFS_SETTINGS = "AppSettings";


    private String currentUrl;
    private static final int REQUEST_CODE_PERMISSIONS = 1001;
    /**
     * Runtime permissions that checkPermissions requests as one batch when any of them is missing.
     */
    private final String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };



    /**
     * Shared by all tabs; onProgressChanged of whichever WebView is loading drives it.
     */
    private ProgressBar progressBar;

    private static final String PREFS_NAME = "WebViewTabs";
    private String previousUrl;
    private String aktuellUrl;


    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 101;
    private static final int STORAGE_PERMISSION_CODE = 101;
    private static final int STORAGE_PERMISSION_REQUEST = 1;


    /**
     * Fullscreen view handed over by onShowCustomView, kept together with its callback so
     * onHideCustomView can remove the view and tell WebView it was hidden.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Overlay that holds the fullscreen view while the page WebView is hidden.
     */
    private FrameLayout fullscreenContainer;

    /**
     * Favicon per tab index, filled by onReceivedIcon with null gaps for tabs that have no icon
     * yet. TabListAdapter shows the app logo for missing or null entries.
     */
    private List<Bitmap> favicons = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();


    /**
     * Order matters here. Tabs are restored before anything reads currentWebView, and a start tab
     * is opened when none were saved, because the user agent setup further down calls
     * currentWebView.getSettings() unconditionally.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        instance = this;

        historyManager = new HistoryManager(this);

        loadSavedData();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // tabButton and progressBar are looked up before loadTabs, because openNewTab ends in
        // updateTabButton and page loads begin driving the progress bar.
        tabButton = findViewById(R.id.tabButton);

        progressBar = findViewById(R.id.progressBar);

        // Exceptions from these calls are swallowed. With no saved tabs, currentWebView is still
        // null here, so an enabled dark mode makes darkmode throw; the whitelist is then loaded
        // later by setupWebViewForTabs.
        try {
            loadTabs();  // Lädt die gespeicherten Tabs
            darkmode();
            loadWhitelist();
        }   catch (Exception e){

        }

        // On Android 11 and later this can send the user to the all-files-access settings screen;
        // the rest of onCreate still runs.
        checkPermissions();

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // suggestionFile must be set before loadSuggestions reads it and before any restored page
        // finishes, since onPageFinished calls saveSuggestion, which writes to it.
        suggestionFile = new File(getFilesDir(), "suggestion.txt");

        loadSuggestions();

        // A fresh install or an empty saved list gets the bundled start page. This also ensures
        // currentWebView is set for the settings code below.
        if (tabUrls.isEmpty()) {
            openNewTab("file:///android_asset/startpage.html");
        }

        findViewById(R.id.buttonBack).setOnClickListener(this::onBackClick);
        findViewById(R.id.buttonForward).setOnClickListener(this::onForwardClick);
        findViewById(R.id.buttonHome).setOnClickListener(this::onHomeClick);
        findViewById(R.id.buttonRefresh).setOnClickListener(this::onRefreshClick);
        findViewById(R.id.buttonExit).setOnClickListener(this::onExitClick);
        findViewById(R.id.buttonDelete).setOnClickListener(this::onDeleteClick);
        // A listener set further down in onCreate replaces this one and opens showPopupMenu, so
        // that is what the menu button ends up running.
        findViewById(R.id.button_show_menu).setOnClickListener(this::onShowMenuClick);
        findViewById(R.id.newTabButton).setOnClickListener(this::onAddTabClick);
        // The tab counter button opens the tab list dialog.
        findViewById(R.id.tabButton).setOnClickListener(this::showTabOverview);

        fullscreenContainer = findViewById(R.id.fullscreenContainer);

        SharedPreferences prefs = getSharedPreferences(PREFS_DATA, MODE_PRIVATE);
        totalSavedData = prefs.getLong(KEY_SAVED_DATA, 0);

        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // Only the WebView current at this point gets these settings. Other tabs get theirs from
        // setupWebViewForTabs and setUserAgentForWebView.
        webSettings = currentWebView.getSettings();

        // The stored label picks a user agent string. The four desktop labels also turn on
        // overview mode, wide viewport and pinch zoom without on-screen zoom buttons, while
        // "Standard" and any unknown label fall to the default mobile string.
        String selectedUserAgent = sharedPreferences.getString(USER_AGENT_KEY, "Standard");

        switch (selectedUserAgent) {
            case "Desktop: Microsoft Edge auf Windows 10:":
                webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36 Edg/131.0.2903.86");
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setBuiltInZoomControls(true);
                break;

            case "Desktop: Google Chrome auf Windows 10:":
                webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36");
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setBuiltInZoomControls(true);
                break;

            case "Desktop: Safari auf macOS:":
                webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15");
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setBuiltInZoomControls(true);
                break;

            case "Desktop: Mozilla Firefox auf Windows 10:":
                webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/109.0");
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setBuiltInZoomControls(true);
                break;

            case "Mobile: Safari auf iPhone (iOS 17.7):":
                webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 17_7 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
                break;

            case "Mobile: Google Chrome auf Android 15:":
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                break;

            case "Mobile: Samsung Browser auf Android:":
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; SAMSUNG SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/17.0 Chrome/87.0.4280.88 Mobile Safari/537.36");
                break;

            default:
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                break;
        }

        // Die gewählte Suchmaschine abrufen
        String selectedSearchEngine = sharedPreferences.getString(SEARCH_ENGINE_KEY, "Google");

        // Vermeidung von NullPointerException, falls `SearchEngine` null ist
        if (selectedSearchEngine == null) {
            selectedSearchEngine = "Google";
        }

        // Die Suchmaschinen-Daten setzen
        switch (selectedSearchEngine) {
            // Each stored engine name maps to a query prefix ending in q=, and the user's text is
            // appended unencoded, so a search for cats ends the URL with q=cats. An unrecognised
            // name falls back to the first prefix.
            case "Google":
                searchEngineUrl = "https://www.google.com/search?q=";
                break;
            case "Bing":
                searchEngineUrl = "https://www.bing.com/search?q=";
                break;
            case "Startpage":
                searchEngineUrl = "https://www.startpage.com/sp/search?q=";
                break;
            case "Duckduckgo":
                searchEngineUrl = "https://duckduckgo.com/?q=";
                break;
            case "Ecosia":
                searchEngineUrl = "https://www.ecosia.org/search?q=";
                break;
            default:
                searchEngineUrl = "https://www.google.com/search?q=";
                break;
        }


        ((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView)).setOnEditorActionListener((v, actionId, event) -> {
            onUrlEntered(v);
            return true;
        });

        final Button menuButton = findViewById(R.id.button_show_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);  // Das Menü anzeigen
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Der ausgewählte Vorschlag
                String selectedSuggestion = (String) parent.getItemAtPosition(position);

                // Überprüfen, ob der Vorschlag ein Domainname ist
               if (selectedSuggestion.contains(".") && !selectedSuggestion.contains(" ")) {
                    // Es scheint eine URL zu sein
                   currentWebView.loadUrl("https://" + selectedSuggestion);
               } else {
                    // Es scheint ein Suchbegriff zu sein
                   currentWebView.loadUrl(searchEngineUrl + selectedSuggestion);
               }
            }
        });

        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Der eingegebene Text
                String input = autoCompleteTextView.getText().toString();

                // Überprüfen, ob der Text eine URL (Domainname) ist
                if (input.contains(".") && !input.contains(" ")) {
                    // Es scheint eine URL zu sein
                    currentWebView.loadUrl(input.startsWith("http://") || input.startsWith("https://") ? input : "https://" + input);
                    return true;
                }
                // Es scheint ein Suchbegriff zu sein
                currentWebView.loadUrl(searchEngineUrl + input);
            }
            return false;
        });

        // Runs after restoration, so a link opened from another app is appended as a new tab
        // behind the restored ones and becomes current.
        handleIntent(getIntent());
        // openNewTab already ran this once per restored tab; this extra pass configures every tab
        // again with the final state reached by onCreate.
        setupWebViewForTabs();

        // Starts the background ad-host load. Requests made before it finishes are not checked
        // against ad hosts.
        loadAdList();
    }

    /**
     * Answers a WebView HTTP authentication challenge. Login passes the typed credentials to
     * handler.proceed and Exit calls handler.cancel, so the request waits until the user picks
     * one.
     */
    private void showAuthDialog(Context context, HttpAuthHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Login");

        // Layout für Benutzername & Passwort erstellen
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 10);

        final EditText usernameInput = new EditText(context);
        usernameInput.setHint("Username");
        layout.addView(usernameInput);

        final EditText passwordInput = new EditText(context);
        passwordInput.setHint("Password");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        // Buttons setzen
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Login", (d, which) -> {
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            handler.proceed(username, password);
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", (d, which) -> {
            handler.cancel();
        });

        // The buttons of an AlertDialog exist only after show(), so the colours are applied after
        // this call and null results are tolerated.
        dialog.show();

        // Farbe der Buttons ändern
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null) {
            positiveButton.setTextColor(Color.parseColor("#FFA500")); // Orange
        }
        if (negativeButton != null) {
            negativeButton.setTextColor(Color.parseColor("#FFA500")); // Orange
        }
    }


    /**
     * Re-applies the per-tab setup to every WebView in webViewTabs. Each iteration also reloads
     * the whitelist, checks permissions again and queues another loadAdList task, so the work
     * grows with the tab count. openNewTab calls this after every tab it adds.
     */
    private void setupWebViewForTabs() {
        for (WebView webView : webViewTabs) {
            // configureWebView replaces the WebView's clients and the Android JavaScript bridge.
            // Running it again on an existing tab is what refreshes their preference snapshots.
            configureWebView(webView);

            loadWhitelist();
            checkPermissions();
            loadAdList();

            try {
                darkmode();
            }   catch (Exception e){

            }

            SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
            WebSettings webSettings = webView.getSettings(); // Desktop-Einstellungen für diese WebView
            // Safe browsing defaults to on when the user never changed the setting.
            boolean safeBrowsing = prefs.getBoolean("SafeBrowsingEnabled", true);

            // Safe Browsing nur aktivieren, wenn es von WebView unterstützt wird
            if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE)) {
                webView.getSettings().setSafeBrowsingEnabled(safeBrowsing);
                System.out.println("✅ Safe Browsing ist aktiviert.");
            } else {
                System.out.println("⚠️ Safe Browsing wird auf diesem Gerät nicht unterstützt.");
            }
            // JavaScript zum Entfernen von Werbung und Pop-ups
            String adBlockerJS =
                    "javascript:(function() { " +
                            "setInterval(function() { " +
                            // Blockiere Elemente mit bestimmten Klassen, IDs oder Attributen
                            "document.querySelectorAll('[id*=\"ad\"], [class*=\"ad\"], [src*=\"ad\"], [href*=\"ad\"], " + // Allgemeine Werbeelemente
                            "iframe[src*=\"ads\"], " + // Iframe-basierte Werbung
                            "div[style*=\"z-index: 999999\"], " + // Pop-ups mit hohem z-index
                            "script[src*=\"doubleclick\"]').forEach(function(el) { " + // Google Ads
                            "el.remove(); " +
                            "}); " +
                            "}, 100); " + // Überprüfe alle 100ms auf neue Anzeigen
                            "})();";

            // Werbeblocker-Skript ausführen
            webView.evaluateJavascript(adBlockerJS, null);

            webView.setOnLongClickListener(v -> {
                try {
                    if (currentWebView.getUrl().startsWith("file:///")){
                        return false;
                    }
                    WebView.HitTestResult result = currentWebView.getHitTestResult();
                    String link = result.getExtra();
                    int type = result.getType();

                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (link != null) {
                            showDownloadImageDialog(link);
                        } else {
                            // When the hit test reports an image but no URL, the page is asked for
                            // the image under the pointer. The answer arrives as a JSON string, so
                            // the quotes are stripped, and an empty result, which arrives as two
                            // quote marks, is ignored.
                            currentWebView.evaluateJavascript(
                                    "(function() { var img = document.elementFromPoint(window.event.clientX, window.event.clientY);" +
                                            "return (img && img.src) ? img.src : '';})()",
                                    value -> {
                                        if (value != null && !value.equals("\"\"")) {
                                            showDownloadImageDialog(value.replace("\"", ""));
                                        }
                                    });
                        }
                        return true;
                    }

                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE && link != null) {
                        showBottomSheet(link);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            });

            // DownloadListener hinzufügen
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    // Sicherstellen, dass der Kontext gültig ist
                    Context context = currentWebView.getContext();
                    if (context == null) {
                        Toast.makeText(context, "Download fehlgeschlagen: Kontext nicht verfügbar", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Download initialisieren
                    Log.d("WebView", "Download started: " + url);
                    Log.d("WebView", "User-Agent: " + userAgent);
                    Log.d("WebView", "Content-Disposition: " + contentDisposition);
                    Log.d("WebView", "MIME-Type: " + mimetype);
                    Log.d("WebView", "Content-Length: " + contentLength);

                    handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            });

            // Same label-to-string mapping as in onCreate, applied here to each tab in turn, after
            // configureWebView has already set one.
            String selectedUserAgent = prefs.getString(USER_AGENT_KEY, "Standard");

            switch (selectedUserAgent) {
                case "Desktop: Microsoft Edge auf Windows 10:":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36 Edg/131.0.2903.86");
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setBuiltInZoomControls(true);
                    break;

                case "Desktop: Google Chrome auf Windows 10:":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36");
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setBuiltInZoomControls(true);
                    break;

                case "Desktop: Safari auf macOS:":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15");
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setBuiltInZoomControls(true);
                    break;

                case "Desktop: Mozilla Firefox auf Windows 10:":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/109.0");
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setBuiltInZoomControls(true);
                    break;

                case "Mobile: Safari auf iPhone (iOS 17.7):":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_7 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
                    break;

                case "Mobile: Google Chrome auf Android 15:":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                    break;

                case "Mobile: Samsung Browser auf Android:":
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Linux; Android 10; SAMSUNG SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/17.0 Chrome/87.0.4280.88 Mobile Safari/537.36");
                    break;

                default:
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                    break;
            }
        }
    }

    /**
     * Lets the user edit the guessed file name before saving. The Save handler is installed in
     * onShowListener, not through setPositiveButton, so the dialog closes only after downloadImage
     * has been called, and an emptied field falls back to the guessed name.
     */
    private void showDownloadImageDialog(String imageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentWebView.getContext());
        builder.setTitle("Download Image");

        // With no Content-Disposition and no MIME type, the name comes from the last segment of
        // the URL path.
        String fileName = URLUtil.guessFileName(imageUrl, null, null);

        EditText input = new EditText(currentWebView.getContext());
        input.setText(fileName);
        input.setSingleLine();
        builder.setView(input);

        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Exit", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            saveButton.setTextColor(Color.parseColor("#FFA500"));
            saveButton.setOnClickListener(view -> {
                String userFileName = input.getText().toString().trim();
                if (userFileName.isEmpty()) userFileName = fileName;
                downloadImage(imageUrl, userFileName);
                dialog.dismiss();
            });

            Button exitButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            exitButton.setTextColor(Color.parseColor("#FFA500"));
            exitButton.setOnClickListener(view -> dialog.dismiss());
        });

        dialog.show();
    }

    /**
     * Enqueues the image with the system DownloadManager into the public Pictures directory under
     * the chosen name, with a completion notification. The toast confirms only that the download
     * was queued, not that it finished.
     */
    private void downloadImage(String imageUrl, String fileName) {
        // Sicherstellen, dass der Kontext gültig ist
        Context context = currentWebView.getContext();
        if (context == null) {
            Toast.makeText(context, "Download fehlgeschlagen: Kontext nicht verfügbar", Toast.LENGTH_SHORT).show();
            return;
        }

        // Download Manager konfigurieren
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
        request.setTitle(fileName);
        request.setDescription("Downloading image...");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Speicherort festlegen
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);

        // DownloadManager sicher holen
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            Toast.makeText(context, "DownloadManager nicht verfügbar", Toast.LENGTH_SHORT).show();
            return;
        }

        // Download starten
        downloadManager.enqueue(request);
        Toast.makeText(currentWebView.getContext(), "Downloading Image", Toast.LENGTH_SHORT).show();
    }

    /**
     * setIntent keeps getIntent() in step with the newest intent, and handleIntent opens its URL
     * in a new tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent); // Erneut verarbeiten
    }

    /**
     * Only ACTION_VIEW intents that carry data open a tab; launcher starts and other actions are
     * ignored. The pinned shortcuts made by addShortcut arrive through this path.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                openNewTab(uri.toString());
            }
        }
    }

    /**
     * On Android 11 and later, missing all-files access sends the user to the settings screen and
     * returns before the runtime permissions are examined, so the runtime request happens only
     * once that access is granted. configureWebView and setupWebViewForTabs also call this, so the
     * settings screen can be launched several times while tabs are being opened.
     */
    private void checkPermissions() {
        // Überprüfe, ob die Berechtigung für alle Dateien vorhanden ist (Android 11 und höher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                requestManageStoragePermission();
                return;  // Wenn die Berechtigung nicht erteilt ist, frage nach.
            }
        }

        // Überprüfe die anderen Berechtigungen
        boolean allPermissionsGranted = true;

        // One missing permission is enough to request the whole array again; the system prompts
        // only for the ones not yet granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        // Wenn nicht alle Berechtigungen erteilt sind, frage danach.
        if (!allPermissionsGranted) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Opens the system page where the user grants all-files access. The outcome is not observed
     * here, and a failure to start the screen only shows a toast.
     */
    private void requestManageStoragePermission() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Fehler beim Öffnen der Berechtigungsseite", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the batch request from checkPermissions is evaluated. An empty grantResults array, as
     * delivered when a request is interrupted, leaves allPermissionsGranted true and shows the
     * success toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                Toast.makeText(this, "Alle Berechtigungen erteilt!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Einige Berechtigungen wurden verweigert.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a long-pressed link with two actions, copying it to the clipboard or opening it in a
     * new tab; both dismiss the sheet.
     */
    private void showBottomSheet(String url) {


        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_layout, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        // Layout-Elemente initialisieren
        TextView linkTextView = bottomSheetView.findViewById(R.id.urlTextView);
        Button copyButton = bottomSheetView.findViewById(R.id.copyButton);
        Button newTabButton = bottomSheetView.findViewById(R.id.openInNewTabButton);


        // URL anzeigen
        linkTextView.setText(url);

        // "Kopieren"-Button
        copyButton.setOnClickListener(v -> {
            copyToClipboard(url);
            Toast.makeText(this, "URL kopiert!", Toast.LENGTH_SHORT).show();
            bottomSheetDialog.dismiss();
        });

        // "In neuem Tab öffnen"-Button
        newTabButton.setOnClickListener(v -> {
            openNewTab(url);
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.show();
    }

    // Methode zum Kopieren in die Zwischenablage
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Picks a file name out of a Content-Disposition header. It tries the encoded
     * filename*=UTF-8'' form first, then a quoted filename="...", then a bare filename= value cut
     * at the first semicolon or comma, so attachment; filename=a.txt; size=3 yields a.txt. A
     * header without any filename part comes back as its text before the first semicolon or comma.
     * Null or empty input returns file_ plus a yyyyMMdd_HHmmss timestamp plus .pdf.
     */
    private String extractFileName(String contentDisposition) {
        String fileName = null;
        if (contentDisposition != null && !contentDisposition.isEmpty()) {
            if (contentDisposition.matches(".*" + "filename\\*=UTF-8''(.+)" + ".*")) {
                // Uri.decode turns the percent escapes of the encoded form into characters, so
                // a%20b becomes "a b".
                fileName = Uri.decode(contentDisposition.replaceFirst(".*" + "filename\\*=UTF-8''(.+)", "$1"));
            } else if (contentDisposition.matches(".*" + "filename=\"(.+)\"" + ".*")) {
                fileName = contentDisposition.replaceFirst(".*" + "filename=\"(.+)\"", "$1");
            } else {
                fileName = contentDisposition.replaceAll(".*filename=", "")
                        .replaceAll("[;,].*", "")
                        .replaceAll("\"", "");
            }
        }
        if (fileName == null || fileName.isEmpty()) {
            String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            return "file_" + format + ".pdf";
        }
        return fileName;
    }

    /**
     * Adds a capturing click listener to the current page. For an anchor with a blob: URL it
     * cancels the default action, fetches the blob, reads it as a data URL and hands it to
     * Android.getBase64FromBlobData with an empty name. The set inside the script ignores a second
     * click on the same blob URL while the document lives, and only clicks whose target is the
     * anchor element itself are matched.
     */
    private void injectJavaScript() {
        String js = "(function() {" +
                "let downloadedFiles = new Set();" +
                "document.addEventListener('click', function(event) {" +
                "    if (event.target.tagName === 'A' && event.target.href.startsWith('blob:')) {" +
                "        event.preventDefault();" +
                "        let blobUrl = event.target.href;" +
                "        if (downloadedFiles.has(blobUrl)) return;" +
                "        downloadedFiles.add(blobUrl);" +
                "        fetch(blobUrl).then(response => response.blob()).then(blob => {" +
                "            let reader = new FileReader();" +
                "            reader.onloadend = function() {" +
                "                Android.getBase64FromBlobData(reader.result, '');" +
                "            };" +
                "            reader.readAsDataURL(blob);" +
                "        }).catch(error => console.error('Blob-Fehler:', error));" +
                "    }" +
                "}, true);" +
                "})();";
        currentWebView.evaluateJavascript(js, null);
    }

    /**
     * Bridge object that configureWebView registers under the name Android. Pages call
     * getBase64FromBlobData from JavaScript, and the call reaches Java on a WebView thread, so all
     * UI work is posted to the UI thread.
     */
    public class BlobDownloader {
        private final Context context;

        BlobDownloader(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getBase64FromBlobData(String base64Data, String fileName) {
            // A missing name becomes File plus the current milliseconds plus .pdf, since the
            // injected script always passes an empty string.
            String defaultFileName = "File" + System.currentTimeMillis() + ".pdf";
            if (fileName == null || fileName.isEmpty()) {
                fileName = defaultFileName;
            }
            final String name = fileName;
            runOnUiThread(() -> showDownloadDialog(base64Data, name));  // Dialog auf dem UI-Thread anzeigen
        }

        /**
         * Same editable-name dialog as the page download flow, but Save writes the data-URL bytes
         * through savePdf instead of enqueuing a request.
         */
        private void showDownloadDialog(String base64Data, String fileName) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Download File");

            EditText input = new EditText(context);
            input.setText(fileName);
            input.setSingleLine();
            builder.setView(input);

            builder.setPositiveButton("Save", null);
            builder.setNegativeButton("Exit", null);

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(d -> {
                Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                saveButton.setTextColor(Color.parseColor("#FFA500"));
                saveButton.setOnClickListener(view -> {
                    String userFileName = input.getText().toString().trim();
                    if (userFileName.isEmpty()) userFileName = fileName;
                    savePdf(base64Data, userFileName);
                    dialog.dismiss();
                });

                Button exitButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                exitButton.setTextColor(Color.parseColor("#FFA500"));
                exitButton.setOnClickListener(view -> dialog.dismiss());
            });

            dialog.show();
        }

        /**
         * Strips a leading PDF data-URL header, Base64-decodes the rest and writes the bytes into
         * the public Downloads directory. The canonical-path check rejects names that resolve
         * outside that directory: ../x.pdf canonicalises into the parent folder, fails the prefix
         * test and ends in the error toast.
         */
        private void savePdf(String base64Data, String fileName) {
            try {
                String pdfData = base64Data.replaceFirst("^data:application/pdf;base64,", "");
                byte[] fileBytes = Base64.decode(pdfData, Base64.DEFAULT);

                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File pdfFile = new File(downloadsDir, fileName);
                String basePath = downloadsDir.getCanonicalPath();
                // Appending File.separator stops a sibling folder whose name merely begins with
                // the same text from passing the prefix test.
                if (!pdfFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                    fos.write(fileBytes);
                    fos.flush();
                }

                Toast.makeText(context, "Download abgeschlossen: " + pdfFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                Toast.makeText(context, "Fehler beim Speichern der Datei", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Derives a file name before asking the user. guessFileName combines URL, header and MIME
     * type; anything after a semicolon is dropped, and the characters \ / : * ? " < > | become
     * underscores, so a:b?.pdf turns into a_b_.pdf. A name still without a dot gets the page title
     * in front and .pdf behind, so report on a page titled Docs becomes Docsreport.pdf.
     */
    private void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d("WebView", "Download started: " + url);
        Log.d("WebView", "User-Agent: " + userAgent);
        Log.d("WebView", "Content-Disposition: " + contentDisposition);
        Log.d("WebView", "MIME-Type: " + mimetype);
        Log.d("WebView", "Content-Length: " + contentLength);

        String fileNameFromDisposition = URLUtil.guessFileName(url, contentDisposition, mimetype);

        if (fileNameFromDisposition.contains(";")) {
            fileNameFromDisposition = fileNameFromDisposition.split(";")[0];
        }

        String sanitizedFileName = fileNameFromDisposition.replaceAll("[\\\\/:*?\"<>|]", "_");

        if (!sanitizedFileName.contains(".")) {
            sanitizedFileName = currentWebView.getTitle() +  sanitizedFileName + ".pdf";
        }

        showDownloadDialog(url, userAgent, mimetype, sanitizedFileName);
    }

    /**
     * Lets the user confirm or edit the name. Save is wired after show, so an emptied field falls
     * back to the suggested name, and only Save starts the download.
     */
    private void showDownloadDialog(String url, String userAgent, String mimetype, String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download File");

        final EditText input = new EditText(this);
        input.setText(fileName);
        input.setSingleLine();
        builder.setView(input);

        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Exit", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            saveButton.setTextColor(Color.parseColor("#FFA500"));
            saveButton.setOnClickListener(view -> {
                String finalFileName = input.getText().toString().trim();
                if (finalFileName.isEmpty()) finalFileName = fileName;
                startDownload(url, userAgent, mimetype, finalFileName);
                dialog.dismiss();
            });

            Button exitButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            exitButton.setTextColor(Color.parseColor("#FFA500"));
            exitButton.setOnClickListener(view -> dialog.dismiss());
        });

        dialog.show();
    }
    /**
     * Hands the file to DownloadManager with the cookies CookieManager holds for that URL and the
     * page's user agent, so a download behind a login uses the same session. The file lands in the
     * public Downloads directory under the chosen name.
     */
    private void startDownload(String url, String userAgent, String mimetype, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setMimeType(mimetype);
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading file...");
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            Toast.makeText(context, "DownloadManager nicht verfügbar", Toast.LENGTH_SHORT).show();
            return;
        }

        long downloadID = downloadManager.enqueue(request);
        Log.d("WebView", "Download enqueued with ID: " + downloadID);
        Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
    }

    /**
     * With write-storage permission granted, it enqueues the image and opens the system downloads
     * list. Otherwise it only requests the permission, and the action has to be triggered again
     * afterwards.
     */
    private void showDownloadOption(String imageUrl) {
        if (checkPermission()) {
            downloadImage(imageUrl);
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(intent);
        } else {
            requestPermission();
        }
    }

    /**
     * Overload that keeps the guessed name, uses a fixed title and saves to Downloads instead of
     * Pictures.
     */
    private void downloadImage(String url) {
        String fileName = URLUtil.guessFileName(url, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Bild herunterladen");
        request.setDescription("Bild wird heruntergeladen...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.enqueue(request);
            Toast.makeText(this, "Download gestartet: " + fileName, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "DownloadManager ist nicht verfügbar.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST);
    }

    /**
     * Passing true also deletes the disk files. WebView's cache is per application, so this clears
     * it for all tabs, not only the current one.
     */
    public void clearWebViewCache() {
        if (currentWebView != null) {
            // Löscht den gesamten Cache, inklusive Dateien und gespeicherte Web-Daten
            currentWebView.clearCache(true);
        }
    }

    /**
     * Creates, configures and loads a WebView, appends it to both tab lists, makes it current and
     * refreshes the counter. A null or empty URL throws inside the try and is only printed, so no
     * tab is added. Each call re-runs setupWebViewForTabs over all tabs, so restoring n tabs runs
     * that loop body 1 + 2 + ... + n times.
     */
    public void openNewTab(String url) {
        try {
            // Überprüfen, ob die URL gültig ist
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("Ungültige URL");
            }

            // Erstelle eine neue WebView
            WebView newWebView = new WebView(this);
            configureWebView(newWebView); // WebView konfigurieren

            // Lade die URL in der neuen WebView
            newWebView.loadUrl(url);

            // Füge die neue WebView und die URL dem Tab-Manager hinzu
            webViewTabs.add(newWebView);
            tabUrls.add(url);

            // The new tab is always last, and it becomes current before switchToTab attaches it.
            currentTabIndex = webViewTabs.size() - 1;
            setupWebViewForTabs();

            // Wechsle zur neuen WebView
            switchToTab(currentTabIndex);

            updateTabButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored toggles to one WebView and installs its clients. prefs is read here and
     * captured by the WebViewClient, which reads current values from it on each request. Cookie
     * acceptance is a global CookieManager switch, while third-party cookies are set per WebView.
     */
    private void configureWebView(WebView webView) {
        setUserAgentForWebView(webView);

        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);

        // Defaults: JavaScript, cookies and third-party cookies on, data saving off.
        boolean isJavaScriptEnabled = prefs.getBoolean("JavaScriptEnabled", true);
        boolean isCookiesEnabled = prefs.getBoolean("CookieEnabled", true);
        boolean isTDCookiesEnabled = prefs.getBoolean("ThirdCookieEnabled", true);
        boolean isDataEnabled = prefs.getBoolean("DataEnabled", false);

        WebSettings webSettings = webView.getSettings();
        // JavaScript aktivieren/deaktivieren
        webSettings.setJavaScriptEnabled(isJavaScriptEnabled);

        webSettings.setDomStorageEnabled(true);  // Aktiviert DOM-Storage
        webSettings.setDatabaseEnabled(true);    // Aktiviert LocalStorage, WebSQL und ähnliche APIs
        webSettings.setSaveFormData(true);       // Ermöglicht das Speichern von Formulardaten
        webSettings.setSavePassword(true);       // Ermöglicht das Speichern von Passwörtern
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Mixed content is never allowed, so an HTTPS page cannot load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setGeolocationEnabled(true);

        // DataEnabled switches to cache-first loading: a cached copy is used even when stale, and
        // the network only when nothing is cached.
        if (!isDataEnabled) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  // Standard Cache-Nutzung
        } else if (isDataEnabled) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  // Cache bevorzugen, sonst Netzwerk
        }

        // Media may start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);  // Ermöglicht Autoplay von Medien

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Every page loaded in this WebView can call the bridge methods of BlobDownloader through
        // window.Android.
        webView.addJavascriptInterface(new BlobDownloader(this), "Android");

        // Cookies aktivieren/deaktivieren
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(isCookiesEnabled);

        cookieManager.setAcceptThirdPartyCookies(webView, isTDCookiesEnabled);

        checkPermissions();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                showAuthDialog(view.getContext(), handler);
            }

            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse response) {
                Log.e("SafeBrowsing", "⚠️ GEFAHREN-SEITE ERKANNT: " + request.getUrl());

                Toast.makeText(view.getContext(), "⚠️ Diese Seite könnte gefährlich sein!", Toast.LENGTH_LONG).show();

                // 🔹 Seite blockieren und zur Sicherheit zurückkehren
                response.backToSafety(true);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request == null || request.getUrl() == null) {
                    return super.shouldInterceptRequest(view, request);
                }

                String url = request.getUrl().toString();

                // Überprüfen der Whitelist direkt zu Beginn
                if (isWhitelisted(url) || isWhitelistedSubdomain(url)) {
                    Log.d("Whitelist", "Whitelist erlaubt: " + url);
                    return super.shouldInterceptRequest(view, request);
                }

                // Both toggles are read per request from the captured preferences, so a change
                // affects the next request without reconfiguring the WebView.
                boolean isAdBlockerEnabled = prefs.getBoolean("AdBlockEnabled", true);
                boolean isTrackerBlockerEnabled = prefs.getBoolean("DNTEnabled", true);

                if (isTrackerBlockerEnabled && (isTrackerUrl(url) || isTrackerScript(url))) {
                    Log.d("TrackerBlocker", "Blockierter Tracker: " + url);
                    return createEmptyResponse();
                }

                if (!isAdBlockerEnabled) {
                    return super.shouldInterceptRequest(view, request);
                }

                if (!isAdListLoaded) {
                    return super.shouldInterceptRequest(view, request);
                }

                if (isAdBlockerEnabled && isAdUrl(url)) {
                    Log.d("AdBlocker", "Blockierte Werbung: " + url);
                    return createEmptyResponse();
                }

                // A request that passes every filter triggers two extra HEAD requests to the same
                // URL. Its byte count goes to the saved-data counter only when the size is
                // positive and the response declares max-age.
                long resourceSize = calculateResourceSize(url);
                if (isLoadedFromCache(url) && resourceSize > 0) {
                    saveSavedData(resourceSize);
                }

                return super.shouldInterceptRequest(view, request);
            }

            // Funktion, um zu überprüfen, ob die Subdomain in der Whitelist enthalten ist
            private boolean isWhitelistedSubdomain(String url) {
                try {
                    String host = Uri.parse(url).getHost(); // Host extrahieren
                    for (String whitelisted : whitelist) {
                        // Überprüfen, ob der Host eine Subdomain oder der Domainname ist
                        if (host.endsWith("." + whitelisted) || host.equals(whitelisted)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("WhitelistCheck", "Fehler beim Überprüfen der Subdomain: " + e.getMessage());
                }
                return false;
            }

            // Funktion, um den Nutzer zu benachrichtigen
            private void notifyUserAboutBlockedResource(String url, String resourceType) {
                // Protokolliert, dass eine Ressource blockiert wurde
                Log.i("UserNotification", "A " + resourceType + " was blocked: " + url);
            }

            // Funktion, um einen leeren WebResourceResponse zurückzugeben
            private WebResourceResponse createEmptyResponse() {
                Log.d("AdBlocker", "⚠️ createEmptyResponse wurde aufgerufen!");
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }



            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An about:blank page with history is stepped back over at once, so the user
                // returns to the previous page instead of seeing the blank one.
                if ("about:blank".equals(url) && view.canGoBack()) {
                    view.goBack();
                }

                if (prefs.getBoolean("SafeBrowsingEnabled", true)) {
                    // Starts an OpenPhishCheck task for this view and URL after every finished
                    // load while safe browsing is enabled.
                    new OpenPhishCheck(view, url).execute();
                }

                // indexOf finds the tab by identity. Popup WebViews made in onCreateWindow are not
                // in the list and give -1, so they change no stored URL.
                int tabIndex = webViewTabs.indexOf(view);

                if (tabIndex != -1) {
                    tabUrls.set(tabIndex, url);
                }
                AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
                autoCompleteTextView.setText(currentWebView.getUrl());
                // Tabs are saved after every finished page, so the persisted URLs follow the last
                // completed loads.
                saveTabs();

                // Dark mode, the whitelist, the blob hook and the element-removal script are
                // reapplied for each page because a new document starts without them. darkmode and
                // injectJavaScript act on currentWebView, which is not necessarily this view.
                darkmode();
                loadWhitelist();
                injectJavaScript();

                String adBlockerJS =
                        "javascript:(function() { " +
                                "setInterval(function() { " + // Blockiere Elemente mit bestimmten Klassen, IDs oder Attributen
                                "document.querySelectorAll('[id*=\"ad\"], [class*=\"ad\"], [src*=\"ad\"], [href*=\"ad\"], " + // Allgemeine Werbeelemente
                                "iframe[src*=\"ads\"], " + // Iframe-basierte Werbung
                                "div[style*=\"z-index: 999999\"], " + // Pop-ups mit hohem z-index
                                "script[src*=\"doubleclick\"], " + // Google Ads
                                "a[href*=\"googleadservices.com\"], " + // Google Werbenetzwerk
                                "a[href*=\"gclid\"], " + // Google Ads Parameter
                                "iframe[src*=\"googleadservices.com\"]').forEach(function(el) { " + // Entferne Google Ads
                                "el.remove(); " +
                                "}); " +
                                "}, 100); " + // Überprüfe alle 100ms auf neue Anzeigen
                                "})();";

                // Werbeblocker-Skript ausführen
                view.evaluateJavascript(adBlockerJS, null);

                if (url.startsWith("file:///")) {
                    autoCompleteTextView.setText("");
                } else {
                    autoCompleteTextView.setText(webView.getUrl());
                }

                try {
                    // Annahme: url ist ein String, der die PDF-URL enthält
                    Uri uri = Uri.parse(url);

                    // The test reads the address bar text, so any URL containing .pdf, even in a
                    // query string, is handed to an external viewer and the remaining steps are
                    // skipped for this page. Failures, such as having no viewer app, are
                    // swallowed.
                    if (autoCompleteTextView.getText().toString().contains(".pdf")) {
                        // PDF öffnen
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        startActivity(intent);
                        return;
                    }
                } catch (Exception e) {
                }

                try {
                    if (autoCompleteTextView.getText().toString().contains("https://")) {
                        // Dein Text
                        String urlText = autoCompleteTextView.getText().toString();
                        SpannableString spannableString = new SpannableString(urlText);

                        // Grüne Farbe für "https://" anwenden
                        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Den geänderten Text in das AutoCompleteTextView setzen
                        autoCompleteTextView.setText(spannableString);
                    } else if(autoCompleteTextView.getText().toString().contains("http://")) {
                        // Dein Text
                        String urlText = autoCompleteTextView.getText().toString();
                        SpannableString spannableString = new SpannableString(urlText);

                        // Rote Farbe für "http://" anwenden
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Den geänderten Text in das AutoCompleteTextView setzen
                        autoCompleteTextView.setText(spannableString);
                    }   
                }catch (Exception e){

                }

                String domain = Uri.parse(url).getHost();
                if (domain != null) {
                    saveSuggestion(domain.replace("www.", ""));
                    loadSuggestions();
                }


                if (url != null && !url.isEmpty()) {
                    // History records the finished URL with the current epoch milliseconds.
                    WebViewHistory history = new WebViewHistory(url, System.currentTimeMillis());
                    historyManager.addHistory(history);
                }

                // newData is added to both totalSavedData and the stored counter. It is positive
                // only when the HEAD checks report a size and a max-age header.
                long newData = calculateNewSavedData(url);

                if (newData > 0) {
                    totalSavedData += newData;
                    saveSavedData(newData);
                }

                // Hides the keyboard, which may still be open from typing in the address bar, once
                // the page has finished.
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.e("WebView", "HTTP Error: " + errorResponse.getStatusCode());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("WebView", "Error: " + error.getDescription());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();

                if ("about:blank".equals(url)) {
                    return true;
                }

                SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
                String selectedUserAgent = prefs.getString(USER_AGENT_KEY, "Standard");

                WebSettings webSettings = view.getSettings();

                switch (selectedUserAgent) {
                    case "Desktop: Microsoft Edge auf Windows 10:":
                        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36 Edg/131.0.2903.86");
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setSupportZoom(true);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setBuiltInZoomControls(true);
                        break;

                    case "Desktop: Google Chrome auf Windows 10:":
                        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36");
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setSupportZoom(true);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setBuiltInZoomControls(true);
                        break;

                    case "Desktop: Safari auf macOS:":
                        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15");
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setSupportZoom(true);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setBuiltInZoomControls(true);
                        break;

                    case "Desktop: Mozilla Firefox auf Windows 10:":
                        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/109.0");
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setSupportZoom(true);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setBuiltInZoomControls(true);
                        break;

                    case "Mobile: Safari auf iPhone (iOS 17.7):":
                        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 17_7 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
                        break;

                    case "Mobile: Google Chrome auf Android 15:":
                        currentWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                        break;

                    case "Mobile: Samsung Browser auf Android:":
                        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; SAMSUNG SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/17.0 Chrome/87.0.4280.88 Mobile Safari/537.36");
                        break;

                    default:
                        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                        break;
                }


                // OAuth-Redirect abfangen
                if (url.contains("code=")) {
                    Log.d("OAuthRedirect", "Code gefunden");
                    return false; // Erlaubt das Laden der Seite
                }

                // Below Android 6.0, a prefix list decides which URLs go to other apps; from 6.0
                // on, the parsed scheme is compared exactly. For example, tel:123 matches the tel:
                // prefix on old devices and the tel scheme on newer ones.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    List<String> schemes = Arrays.asList(
                            "ftp:", "ftps:", "mailto:", "tel:", "sms:", "intent:",
                            "geo:", "data:", "file:", "content:", "market:", "about:",
                            "javascript:", "ws:", "wss:", "callto:", "skype:", "zoom:",
                            "spotify:", "viber:", "whatsapp:", "tg:", "slack:"
                    );

                    if (schemes.stream().anyMatch(url::startsWith)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            PackageManager packageManager = view.getContext().getPackageManager();

                            // When no app resolves the intent, a store page for the fixed package
                            // name is tried, and a toast is the last resort.
                            if (intent.resolveActivity(packageManager) != null) {
                                view.getContext().startActivity(intent);
                            } else {
                                // Falls keine App installiert ist, öffne den entsprechenden App Store
                                String packageName = "your.package.name"; // Fallback-Paketname, ersetze ihn entsprechend
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                if (marketIntent.resolveActivity(packageManager) != null) {
                                    view.getContext().startActivity(marketIntent);
                                } else {
                                    Toast.makeText(view.getContext(), "Keine App gefunden, um diesen Link zu öffnen.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("market://") || url.contains("play.google.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                            view.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(view.getContext(), "Play Store nicht gefunden.", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                } else {
                    // E-Mail-Links
                    if ("mailto".equals(scheme)) {
                        // ACTION_SENDTO with a mailto URI offers only mail apps, while the tel
                        // branch below uses ACTION_DIAL, which opens the dialer without placing
                        // the call.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri); // Verwandelt den Link in einen E-Mail-Intent
                        startActivity(intent);
                        return true;
                    }
                    if ("maps".equals(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // Telefonnummern-Links
                    else if ("tel".equals(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri); // Verwandelt den Link in einen Anruf
                        startActivity(intent);
                        return true;
                    }

                    else if ("whatsapp".equals(scheme)) { // WhatsApp-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("sgnl".equals(scheme)) { // Signal-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("geo".equals(scheme)) { // Geolocation-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("instagram".equals(scheme)) { // Instagram-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("tg".equals(scheme)) { // Telegram-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("fb".equals(scheme)) { // Facebook-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("sms".equals(scheme)) { // SMS-Links
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if ("elster-secure".equals(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if (!url.startsWith("http") && url.contains("://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            // Nur wie ein Link aus dem Browser: keine feste Komponente, kein Selektor
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                                return true;
                            } else {
                                // Wenn die App nicht installiert ist, versuche die Browser-Fallback-URL
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (fallbackUrl != null) {
                                    Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                    startActivity(fallbackIntent);
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Loading manually and returning true keeps the navigation in this view, with the
                // user agent set above applied to it.
                view.loadUrl(url);
                return true;
            }

        });

        // prefs and selectedUserAgent are read once when this client is created, so
        // onProgressChanged keeps the label that was stored when configureWebView ran for this
        // WebView.
        webView.setWebChromeClient(new WebChromeClient() {


            SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
            String selectedUserAgent = prefs.getString(USER_AGENT_KEY, "Standard");


            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (resultMsg != null && resultMsg.obj != null) {
                    // Erstelle eine neue WebView für das neue Fenster
                    WebView newWebView = new WebView(view.getContext());
                    configureWebView(newWebView);  // Konfiguration der WebView

                    // Set the WebView as transport object in the message
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                    resultMsg.sendToTarget();

                    // Setze den WebViewClient auf die neue WebView
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            String url = request.getUrl().toString();
                            openNewTab(url);
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // Der Tab des Pop-ups ist der zuletzt geöffnete; die Liste läuft mit den Tabs
                            int tab = webViewTabs.size() - 1;
                            while (isRedirectTab.size() <= tab) isRedirectTab.add(false);
                            // about:blank or the matched news read URL marks the newest tab as a
                            // redirect tab, which a back press then closes instead of navigating
                            // back.
                            if ("about:blank".equals(url) || url.contains("news.google.com/read")) {
                                isRedirectTab.set(tab, true);
                            }
                        }
                    });

                    return true;
                }
                return false;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Kamera/Mikrofon nur, wenn der Nutzer es erlaubt
                runOnUiThread(() -> new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Permission")
                        .setMessage(request.getOrigin() + ": " + TextUtils.join(", ", request.getResources()))
                        .setPositiveButton("Allow", (d, which) -> request.grant(request.getResources()))
                        .setNegativeButton("Deny", (d, which) -> request.deny())
                        .show());
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);

                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // Wenn der Desktop-Modus aktiviert ist, setze Desktop-Ansicht
                if (selectedUserAgent.contains("Desktop")) {
                    // Viewport anpassen
                    String js = "javascript:(function(){var meta=document.createElement('meta');meta.name='viewport';meta.content='width=device-width, initial-scale=1.0';document.getElementsByTagName('head')[0].appendChild(meta);})()";
                    currentWebView.loadUrl(js);

                    // Viewport-Breite für den Desktop setzen
                    String setDesktopViewport = "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1280px, initial-scale=' + (document.documentElement.clientWidth / 1280));";
                    currentWebView.evaluateJavascript(setDesktopViewport, null);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                try {
                    int index = webViewTabs.indexOf(view);
                    if (index != -1 && index < favicons.size()) {
                        favicons.set(index, icon);
                    } else if (index != -1) {
                        while (favicons.size() < index) favicons.add(null);
                        favicons.add(icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Standort nur, wenn der Nutzer es erlaubt
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Location")
                        .setMessage(origin)
                        .setPositiveButton("Allow", (d, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("Deny", (d, which) -> callback.invoke(origin, false, false))
                        .show();
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePath;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (view == null || callback == null) return;

                customView = view;
                customViewCallback = callback;

                if (fullscreenContainer != null) {
                    fullscreenContainer.setVisibility(View.VISIBLE);
                    fullscreenContainer.addView(view);
                }

                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    hideSystemUI();
                }
            }

            @Override
            public void onHideCustomView() {
                if (fullscreenContainer != null) {
                    fullscreenContainer.setVisibility(View.GONE);
                    if (customView != null) {
                        fullscreenContainer.removeView(customView);
                    }
                }
                customView = null;

                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    showSystemUI();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                results = new Uri[]{data.getData()};
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }

    // Die Insets-API gibt es erst ab Android 11
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            // Bars hidden this way reappear briefly on a swipe from the screen edge and hide again
            // on their own.
            windowInsetsController.hide(WindowInsets.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    private void showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Restores normal layout inside the system bars and shows them again.
            getWindow().setDecorFitsSystemWindows(true);
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            windowInsetsController.show(WindowInsets.Type.systemBars());
        }
    }



    /**
     * Shows the number of stored tab URLs, and 1 when none is stored.
     */
    private void updateTabButton() {
        int tabCount = 1;
        if (!tabUrls.isEmpty()){
            tabCount = tabUrls.size();
        }
        tabButton.setText(String.valueOf(tabCount));
    }

    /**
     * Lists the tabs in a dialog whose adapter wraps the live tabUrls and favicons lists, so
     * closing a tab from a row changes the real tab state. Tapping a row switches to that tab and
     * dismisses the dialog through the tabDialog field.
     */
    public void showTabOverview(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tabs:");

        ListView listView = new ListView(this);

        TabListAdapter adapter = new TabListAdapter(this, tabUrls, favicons);
        listView.setAdapter(adapter);

        builder.setView(listView);

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            Log.d("TabOverview", "Wechsle zum Tab: " + position);
            currentTabIndex = position;
            switchToTab(currentTabIndex);
            if (tabDialog != null && tabDialog.isShowing()) {
                tabDialog.dismiss();
            }
        });

        builder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());

        // Empties every per-tab list and opens the start page. currentWebView still points at the
        // old tab, so switchToTab inside openNewTab pauses and detaches it before attaching the
        // new one.
        builder.setNeutralButton("Clear All Tabs", (dialog, which) -> {
            webViewTabs.clear();
            tabUrls.clear();
            favicons.clear();
            isRedirectTab.clear();

            String startPage = "file:///android_asset/startpage.html";
            openNewTab(startPage);  // Lade direkt die Startseite

            adapter.notifyDataSetChanged();
        });

        tabDialog = builder.create();

        tabDialog.setOnShowListener(dialogInterface -> {
            Button closeButton = tabDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button clearAllTabsButton = tabDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            if (closeButton != null) {
                closeButton.setTextColor(Color.parseColor("#FFA500"));
            }
            if (clearAllTabsButton != null) {
                clearAllTabsButton.setTextColor(Color.parseColor("#FFA500"));
            }
        });

        tabDialog.show();
    }

    /**
     * Row adapter over the live tab lists. showTabOverview passes them by reference, so removals
     * made by a row's close button are the same removals the activity sees.
     */
    class TabListAdapter extends ArrayAdapter<String> {

        private final Context context;
        private final List<String> urls;
        private final List<Bitmap> favicons;

        public TabListAdapter(Context context, List<String> urls, List<Bitmap> favicons) {
            super(context, R.layout.tab_list_item, urls);
            this.context = context;
            this.urls = urls;
            this.favicons = favicons;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tab_list_item, parent, false);
            }

            ImageView faviconView = convertView.findViewById(R.id.favicon);
            if (position < favicons.size() && favicons.get(position) != null) {
                faviconView.setImageBitmap(favicons.get(position));
            } else {
                faviconView.setImageResource(R.drawable.mylogo);
            }

            TextView tabUrlView = convertView.findViewById(R.id.tab_url);
            String url = urls.get(position);
            if (url.length() > 30) {
                tabUrlView.setText((position + 1) + ". " + url.substring(0, 30) + "...");
            } else {
                tabUrlView.setText((position + 1) + ". " + url);
            }

            ImageButton closeButton = convertView.findViewById(R.id.close_tab);
            // Removes the tab at this row's position from all per-tab lists. When the removed row
            // is at or before the current one, currentTabIndex drops by one, not below 0. With
            // four tabs and current 2, closing 1 makes current 1, the same WebView; closing 3
            // leaves it at 2. An emptied list gets a fresh start page tab.
            closeButton.setOnClickListener(v -> {
                webViewTabs.remove(position);
                tabUrls.remove(position);
                if (position < favicons.size()) favicons.remove(position);
                if (position < isRedirectTab.size()) isRedirectTab.remove(position);

                if (webViewTabs.isEmpty()) {
                    openNewTab("file:///android_asset/startpage.html");
                } else {
                    if (position <= currentTabIndex) currentTabIndex = Math.max(0, currentTabIndex - 1);
                    switchToTab(currentTabIndex);
                }

                updateTabButton();
                notifyDataSetChanged();
                Toast.makeText(context, "Tab closed", Toast.LENGTH_SHORT).show();
            });

            // A focusable child inside a ListView row takes the row's item clicks, so the close
            // button is made non-focusable to keep tab selection working.
            closeButton.setFocusable(false);
            closeButton.setFocusableInTouchMode(false);

            return convertView;
        }
    }

    /**
     * Puts the tab at index on screen; out-of-range indices are logged and ignored. The old
     * WebView is paused and detached first, because a view can have only one parent and addView
     * throws on one that is still attached. The new one is resumed, focused and added to the
     * container, then gets its URL in the bar plus the current user agent and dark mode.
     */
    private void switchToTab(int index) {
        if (index < 0 || index >= webViewTabs.size()) {
            Log.e("TabOverview", "Ungültiger Tab-Index: " + index);
            return;
        }

        // Pause den aktuellen WebView
        if (currentWebView != null) {
            currentWebView.onPause();
        }

        // Entferne den aktuellen WebView nur, wenn er einen Parent hat
        if (currentWebView != null) {
            ViewGroup parentView = (ViewGroup) currentWebView.getParent();
            if (parentView != null) {
                parentView.removeView(currentWebView);
            }
        }

        // Wechsle zum neuen WebView
        currentWebView = webViewTabs.get(index);
        currentTabIndex = index;

        if (currentWebView != null) {
            // WebView reaktivieren
            currentWebView.onResume();
            currentWebView.requestFocus();
        }

        // The view with id webView is used as a ViewGroup container that holds the one attached
        // tab.
        ViewGroup mainContainer = findViewById(R.id.webView);
        if (mainContainer != null) {
            mainContainer.addView(currentWebView);
        }

        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        if (autoCompleteTextView != null && currentWebView != null) {
            autoCompleteTextView.setText(currentWebView.getUrl());
        }

        // The user agent is reapplied on every switch, so a setting changed while the tab was in
        // the background applies to its next request.
        setUserAgentForWebView(webViewTabs.get(index));
        darkmode();
    }





    // Methode, die auf den Klick des "Neuer Tab"-Buttons reagiert
    public void onAddTabClick(View view) {
        String url = "file:///android_asset/startpage.html";
        openNewTab(url);
    }

    /**
     * Writes tabCount, one tabUrl_<i> per tab and CURRENT_TAB_KEY with apply(), which returns at
     * once and writes in the background. Keys for indices beyond the current count, left by
     * earlier saves, stay in the file but are never read, because loadTabs stops at tabCount.
     */
    private void saveTabs() {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Speichere die Anzahl der Tabs
        editor.putInt("tabCount", tabUrls.size());

        // Speichere die Tab-URLs
        for (int i = 0; i < tabUrls.size(); i++) {
            editor.putString("tabUrl_" + i, tabUrls.get(i));
        }

        // Speichere den Index des aktuellen Tabs
        editor.putInt(CURRENT_TAB_KEY, currentTabIndex);

        editor.apply();
    }

    /**
     * Reopens each saved URL through openNewTab, which makes each one current in turn, and only
     * afterwards applies the saved index, so the tab that was current before is shown again. Null
     * entries are skipped.
     */
    private void loadTabs() {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);

        int tabCount = prefs.getInt("tabCount", 0); // Anzahl der Tabs laden

        // Lade alle Tabs aus den SharedPreferences
        for (int i = 0; i < tabCount; i++) {
            String tabUrl = prefs.getString("tabUrl_" + i, null);
            if (tabUrl != null) {
                openNewTab(tabUrl);  // Öffnet die geladenen Tabs
            }
        }

        // Setze den zuletzt genutzten Tab, falls gespeichert
        currentTabIndex = prefs.getInt(CURRENT_TAB_KEY, 0);
        if (!webViewTabs.isEmpty()) {
            switchToTab(currentTabIndex);  // Wechsle zum gespeicherten Tab
        }

        updateTabButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Speichere alle Tabs und ihren Index
        saveTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Den aktuellen WebView fortsetzen
        if (currentWebView != null) {
            currentWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Den aktuellen WebView pausieren
        if (currentWebView != null) {
            currentWebView.onPause();
        }
    }
    @Override
    public void onBackPressed() {
        if (currentTabIndex >= webViewTabs.size()) return;

        WebView currentWebView = webViewTabs.get(currentTabIndex);
        String currentUrl = currentWebView.getUrl();

        // Prüft direkt ob der Tab ein WebChromeClient "Redirect" hatte
        if (currentTabIndex < isRedirectTab.size() && isRedirectTab.get(currentTabIndex)) {
            closeCurrentTab();
            return;
        }

        // Falls die URL "news.google.com/read" enthält, Tab schließen
        if (currentUrl != null && currentUrl.contains("news.google.com/read")) {
            closeCurrentTab();
            return;
        }

        currentWebView.evaluateJavascript("(function() { return document.referrer; })();", referrer -> {
            if (referrer != null && referrer.contains("about:blank")) {
                if (currentWebView.canGoBack()) {
                    currentWebView.goBack();
                } else {
                    closeCurrentTab();
                }
            } else if (currentWebView.canGoBack()) {
                currentWebView.goBack();
            } else {
                closeCurrentTab();
            }
        });
    }

    /**
     * Removes the current tab from every per-tab list. Closing the last tab opens the start page
     * and then finishes, so onDestroy saves that single start tab for the next launch. Otherwise
     * the left neighbour becomes current; closing index 0 keeps index 0, which now holds the
     * former second tab.
     */
    private void closeCurrentTab() {
        if (webViewTabs.isEmpty() || currentTabIndex >= webViewTabs.size()) return;

        webViewTabs.remove(currentTabIndex);
        tabUrls.remove(currentTabIndex);
        if (currentTabIndex < favicons.size()) favicons.remove(currentTabIndex);
        if (currentTabIndex < isRedirectTab.size()) isRedirectTab.remove(currentTabIndex);

        if (webViewTabs.isEmpty()) {
            openNewTab("file:///android_asset/startpage.html");
            finish();
        } else {
            currentTabIndex = Math.max(0, currentTabIndex - 1);
            switchToTab(currentTabIndex);
        }
        updateTabButton();
    }


    // Buttons mit Klick-Listener
    public void onBackClick(View view) {
        if (currentTabIndex >= webViewTabs.size()) return;

        WebView currentWebView = webViewTabs.get(currentTabIndex);

        // 1. Falls der Tab vom WebChromeClient als Redirect erkannt wurde, sofort schließen
        if (currentTabIndex < isRedirectTab.size() && isRedirectTab.get(currentTabIndex)) {
            webViewTabs.remove(currentTabIndex);
            tabUrls.remove(currentTabIndex);
            isRedirectTab.remove(currentTabIndex);

            if (webViewTabs.isEmpty()) {
                openNewTab("file:///android_asset/startpage.html");
                finish();
            } else {
                currentTabIndex = Math.max(0, currentTabIndex - 1);
                switchToTab(currentTabIndex);
            }
            updateTabButton();
            return;
        }

        // 2. Falls die URL "news.google.com/read" enthält, zwei Schritte zurück
        if (currentWebView.getUrl() != null && currentWebView.getUrl().contains("news.google.com/read")) {
            if (currentWebView.canGoBack()) {
                currentWebView.goBack();
                // The second goBack runs 100 ms later through a Handler bound to the current
                // thread's looper, checking canGoBack again at that time.
                new Handler().postDelayed(() -> {
                    if (currentWebView.canGoBack()) {
                        currentWebView.goBack();
                    }
                }, 100);
            }
            return;
        }

        // 3. Falls normal zurück navigiert werden kann, normal zurückgehen
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            // 4. Kein WebView-Backhistory mehr, also Tab schließen (beim letzten Tab wird die App geschlossen)
            closeCurrentTab();
        }
    }



    public void onForwardClick(View view) {
        if (currentWebView != null && currentWebView.canGoForward()) {
            currentWebView.goForward();
        }
    }

    /**
     * The Startseite preference wins when set; an empty or missing value loads the bundled start
     * page.
     */
    public void onHomeClick(View view) {
        if (currentWebView != null) {
            String startPage = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE).getString("Startseite", "");
            currentWebView.loadUrl(startPage.isEmpty() ? "file:///android_asset/startpage.html" : startPage);
        }
    }

    public void onRefreshClick(View view) {
        if (currentWebView != null) {
            currentWebView.reload();
        }
    }

    /**
     * finish() leads to onDestroy, which saves the tabs.
     */
    public void onExitClick(View view) {
        finish();
    }

    public void onUrlEntered(View view) {
        AutoCompleteTextView _autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        String url = _autoCompleteTextView.getText().toString().trim();

        if (!url.isEmpty()) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }

            // Lade die URL in der aktuellen WebView
            if (currentWebView != null) {
                currentWebView.loadUrl(url);
            }
        }
    }

    /**
     * Clears the bar and asks for the keyboard without forcing it.
     */
    public void onDeleteClick(View view) {
        autoCompleteTextView.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onShowMenuClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Menü");
        builder.setMessage("Hier können zusätzliche Funktionen hinzugefügt werden.");
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Acts only when DarkModeEnabled is set. From Android 10 it forces dark rendering through the
     * WebView settings; below that it runs a script over the loaded page. Both paths target
     * currentWebView.
     */
    private void darkmode() {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        boolean isDarkModeEnabled = prefs.getBoolean("DarkModeEnabled", false);

        if (isDarkModeEnabled) {
            // Prüfen, ob das Gerät Android 10 (API 29) oder höher nutzt
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                currentWebView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);  // Dark Mode für Websites erzwingen
            }

            // Für Android-Versionen unterhalb von Android 10 (API < 29)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The script inverts light backgrounds and adjusts text contrast per element,
                // using luminance 0.2126 r + 0.7152 g + 0.0722 b on channels scaled to 0..1. A
                // white background rgb(255, 255, 255) has luminance 1, above 0.5, so it becomes
                // rgb(0,0,0). Black text on it, luminance 0 against a background of 1, is inverted
                // to white. Transparent backgrounds are left alone and count as white for the text
                // test.
                String darkModeJS = "(function() {" +
                        "var elements = document.querySelectorAll('*');" +
                        "for (var i = 0; i < elements.length; i++) {" +
                        "    var element = elements[i];" +
                        "    var style = window.getComputedStyle(element);" +

                        // Hintergrundfarbe invertieren
                        "    var bgColor = style.backgroundColor;" +
                        "    var color = style.color;" +

                        // Invertiere Hintergrundfarbe, wenn die Farbe nicht transparent ist
                        "    if (bgColor !== 'rgba(0, 0, 0, 0)') {" +
                        "        var bgLuminance = getLuminance(bgColor);" +
                        "        if (bgLuminance > 0.5) {" +
                        "            element.style.backgroundColor = invertColor(bgColor);" +
                        "        }" +
                        "    }" +

                        // Textfarbe automatisch anpassen, wenn der Kontrast nicht passt
                        "    if (color !== 'rgba(0, 0, 0, 0)') {" +
                        "        var textLuminance = getLuminance(color);" +
                        "        var bgLuminance = bgColor !== 'rgba(0, 0, 0, 0)' ? getLuminance(bgColor) : 1;" + // Weiß als Standardhintergrundfarbe

                        // Textfarbe invertieren, je nach Helligkeit von Text und Hintergrund
                        "        if (textLuminance > 0.5 && bgLuminance < 0.5) {" +
                        "            element.style.color = invertColor(color);" +  // Textfarbe invertieren
                        "        } else if (textLuminance < 0.5 && bgLuminance > 0.5) {" +
                        "            element.style.color = invertColor(color);" +  // Textfarbe invertieren
                        "        }" +
                        "    }" +
                        "}" +

                        // Helferfunktionen
                        "function invertColor(color) {" +
                        "    color = color.substring(4, color.length - 1).replace(/ /g, '');" +
                        "    color = color.split(',');" +
                        "    var r = 255 - parseInt(color[0]);" +
                        "    var g = 255 - parseInt(color[1]);" +
                        "    var b = 255 - parseInt(color[2]);" +
                        "    return 'rgb(' + r + ',' + g + ',' + b + ')';" +
                        "}" +

                        "function getLuminance(color) {" +
                        "    color = color.substring(4, color.length - 1).replace(/ /g, '');" +
                        "    color = color.split(',');" +
                        "    var r = parseInt(color[0]) / 255;" +
                        "    var g = parseInt(color[1]) / 255;" +
                        "    var b = parseInt(color[2]) / 255;" +
                        "    return 0.2126 * r + 0.7152 * g + 0.0722 * b;" +
                        "}" +

                        "})();";

                // Das JavaScript in der WebView ausführen
                currentWebView.evaluateJavascript(darkModeJS, null);
            }
        }
    }




    /**
     * Maps each menu item id to an action. Every handled item returns true, and unknown ids return
     * false.
     */
    private void showPopupMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(MainActivity.this, anchorView);

        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.option1:
                        // Aktion für Option 1
                        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        Toast.makeText(MainActivity.this, "Settings", Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.option2:
                        // The translation page gets the device language as both interface and
                        // target language, auto-detects the source language, and receives the
                        // current URL encoded as the u parameter.
                        String currentLanguage = Locale.getDefault().getLanguage();
                        String translateUrl = "https://translate.google.com/translate?hl=" + currentLanguage + "&sl=auto&tl=" + currentLanguage + "&u=" + Uri.encode(currentWebView.getUrl());
                        currentWebView.loadUrl(translateUrl);
                        Toast.makeText(MainActivity.this, "Translate", Toast.LENGTH_SHORT).show();
                        return true;

                    case R.id.option3:
                        // Shares the page title as the subject and the URL as the text through the
                        // system chooser.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        String pageTitle = currentWebView.getTitle();
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, pageTitle);

                        String pageUrl = currentWebView.getUrl();
                        shareIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);

                        startActivity(Intent.createChooser(shareIntent, "Share with"));

                        Toast.makeText(MainActivity.this, "Option 3 ausgewählt", Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.option4:
                        String url = currentWebView.getUrl();
                        if (url != null && !url.isEmpty()) {
                            if (url.startsWith("file:///")) {
                                Intent fileIntent = new Intent(MainActivity.this, LocalSourceCodeActivity.class);
                                fileIntent.putExtra("filePath", url);
                                startActivity(fileIntent);
                            } else {
                                Intent webIntent = new Intent(MainActivity.this, SourceCodeActivity.class);
                                webIntent.putExtra("url", url);
                                startActivity(webIntent);
                            }
                        }
                        return true;
                    case R.id.option5:
                        // Opens a start page tab unless a bundled asset page is already shown,
                        // then finishes, so onDestroy saves a tab list whose current entry is a
                        // start page.
                        if (!currentWebView.getUrl().contains("file:///android_asset")) {
                            openNewTab("file:///android_asset/startpage.html");
                        }
                        finish();
                        return true;
                    case R.id.option6:
                        Intent intent1 = new Intent(MainActivity.this, HistoryActivity.class);
                        startActivity(intent1);
                        return true;
                    case R.id.option7:
                        try{
                            // Adds the current host to the whitelist, reloads the list into memory
                            // and reloads the page, so its requests now skip filtering. Errors are
                            // swallowed.
                            saveHost();
                            loadWhitelist();
                            currentWebView.reload();
                        } catch (Exception e) {
                        }
                        return true;
                    case R.id.option8:
                        Intent intent2 = new Intent(MainActivity.this, WhitelistActivity.class);
                        startActivity(intent2);
                        return true;
                    case R.id.option9:
                        showSavingsDialog();
                        return true;
                    case R.id.option10:
                        addShortcut();
                        return true;
                    case R.id.option11:
                        // Loads the bundled QR page in the current tab.
                        currentWebView.loadUrl("file:///android_asset/qr.html");
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show(); // Zeigt das PopupMenu
    }

    /**
     * Runs on AsyncTask's shared serial background executor. A stored host set younger than one
     * day is merged into adHosts. Otherwise the list is downloaded, and every line of the form
     * ||host^ adds the text between the leading bars and the first caret, so ||a.test^$third-party
     * yields a.test. The result is stored with the current time, and isAdListLoaded is set only
     * after adHosts is filled. Any failure is logged and leaves the flag unchanged.
     */
    private void loadAdList() {
        AsyncTask.execute(() -> {
            SharedPreferences prefs = getSharedPreferences("AdBlockerPrefs", MODE_PRIVATE);
            Set<String> savedHosts = prefs.getStringSet(KEY_AD_HOSTS, null);
            long lastUpdateTime = prefs.getLong(KEY_LAST_UPDATE, 0);
            long currentTime = System.currentTimeMillis();

            // A missing cache or an age of 86,400,000 ms, one day, or more triggers a fresh
            // download.
            if (savedHosts != null && (currentTime - lastUpdateTime) < TimeUnit.DAYS.toMillis(1)) {
                adHosts.addAll(savedHosts);
                isAdListLoaded = true;
                Log.d(TAG, "Ad list loaded from cache. Total entries: " + adHosts.size());
            } else {
                try {
                    URL url = new URL(EASYLIST_URL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("||") && line.contains("^")) {
                            String host = line.substring(2, line.indexOf("^"));
                            adHosts.add(host);
                        }
                    }
                    reader.close();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet(KEY_AD_HOSTS, adHosts);
                    editor.putLong(KEY_LAST_UPDATE, currentTime);
                    editor.apply();

                    isAdListLoaded = true;
                    Log.d(TAG, "Ad list loaded from network. Total entries: " + adHosts.size());
                } catch (Exception e) {
                    Log.e(TAG, "Error loading ad list", e);
                }
            }
        });
    }

    /**
     * Tests every stored host as a plain substring of the full URL. The cost grows with the list
     * size, and a host matches wherever it appears, including inside a path or query string.
     */
    private boolean isAdUrl(String url) {
        for (String adHost : adHosts) {
            if (url.contains(adHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set by loadWhitelist; other methods use local preference objects.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Rebuilds whitelist from the HOSTS_KEY string. Entries are split on commas with any
     * surrounding spaces and lower-cased, and entries containing characters other than letters,
     * digits, dot and hyphen are rejected. For "a.test, b_c.test ,X" the list becomes a.test and
     * x. An empty or blank string empties the list.
     */
    private void loadWhitelist() {
        sharedPreferences = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        if (sharedPreferences == null) {
            System.err.println("SharedPreferences ist null. Whitelist kann nicht geladen werden.");
            return;
        }

        savedHosts = sharedPreferences.getString(HOSTS_KEY, "");

        // Überprüfen, ob die savedHosts nicht null oder leer sind
        if (savedHosts != null && !savedHosts.trim().isEmpty()) {
            // Whitelist löschen, um sicherzustellen, dass doppelte Einträge nicht hinzugefügt werden
            whitelist.clear();

            // Hosts aufteilen und überprüfen, ob sie gültig sind
            String[] hostArray = savedHosts.split("\\s*,\\s*"); // Aufteilen nach Kommas und Leerzeichen
            for (String host : hostArray) {
                try {
                    // Nur gültige Domainzeichen zulassen
                    if (!host.isEmpty() && host.matches("^[a-zA-Z0-9.-]+$")) {
                        whitelist.add(host.toLowerCase()); // Alle Hosts in Kleinbuchstaben speichern
                    } else {
                        System.err.println("Ungültiger Host in der Whitelist: " + host);
                    }
                } catch (Exception e) {
                    System.err.println("Fehler beim Verarbeiten des Hosts: " + host + " - " + e.getMessage());
                }
            }
            System.out.println("Whitelist erfolgreich geladen: " + whitelist);
        } else {
            System.out.println("Keine Hosts in der Whitelist.");
            whitelist.clear();
        }
    }


    private void saveHost() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        String pageUrl = currentWebView.getUrl().replace("www.", "");

        if (pageUrl != null) {
            String hostName = Uri.parse(pageUrl).getHost();
            if (hostName != null) {
                savedHosts = sharedPreferences.getString(HOSTS_KEY, "");
                if (!Arrays.asList(savedHosts.split("\\s*,\\s*")).contains(hostName)) {
                    savedHosts = savedHosts.isEmpty() ? hostName : savedHosts + ", " + hostName;
                    sharedPreferences.edit().putString(HOSTS_KEY, savedHosts).apply();
                    Toast.makeText(this, savedHosts, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Exact, case-insensitive host match only; subdomains are handled by isWhitelistedSubdomain.
     * Null, blank or hostless URLs are not whitelisted.
     */
    private boolean isWhitelisted(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false; // Wenn keine URL vorhanden ist, direkt zurückgeben
        }

        // Host aus der URL extrahieren
        try {
            String host = Uri.parse(url).getHost();

            // Prüfen, ob der Host gültig ist und in der Whitelist steht
            if (host != null && !host.isEmpty()) {
                String hostLowerCase = host.toLowerCase(); // Im Kleinbuchstaben umwandeln für konsistentes Vergleichen

                // Prüfen, ob der Host direkt in der Whitelist steht
                if (whitelist.contains(hostLowerCase)) {
                    return true; // Whitelisted
                }
            }
        } catch (Exception e) {
            // Fehlerbehandlung für ungültige URLs
            Log.e("Whitelist", "Fehler beim Parsen der URL: " + e.getMessage());
        }

        return false; // Wenn nichts passt, ist die URL nicht in der Whitelist
    }

    // Vorschlag speichern
    private void saveSuggestion(String domain) {
        try {
            Set<String> suggestions = new HashSet<>(loadSuggestionList());
            if (suggestions.add(domain)) { // Nur speichern, wenn der Vorschlag neu ist
                BufferedWriter writer = new BufferedWriter(new FileWriter(suggestionFile, true));
                writer.write(domain);
                writer.newLine();
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Vorschlagsliste aus der Datei laden
    private ArrayList<String> loadSuggestionList() {
        ArrayList<String> suggestionList = new ArrayList<>();
        if (suggestionFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(suggestionFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    suggestionList.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return suggestionList;
    }

    // Vorschläge in AutoCompleteTextView setzen
    private void loadSuggestions() {
        ArrayList<String> suggestionList = loadSuggestionList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                suggestionList
        );
        autoCompleteTextView.setAdapter(adapter);
        // A threshold of 1 shows matching suggestions from the first typed character.
        autoCompleteTextView.setThreshold(1);
    }


    /**
     * Formats each stored entry as its URL, a dash and its raw timestamp value for a simple list
     * adapter.
     */
    private void updateHistoryList() {
        List<String> historyList = new ArrayList<>();
        for (WebViewHistory history : historyManager.getHistory()) {
            historyList.add(history.getUrl() + " - " + history.getTimestamp());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyList);
        historyListView.setAdapter(adapter);
    }

    /**
     * Does nothing until the page has a favicon and a URL; the icon is scaled to 128x128. From
     * Android 8.0 it requests a pinned shortcut whose id is the URL, so pinning the same URL again
     * reuses that id. Older versions broadcast the launcher's install-shortcut intent. Both launch
     * MainActivity with ACTION_VIEW, which handleIntent turns into a new tab.
     */
    private void addShortcut() {
        if (currentWebView.getFavicon() != null) {
            Bitmap favicon = currentWebView.getFavicon();
            Bitmap scaledFavicon = Bitmap.createScaledBitmap(favicon, 128, 128, true);
            String currentUrl = currentWebView.getUrl();
            if (currentUrl != null && !currentUrl.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, currentUrl);
                    builder.setShortLabel(currentWebView.getTitle());
                    builder.setLongLabel(currentWebView.getTitle());
                    builder.setIcon(Icon.createWithBitmap(scaledFavicon));

                    Intent shortcutIntent = new Intent(this, MainActivity.class);
                    shortcutIntent.setAction(Intent.ACTION_VIEW);
                    shortcutIntent.setData(Uri.parse(currentUrl));

                    builder.setIntent(shortcutIntent);
                    ShortcutInfo shortcutInfo = builder.build();

                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                } else {
                    Intent shortcutIntent = new Intent(this, MainActivity.class);
                    shortcutIntent.setAction(Intent.ACTION_VIEW);
                    shortcutIntent.setData(Uri.parse(currentUrl));

                    Intent addShortcutIntent = new Intent();
                    addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, currentWebView.getTitle());
                    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledFavicon);

                    sendBroadcast(addShortcutIntent);
                }
            }
        }
    }

    private boolean isTrackerUrl(String url) {
        return false;
    }

    /**
     * Returns true as soon as any pattern occurs anywhere in the URL; a script path ending in
     * gtm.js?id=1 matches the gtm.js entry. The array is rebuilt on each call, and repeated
     * entries do not change the result.
     */
    private boolean isTrackerScript(String url) {
        String[] trackerScripts = {
                "analytics.js", // Google Analytics
                "gtag.js", // Google Analytics
                "ga.js", // Google Analytics
                "collect", // Google Analytics
                "gtm.js", // Google Tag Manager
                "gtm-start.js", // Google Tag Manager
                "gtm-load.js", // Google Tag Manager
                "gtm-error.js", // Google Tag Manager
                "gtm-event.js", // Google Tag Manager
                "gtm-click.js", // Google Tag Manager
                "gtm-scroll.js", // Google Tag Manager
                "gtm-form.js", // Google Tag Manager
                "gtm-timer.js", // Google Tag Manager
                "gtm-link.js", // Google Tag Manager
                "ads.js", // Google Ads
                "adsbygoogle.js", // Google AdSense
                "pagead/js/adsbygoogle.js", // Google AdSense
                "pagead/landing.js", // Google AdSense
                "pagead/conversion.js", // Google Ads
                "doubleclick.js", // Google DoubleClick
                "dfp.js", // DoubleClick for Publishers
                "fls.doubleclick.net", // Google DoubleClick
                "recaptcha/api.js", // Google reCAPTCHA
                "recaptcha/enterprise.js", // Google reCAPTCHA Enterprise
                "googleoptimize.com/optimize.js", // Google Optimize
                "googleusercontent.com/gtv/", // Google User Tracking
                "google.com/pagead/", // Google Ads Tracking
                "google.com/ads/", // Google Ads Tracking
                "google.com/tagmanager/", // Google Tag Manager
                "fbq.js", // Facebook Pixel
                "fbevents.js", // Facebook Pixel
                "connect.facebook.net/en_US/fbevents.js", // Facebook Pixel
                "connect.facebook.net/en_US/fbq.js", // Facebook Pixel
                "facebook.com/tr/", // Facebook Tracking
                "facebook.com/impression/", // Facebook Tracking
                "facebook.com/event/", // Facebook Tracking
                "facebook.com/audience/", // Facebook Tracking
                "facebook.com/conversion/", // Facebook Tracking
                "twq.js", // Twitter Pixel
                "platform.twitter.com/widgets.js", // Twitter Pixel
                "analytics.twitter.com/", // Twitter Analytics
                "t.co/", // Twitter Link Tracking
                "twitter.com/impression/", // Twitter Tracking
                "twitter.com/event/", // Twitter Tracking
                "bat.bing.com/bat.js", // Microsoft Ads UET
                "bat.bing.com/action/", // Microsoft Ads UET
                "bat.bing.com/event/", // Microsoft Ads UET
                "bat.bing.com/impression/", // Microsoft Ads UET
                "bat.bing.com/conversion/", // Microsoft Ads UET
                "linkedin.com/analytics/", // LinkedIn Tracking
                "linkedin.com/impression/", // LinkedIn Tracking
                "linkedin.com/event/", // LinkedIn Tracking
                "linkedin.com/conversion/", // LinkedIn Tracking
                "amazon-adsystem.com/aax2/apstag.js", // Amazon Ads
                "amazon-adsystem.com/aax2/ads.js", // Amazon Ads
                "amazon-adsystem.com/aax2/click/", // Amazon Tracking
                "amazon-adsystem.com/aax2/impression/", // Amazon Tracking
                "amazon-adsystem.com/aax2/event/", // Amazon Tracking
                "amazon-adsystem.com/aax2/conversion/", // Amazon Tracking
                "adobe.com/launch.js", // Adobe Launch
                "adobe.com/analytics.js", // Adobe Analytics
                "adobe.com/target.js", // Adobe Target
                "adobe.com/audiencemanager.js", // Adobe Audience Manager
                "sc.omtrdc.net", // Adobe Marketing Cloud
                "stats.adobe.com/", // Adobe Tracking
                "metrics.adobe.com/", // Adobe Tracking
                "piwik.js", // Matomo (Piwik)
                "matomo.js", // Matomo
                "matomo.example.com/piwik.js", // Matomo
                "matomo.example.com/matomo.js", // Matomo
                "matomo.example.com/piwik.php", // Matomo
                "matomo.example.com/matomo.php", // Matomo
                "hotjar.com/hj.js", // Hotjar
                "hotjar.com/recording/", // Hotjar Tracking
                "hotjar.com/survey/", // Hotjar Tracking
                "hotjar.com/feedback/", // Hotjar Tracking
                "crazyegg.com/script.js", // Crazy Egg
                "crazyegg.com/recording/", // Crazy Egg Tracking
                "crazyegg.com/heatmap/", // Crazy Egg Tracking
                "optimizely.com/js/optimizely.js", // Optimizely
                "optimizely.com/event/", // Optimizely Tracking
                "optimizely.com/impression/", // Optimizely Tracking
                "clicktale.net/clicktale.js", // ClickTale
                "clicktale.net/recording/", // ClickTale Tracking
                "clicktale.net/heatmap/", // ClickTale Tracking
                "addthis.com/widget.js", // AddThis
                "addthis.com/share/", // AddThis Tracking
                "addthis.com/event/", // AddThis Tracking
                "sharethis.com/button.js", // ShareThis
                "sharethis.com/share/", // ShareThis Tracking
                "sharethis.com/event/", // ShareThis Tracking
                "scorecardresearch.com/beacon.js", // Scorecard Research
                "scorecardresearch.com/event/", // Scorecard Research Tracking
                "scorecardresearch.com/impression/", // Scorecard Research Tracking
                "quantserve.com/quant.js", // Quantcast
                "quantserve.com/event/", // Quantcast Tracking
                "quantserve.com/impression/", // Quantcast Tracking
                "chartbeat.com/chartbeat.js", // Chartbeat
                "chartbeat.com/event/", // Chartbeat Tracking
                "chartbeat.com/impression/", // Chartbeat Tracking
                "mixpanel.com/lib/mixpanel.js", // Mixpanel
                "mixpanel.com/event/", // Mixpanel Tracking
                "mixpanel.com/impression/", // Mixpanel Tracking
                "amplitude.com/amplitude.js", // Amplitude
                "amplitude.com/event/", // Amplitude Tracking
                "amplitude.com/impression/", // Amplitude Tracking
                "intercom.com/widget.js", // Intercom
                "intercom.com/event/", // Intercom Tracking
                "intercom.com/impression/", // Intercom Tracking
                "fullstory.com/fs.js", // FullStory
                "fullstory.com/recording/", // FullStory Tracking
                "fullstory.com/event/", // FullStory Tracking
                "sentry.io/sentry.js", // Sentry
                "sentry.io/event/", // Sentry Tracking
                "sentry.io/impression/", // Sentry Tracking
                "tracking.js", // Generische Tracking-Skripte
                "analytics.js", // Generische Tracking-Skripte
                "stats.js", // Generische Tracking-Skripte
                "metrics.js", // Generische Tracking-Skripte
                "log.js", // Generische Tracking-Skripte
                "event.js", // Generische Tracking-Skripte
                "impression.js", // Generische Tracking-Skripte
                "conversion.js", // Generische Tracking-Skripte
                "pixel.js", // Generische Tracking-Skripte
                "beacon.js", // Generische Tracking-Skripte
                "tag.js", // Generische Tracking-Skripte
                "script.js", // Generische Tracking-Skripte
                "segment.com/analytics.js", // Segment
                "segment.com/event/", // Segment Tracking
                "segment.com/impression/", // Segment Tracking
                "segment.com/conversion/", // Segment Tracking
                "heap.io/heap.js", // Heap
                "heap.io/event/", // Heap Tracking
                "heap.io/impression/", // Heap Tracking
                "heap.io/conversion/", // Heap Tracking
                "kissmetrics.com/km.js", // KISSmetrics
                "kissmetrics.com/event/", // KISSmetrics Tracking
                "kissmetrics.com/impression/", // KISSmetrics Tracking
                "kissmetrics.com/conversion/", // KISSmetrics Tracking
                "mouseflow.com/mouseflow.js", // Mouseflow
                "mouseflow.com/recording/", // Mouseflow Tracking
                "mouseflow.com/heatmap/", // Mouseflow Tracking
                "mouseflow.com/event/", // Mouseflow Tracking
                "mouseflow.com/impression/", // Mouseflow Tracking
                "mouseflow.com/conversion/", // Mouseflow Tracking
                "inspectlet.com/inspectlet.js", // Inspectlet
                "inspectlet.com/recording/", // Inspectlet Tracking
                "inspectlet.com/heatmap/", // Inspectlet Tracking
                "inspectlet.com/event/", // Inspectlet Tracking
                "inspectlet.com/impression/", // Inspectlet Tracking
                "inspectlet.com/conversion/", // Inspectlet Tracking
                "luckyorange.com/luckyorange.js", // Lucky Orange
                "luckyorange.com/recording/", // Lucky Orange Tracking
                "luckyorange.com/heatmap/", // Lucky Orange Tracking
                "luckyorange.com/event/", // Lucky Orange Tracking
                "luckyorange.com/impression/", // Lucky Orange Tracking
                "luckyorange.com/conversion/", // Lucky Orange Tracking
                "pingdom.com/rum.js", // Pingdom RUM
                "pingdom.com/event/", // Pingdom RUM Tracking
                "pingdom.com/impression/", // Pingdom RUM Tracking
                "pingdom.com/conversion/", // Pingdom RUM Tracking
                "newrelic.com/rum.js", // New Relic RUM
                "newrelic.com/event/", // New Relic RUM Tracking
                "newrelic.com/impression/", // New Relic RUM Tracking
                "newrelic.com/conversion/", // New Relic RUM Tracking
                "datadoghq.com/rum.js", // Datadog RUM
                "datadoghq.com/event/", // Datadog RUM Tracking
                "datadoghq.com/impression/", // Datadog RUM Tracking
                "datadoghq.com/conversion/", // Datadog RUM Tracking
                "appdynamics.com/rum.js", // AppDynamics RUM
                "appdynamics.com/event/", // AppDynamics RUM Tracking
                "appdynamics.com/impression/", // AppDynamics RUM Tracking
                "appdynamics.com/conversion/", // AppDynamics RUM Tracking
                "dynatrace.com/rum.js", // Dynatrace RUM
                "dynatrace.com/event/", // Dynatrace RUM Tracking
                "dynatrace.com/impression/", // Dynatrace RUM Tracking
                "dynatrace.com/conversion/", // Dynatrace RUM Tracking
                "raygun.io/rum.js", // Raygun RUM
                "raygun.io/event/", // Raygun RUM Tracking
                "raygun.io/impression/", // Raygun RUM Tracking
                "raygun.io/conversion/", // Raygun RUM Tracking
                "logrocket.com/logrocket.js", // LogRocket
                "logrocket.com/recording/", // LogRocket Tracking
                "logrocket.com/event/", // LogRocket Tracking
                "logrocket.com/impression/", // LogRocket Tracking
                "logrocket.com/conversion/", // LogRocket Tracking
                "rollbar.com/rollbar.js", // Rollbar
                "rollbar.com/event/", // Rollbar Tracking
                "rollbar.com/impression/", // Rollbar Tracking
                "rollbar.com/conversion/", // Rollbar Tracking
                "bugsnag.com/bugsnag.js", // Bugsnag
                "bugsnag.com/event/", // Bugsnag Tracking
                "bugsnag.com/impression/", // Bugsnag Tracking
                "bugsnag.com/conversion/", // Bugsnag Tracking
                "airbrake.io/airbrake.js", // Airbrake
                "airbrake.io/event/", // Airbrake Tracking
                "airbrake.io/impression/", // Airbrake Tracking
                "airbrake.io/conversion/", // Airbrake Tracking
                "trackjs.com/track.js", // TrackJS
                "trackjs.com/event/", // TrackJS Tracking
                "trackjs.com/impression/", // TrackJS Tracking
                "trackjs.com/conversion/", // TrackJS Tracking
                "errorception.com/errorception.js", // Errorception
                "errorception.com/event/", // Errorception Tracking
                "errorception.com/impression/", // Errorception Tracking
                "errorception.com/conversion/", // Errorception Tracking
                "splunk.com/rum.js", // Splunk RUM
                "splunk.com/event/", // Splunk RUM Tracking
                "splunk.com/impression/", // Splunk RUM Tracking
                "splunk.com/conversion/", // Splunk RUM Tracking
                "elastic.co/rum.js", // Elastic RUM
                "elastic.co/event/", // Elastic RUM Tracking
                "elastic.co/impression/", // Elastic RUM Tracking
                "elastic.co/conversion/", // Elastic RUM Tracking
                "sumologic.com/rum.js", // Sumologic RUM
                "sumologic.com/event/", // Sumologic RUM Tracking
                "sumologic.com/impression/", // Sumologic RUM Tracking
                "sumologic.com/conversion/", // Sumologic RUM Tracking
                "loggly.com/rum.js", // Loggly RUM
                "loggly.com/event/", // Loggly RUM Tracking
                "loggly.com/impression/", // Loggly RUM Tracking
                "loggly.com/conversion/", // Loggly RUM Tracking
                "papertrailapp.com/rum.js", // Papertrail RUM
                "papertrailapp.com/event/", // Papertrail RUM Tracking
                "papertrailapp.com/impression/", // Papertrail RUM Tracking
                "papertrailapp.com/conversion/", // Papertrail RUM Tracking
                "logentries.com/rum.js", // Logentries RUM
                "logentries.com/event/", // Logentries RUM Tracking
                "logentries.com/impression/", // Logentries RUM Tracking
                "logentries.com/conversion/", // Logentries RUM Tracking
                "graylog.org/rum.js", // Graylog RUM
                "graylog.org/event/", // Graylog RUM Tracking
                "graylog.org/impression/", // Graylog RUM Tracking
                "graylog.org/conversion/", // Graylog RUM Tracking
                "fluentd.org/rum.js", // Fluentd RUM
                "fluentd.org/event/", // Fluentd RUM Tracking
                "fluentd.org/impression/", // Fluentd RUM Tracking
                "fluentd.org/conversion/", // Fluentd RUM Tracking
                "logstash.net/rum.js", // Logstash RUM
                "logstash.net/event/", // Logstash RUM Tracking
                "logstash.net/impression/", // Logstash RUM Tracking
                "logstash.net/conversion/", // Logstash RUM Tracking
                "kibana.org/rum.js", // Kibana RUM
                "kibana.org/event/", // Kibana RUM Tracking
                "kibana.org/impression/", // Kibana RUM Tracking
                "kibana.org/conversion/", // Kibana RUM Tracking
                "grafana.com/rum.js", // Grafana RUM
                "grafana.com/event/", // Grafana RUM Tracking
                "grafana.com/impression/", // Grafana RUM Tracking
                "grafana.com/conversion/", // Grafana RUM Tracking
                "prometheus.io/rum.js", // Prometheus RUM
                "prometheus.io/event/", // Prometheus RUM Tracking
                "prometheus.io/impression/", // Prometheus RUM Tracking
                "prometheus.io/conversion/", // Prometheus RUM Tracking
                "jaeger.org/rum.js", // Jaeger RUM
                "jaeger.org/event/", // Jaeger RUM Tracking
                "jaeger.org/impression/", // Jaeger RUM Tracking
                "jaeger.org/conversion/", // Jaeger RUM Tracking
                "zipkin.io/rum.js", // Zipkin RUM
                "zipkin.io/event/", // Zipkin RUM Tracking
                "zipkin.io/impression/", // Zipkin RUM Tracking
                "zipkin.io/conversion/", // Zipkin RUM Tracking
                "opentracing.io/rum.js", // OpenTracing RUM
                "opentracing.io/event/", // OpenTracing RUM Tracking
                "opentracing.io/impression/", // OpenTracing RUM Tracking
                "opentracing.io/conversion/", // OpenTracing RUM Tracking
                "opencensus.io/rum.js", // OpenCensus RUM
                "opencensus.io/event/", // OpenCensus RUM Tracking
                "opencensus.io/impression/", // OpenCensus RUM Tracking
                "opencensus.io/conversion/", // OpenCensus RUM Tracking
                "opentelemetry.io/rum.js", // OpenTelemetry RUM
                "opentelemetry.io/event/", // OpenTelemetry RUM Tracking
                "opentelemetry.io/impression/", // OpenTelemetry RUM Tracking
                "opentelemetry.io/conversion/" // OpenTelemetry RUM Tracking
        };

        for (String trackerScript : trackerScripts) {
            if (url.contains(trackerScript)) {
                return true; // Wenn ein Tracker für `url` gefunden wird, gib `true` zurück
            }
        }
        return false; // Kein Tracker gefunden, also `false` zurückgeben
    }

    // Methode zum Anzeigen des Dialogs mit den gesparten Daten
    private void showSavingsDialog() {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        long savedData = prefs.getLong(KEY_SAVED_DATA, 0);

        // Ergebnis in MB und GB berechnen
        double savedDataInMB = savedData / (1024.0 * 1024.0);  // Umrechnung von Bytes in MB
        double savedDataInGB = savedData / (1024.0 * 1024.0 * 1024.0);  // Umrechnung von Bytes in GB

        // Rundung der Werte auf zwei Dezimalstellen
        String formattedMB = String.format("%.2f", savedDataInMB);
        String formattedGB = String.format("%.2f", savedDataInGB);

        // AlertDialog erstellen und anzeigen
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Your saved Datavolume")
                .setMessage("Saved 📶: " + formattedMB + " MB / " + formattedGB + " GB")
                .setPositiveButton("OK", null)  // Kein Handler nötig
                .setNegativeButton("Reset", (dialogInterface, which) -> {
                    // Reset-Button: Setze saved data auf 0
                    resetSavedData();
                })
                .show();

        int color = Color.parseColor("#FFA500");
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(color);
        }
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(color);
        }
    }

    // Methode zum Zurücksetzen der gespeicherten Daten
    private void resetSavedData() {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_SAVED_DATA, 0);
        editor.apply();

        totalSavedData = 0;  // Setze den globalen Wert auf 0
        Toast.makeText(this, "Saved data reset!", Toast.LENGTH_SHORT).show();
    }

    // Hilfsmethode zum Lesen des Streams
    private byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        return baos.toByteArray();
    }


    // Methode zum Speichern der gesparten Daten
    private void saveSavedData(long savedData) {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        long currentSavedData = prefs.getLong(KEY_SAVED_DATA, 0);
        long newSavedData = currentSavedData + savedData;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_SAVED_DATA, newSavedData);
        editor.apply();
        Log.d("BrowserDebug", "Gespeichert: " + newSavedData);
    }

    // Methode zum Laden der gespeicherten Daten
    private void loadSavedData() {
        SharedPreferences prefs = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        totalSavedData = prefs.getLong(KEY_SAVED_DATA, 0);
    }

    /**
     * Returns the HEAD-reported size only when isLoadedFromCache agrees, and 0 otherwise. An
     * unknown length comes back as -1 and is dropped by the callers' greater-than-zero checks.
     */
    private long calculateNewSavedData(String url) {
        long savedData = calculateResourceSize(url);
        if (isLoadedFromCache(url)) {
            return savedData;
        }
        return 0;
    }


    /**
     * Sends a HEAD request and answers true when the response's Cache-Control header contains
     * max-age, as in "public, max-age=600". A missing header, no-store or any exception gives
     * false. It judges whether the resource is cacheable; it does not inspect WebView's cache.
     */
    private boolean isLoadedFromCache(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();

            // Überprüfe die Cache-Control-Header
            String cacheControl = connection.getHeaderField("Cache-Control");
            connection.disconnect();

            // Wenn die Cache-Control-Header auf einen Cache schließen lassen
            if (cacheControl != null && cacheControl.contains("max-age")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the Content-Length from a HEAD request: -1 when the server sends none, and 0 on any
     * exception.
     */
    private long calculateResourceSize(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();

            long size = connection.getContentLengthLong();
            connection.disconnect();
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Converts bytes to MB and rounds to two decimals: 1,572,864 bytes is exactly 1.5, and
     * 1,234,567 bytes is about 1.1774 MB, which becomes 117.74, rounds to 118 and returns 1.18.
     */
    private double calculateDataSavings(int newData) {

        // Umrechnung von Bytes in MB
        double savedDataInMB = newData / (1024.0 * 1024.0);

        // Runden auf zwei Dezimalstellen
        return Math.round(savedDataInMB * 100) / 100.0;
    }

    /**
     * Creates the channel on each call from Android 8.0, which the platform allows for an existing
     * id. The fixed notification id 1 makes each new savings notification replace the previous
     * one.
     */
    private void showNotification(double saved_data) {
        String message = "Datenersparnis: " + saved_data + " MB";

        // Notification erstellen und anzeigen
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("data_savings_channel", "Datenersparnis", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "data_savings_channel")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Browser Datenersparnis")
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notificationManager.notify(1, builder.build());
    }

    /**
     * Same label mapping as elsewhere, but the desktop extras are applied afterwards for any label
     * containing Desktop. All four desktop choices therefore get overview mode, wide viewport and
     * pinch zoom without on-screen buttons.
     */
    private void setUserAgentForWebView(WebView webView) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
        String selectedUserAgent = sharedPreferences.getString(USER_AGENT_KEY, "Standard");

        switch (selectedUserAgent) {
            case "Mobile: Safari auf iPhone (iOS 17.7):":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 17_7 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
                break;

            case "Mobile: Google Chrome auf Android 15:":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                break;

            case "Mobile: Samsung Browser auf Android:":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10; SAMSUNG SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/17.0 Chrome/87.0.4280.88 Mobile Safari/537.36");
                break;

            case "Desktop: Google Chrome auf Windows 10:":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36");
                break;

            case "Desktop: Mozilla Firefox auf Windows 10:":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/109.0");
                break;

            case "Desktop: Microsoft Edge auf Windows 10:":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.0.0 Safari/537.36 Edg/131.0.2903.86");
                break;

            case "Desktop: Safari auf macOS:":
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15");
                break;

            default:
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 15; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.6998 Mobile Safari/537.36");
                break;
        }

        if (selectedUserAgent.contains("Desktop")) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }
    }
}
