/*
 * Checks one page in the background against the phishing feed. doInBackground streams the feed and
 * returns true at the first trimmed line equal to the page URL, and returns false on any
 * exception. onPostExecute runs on the main thread and, on a match, logs, warns with a toast and
 * leaves the page.
 */
package de.my.mybrowser;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Prüft eine geladene Seite im Hintergrund gegen den OpenPhish-Feed (eine URL pro Zeile)
public class OpenPhishCheck extends AsyncTask<Void, Void, Boolean> {
    /**
     * Not final, so it can be repointed; BrowserTestBase sets it to a local port with no server
     * before each test.
     */
    static String FEED_URL = "https://openphish.com/feed.txt";

    private final WebView view;
    private final String url;

    public OpenPhishCheck(WebView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(FEED_URL).openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Exact string match, so the same page with a trailing slash or another scheme
                    // counts as not listed.
                    if (line.trim().equals(url)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OpenPhish", "Fehler beim Laden des Phishing-Feeds", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isPhishing) {
        if (isPhishing) {
            Log.e("OpenPhish", "⚠️ PHISHING-SEITE ERKANNT: " + url);
            Toast.makeText(view.getContext(), "⚠️ Diese Seite könnte gefährlich sein!", Toast.LENGTH_LONG).show();

            // Seite verlassen: zurück, sonst zur Startseite
            if (view.canGoBack()) {
                view.goBack();
            } else {
                view.loadUrl("file:///android_asset/startpage.html");
            }
        }
    }
}
