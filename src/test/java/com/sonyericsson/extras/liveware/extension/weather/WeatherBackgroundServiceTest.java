/*
 * Checks the polling service: a poll intent fetches weather from the server started by
 * TestSupport, stores it in the preferences of the instance named in the intent, and schedules the
 * next poll alarm. setUp first runs WeatherService with an accessory-connected intent and only
 * then creates the background service. Polls with updateNow false are awaited on the preferences,
 * while after a poll with updateNow true the stored values are asserted as soon as onHandleIntent
 * returns. Alarm delays are read from ShadowAlarmManager against SystemClock.elapsedRealtime,
 * which Robolectric's clock keeps still while the test runs, so the differences are exact.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import static com.sonyericsson.extras.liveware.extension.weather.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherBackgroundServiceTest {

    private Context mContext;

    private SharedPreferences mDefault;

    private WeatherBackgroundService mService;

    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        // Only the first call in the run starts the server; later calls see the weather.server
        // property and reuse it.
        TestSupport.startServer();
        mContext = ApplicationData.getAppContext();
        mDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The watch host reports a connected accessory.
        Robolectric.buildService(WeatherService.class,
                new Intent(ExtensionService.ACTION_ACCESSORY_CONNECTION)
                        .putExtra(ExtensionService.EXTRA_CONNECTED, true))
                .create().startCommand(0, 1);
        mService = Robolectric.setupService(WeatherBackgroundService.class);
        mAlarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    }

    private void poll(String instanceId, boolean updateNow) {
        // onHandleIntent is called directly on the test thread; a null instance id selects the
        // default preferences, as the tests below show.
        mService.onHandleIntent(new Intent(WeatherConstants.INTENT_ACTION_TRIGGER_POLL)
                .putExtra("control_instance_id", instanceId)
                .putExtra("EXTRA_UPDATE_NOW", updateNow));
    }

    /**
     * Takes the preferences as an argument so the same city write serves both the default file and
     * an instance's own file.
     */
    private static void choose(SharedPreferences prefs, String cityId) {
        prefs.edit().putString("city", "Lund / Sweden (Skane)")
                .putString("city_id", "cityId:" + cityId).commit();
    }

    private long nextAlarmIn() {
        return mAlarms.getNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
    }

    @Test
    public void pollStoresWeatherInThePreferencesOfItsInstance() {
        choose(mDefault, "1003");
        poll(null, false);
        // A non-forced poll finishes later, so the test waits until currentCondition appears; the
        // forced poll after it stores before returning.
        await(() -> mDefault.contains("currentCondition"));
        poll(null, true);
        assertEquals(37, mDefault.getInt("currentTemperature", 0));
        assertEquals(WeatherDataStore.STATE_HAVE_WEATHER, WeatherDataStore.getState(mContext, null));
        assertTrue(WeatherDataStore.getLastRefreshTime(mContext, null) > 0);
        assertEquals(0, WeatherDataStore.getNumberOfFailedPolls(mContext, null));
        // After a success the next alarm is 30 minutes away (1,800,000 ms); after storing a
        // one-hour interval the next forced poll schedules it 3,600,000 ms away.
        assertEquals(30 * 60 * 1000, nextAlarmIn());
        WeatherDataStore.storePollInterval(mContext, 60 * 60 * 1000, null);
        poll(null, true);
        assertEquals(60 * 60 * 1000, nextAlarmIn());

        // Instance "7" reads the preferences file named "7"; clearing the default file first shows
        // the weather for city 1002 (48) lands only in the instance file.
        SharedPreferences instance = mContext.getSharedPreferences("7", 0);
        choose(instance, "1002");
        mDefault.edit().clear().commit();
        poll("7", false);
        await(() -> instance.contains("currentCondition"));
        assertEquals(48, instance.getInt("currentTemperature", 0));
        assertTrue(!mDefault.contains("currentCondition"));
    }

    @Test
    public void failedPollsRetryInThreeSecondsAndTheThirdReportsANetworkError() throws Exception {
        choose(mDefault, "1003");
        TestSupport.withServerDown(() -> poll(null, false));
        // One failed poll counts one failure and retries 3000 ms later instead of at the normal
        // interval.
        assertEquals(1, WeatherDataStore.getNumberOfFailedPolls(mContext, null));
        assertEquals(3000, nextAlarmIn());
        poll(null, true);
        assertEquals(WeatherDataStore.STATE_LOADING_NEW_WEATHER,
                WeatherDataStore.getState(mContext, null));
        // The second forced poll leaves the state loading and the third reports a network error,
        // which also resets the failure count to 0.
        poll(null, true);
        assertEquals(WeatherDataStore.STATE_NETWORK_ERROR, WeatherDataStore.getState(mContext, null));
        assertEquals(0, WeatherDataStore.getNumberOfFailedPolls(mContext, null));
    }

    @Test
    public void pollWithoutACityCancelsTheAlarm() {
        choose(mDefault, "1003");
        poll(null, true);
        // A forced poll with a city leaves exactly one alarm; removing city_id and polling again
        // leaves none.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        mDefault.edit().remove("city_id").commit();
        poll(null, false);
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }
}
