/*
 * Draws a current-conditions screen onto an off-screen bitmap and sends it to the host. onStart
 * registers, once, a broadcast receiver on the application context for locale changes and poll
 * triggers, onResume starts an information search and redraws, and onDestroy unregisters the
 * receiver. updateDisplay is the single drawing path. It is reached from resume, a poll broadcast
 * or any preference change, and it defers to the manager's weatherLost when no weather is held. A
 * left or right swipe, or a touch release, stores the forecast flag and asks the manager to start
 * the show-weather control.
 */
package com.sonyericsson.extras.liveware.extension.weather.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.LogUtils;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;
import com.sonyericsson.extras.liveware.extension.weather.WeatherDataStore;
import com.sonyericsson.extras.liveware.extension.weather.WeatherExtensionUtils;
import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;

public class CurrentConditionControl extends WeatherBaseControl {

    // Member variables
    private BroadcastReceiver mReceiver;

    private Bitmap mBitmap;

    private static final String LOG_TAG = "CurrentConditionControl";

    /**
     * Prefix for the debug log messages of this class.
     */
    private static final String CLASS_NAME = CurrentConditionControl.class.getSimpleName() + ": ";

    /**
     * Each x and y below is in bitmap pixels and each width bounds one text run. Each x is passed
     * as the text anchor together with the alignment chosen in updateDisplay; for example, the
     * right-aligned current temperature is anchored at x 128.
     */
    private static final int CITY_WIDTH = 128;

    private static final int CITY_X_POS = 64;

    private static final int CITY_Y_POS = 17;

    private static final int CURRENT_TEMP_WIDTH = 70;

    private static final int CURRENT_TEMP_X_POS = 128;

    private static final int CURRENT_TEMP_Y_POS = 60;

    private static final int IMAGE_X_POS = 8;

    private static final int IMAGE_Y_POS = 28;

    private static final int WIND_ARROW_X_POS = 13;

    private static final int WIND_ARROW_Y_POS = 77;

    private static final int CURRENT_WINDSPEED_X_POS = 31;

    private static final int CURRENT_WINDSPEED_WIDTH = 97;

    private static final int CURRENT_WINDSPEED_Y_POS = 90;

    private static final int MAX_TEMP_Y_POS = 105;

    private static final int MAX_TEMP_WIDTH = 128;

    private static final int MAX_TEMP_X_POS = 114;

    private static final int MIN_TEMP_Y_POS = 119;

    private static final int MIN_TEMP_X_POS = 114;

    private static final int MIN_TEMP_WIDTH = 128;

    private static final int DAY_X_POS = 13;

    private static final int DAY_Y_POS = 119;

    private static final int DAY_WIDTH = 85;

    /**
     * Create weather control extension.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     */
    public CurrentConditionControl(final Context context, final String hostAppPackageName, final WeatherControlManager controlManager) {
        super(context, hostAppPackageName, controlManager);
    }

