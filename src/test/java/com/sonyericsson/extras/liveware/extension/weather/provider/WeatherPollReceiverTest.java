/*
 * Checks the poll broadcast and the alarm scheduling of a provider whose data lives in the "poll"
 * preferences file. A first poll broadcast fetches Oslo's weather from the server and stores it; a
 * second one sent right after must not fetch again, which the test shows by clearing the file and
 * finding it still empty half a second later. schedule sets a repeating alarm with the given
 * interval, and deschedule removes it.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider;

import static com.sonyericsson.extras.liveware.extension.weather.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherPollReceiverTest {

    @Test
    public void pollBroadcastSearchesAtMostEveryFiveMinutesAndScheduleSetsTheAlarm()
            throws Exception {
        TestSupport.startServer();
        Context context = ApplicationData.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("poll", 0);
        WeatherProvider provider = WeatherProviderFactory.createInstance(context, prefs);
        provider.setCurrentLocation(new WeatherLocation("Oslo", "Norway (Oslo)", "1007"));

        // The fetch finishes off the main thread, so await polls the file until currentCondition
        // appears; the stored temperature is 28.
        context.sendBroadcast(new Intent(WeatherPollReceiver.ACTION_POLL_WEATHER));
        await(() -> prefs.contains("currentCondition"));
        assertEquals(28, prefs.getInt("currentTemperature", 0));

        // Clearing the file makes any new fetch visible, and the sleep between two idles gives
        // such a fetch time to finish and post its result.
        prefs.edit().clear().commit();
        context.sendBroadcast(new Intent(WeatherPollReceiver.ACTION_POLL_WEATHER));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("currentCondition"));

        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The interval argument becomes the alarm's repeat interval of 3,600,000 ms, and
        // deschedule leaves no next alarm.
        provider.schedule(context, 1000L, 60 * 60 * 1000L);
        assertEquals(60 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
        provider.deschedule(context);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
