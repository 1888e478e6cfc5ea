/*
 * Robolectric tests that drive SearchLocationActivity end to end against the local server
 * TestSupport starts before each test. They cover typed search with suggestions and the history
 * list, suggestions restored from saved state, the location permission flow up to the app's
 * settings screen, and picking the city nearest a simulated GPS fix. Each pick is checked through
 * the result code, the city, state and id extras, and the activity finishing.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import static com.sonyericsson.extras.liveware.extension.weather.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    /**
     * The context ApplicationData kept when the test application was created; its preferences are
     * where the activity's picks are read back from.
     */
    private final Application mApp = (Application) ApplicationData.getAppContext();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Runs the activity up to resumed with instance id "7". That id is also the name of the
     * preferences file where the picked city's weather is read back in the first test.
     */
    private SearchLocationActivity start() {
        return Robolectric.buildActivity(SearchLocationActivity.class,
                new Intent(mApp, SearchLocationActivity.class).putExtra("EUGENE_ACTIVITY", true)
                        .putExtra("EXTRA_INTENT_ID", "7")).setup().get();
    }

    private static void assertPicked(SearchLocationActivity activity, String city, String state,
            String cityId) {
        assertEquals(WeatherConstants.RESULT_LOCATION_PICKED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(city, result.getStringExtra("cityName"));
        assertEquals(state, result.getStringExtra("state"));
        assertEquals(cityId, result.getStringExtra("cityId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedTextListsCitiesAndAPickIsReturnedStoredAndRemembered() {
        SearchLocationActivity activity = start();
        AutoCompleteTextView field = activity.findViewById(R.id.autoCompleteTextView);
        // Each text change runs two searches; wait for both results before the next change.
        AtomicInteger results = new AtomicInteger();
        field.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                results.incrementAndGet();
            }
        });
        field.setText("Lu");
        // Two notifications mean both searches for "Lu" have answered. A single suggestion, Lund,
        // then shows, and the history is hidden.
        await(() -> results.get() == 2);
        assertEquals(1, field.getAdapter().getCount());
        assertEquals("Lund", ((WeatherLocation) field.getAdapter().getItem(0)).getCity());
        assertEquals(View.GONE, activity.findViewById(R.id.historyScroll).getVisibility());
        field.setText("");
        // Clearing the text runs two more searches, so the counter reaches 4; the empty list
        // brings the history back.
        await(() -> results.get() == 4);
        assertEquals(0, field.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historyScroll).getVisibility());

        field.setText("Lu");
        // Waits on the suggestion count instead, since the counter already stands at 4 from the
        // earlier changes.
        await(() -> field.getAdapter().getCount() == 1);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertPicked(activity, "Lund", "Sweden (Skane)", "1003");
        CurrentWeather weather = new CurrentWeather(mApp.getSharedPreferences("7", 0));
        // The stored weather appears asynchronously, so the test waits until preferences "7" can
        // load it.
        await(weather::loadStoredWeatherConditions);
        assertEquals(37, weather.getTemperature(), 0);
        // History keys join city and state with a slash, and the value is the city id.
        await(() -> mApp.getSharedPreferences("historic", 0).contains("Lund/Sweden (Skane)"));

        // A fresh activity lists the one history entry, and tapping it returns the same pick
        // without a search.
        activity = start();
        LinearLayout history = activity.findViewById(R.id.historyLocations);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getChildCount());
        history.getChildAt(0).performClick();
        assertPicked(activity, "Lund", "Sweden (Skane)", "1003");

        // commit writes at once, so the next activity sees only this entry. An empty part after
        // the slash comes back as an empty state, so "Oslo/" gives city Oslo and state "".
        mApp.getSharedPreferences("historic", 0).edit().clear().putString("Oslo/", "1007").commit();
        activity = start();
        ((LinearLayout) activity.findViewById(R.id.historyLocations)).getChildAt(0).performClick();
        assertPicked(activity, "Oslo", "", "1007");
    }

    @Test
    public void suggestionsRestoredWithTheTextStayListedAfterTheResume() {
        Bundle saved = new Bundle();
        saved.putString("entered_text", "Os");
        saved.putSerializable("location_results", new ArrayList<>(Collections.singletonList(
                new WeatherLocation("Oslo", "Norway (Oslo)", "1007"))));
        // Started without idling the main looper, so the search that the text starts has not
        // yet answered.
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class,
                new Intent(mApp, SearchLocationActivity.class)).create(saved).start().resume().get();
        AutoCompleteTextView field = activity.findViewById(R.id.autoCompleteTextView);
        // The single suggestion comes from the restored list, since the search started by the text
        // has not answered yet.
        assertEquals(1, field.getAdapter().getCount());
        assertEquals("Oslo", ((WeatherLocation) field.getAdapter().getItem(0)).getCity());
    }

    /**
     * Idles the main looper so a dialog posted to it is showing before the latest one is fetched.
     */
    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void currentLocationAsksForThePermissionAndLeadsToTheAppSettingsWhenRefused() {
        SearchLocationActivity activity = start();
        // Without the fine location permission, the tap opens the ask dialog. Its OK button then
        // requests the permission with the location request code.
        activity.findViewById(R.id.gpsLocation).performClick();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeatherConstants.REQUEST_ASK_PERMISSION_FOR_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        // An interrupted request delivers empty arrays.
        activity.onRequestPermissionsResult(WeatherConstants.REQUEST_ASK_PERMISSION_FOR_LOCATION,
                new String[0], new int[0]);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A denial opens the continue dialog, whose text names the refused permission.
        activity.onRequestPermissionsResult(WeatherConstants.REQUEST_ASK_PERMISSION_FOR_LOCATION,
                permissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog continueDialog = shownDialog();
        assertTrue(SettingsTest.findText(continueDialog.getWindow().getDecorView(),
                Manifest.permission.ACCESS_FINE_LOCATION) != null);
        continueDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continue opens the system app-info screen; its data is the package scheme followed by
        // the package name.
        Intent appInfo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:" + mApp.getPackageName(), appInfo.getDataString());
    }

    @Test
    public void currentLocationWithAFixNamesTheNearestCityAndATapPicksIt() {
        // Permission and an enabled GPS provider are set before start, since GPSTracker requests
        // updates only at construction and only when both hold.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager =
                (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchLocationActivity activity = start();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8);
        paris.setLongitude(2.3);
        shadowOf(locationManager).simulateLocation(paris);
        // Lets 500 ms of main-looper time pass so the simulated fix is handled, after which the
        // progress indicator is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        // Repeats the tap until it picks a city, since the city nearest 48.8, 2.3 is looked up
        // asynchronously and early taps may come before it is known.
        await(() -> {
            activity.findViewById(R.id.gpsLocation).performClick();
            return activity.isFinishing();
        });
        assertPicked(activity, "Paris", "France (Ile-de-France)", "1005");
    }
}
