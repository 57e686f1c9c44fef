package de.my.mybrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private Gson gson;
    private String shortHistory;
    private static final String PREFS_NAME = "history_prefs"; // wie HistoryManager
    private static final String HISTORY_KEY = "webview_history";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historylistview);
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Finde das ListView
        ListView historyListView = findViewById(R.id.historyListView);

        HistoryManager historyManager = new HistoryManager(this);

        // Lade die History
        List<WebViewHistory> historyList = historyManager.getHistory();

        // Sortiere die Liste nach Timestamp in absteigender Reihenfolge
        Collections.sort(historyList, new Comparator<WebViewHistory>() {
            @Override
            public int compare(WebViewHistory o1, WebViewHistory o2) {
                return Long.compare(o2.getTimestamp(), o1.getTimestamp());
            }
        });

        List<String> historyStringList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();  // Liste für URLs, damit der Zugriff über index erfolgt
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

        // Durch die Historie iterieren und das Format für die Liste vorbereiten
        for (WebViewHistory item : historyList) {
            if (item.getUrl().length() > 30) {
                shortHistory = item.getUrl().substring(0, 30) + "...";
            } else {
                shortHistory = item.getUrl();
            }
            String date = sdf.format(new Date(item.getTimestamp()));
            String displayText = "URL: " + shortHistory + "\nDate: " + date;
            historyStringList.add(displayText);
            urlList.add(item.getUrl()); // Speichere nur die URL für den Zugriff
        }

        // Wenn die Liste leer ist, zeige Standardtext
        if (historyStringList.isEmpty()) {
            historyStringList.add("No history saved.");
        }

        // Adapter erstellen und historyStringList setzen
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyStringList);
        historyListView.setAdapter(adapter);

        // Button zum Löschen der Historie
        Button clearHistoryButton = findViewById(R.id.clearHistoryButton);
        clearHistoryButton.setOnClickListener(v -> {
            historyManager.clearHistory(); // Lösche die Historie
            finish(); // Aktivität beenden
        });

        // Set Click Listener on ListView items
        historyListView.setOnItemClickListener((parent, view, position, id) -> {
            // Überprüfe, ob die Liste und Position gültig sind
            if (!urlList.isEmpty() && position < urlList.size()) {
                // Get the selected item (URL) from urlList
                String selectedUrl = urlList.get(position);

                // Create Intent to open MainActivity with the selected URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl));
                intent.setClass(HistoryActivity.this, MainActivity.class);
                startActivity(intent);
            } else {
                // Hier wird ein Toast angezeigt, wenn der Zugriff auf einen ungültigen Index versucht wird
                Toast.makeText(HistoryActivity.this, "Kein gültiger Link", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void clearHistory() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(HISTORY_KEY); // Entferne die gespeicherte Historie
        editor.apply(); // Änderungen anwenden
    }
}
