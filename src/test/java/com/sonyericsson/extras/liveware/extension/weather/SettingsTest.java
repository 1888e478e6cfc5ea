/*
 * Robolectric tests of the settings screens. WeatherBaseActivity is checked in watch mode, where
 * it reads the default shared preferences, and in instance mode, where a control_instance_id extra
 * selects preferences named after that id. The tests cover summaries, update polls sent to
 * WeatherBackgroundService, the licences dialog, launching the location search and storing its
 * result, and the result set on leaving. A last test checks that MonkeyTestActivity's button opens
 * the settings.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application mApp = (Application) ApplicationData.getAppContext();

    /**
     * Watch-mode values live in the default preferences, which the tests seed and read directly.
     */
    private final SharedPreferences mDefault = PreferenceManager.getDefaultSharedPreferences(mApp);

    /**
     * Depth-first search of the view tree that returns the full text of the first TextView
     * containing part, or null when none does. The permission test in SearchLocationActivityTest
     * uses it too.
     */
    static String findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i), part);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void watchModeShowsStoredValuesAsSummariesAndPollsOnAFormatChange() {
        // commit writes synchronously, so the activity created next reads these values. The stored
        // interval "60" must appear as "1 hour".
        mDefault.edit().putString("city", "Lund / Sweden (Skane)").putString("city_id", "cityId:1003")
                .putString("temperature_format", "Fahrenheit").putString("update_interval", "60")
                .commit();
        WeatherBaseActivity activity = Robolectric.setupActivity(WeatherBaseActivity.class);
        assertEquals("Lund / Sweden (Skane)", activity.findPreference("location").getSummary());
        assertEquals("Fahrenheit (°F)", activity.findPreference("temperature_format").getSummary());
        assertEquals("1 hour", activity.findPreference("update_interval").getSummary());

        // Clears earlier service starts, so the next started service is the one caused by the
        // format change.
        shadowOf(mApp).clearStartedServices();
        ((ListPreference) activity.findPreference("temperature_format")).setValue("Celsius");
        // Idles the main looper so work posted by the change runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent poll = shadowOf(mApp).getNextStartedService();
        assertEquals(WeatherBackgroundService.class.getName(), poll.getComponent().getClassName());
        assertTrue(poll.getBooleanExtra("EXTRA_UPDATE_NOW", false));
        assertEquals("Celsius (°C)", activity.findPreference("temperature_format").getSummary());
    }

    @Test
    public void menuShowsTheOpenSourceLicences() {
        WeatherBaseActivity activity = Robolectric.setupActivity(WeatherBaseActivity.class);
        // Menu item 1 opens the licences dialog. Its text fills in asynchronously, so the test
        // waits for the Gson entry before looking for the Apache licence.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.await(() -> findText(dialog.getWindow().getDecorView(), "Gson") != null);
        assertTrue(findText(dialog.getWindow().getDecorView(), "Apache").length() > 0);
    }

    @Test
    public void locationOpensTheSearchWhenOnlineAndItsResultIsStored() {
        WeatherBaseActivity activity = Robolectric.setupActivity(WeatherBaseActivity.class);
        // Position 0 of the list is the location preference. While online, a tap starts the search
        // for a result with the location request code.
        activity.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchLocationActivity.class.getName(),
                search.intent.getComponent().getClassName());
        assertEquals(WeatherConstants.REQUEST_CODE_SELECT_LOCATION, search.requestCode);

        // The returned extras are stored joined: city "Lund" and state "Sweden (Skane)" become
        // "Lund / Sweden (Skane)", and id "1003" becomes "cityId:1003".
        shadowOf(activity).receiveResult(search.intent, WeatherConstants.RESULT_LOCATION_PICKED,
                new Intent().putExtra("cityName", "Lund").putExtra("state", "Sweden (Skane)")
                        .putExtra("cityId", "1003"));
        assertEquals("Lund / Sweden (Skane)", mDefault.getString("city", null));
        assertEquals("cityId:1003", mDefault.getString("city_id", null));
        assertEquals("Lund / Sweden (Skane)", activity.findPreference("location").getSummary());

        // With no active network, the same tap starts no search and shows a dialog instead.
        shadowOf((ConnectivityManager) mApp.getSystemService(ApplicationData.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void instanceModeUsesTheInstancePreferencesAndSetsTheResultOnLeaving() {
        Intent intent = new Intent(mApp, WeatherBaseActivity.class)
                .putExtra("control_instance_id", "7");
        ActivityController<WeatherBaseActivity> controller =
                Robolectric.buildActivity(WeatherBaseActivity.class, intent).setup();
        WeatherBaseActivity activity = controller.get();
        assertEquals(activity.getString(R.string.usage_tips_title),
                ((TextView) activity.findViewById(R.id.preference_title_info)).getText().toString());
        ((ListPreference) activity.findPreference("temperature_format")).setValue("Fahrenheit");
        // The value lands in preferences "7", not in the default ones.
        assertEquals("Fahrenheit", mApp.getSharedPreferences("7", 0)
                .getString("temperature_format", null));
        // Leaving by back with no city chosen gives RESULT_CANCELED and removes preferences "7".
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(WeatherExtensionUtils.sharedPreferencesExists("7"));

        activity = Robolectric.buildActivity(WeatherBaseActivity.class, intent).setup().get();
        // With a city stored, the up action finishes with RESULT_OK and starts an immediate poll
        // for instance "7".
        WeatherDataStore.storeChosenCity(mApp, "1003", "Lund / Sweden (Skane)", "7");
        shadowOf(mApp).clearStartedServices();
        activity.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Intent poll = shadowOf(mApp).getNextStartedService();
        assertEquals("7", poll.getStringExtra("control_instance_id"));
        assertTrue(poll.getBooleanExtra("EXTRA_UPDATE_NOW", false));
    }

    @Test
    public void monkeyTestButtonOpensTheSettings() {
        MonkeyTestActivity activity = Robolectric.setupActivity(MonkeyTestActivity.class);
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        // The first child of the first view in the content layout is the button that opens the
        // settings.
        layout.getChildAt(0).performClick();
        assertEquals(WeatherBaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
