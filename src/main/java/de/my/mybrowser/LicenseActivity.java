/*
 * Shows a fixed list of libraries and their licenses in a scrolling list, built entirely in code
 * without a layout file.
 */
package de.my.mybrowser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LicenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RecyclerView einrichten
        RecyclerView recyclerView = new RecyclerView(this);
        // A RecyclerView draws nothing without a layout manager, and this one stacks the rows
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView itself becomes the whole content view.
        setContentView(recyclerView);

        // Lizenzdaten erstellen
        List<License> licenses = new ArrayList<>();
        // Each entry's URL is what a tap on its row opens through LicenseAdapter, and the order
        // added here is the order shown.
        licenses.add(new License("Gson", "Apache License 2.0", "https://www.apache.org/licenses/LICENSE-2.0"));
        licenses.add(new License("JSON", "MIT License", "https://opensource.org/licenses/MIT"));
        licenses.add(new License("EasyList", "Public Domain", "https://easylist.to/pages/licence.html"));
        licenses.add(new License("HTML5 QR Scanner", "MIT License", "https://github.com/mebjas/html5-qrcode/blob/master/LICENSE"));
        licenses.add(new License("AndroidX RecyclerView", "Apache License 2.0", "https://developer.android.com/license"));
        licenses.add(new License("OkHttp", "Apache License 2.0", "https://square.github.io/okhttp/"));
        licenses.add(new License("WebView", "Apache License 2.0", "https://developer.android.com/reference/android/webkit/WebView"));

        // Adapter setzen
        LicenseAdapter adapter = new LicenseAdapter(this, licenses);
        // The list is passed by reference, so the adapter reads the seven entries exactly as built
        // above.
        recyclerView.setAdapter(adapter);
    }
}
