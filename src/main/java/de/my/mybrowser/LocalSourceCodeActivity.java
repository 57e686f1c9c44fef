/*
 * Shows the text of a local file whose path arrives as the "filePath" intent extra, read line by
 * line into a TextView.
 */
package de.my.mybrowser;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LocalSourceCodeActivity extends AppCompatActivity {
    private TextView sourceCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_code);

        sourceCodeView = findViewById(R.id.sourceCodeView);

        // Dateipfad von Intent holen
        String filePath = getIntent().getStringExtra("filePath");
        // Without the extra, a message is shown in place of file content.
        if (filePath != null) {
            readFileContent(filePath);
        } else {
            sourceCodeView.setText("Kein Dateipfad übergeben!");
        }
    }

    private void readFileContent(String filePath) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(filePath.replace("file://", "")))) {
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            // On a read error, the lines read so far stay and the error message follows them.
            content.append("Fehler beim Lesen der Datei: ").append(e.getMessage());
        }
        sourceCodeView.setText(content.toString());
    }
}
