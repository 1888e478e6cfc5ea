/*
 * Shown while no city is chosen. It renders a fixed message by inflating control_message into an
 * off-screen LinearLayout, drawing that view tree into a 128x128 bitmap and sending it with
 * showBitmap. A touch release opens WeatherBaseActivity on the phone. When the manager forwards a
 * preference change, a last-refresh change switches to the weather control and a state change
 * switches to the status control.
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

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherBaseActivity;

/**
 * Select a new City Control.
 */
public class SelectCityControl extends WeatherBaseControl {

    /**
     * Constructor for SelectCityControl.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     */
    public SelectCityControl(final Context context,
            final String hostAppPackageName,
            final WeatherControlManager controlManager) {
        super(context, hostAppPackageName, controlManager);
    }

    @Override
    public void onStart() {
        Dbg.d("onStart");
    }

    @Override
    public void onStop() {
        Dbg.d("onStop");
    }

    @Override
    public void onPause() {
        Dbg.d("onPause");
    }

    @Override
    public void onResume() {
        Dbg.d("onResume");
        // Resume is the only thing that triggers a redraw; the message text never changes while
        // this control is active.
        updateDisplay();
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        Dbg.d(SelectCityControl.class.getSimpleName() + " onTouch");
        // Only the release action opens the activity, so a single tap starts it at most once.
        if (event != null
                && Control.Intents.TOUCH_ACTION_RELEASE == event.getAction()) {
            Dbg.v("action: " + event.getAction() + " x: " + event.getX()
                    + " y: " + event.getY() + " time: " + event.getTimeStamp());
            final Intent intent = new Intent(mContext,
                    WeatherBaseActivity.class);
            // NEW_TASK is required when starting an activity from a context that may not be an
            // Activity, such as a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Update the display.
     */
    private void updateDisplay() {
        Dbg.d("updateDisplay");
        final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                BITMAP_CONFIG);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        // The text comes from a fixed resource; no stored city or state is read here.
        final String message = mContext
                .getString(R.string.control_no_city_choosen);

        // Create root view
        final LinearLayout root = new LinearLayout(mContext);
        // Set spec to root view
        root.setLayoutParams(new ViewGroup.LayoutParams(WIDTH, HEIGHT));
        // inflate layout
        final LinearLayout layout = (LinearLayout) View.inflate(mContext,
                R.layout.control_message, root);
        // find text view
        final TextView text = (TextView) layout
                .findViewById(R.id.smart_watch_control_message_text_view);
        // set message
        text.setText(message);

        // Measure and layout root view
        layout.measure(WIDTH, HEIGHT);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        final Canvas canvas = new Canvas(bitmap);
        // Renders the measured views directly into the bitmap through the canvas.
        layout.draw(canvas);

        /*
         * Show bitmap on control.
         */
        showBitmap(bitmap);
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences, final String key) {
        // The two keys are tested in this order. A new refresh timestamp moves to the weather
        // control, and a state change moves to the status control, which itself forwards to the
        // weather control if weather is present.
        if (key.equals(mContext
                .getString(R.string.preference_key_last_refresh))) {
            mControlManager
                    .startControl(WeatherControlManager.CONTROL_ID_SHOW_WEATHER);
        } else if (key.equals(mContext.getString(R.string.preference_key_state))) {
            mControlManager
                    .startControl(WeatherControlManager.CONTROL_ID_SHOW_STATUS);
        }
    }
}
