/*
 * Stand-in for the phone's system around the extension, for the host stand-ins that run under
 * Robolectric: it starts the weather server stand-in, runs the services that the app starts,
 * fires the retry alarms that it sets once their time has come, reports the activities it opens
 * and, given a city, plays the user who chooses that city in the settings screen.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.SearchLocationActivity;
import com.sonyericsson.extras.liveware.extension.weather.WeatherBackgroundService;
import com.sonyericsson.extras.liveware.extension.weather.WeatherBaseActivity;
import com.sonyericsson.extras.liveware.extension.weather.WeatherService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;

final class Phone {

    /** Alarms due within this time are fired; later ones are the regular poll. */
    private static final long ALARM_HORIZON_MILLIS = 10000;

    private final Application mApp = (Application) ApplicationData.getAppContext();

    private final String mCity;

    private WeatherService mWeatherService;

    private WeatherBackgroundService mBackgroundService;

    private int mStartId;

    Phone(String city) throws Exception {
        mCity = city;
        System.setProperty("weather.server", WeatherServer.start(0).getAddress());
    }

    /**
     * Runs what the app asks of the system until nothing happens for a second.
     */
    void settle() throws Exception {
        int quiet = 0;
        for (int round = 0; round < 300 && quiet < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            // Each service the app starts is run at once on this thread, where Android would start
            // it later on the main thread.
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                runService(intent);
                busy = true;
            }
            // Activities the app opens are not launched. Each is only printed, and only the
            // settings screen is built, and only when a city was given.
            while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
                System.out.println("Opened on the phone: " + intent);
                if (mCity != null && WeatherBaseActivity.class.getName()
                        .equals(intent.getComponent().getClassName())) {
                    chooseCity(intent);
                }
                busy = true;
            }
            if (!busy && quiet >= 5) {
                busy = fireDueAlarm();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private void runService(Intent intent) throws Exception {
        String service = intent.getComponent().getClassName();
        if (service.equals(WeatherService.class.getName())) {
            if (mWeatherService == null) {
                mWeatherService = Robolectric.setupService(WeatherService.class);
            }
            mWeatherService.onStartCommand(intent, 0, ++mStartId);
        } else if (service.equals(WeatherBackgroundService.class.getName())) {
            if (mBackgroundService == null) {
                mBackgroundService = Robolectric.setupService(WeatherBackgroundService.class);
            }
            // Android delivers every start of a service through onStartCommand. Here that call is
            // skipped and onHandleIntent is called directly, on this thread.
            Method handle = WeatherBackgroundService.class.getDeclaredMethod("onHandleIntent",
                    Intent.class);
            handle.setAccessible(true);
            handle.invoke(mBackgroundService, intent);
        }
    }

    private boolean fireDueAlarm() throws Exception {
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        if (alarm == null
                || alarm.getTriggerAtMs() > SystemClock.elapsedRealtime() + ALARM_HORIZON_MILLIS) {
            return false;
        }
        long wait = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        if (wait > 0) {
            // The clock is moved on to the trigger time rather than waited for. Alarms more than
            // ten seconds away never fire here.
            ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
        }
        // Cancelling removes the alarm even if it repeats, where Android would schedule its next
        // run. Its intent is always treated as a service start.
        alarmManager.cancel(alarm.operation);
        runService(shadowOf(alarm.operation).getSavedIntent());
        return true;
    }

    /**
     * Taps Location, types the city and picks the first suggestion, then leaves the settings.
     */
    private void chooseCity(Intent settingsIntent) throws Exception {
        WeatherBaseActivity settings = Robolectric.buildActivity(WeatherBaseActivity.class,
                settingsIntent).setup().get();
        // Android passes the clicked row's view and the list to a click listener; here the view is
        // null.
        settings.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
        SearchLocationActivity searchActivity = Robolectric.buildActivity(
                SearchLocationActivity.class, search.intent).setup().get();
        AutoCompleteTextView field = searchActivity.findViewById(R.id.autoCompleteTextView);
        field.setText(mCity);
        long end = SystemClock.uptimeMillis() + 10000;
        while (field.getAdapter().getCount() == 0 && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (field.getAdapter().getCount() == 0) {
            System.out.println("The user found no city for " + mCity);
            return;
        }
        // Android would pass the list and the clicked view; both are null here.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent result = shadowOf(searchActivity).getResultIntent();
        System.out.println("The user picked " + result.getStringExtra("cityName") + ", "
                + result.getStringExtra("state"));
        shadowOf(settings).receiveResult(search.intent, shadowOf(searchActivity).getResultCode(),
                result);
        settings.onBackPressed();
    }
}
