/*
 * Shows a loading or network-error message while no weather is available, and hands over to the
 * weather control as soon as a redraw finds weather stored. The message is drawn by inflating
 * control_message off-screen and rendering it into a 128x128 bitmap. When the stored state is
 * network error, a touch or a swipe sends a poll intent with update-now set to
 * WeatherBackgroundService. Redraws happen on resume and on forwarded changes to the last-refresh
 * or state preference.
 */
package com.sonyericsson.extras.liveware.extension.weather.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherBackgroundService;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;
import com.sonyericsson.extras.liveware.extension.weather.WeatherDataStore;

/**
 * Showing status control.
 */
public class ShowStatusControl extends WeatherBaseControl {

    /**
     * Prefix for log messages.
     */
    private static final String CLASS_NAME = ShowStatusControl.class
            .getSimpleName() + ": ";

    /**
     * Constructor for ShowStatusControl.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     */
    public ShowStatusControl(final Context context,
            final String hostAppPackageName,
            final WeatherControlManager controlManager) {
        super(context, hostAppPackageName, controlManager);
    }

    @Override
    public void onStart() {
        Dbg.d(CLASS_NAME + "onStart");
    }

    @Override
    public void onStop() {
        Dbg.d(CLASS_NAME + "onStop");
    }

    @Override
    public void onPause() {
        Dbg.d(CLASS_NAME + "onPause");
    }

    @Override
    public void onResume() {
        Dbg.d(CLASS_NAME + "onResume");
        updateDisplay();
    }

    @Override
    public void onSwipe(int direction) {
        Dbg.d(CLASS_NAME + "onSwipe " + direction);
        // Any swipe direction triggers the retry, but only in the network-error state; while
        // loading, swipes do nothing.
        if (WeatherDataStore.STATE_NETWORK_ERROR == WeatherDataStore.getState(
                mContext, null)) {
            final Intent intent = new Intent(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
            intent.putExtra(WeatherConstants.EXTRA_UPDATE_NOW, true);
            // The intent carries both the poll action and an explicit class, so only
            // WeatherBackgroundService receives it.
            intent.setClass(mContext, WeatherBackgroundService.class);
            mContext.startService(intent);
        }
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        Dbg.d(CLASS_NAME + " onTouch");
        // Every touch action is handled here, not only release, so one press and release in the
        // error state can start the service more than once.
        if (WeatherDataStore.STATE_NETWORK_ERROR == WeatherDataStore.getState(
                mContext, null)) {
            final Intent intent = new Intent(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
            intent.putExtra(WeatherConstants.EXTRA_UPDATE_NOW, true);
            intent.setClass(mContext, WeatherBackgroundService.class);
            mContext.startService(intent);
        }
    }

    /**
     * Update the display.
     */
    private void updateDisplay() {
        final int state = WeatherDataStore.getState(mContext, null);
        // With weather present nothing is drawn; startControl destroys this control and starts the
        // weather view in its place.
        if (WeatherDataStore.STATE_HAVE_WEATHER == state) {
            mControlManager
                    .startControl(WeatherControlManager.CONTROL_ID_SHOW_WEATHER);
        } else {
            Dbg.d(CLASS_NAME + "updateDisplay");
            final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                    BITMAP_CONFIG);
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            String message;

            /*
             * Set appropriate message.
             */
            switch (state) {
                case WeatherDataStore.STATE_LOADING_NEW_WEATHER:
                    message = mContext
                            .getString(R.string.control_loading_weather);
                    break;
                default:
                    message = mContext.getString(R.string.control_network_error);
                    break;
            }

            // Create root view
            final LinearLayout root = new LinearLayout(mContext);
            // Set spec to root view
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ShowStatusControl.WIDTH, ShowStatusControl.HEIGHT));
            // inflate layout
            final LinearLayout layout = (LinearLayout) View.inflate(
                    mContext, R.layout.control_message,
                    root);
            // find text view
            final TextView text = (TextView) layout
                    .findViewById(R.id.smart_watch_control_message_text_view);
            // set message
            text.setText(message);

            // Measure and layout root view
            layout.measure(ShowStatusControl.WIDTH, ShowStatusControl.HEIGHT);
            // The layout is placed at its measured size; without measure and layout the detached
            // views would draw nothing.
            layout.layout(0, 0,
                    layout.getMeasuredWidth(),
                    layout.getMeasuredHeight());

            /*
             * Draw layout on canvas.
             */
            final Canvas canvas = new Canvas(bitmap);
            layout.draw(canvas);

            /*
             * Show bitmap on control.
             */
            showBitmap(bitmap);
        }
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences, final String key) {
        // Both keys lead to the same redraw, and the redraw decides whether to show a message or
        // switch to the weather control.
        if (key.equals(mContext
                .getString(R.string.preference_key_last_refresh))
                || key.equals(mContext
                        .getString(R.string.preference_key_state))) {
            updateDisplay();
        }
    }
}
