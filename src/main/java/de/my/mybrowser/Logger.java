/*
 * Records crashes to a file: initialize installs a default uncaught-exception handler that appends
 * the time, the thread name and the stack trace to crash_log.txt in the app's files directory,
 * then passes the throwable to the handler that was set before.
 */
package de.my.mybrowser;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Logger {
    private static final String LOG_FILE = "crash_log.txt";
    private static Context appContext;

    // Wird beim App-Start von LoggerApplication aufgerufen
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        // Captured before it is replaced, so whatever handled crashes before still runs after the
        // log is written; each further call to initialize wraps the earlier handler, so a crash
        // would be logged once per call.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Zeit und Stacktrace des Absturzes an die Logdatei anhängen
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(appContext.getFilesDir(), LOG_FILE), true))) {
                writer.println(new Date() + " - Absturz in Thread " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (IOException e) {
                Log.e("Logger", "Logdatei konnte nicht geschrieben werden", e);
            }

            // An den vorherigen Handler weitergeben
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
