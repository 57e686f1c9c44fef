/*
 * Fetches the raw text behind the URL passed in the url extra with OkHttp and shows it in a
 * scrollable TextView with an in-text search. Each change to the search field re-highlights all
 * case-insensitive matches and stores their start offsets. The button then scrolls to those
 * offsets one after another and wraps from the last back to the first. The network callback runs
 * off the main thread and hands its text or error message to the UI thread.
 */
package de.my.mybrowser;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SourceCodeActivity extends AppCompatActivity {
    private TextView sourceCodeView;
    private int startIndex = -1;
    /**
     * Start offsets into the text of sourceCodeView, in ascending order; the array stays null
     * until the search field first changes, and the scroll button does nothing until then.
     */
    private int[] matchPositions; // Array für Treffer-Positionen

    /**
     * Index into matchPositions for the next scroll, reset to 0 whenever the search term changes.
     */
    private int currentMatchIndex = 0; // Aktuelle Position für die nächste Anzeige des Suchbegriffs


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_code);

        sourceCodeView = findViewById(R.id.sourceCodeView);
        EditText editTextSearch = findViewById(R.id.editTextSearch);
        Button scrollToTextButton = findViewById(R.id.buttonScrollToText);
        ScrollView scrollView = findViewById(R.id.scrollView);

        scrollToTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchPositions != null && matchPositions.length > 0) {
                    // Nächsten Treffer anzeigen
                    int targetIndex = matchPositions[currentMatchIndex];
                    // Converts the character offset to its line and that line's top pixel, which
                    // becomes the y coordinate to scroll to inside the ScrollView.
                    int line = sourceCodeView.getLayout().getLineForOffset(targetIndex);
                    int scrollPosition = sourceCodeView.getLayout().getLineTop(line);

                    // The index then wraps around, so with 3 matches the button visits indices 0,
                    // 1, 2 and then 0 again.
                    scrollView.smoothScrollTo(0, scrollPosition);

                    // Zum nächsten Treffer wechseln (zyklisch)
                    currentMatchIndex = (currentMatchIndex + 1) % matchPositions.length;
                }
            }
        });




        // Nutzer gibt Suchbegriff ein
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke and rebuilds the highlights for the whole term typed so
                // far.
                matchPositions = highlightAllMatches(sourceCodeView, charSequence.toString());
                currentMatchIndex = 0;//Starte die nächste Indexierung
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // URL aus Intent holen
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            fetchSourceCode(url);
        } else {
            sourceCodeView.setText("Keine URL übergeben!");
        }
    }

    // Highlighte alle Treffer des Suchbegriffs und gib die Positionen zurück
    private int[] highlightAllMatches(TextView sourceCodeView, String searchTerm) {
        // Rebuilding from the plain string drops the spans from the previous term, so only the
        // current term stays marked.
        String fullText = sourceCodeView.getText().toString();
        Spannable spannable = new SpannableString(fullText);
        List<Integer> matchPositions = new ArrayList<>();

        // An empty term leaves the list empty, so clearing the field removes all highlights and
        // returns an empty array.
        if (!searchTerm.isEmpty()) {
            // Matching ignores case per character, so positions stay those of the original text;
            // the highlight length comes from the search term.
            Matcher matcher = Pattern.compile(Pattern.quote(searchTerm), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(fullText);
            int startIndex = matcher.find() ? matcher.start() : -1;

            while (startIndex >= 0) {
                matchPositions.add(startIndex);

                // Hervorhebe den aktuellen Treffer
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), startIndex, startIndex + searchTerm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Nächsten Treffer suchen
                startIndex = matcher.find() ? matcher.start() : -1;
            }
        }

        // Setze den Text mit den Highlight-Spannbereichen
        sourceCodeView.setText(spannable);
        // Copies the boxed list into a plain int array; for the text abcabc and the term b the
        // result is 1, 4.
        int[] matchPositionsArray = new int[matchPositions.size()];
        for (int i = 0; i < matchPositions.size(); i++) {
            matchPositionsArray[i] = matchPositions.get(i);
        }


        return matchPositionsArray;
    }




    private void fetchSourceCode(String url) {
        // A new client is built for each fetch; enqueue runs the request asynchronously instead of
        // blocking the main thread.
        OkHttpClient client = new OkHttpClient();

        // The url has to be one that OkHttp's builder accepts, such as an http or https address.
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Callbacks run on an OkHttp worker thread, so the view is updated only through
                // runOnUiThread.
                runOnUiThread(() -> sourceCodeView.setText("Fehler beim Laden: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes the response.
                    String htmlContent = response.body().string();
                    runOnUiThread(() -> sourceCodeView.setText(htmlContent));
                } else {
                    response.close();
                    // For a non-success status, the page shows the HTTP code and reason instead of
                    // the body.
                    runOnUiThread(() -> sourceCodeView.setText("Fehler: " + response.code() + " - " + response.message()));
                }
            }

        });
    }
}
