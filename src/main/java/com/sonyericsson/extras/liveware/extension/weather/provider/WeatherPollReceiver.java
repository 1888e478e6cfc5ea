package com.sonyericsson.extras.liveware.extension.weather.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

/**
 * This {@link BroadcastReceiver} triggers polling for weather conditions.
 */
public class WeatherPollReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = WeatherPollReceiver.class.getSimpleName();

    /**
     * The same action is checked in onReceive and placed in the scheduled PendingIntent.
     */
    static final String ACTION_POLL_WEATHER = "com.velnenor.hostapp.swr30.intent.POLL_WEATHER";

    /**
     * Together with the action, this request code makes schedule and deschedule resolve to the
     * same PendingIntent.
     */
    private static final int REQUEST_CODE_SCHEDULED_POLL_WEATHER = 56487;

    /** Least time between two weather requests. */
    private static final long LEAST_POSSIBLE_POLL_INTERVAL_MILLIS = 5 * 60 * 1000;

    /** Time in ms since epoch when we last requested weather forecast. */
    private static long sLastWeatherRequest;

    private final WeatherProvider mWeatherProvider;

    /**
     * Creates the polling receiver and will bind it to the specified weather provider.
     * @param weatherProvider the weather provider to bind to.
     */
    public WeatherPollReceiver(final WeatherProvider weatherProvider) {
        mWeatherProvider = weatherProvider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Polls less than five minutes apart are dropped. The timestamp is static, so it is shared
        // by every receiver in the process. It starts at 0, so the first poll always passes.
        if (ACTION_POLL_WEATHER.equals(intent.getAction()) && enoughTimeHasPassed()) {
            // The timestamp is set before searching, so a search with no location still blocks
            // further polls for five minutes.
            sLastWeatherRequest = System.currentTimeMillis();
            try {
                mWeatherProvider.startCurrentWeatherSearch();
            } catch (WeatherProvider.NoCurrentLocationException e) {
                Log.d(LOG_TAG, "Cannot search for weather. No current location set.");
            }

        }
    }

    /** Returns true if enough time has passed since last weather request. */
    private boolean enoughTimeHasPassed() {
        // This uses wall-clock time. If the clock is set back, the difference goes negative and
        // polls are dropped until it catches up.
        return System.currentTimeMillis() - sLastWeatherRequest > LEAST_POSSIBLE_POLL_INTERVAL_MILLIS;
    }

    /**
     * Schedule weather to be polled. If weather has already been scheduled, it will be updated with this schedule.
     * @param context context the receiver can be notified in.
     * @param triggerAtTimeInMillis time in the System.currentTimeMillis() base when the first execution will occur.
     * @param intervalInMillis interval in milliseconds between two poll operations.
     */
    public void schedule(Context context, long triggerAtTimeInMillis, long intervalInMillis) {
        PendingIntent pendingIntent = newPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is inexact and wakes the device. The system may shift each run to batch it
        // with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTimeInMillis, intervalInMillis, pendingIntent);

        // The interval is logged in whole minutes. For example, 3,600,000 ms is logged as 60.
        Log.d(LOG_TAG, String.format("Scheduled weather poll to run at %s and then every %d minutes.",
                new Date(triggerAtTimeInMillis), intervalInMillis / (60 * 1000)));
    }

    /**
     * Deschedule weather polling.
     * @param context context the receiver can be notified in.
     */
    public void deschedule(Context context) {
        // A new PendingIntent with the same action and request code matches the scheduled one, so
        // no reference has to be kept to cancel it.
        PendingIntent pendingIntent = newPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.d(LOG_TAG, "Descheduled weather poll.");
    }

    /**
     * Create a new {@link PendingIntent} for the weather polling.
     * @param context the context that wishes to register the pending intent.
     * @return pending intent.
     */
    private static PendingIntent newPendingIntent(Context context) {
        Intent intent = new Intent(ACTION_POLL_WEATHER);
        // UPDATE_CURRENT reuses any existing PendingIntent, so calling schedule again replaces the
        // alarm rather than adding a second one.
        return PendingIntent.getBroadcast(context, REQUEST_CODE_SCHEDULED_POLL_WEATHER, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
