/*
 * Drives EugeneControl directly under instance id "42", with a Messenger on the main looper that
 * counts MSG_SHOW_IMAGE messages, so each test sees how many screens were pushed. Without a city
 * the control shows one screen and a tap opens the settings activity for that instance. With
 * weather stored in the "42" preferences it starts on today, and each tap moves on through day
 * two, three and four and then wraps to today. Text is read from the views of mCurrentControl, and
 * removal must delete the instance's preferences.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherBaseActivity;
import com.sonyericsson.extras.liveware.extension.weather.WeatherExtensionUtils;
import com.velnenor.smartwear.swr30.Control;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EugeneControlTest {

    private Application mApp;

    private EugeneControl mControl;

    private int mImages;

    @Before
    public void setUp() {
        mApp = (Application) ApplicationData.getAppContext();
        // Messages reach this handler only when the test idles the main looper, which is why every
        // step below idles before counting mImages.
        mControl = new EugeneControl(mApp, "42", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == Control.MSG_SHOW_IMAGE) {
                    mImages++;
                }
            }
        }));
    }

    private String text(int id) {
        // Assumes the current screen is a ControlManaged; any other screen makes the cast throw
        // ClassCastException.
        return ((TextView) ((ControlManaged) mControl.mCurrentControl).findViewById(id))
                .getText().toString();
    }

    private void tap() {
        // Idling afterwards lets the screen change and its show-image message be handled before
        // the caller checks them.
        mControl.onTap(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutACityTheSelectCityScreenShowsAndATapOpensTheInstanceSettings() {
        mControl.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one image is pushed on start without a city.
        assertEquals(1, mImages);
        tap();
        Intent settings = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WeatherBaseActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries the instance id "42", naming the preferences file the
        // control reads.
        assertEquals("42", settings.getStringExtra("control_instance_id"));
    }

    @Test
    public void tapsMoveThroughTheFourDaysAndRemovalDeletesThePreferences() {
        // commit writes synchronously, so onStart already finds the city and weather values.
        mApp.getSharedPreferences("42", 0).edit().putString("city", "Lund / Sweden (Skane)")
                .putString("city_id", "cityId:1003").putBoolean("currentCondition", true)
                .putInt("currentTemperature", 37).putInt("currentWindspeed", 13)
                .putString("currentWindDirection", "E").putInt("dayZeroMaxTemp", 38)
                .putInt("dayZeroMinTemp", 30).putInt("dayOneMaxTemp", 34).commit();
        mControl.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mControl.mCurrentControl instanceof EugeneTodayControl);
        // Only "Lund" is shown from "Lund / Sweden (Skane)"; stored 37, 13, 38 and 30 are shown as
        // 3°, 6 m/s, 3° and -1°.
        assertEquals("Lund", text(R.id.city));
        assertEquals("Today", text(R.id.day_of_month));
        assertEquals("3\u00B0", text(R.id.temperature));
        assertEquals("6 m/s", text(R.id.wind_speed_text));
        assertEquals("3\u00B0", text(R.id.max));
        assertEquals("-1\u00B0", text(R.id.min));

        tap();
        assertTrue(mControl.mCurrentControl instanceof EugeneDayTwoControl);
        assertEquals("Tomorrow", text(R.id.day_of_month));
        // Day two shows dayOneMaxTemp, stored as 34, as "1°".
        assertEquals("1\u00B0", text(R.id.max));
        tap();
        assertTrue(mControl.mCurrentControl instanceof EugeneDayThreeControl);
        tap();
        assertTrue(mControl.mCurrentControl instanceof EugeneDayFourControl);
        int shown = mImages;
        tap();
        assertTrue(mControl.mCurrentControl instanceof EugeneTodayControl);
        // Wrapping from day four back to today pushes at least one more image.
        assertTrue(mImages > shown);

        mControl.onRemoved();
        // onRemoved deletes the "42" preferences file, so sharedPreferencesExists reports it gone.
        assertFalse(WeatherExtensionUtils.sharedPreferencesExists("42"));
    }
}