    @Override
    public void onStart() {
        // The null check stops repeated onStart calls from registering a second receiver, and the
        // one receiver stays registered until onDestroy.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // A locale change restarts the search with true as the third argument, while
                    // onResume passes false. An intent has a single action, so at most one of the
                    // two branches runs.
                    if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                        WeatherExtensionUtils.startSearchInformation(context, null, true);
                    }
                    if (WeatherConstants.INTENT_ACTION_TRIGGER_POLL.equals(intent.getAction())) {
                        updateDisplay();
                    }
                }
            };

            final IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
            // Registered on the application context, so onDestroy must unregister it from that
            // same context.
            ApplicationData.getAppContext().registerReceiver(mReceiver, filter);
        }

        Dbg.d(CLASS_NAME + "onStart");
    }

    @Override
    public void onStop() {
        Dbg.d(CLASS_NAME + "onStop");
        // Drops the last drawn bitmap; the receiver stays registered, so a later poll broadcast
        // still calls updateDisplay.
        mBitmap = null;
    }

    @Override
    public void onPause() {
        Dbg.d(CLASS_NAME + "onPause");
    }

    @Override
    public void onResume() {
        Dbg.d(CLASS_NAME + "onResume");
        // Starts an information search, then draws straight away from whatever data is stored.
        WeatherExtensionUtils.startSearchInformation(ApplicationData.getAppContext(), null, false);
        updateDisplay();
    }

    @Override
    public void onSwipe(final int direction) {
        Dbg.d(CLASS_NAME + "onSwipe " + direction);
        // Up and down swipes are ignored, and both horizontal directions lead to the same
        // show-weather control.
        if (Control.Intents.SWIPE_DIRECTION_LEFT == direction
                || Control.Intents.SWIPE_DIRECTION_RIGHT == direction) {
            // The flag is stored before startControl is called, so it is already in place when the
            // next control begins.
            WeatherDataStore.store3dayForecast(mContext, true, null);
            mControlManager.startControl(WeatherControlManager.CONTROL_ID_SHOW_WEATHER);
        }
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        Dbg.d(CLASS_NAME + "onTouch");
        // Only a release counts; a null event or any other action is ignored.
        if (event != null && Control.Intents.TOUCH_ACTION_RELEASE == event.getAction()) {
            Dbg.v(CLASS_NAME + "action: " + event.getAction() + " x: " + event.getX() + " y: " + event.getY() + " time: " + event.getTimeStamp());
            WeatherDataStore.store3dayForecast(mContext, true, null);
            mControlManager.startControl(WeatherControlManager.CONTROL_ID_SHOW_WEATHER);
        }
    }

    /**
     * This method updates the view by updating data coming from the provider.
     */
    private void updateDisplay() {
        // Any other state, such as a network error, leaves the screen unchanged and reports to the
        // manager instead.
        if (WeatherDataStore.STATE_HAVE_WEATHER != WeatherDataStore.getState(mContext, null)) {
            mControlManager.weatherLost();
        } else {
            Dbg.d(CLASS_NAME + "updateDisplay");

            // A new bitmap of the base WIDTH by HEIGHT is made on each redraw and kept in mBitmap
            // until onStop.
            mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, BITMAP_CONFIG);
            mBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            final Canvas canvas = new Canvas(mBitmap);
            final Paint paint = new Paint();

            // Set background
            final Bitmap block = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.drawable.black_bg), null, mBitmapOptions);
            // The source rect covers the whole decoded background and the destination covers the
            // whole bitmap, so the background is scaled to fill the screen.
            final Rect rect = new Rect(0, 0, block.getWidth(), block.getHeight());
            final Rect rect2 = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(block, rect, rect2, paint);

            // One paint serves every text run; each setTextPaint call passes its own alignment,
            // size resource and colour resource rather than relying on the previous call.
            final TextPaint textPaintBig = new TextPaint(paint);
            textPaintBig.setAntiAlias(true);
            textPaintBig.setTextAlign(Paint.Align.CENTER);
            textPaintBig.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.smart_watch_text_size_small));
            textPaintBig.setColor(mContext.getResources().getColor(R.color.smart_watch_text_color_white));


            final String currentCity = WeatherDataStore.getSelectedCitySkipState(mContext, null);
            // A null city leaves the top line blank, and the rest of the screen is still drawn.
            if (currentCity != null) {
                WeatherExtensionUtils.setTextPaint( mContext, textPaintBig, false, Paint.Align.CENTER, R.dimen.smart_watch_text_size_normal, R.color.smart_watch_text_color_grey, canvas, currentCity, CITY_X_POS, CITY_Y_POS, CITY_WIDTH );
            }

            final CurrentWeather forecast = new CurrentWeather(PreferenceManager.getDefaultSharedPreferences(mContext));

            // The result is not checked here; the state check at the top is what decides that
            // weather exists.
            forecast.loadStoredWeatherConditions();
            // set day
            long time = System.currentTimeMillis();
            // An abbreviated date string for the current moment, drawn left-aligned at the bottom
            // left.
            String day = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_ABBREV_ALL);

            if (day != null) {
                WeatherExtensionUtils.setTextPaint( mContext, textPaintBig, false, Paint.Align.LEFT, R.dimen.smart_watch_text_size_normal, R.color.smart_watch_text_color_white, canvas, day, DAY_X_POS, DAY_Y_POS, DAY_WIDTH );
            }

            // Weather image
            final Bitmap weatherImage = WeatherDataStore.getWeatherImage(mContext, forecast.getWeatherType()[0], mBitmapOptions);
            if (weatherImage != null) {
                canvas.drawBitmap(weatherImage, IMAGE_X_POS, IMAGE_Y_POS, paint);
            }

            final String currentTemperatureString = WeatherExtensionUtils.getCurrentTemperatureString(forecast, null);
            // Index 0 asks for the first day's maximum and minimum, and each string is drawn only
            // when it is non-null.
            String maxTemperatureString = WeatherExtensionUtils.getMaxTemperatureString(0, forecast, null);
            String minTemperatureString = WeatherExtensionUtils.getMinTemperatureString(0, forecast, null);

            if (currentTemperatureString != null) {
                WeatherExtensionUtils.setTextPaint( mContext, textPaintBig, false, Paint.Align.RIGHT, R.dimen.thirty_two_px, R.color.smart_watch_text_color_white, canvas,  currentTemperatureString, CURRENT_TEMP_X_POS, CURRENT_TEMP_Y_POS, CURRENT_TEMP_WIDTH );
            }

            final Bitmap windImg = WeatherDataStore.getWindDirectionImage(mContext, forecast.getWindDirection(), mBitmapOptions);
            if (windImg != null) {
                canvas.drawBitmap(windImg, WIND_ARROW_X_POS, WIND_ARROW_Y_POS, paint);
            }

            // Drawn after the wind arrow; the text starts at x 31, to the right of the arrow at x
            // 13.
            setWindSpeed(forecast, textPaintBig, canvas);

            if (maxTemperatureString != null) {
                // Only the maximum and minimum lines pass true as the fourth argument; every other
                // text run passes false.
                WeatherExtensionUtils.setTextPaint( mContext, textPaintBig, true, Paint.Align.RIGHT, R.dimen.smart_watch_text_size_small, R.color.smart_watch_text_color_maxtemp, canvas, maxTemperatureString, MAX_TEMP_X_POS, MAX_TEMP_Y_POS, MAX_TEMP_WIDTH );
            }
            if (minTemperatureString != null) {
                WeatherExtensionUtils.setTextPaint( mContext, textPaintBig, true, Paint.Align.RIGHT, R.dimen.smart_watch_text_size_small, R.color.smart_watch_text_color_mintemp, canvas, minTemperatureString, MIN_TEMP_X_POS, MIN_TEMP_Y_POS, MIN_TEMP_WIDTH );
            }

            // The finished bitmap goes to the host in a single call, after every element has been
            // drawn.
            showBitmap(mBitmap);
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Any preference key triggers a full redraw, and that redraw checks the state again.
        updateDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister from listening for intent broadcasts.
        if (mReceiver != null) {
            // Unregistering a receiver that is no longer registered throws
            // IllegalArgumentException; it is logged so that destroy still finishes.
            try {
                ApplicationData.getAppContext().unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.e(LOG_TAG, "Cannot unregister the receiver: ", e);
            }
        }
    }

    /**
     * The unit follows the temperature format: Celsius gives metres per second, and any other
     * format gives miles per hour. The stored speed is treated as miles per hour and is converted
     * by the constant only in the Celsius branch. Math.round yields a whole number; for example,
     * 12.6 in the non-Celsius branch reads "13", then a space and the unit string.
     */
    public void setWindSpeed( CurrentWeather forecast, TextPaint textPaintSmall, Canvas canvas ) {

        StringBuilder currWindspeedBuilder = new StringBuilder();
        // Get the wind speed and check temperature format
        if (WeatherConstants.VALUE_CELSIUS.equals(WeatherDataStore.getTemperatureFormat(mContext, null))) {
            currWindspeedBuilder.append(Math.round(forecast.getWindspeed()
                    * WeatherConstants.MILES_PER_HOUR_TO_METERS_PER_SECOND));
            currWindspeedBuilder.append(" ");
            currWindspeedBuilder.append(mContext.getString(R.string.control_meters_per_second));
        } else {
            currWindspeedBuilder.append(Math.round(forecast.getWindspeed()));
            currWindspeedBuilder.append(" ");
            currWindspeedBuilder.append(mContext.getString(R.string.control_miles_per_hour));
        }

        // Logs the direction only; the arrow itself is drawn in updateDisplay.
        Dbg.d("Wind direction: " + forecast.getWindDirection());

        String currWindspeed = currWindspeedBuilder.toString();
        WeatherExtensionUtils.setTextPaint( mContext, textPaintSmall, false, Paint.Align.LEFT, R.dimen.smart_watch_text_size_normal, R.color.smart_watch_text_color_white, canvas, currWindspeed,
                CURRENT_WINDSPEED_X_POS, CURRENT_WINDSPEED_Y_POS, CURRENT_WINDSPEED_WIDTH  );
    }

}
