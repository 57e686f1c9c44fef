/*
 * Calls Logger.initialize once when the application process starts, before any activity.
 */
package de.my.mybrowser;

import android.app.Application;

public class LoggerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.initialize(this);
    }
}
