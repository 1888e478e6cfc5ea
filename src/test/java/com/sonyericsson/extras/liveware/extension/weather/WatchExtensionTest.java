/*
 * Drives WeatherService with the intents a watch host sends and checks what the extension
 * broadcasts back: its registration values, the rendered widget images and layouts, and the
 * control's screens. Every command goes through send, which adds a host package and then idles the
 * main looper, so broadcasts, started activities and started services already exist when the test
 * asserts; sent and last filter the application's recorded broadcasts by action. Weather state is
 * written into the default shared preferences by setCity, and the tests expect the widget to
 * redraw from that write alone, so a write must come before the assertion that reads the new image
 * or layout.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import static com.sonyericsson.extras.liveware.extension.util.ExtensionService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.widget.SmartWatchWidgetImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics gives the decoded PNGs and the locally built bitmaps real pixels, which every
 * sameAs comparison in this class depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchExtensionTest {

    /**
     * The widget class the extension lists for a display it supports; widget intents carry it in
     * EXTRA_WIDGET_CLASS to address the small 1×2 layout rather than the full image widget.
     */
    private static final String SMALL = WeatherWidgetV3Extension.class.getName();

    private Application mApp;

    private SharedPreferences mPrefs;

    private WeatherService mService;

    @Before
    public void setUp() {
        // Cast to Application so that shadowOf exposes the recorded broadcasts and the started
        // activity and service queues.
        mApp = (Application) ApplicationData.getAppContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        mService = Robolectric.setupService(WeatherService.class);
    }

    private void send(Intent intent) {
        // Idling after the command lets work the service posts to the main looper finish before
        // the caller reads any broadcast.
        mService.onStartCommand(intent.putExtra(EXTRA_HOST_PACKAGE, "host"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<>();
        // Scans every broadcast recorded so far, in send order, so the list grows with each send
        // and the newest match is at the end.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    private Intent last(String action) {
        List<Intent> intents = sent(action);
        // No matching broadcast makes get(-1) throw, which fails the test; last never returns
        // null.
        return intents.get(intents.size() - 1);
    }

    private void setCity(int state) {
        // commit writes synchronously, and the idle lets the redraw caused by the change run, so
        // the next widgetImage or smallLayoutData already sees the new state.
        mPrefs.edit().putString("city", "Lund / Sweden (Skane)").putString("city_id", "cityId:1003")
                .putInt("state", state).putBoolean("currentCondition", true)
                .putInt("currentTemperature", 37).putInt("dayZeroCondition", 1).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent register(int width, int height) {
        // The same size is given as both widget and display size: 128×128 is expected to be
        // supported and 80×30 not.
        send(new Intent(ACTION_REGISTRATION_REQUEST).putExtra(EXTRA_WIDTH, width)
                .putExtra(EXTRA_HEIGHT, height).putExtra(EXTRA_DISPLAY_WIDTH, width)
                .putExtra(EXTRA_DISPLAY_HEIGHT, height));
        return last(ACTION_REGISTER);
    }

    @Test
    public void registrationSendsItsValuesAndTheWidgetClassesForTheContainer() {
        Intent registration = register(128, 128);
        assertEquals("Weather", registration.getStringExtra("name"));
        assertEquals(WeatherBaseActivity.class.getName(),
                registration.getStringExtra("configurationActivity"));
        // The extension key sent back must equal the service key carried on the same register
        // intent.
        assertEquals(registration.getStringExtra(EXTRA_SERVICE_KEY),
                registration.getStringExtra("extension_key"));
        assertEquals(ExtensionUtils.getUriString(mApp, R.drawable.launcher),
                registration.getStringExtra("iconLargeUri"));
        assertEquals("1", registration.getStringExtra("requiredWidgetApiVersion"));
        assertEquals("3", registration.getStringExtra("targetWidgetApiVersion"));
        assertEquals("true", registration.getStringExtra("displaySizeSupported"));
        assertEquals(SMALL, registration.getStringExtra("widgetClasses"));

        // A second registration on the small display yields an empty widgetClasses string, not a
        // missing extra, and displaySizeSupported "false".
        registration = register(80, 30);
        assertEquals("", registration.getStringExtra("widgetClasses"));
        assertEquals("false", registration.getStringExtra("displaySizeSupported"));
    }

    private Bitmap widgetImage() {
        // The image arrives as PNG bytes in EXTRA_DATA of the newest show-image broadcast;
        // decoding them gives a Bitmap comparable with sameAs.
        byte[] png = last(ACTION_WIDGET_SHOW_IMAGE).getByteArrayExtra(EXTRA_DATA);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private boolean showsMessage(int message) {
        // Builds the expected message image the same way, text plus the launcher_costanza icon, so
        // the check passes only when both text and icon match.
        return widgetImage().sameAs(new SmartWatchWidgetImage(mApp).setText(mApp.getString(message))
                .setIconByResourceId(R.drawable.launcher_costanza).getBitmap());
    }

    @Test
    public void widgetShowsAMessageOrTheWeatherAndActsOnTouchByState() {
        // With no city stored, start shows the no-city message and a touch anywhere opens the
        // settings activity.
        send(new Intent(ACTION_WIDGET_START));
        assertTrue(showsMessage(R.string.widget_no_city_choosen));
        send(new Intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_X, 60).putExtra(EXTRA_Y, 50));
        assertEquals(WeatherBaseActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        setCity(WeatherDataStore.STATE_NETWORK_ERROR);
        assertTrue(showsMessage(R.string.widget_network_error));
        // Clearing first makes getNextStartedService return the service this touch started, not
        // one started earlier in the test.
        shadowOf(mApp).clearStartedServices();
        send(new Intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_X, 60).putExtra(EXTRA_Y, 50));
        assertTrue(shadowOf(mApp).getNextStartedService().getBooleanExtra("EXTRA_UPDATE_NOW", false));

        setCity(WeatherDataStore.STATE_LOADING_NEW_WEATHER);
        assertTrue(showsMessage(R.string.widget_loading_weather));

        setCity(WeatherDataStore.STATE_HAVE_WEATHER);
        // With weather, the image must equal a freshly built weather image, and a touch asks the
        // host to start the control instead of opening an activity.
        assertTrue(widgetImage().sameAs(new SmartWatchWeatherWidgetImage(mApp).getBitmap()));
        send(new Intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_X, 60).putExtra(EXTRA_Y, 50));
        assertEquals(mApp.getPackageName(), last("com.sonyericsson.extras.aef.control.START_REQUEST")
                .getStringExtra("aea_package_name"));
        // Null proves the weather touch started no activity; the settings activity was already
        // taken off the queue above.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    private Bundle[] smallLayoutData() {
        Intent layout = last(ACTION_WIDGET_SHOW_LAYOUT);
        // The layout resource is checked on every call, so a different layout fails here before
        // the data is read.
        assertEquals(R.layout.weather_v3_widget_1_2, layout.getIntExtra(EXTRA_LAYOUT, 0));
        Parcelable[] data = layout.getParcelableArrayExtra(EXTRA_DATA);
        // Converts the Parcelable[] to Bundle[]; an element that is not a Bundle makes the copy
        // throw ArrayStoreException.
        return Arrays.copyOf(data, data.length, Bundle[].class);
    }

    @Test
    public void smallWidgetShowsIconAndTemperatureAndAsksToStartTheControl() {
        send(new Intent(ACTION_WIDGET_START).putExtra(EXTRA_WIDGET_CLASS, SMALL));
        // Straight after start, with no city, the small layout carries no data entries at all.
        assertEquals(0, smallLayoutData().length);

        setCity(WeatherDataStore.STATE_NETWORK_ERROR);
        send(new Intent(ACTION_WIDGET_ACTION).putExtra(EXTRA_WIDGET_CLASS, SMALL));
        Bundle[] data = smallLayoutData();
        // Entry 0 targets the icon view; with a network error it holds the URI of the
        // no-connection drawable.
        assertEquals(R.id.img_weather_icon_1_2, data[0].getInt("layout_reference"));
        assertEquals(ExtensionUtils.getUriString(mApp, R.drawable.widget_icon_no_connection),
                data[0].getString("widget_image_uri"));

        setCity(WeatherDataStore.STATE_HAVE_WEATHER);
        mPrefs.edit().putString("update_interval", "60").commit();
        data = smallLayoutData();
        assertEquals(ExtensionUtils.getUriString(mApp, R.drawable.widget_icon_sun),
                data[0].getString("widget_image_uri"));
        assertEquals(R.id.txt_weather_temp_1_2, data[1].getInt("layout_reference"));
        // The stored currentTemperature of 37 from setCity is shown as "3°", so the widget
        // displays a converted value, not the stored number.
        assertEquals("3\u00B0", data[1].getString("text_from_extension"));

        send(new Intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_WIDGET_CLASS, SMALL));
        send(new Intent(ACTION_WIDGET_OBJECT_CLICK).putExtra(EXTRA_WIDGET_CLASS, SMALL));
        // A touch and an object click on the small widget each send one start request, two in this
        // test.
        assertEquals(2, sent("com.sonyericsson.extras.aef.control.START_REQUEST").size());
    }

    private void touchControl() {
        send(new Intent(ACTION_CONTROL_TOUCH).putExtra(EXTRA_TYPE, 2));
    }

    @Test
    public void controlMovesFromCitySelectionToStatusToWeatherAndForecast() {
        // Start then resume push exactly one image; without a city a touch opens the settings
        // activity.
        send(new Intent(ACTION_CONTROL_START));
        send(new Intent(ACTION_CONTROL_RESUME));
        assertEquals(1, sent(ACTION_CONTROL_SHOW_IMAGE).size());
        touchControl();
        assertEquals(WeatherBaseActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        setCity(WeatherDataStore.STATE_NETWORK_ERROR);
        shadowOf(mApp).clearStartedServices();
        touchControl();
        assertTrue(shadowOf(mApp).getNextStartedService().getBooleanExtra("EXTRA_UPDATE_NOW", false));

        // Only the state changes here; shown records the image count so the check below proves the
        // touch pushed at least one new image.
        mPrefs.edit().putInt("state", WeatherDataStore.STATE_HAVE_WEATHER).commit();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = sent(ACTION_CONTROL_SHOW_IMAGE).size();
        touchControl();
        // A touch while showing weather turns on the three-day forecast; swipe code 2 turns it off
        // and code 3 back on.
        assertTrue(WeatherDataStore.is3dayForecastChoosen(mApp, null));
        assertTrue(sent(ACTION_CONTROL_SHOW_IMAGE).size() > shown);
        send(new Intent(ACTION_CONTROL_SWIPE).putExtra(EXTRA_CODE, 2));
        assertFalse(WeatherDataStore.is3dayForecastChoosen(mApp, null));
        send(new Intent(ACTION_CONTROL_SWIPE).putExtra(EXTRA_CODE, 3));
        assertTrue(WeatherDataStore.is3dayForecastChoosen(mApp, null));
    }
}
