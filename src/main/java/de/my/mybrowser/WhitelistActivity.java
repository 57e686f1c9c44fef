/*
 * Keeps a list of hosts in the AppSettings preferences under saved_hosts, stored as one
 * comma-separated string. loadWhitelist has to run before the adapter is built, because the
 * adapter wraps that same list object. Adding and removing change the list, rewrite the whole
 * string and call notifyDataSetChanged so the ListView follows. Hosts are added from the text
 * field after a character check and removed by long press.
 */
package de.my.mybrowser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class WhitelistActivity extends AppCompatActivity {

    /**
     * The stored value is the hosts joined by a comma and a space, for example a.com, b.org.
     */
    private static final String HOSTS_KEY = "saved_hosts";
    private EditText editTextUrl;
    private Button buttonAddUrl;
    private ListView listView;
    private ArrayList<String> whitelist;
    private SharedPreferences sharedPreferences;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);

        sharedPreferences = getSharedPreferences("AppSettings", MODE_PRIVATE);

        listView = findViewById(R.id.listViewWhitelist);
        editTextUrl = findViewById(R.id.editTextUrl);
        buttonAddUrl = findViewById(R.id.buttonAddUrl);

        loadWhitelist();

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, whitelist);
        listView.setAdapter(adapter);

        buttonAddUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = editTextUrl.getText().toString().trim();
                if (!url.isEmpty() && isValidHost(url)) {//zurzeit nur host prüfung
                    addToWhitelist(url);
                    editTextUrl.setText("");
                } else {
                    Toast.makeText(WhitelistActivity.this, "Ungültige URL!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String whitelistedUrl = whitelist.get(position);
                removeFromWhitelist(whitelistedUrl);
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    private void loadWhitelist() {
        String savedUrls = sharedPreferences.getString(HOSTS_KEY, "");
        Log.d("Whitelist", "Gespeicherte Hosts: " + savedUrls);

        whitelist = new ArrayList<>();
        if (!savedUrls.isEmpty()) {
            // Splitting on commas with any surrounding whitespace turns a.com , b.org into a.com
            // and b.org; hosts cannot contain commas, since isValidHost rejects them.
            String[] urlArray = savedUrls.split("\\s*,\\s*");  // Leerzeichen um Kommas entfernen
            whitelist.addAll(Arrays.asList(urlArray));
        }
    }

    private void addToWhitelist(String url) {
        // The contains check is exact and case-sensitive, so A.com and a.com can both be stored.
        if (!whitelist.contains(url)) {
            whitelist.add(url);

            // Whitelist mit ", " getrennt speichern
            String joined = TextUtils.join(", ", whitelist);
            sharedPreferences.edit().putString(HOSTS_KEY, joined).apply();

            adapter.notifyDataSetChanged();
            Toast.makeText(this, "Host hinzugefügt: " + url, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Host ist bereits in der Whitelist", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeFromWhitelist(String url) {
        // Removes the first equal entry; the duplicate check in addToWhitelist means it is the
        // only one.
        whitelist.remove(url);

        // Whitelist mit ", " getrennt speichern
        String joined = TextUtils.join(", ", whitelist);
        // An empty list joins to an empty string, which loadWhitelist reads back as an empty list.
        sharedPreferences.edit().putString(HOSTS_KEY, joined).apply();

        adapter.notifyDataSetChanged();
        Toast.makeText(this, "Host entfernt: " + url, Toast.LENGTH_SHORT).show();
    }

    // Einfache Host-Validierung
    private boolean isValidHost(String host) {
        // Accepts only ASCII letters, digits, dots and hyphens in any order, with no check of how
        // labels are arranged.
        return host.matches("^[a-zA-Z0-9.-]+$");
    }
}
