package com.sonyericsson.extras.liveware.extension.weather;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for classes that have no context of their own.
 */
public class ApplicationData extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * @return The application context, set when the application is created.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
