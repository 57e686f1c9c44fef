/*
 * Static helpers that save and load the history list as JSON under the same preferences file and
 * key that HistoryManager uses, so both classes see the same stored data.
 */
package de.my.mybrowser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HistoryStorage {
    private static final String PREFS_NAME = "history_prefs";
    private static final String HISTORY_KEY = "webview_history";

    public static void saveHistory(Context context, List<WebViewHistory> historyList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // The whole list is serialized and replaces the previous value, and apply writes it in the
        // background.
        String json = gson.toJson(historyList);
        editor.putString(HISTORY_KEY, json);
        editor.apply();
    }

    public static List<WebViewHistory> loadHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(HISTORY_KEY, null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<WebViewHistory>>() {}.getType());
        }
        // Without a stored value, an empty list is returned rather than null.
        return new ArrayList<>();
    }
}
