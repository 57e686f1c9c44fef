/*
 * Fires the default uncaught-exception handler directly on the test thread and expects
 * crash_log.txt in the files directory to hold the exception line and a stack frame from this test
 * method.
 */
package de.my.mybrowser;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class CrashLogTest extends BrowserTestBase {

    @Test
    public void crashLeavesItsTraceInTheLogFile() throws Exception {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("Testabsturz"));

        String log = Files.readString(new File(app.getFilesDir(), "crash_log.txt").toPath());
        assertTrue(log.contains("java.lang.IllegalStateException: Testabsturz"));
        assertTrue(log.contains("at de.my.mybrowser.CrashLogTest.crashLeavesItsTraceInTheLogFile"));
    }
}
