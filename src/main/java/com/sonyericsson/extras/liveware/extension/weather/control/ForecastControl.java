/*
 * Draws a three-day forecast into a 128x128 bitmap and sends it to the accessory with showBitmap.
 * All drawing goes through updateDisplay. It runs on resume, on locale or time-set broadcasts, and
 * when the manager forwards a change to the last-refresh or state preference. If the stored state
 * is not "have weather", updateDisplay draws nothing and calls the manager's weatherLost instead.
 * A touch release or a left/right swipe stores false with store3dayForecast and asks the manager
 * for CONTROL_ID_SHOW_WEATHER, which createControl resolves by checking is3dayForecastChoosen. The
 * broadcast receiver is registered once in onStart on the application context and unregistered in
 * onDestroy.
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
import com.sonyericsson.extras.liveware.extension.weather.WeatherDataStore;
import com.sonyericsson.extras.liveware.extension.weather.WeatherExtensionUtils;
import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Showing a three days forecast
 */
public class ForecastControl extends WeatherBaseControl implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Prefix added to every Dbg message from this control.
     */
    private static final String CLASS_NAME = ForecastControl.class
            .getSimpleName() + ": ";

    /**
     * LOG_TAG.
     */
    private static final String LOG_TAG = "ForecastControl";

    /**
     * Keep track of current bitmap.
     */
    private Bitmap mBitmap;

    /**
     * Time/Language receiver.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Number of days forecast this control currently can show.
     */
    private static final int NBR_DAYS = 3;

    /**
     * Vertical paddings.
     */
    public static final int PADDING = 11;

    /**
     * First row y position.
     */
    private static final int ROW_1_Y = 35;

    /**
     * Vertical space for each row.
     */
    private static final int ROW_HEIGHT = 36;

    /**
     * Day y.
     */
    private static final int DAY_Y_POS = 42;

    /**
     * Day width.
     */
    private static final int DAY_WIDTH = ForecastControl.WIDTH;

    /**
     * Day x.
     */
    private static final int DAY_X_POS = PADDING;

    /**
     * City y.
     */
    private static final int CITY_Y_POS = 17;

    /**
     * City width.
     */
    private static final int CITY_WIDTH = ForecastControl.WIDTH;

    /**
     * City x.
     */
    private static final int CITY_X_POS = ForecastControl.WIDTH / 2;

    /**
     * MaxTemp y.
     */
    private static final int MAX_TEMP_Y_POS = ROW_1_Y;

    /**
     * MaxTemp width.
     */
    private static final int MAX_TEMP_WIDTH = ForecastControl.WIDTH;

    /**
     * MaxTemp x.
     */
    private static final int MAX_TEMP_X_POS = 117;

    /**
     * MinTemp y.
     */
    private static final int MIN_TEMP_Y_POS = 49;

    /**
     * MinTemp width.
     */
    private static final int MIN_TEMP_WIDTH = ForecastControl.WIDTH;

    /**
     * MinTemp x.
     */
    private static final int MIN_TEMP_X_POS = 117;

    /**
     * Weather icon y.
     */
    private static final int IMAGE_Y_POS = 13;

    /**
     * Constructor for ForecastControl.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     */
    public ForecastControl(final Context context,
            final String hostAppPackageName,
            final WeatherControlManager controlManager) {
        super(context, hostAppPackageName, controlManager);
    }

    @Override
    public void onStart() {
        // The null check stops a second registration if onStart runs again on the same instance.
        // The receiver stays registered through onStop and is only removed in onDestroy.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Day names come from DateUtils in the current locale, and the dates come from
                    // the current time, so both broadcasts need a redraw.
                    updateDisplay();
                }
            };
            final IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_LOCALE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            // Registered on the application context, not mContext, so onDestroy must unregister
            // through that same context.
            ApplicationData.getAppContext().registerReceiver(mReceiver,
                    intentFilter);
        }
        Dbg.d(CLASS_NAME + "onStart");
    }

    @Override
    public void onStop() {
        Dbg.d(CLASS_NAME + "onStop");
        // Only the reference to the last drawn bitmap is dropped; the receiver and the manager's
        // listener are handled elsewhere.
        mBitmap = null;
    }

    @Override
    public void onPause() {
        Dbg.d(CLASS_NAME + "onPause");
    }

    @Override
    public void onResume() {
        Dbg.d(CLASS_NAME + "onResume");
        // A weather search is started each time the control comes to the foreground. The redraw
        // that follows uses whatever is already stored and does not wait for the search.
        WeatherExtensionUtils.startSearchInformation(
                ApplicationData.getAppContext(), null, false);
        updateDisplay();
    }

    @Override
    public void onSwipe(int direction) {
        Dbg.d(CLASS_NAME + "onSwipe " + direction);
        // Only horizontal swipes leave the forecast; any other direction is ignored.
        if (Control.Intents.SWIPE_DIRECTION_LEFT == direction
                || Control.Intents.SWIPE_DIRECTION_RIGHT == direction) {
            // Writes false before the switch so that createControl, which checks
            // is3dayForecastChoosen, does not build another ForecastControl.
            WeatherDataStore.store3dayForecast(mContext, false, null);
            mControlManager.startControl(WeatherControlManager.CONTROL_ID_SHOW_WEATHER);
        }
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        Dbg.d(CLASS_NAME + ": onTouch");
        // A null event and every action other than release are ignored, so a press alone never
        // switches the view.
        if (event != null
                && Control.Intents.TOUCH_ACTION_RELEASE == event.getAction()) {
            Dbg.v(CLASS_NAME + "action: " + event.getAction() + " x: "
                    + event.getX() + " y: " + event.getY() + " time: "
                    + event.getTimeStamp());
            WeatherDataStore.store3dayForecast(mContext, false, null);
            mControlManager.startControl(WeatherControlManager.CONTROL_ID_SHOW_WEATHER);
        }
    }

    /**
     * Update the display.
     */
    private void updateDisplay() {
        // Without stored weather nothing is drawn. weatherLost switches to the status control only
        // for the loading or network-error states; any other state is just logged.
        if (WeatherDataStore.STATE_HAVE_WEATHER != WeatherDataStore.getState(mContext, null)) {
            mControlManager.weatherLost();
        } else {
            Dbg.d(CLASS_NAME + "updateDisplay");
            // A fresh bitmap is built on every redraw, and mBitmap keeps the most recent one.
            mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, BITMAP_CONFIG);
            // Marks the bitmap as default density so that the fixed pixel positions below are not
            // rescaled by screen density.
            mBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            final Canvas canvas = new Canvas(mBitmap);
            final Paint paint = new Paint();

            /*
             * Draw background.
             */
            final Bitmap bgImage = BitmapFactory.decodeStream(mContext
                    .getResources().openRawResource(R.drawable.black_bg),
                    null, mBitmapOptions);
            final Rect src = new Rect(0, 0, bgImage.getWidth(),
                    bgImage.getHeight());
            final Rect dst = new Rect(0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight());
            // The background is stretched from its decoded size (src) to the full 128x128 bitmap
            // (dst), whatever size black_bg decodes to.
            canvas.drawBitmap(bgImage, src, dst, paint);

            /*
             * TextPaint.
             */
            final TextPaint textPaint = new TextPaint(paint);
            // Base paint for the text. Each setTextPaint call below is passed its own alignment,
            // size resource and color resource.
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(mContext.getResources().getDimensionPixelSize(
                    R.dimen.smart_watch_text_size_small));
            textPaint.setColor(mContext.getResources().getColor(
                    R.color.smart_watch_text_color_white));

            /*
             * Set current place.
             */
            final String placeName = WeatherDataStore
                    .getSelectedCitySkipState(mContext, null);
            // The city name is optional. When present it is centered at x = 128 / 2 = 64, y = 17,
            // across the full width.
            if (placeName != null) {
                WeatherExtensionUtils
                        .setTextPaint(mContext,
                                textPaint,
                                false,
                                Paint.Align.CENTER,
                                R.dimen.smart_watch_text_size_normal,
                                R.color.smart_watch_text_color_grey, canvas,
                                placeName, CITY_X_POS, CITY_Y_POS, CITY_WIDTH);
            }

            /*
             * Forecasts
             */
            final CurrentWeather weather = new CurrentWeather(
                    PreferenceManager.getDefaultSharedPreferences(mContext));
            // The stored conditions must be loaded before the weather-type array and temperature
            // strings are read in the loop.
            weather.loadStoredWeatherConditions();
            // i runs 1 to 3 and indexes the arrays directly, so index 0 of getWeatherType() is
            // never read here.
            for (int i = 1; i <= NBR_DAYS; i++) {
                // For example, i = 3 gives now + 259,200,000 ms.
                final long date = System.currentTimeMillis() + (i * DateUtils.DAY_IN_MILLIS);
                final GregorianCalendar cal = new GregorianCalendar();
                // The calendar uses the default time zone, so the day name follows the device
                // clock and zone.
                cal.setTimeInMillis(date);

                /*
                 * Name of day.
                 */
                final String dayString = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK),
                                DateUtils.LENGTH_MEDIUM);

                // Day names are left aligned at x = 11. Their y is 42 + 36 * (i - 1), giving rows
                // at 42, 78 and 114.
                if (dayString != null) {
                    WeatherExtensionUtils
                            .setTextPaint(mContext,
                                    textPaint,
                                    false,
                                    Paint.Align.LEFT,
                                    R.dimen.smart_watch_text_size_normal,
                                    R.color.smart_watch_text_color_white,
                                    canvas, dayString, DAY_X_POS, DAY_Y_POS
                                            + (ROW_HEIGHT * (i - 1)),
                                    DAY_WIDTH);
                }

                /*
                 * Weather icon.
                 */
                final Bitmap bitmap = WeatherDataStore.getWeatherImage(mContext,
                        weather.getWeatherType()[i], mBitmapOptions);

                // A missing image leaves that row without an icon; the texts are still drawn.
                if (bitmap != null) {
                    // The icon is centered horizontally: a 40-pixel-wide icon gives (128 - 40) / 2
                    // = 44.0. Its top is at 13 + 36 * (i - 1), which is 13, 49 or 85.
                    final float iconX = (WIDTH - bitmap.getWidth()) / 2.0f;
                    canvas.drawBitmap(bitmap, iconX, IMAGE_Y_POS
                            + (ROW_HEIGHT * (i - 1)), paint);
                }

                /*
                 * MaxTemp.
                 */
                final String maxTemp = WeatherExtensionUtils
                        .getMaxTemperatureString(i, weather, null);

                // MinTemp.
                final String minTemp = WeatherExtensionUtils
                        .getMinTemperatureString(i, weather, null);

                // Max and min temperatures are right aligned at x = 117, with max above min, 14
                // pixels apart. Max y is 35 + 36 * (i - 1), giving 35, 71 and 107; min y gives 49,
                // 85 and 121.
                if (maxTemp != null) {
                    WeatherExtensionUtils
                            .setTextPaint(mContext,
                                    textPaint,
                                    false,
                                    Paint.Align.RIGHT,
                                    R.dimen.smart_watch_text_size_small,
                                    R.color.smart_watch_text_color_maxtemp,
                                    canvas, maxTemp, MAX_TEMP_X_POS,
                                    MAX_TEMP_Y_POS + (ROW_HEIGHT * (i - 1)),
                                    MAX_TEMP_WIDTH);
                }

                if (minTemp != null) {
                    WeatherExtensionUtils
                            .setTextPaint(mContext,
                                    textPaint,
                                    false,
                                    Paint.Align.RIGHT,
                                    R.dimen.smart_watch_text_size_small,
                                    R.color.smart_watch_text_color_mintemp,
                                    canvas, minTemp, MIN_TEMP_X_POS,
                                    MIN_TEMP_Y_POS + (ROW_HEIGHT * (i - 1)),
                                    MIN_TEMP_WIDTH);
                }
            }
            // Sent once, after all three rows are drawn.
            showBitmap(mBitmap);
        }
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences, final String key) {
        // Only the last-refresh and state keys cause a redraw. This call arrives through the
        // manager, which posts it on its handler.
        if (key.equals(mContext
                .getString(R.string.preference_key_last_refresh))
                || key.equals(mContext
                        .getString(R.string.preference_key_state))) {
            updateDisplay();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed after the base teardown. An IllegalArgumentException from
        // unregisterReceiver (receiver not registered) is logged instead of thrown.
        super.onDestroy();
        if (mReceiver != null) {
            try {
                ApplicationData.getAppContext().unregisterReceiver(mReceiver);
            } catch (final IllegalArgumentException e) {
                LogUtils.e(LOG_TAG, "Cannot unregister the receiver: ", e);
            }
        }
    }
}
