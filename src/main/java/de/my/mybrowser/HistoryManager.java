/*
 * Keeps the browsing history as one JSON array string in private shared preferences, using Gson to
 * convert between that string and a list of WebViewHistory. Each change reads the whole list,
 * edits it in memory and writes the whole string back.
 */
package de.my.mybrowser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private static final String PREFS_NAME = "history_prefs";
    private static final String HISTORY_KEY = "webview_history";

    private SharedPreferences sharedPreferences;
    private Gson gson;

    public HistoryManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public List<WebViewHistory> getHistory() {
        // A missing key gives null, which yields a fresh empty list; a stored value is parsed back
        // into a list.
        String historyJson = sharedPreferences.getString(HISTORY_KEY, null);
        if (historyJson != null) {
            Type listType = new TypeToken<List<WebViewHistory>>() {}.getType();
            return gson.fromJson(historyJson, listType);
        }
        return new ArrayList<>();
    }

    public void addHistory(WebViewHistory webViewHistory) {
        // Null entries and entries with a null or empty URL are dropped without notice. A repeated
        // URL is not checked for, so it is appended again as a new entry.
        if (webViewHistory != null && webViewHistory.getUrl() != null && !webViewHistory.getUrl().isEmpty()) {
            List<WebViewHistory> historyList = getHistory();
            historyList.add(webViewHistory);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            String historyJson = gson.toJson(historyList);
            editor.putString(HISTORY_KEY, historyJson);
            editor.apply();
        }
    }

    public void clearHistory() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(HISTORY_KEY);
        editor.apply();
    }
}
