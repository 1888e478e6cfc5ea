/*
 * Draws the watch widget and keeps it current while the host has refresh turned on. onStartRefresh
 * registers a listener on the default preferences and a receiver for locale and time changes, then
 * draws once; onStopRefresh removes both, so the two calls must be paired. Redraws follow those
 * broadcasts and changes to the last-refresh or state keys, and each redraw picks a text message
 * or the full weather image from the stored city and state. Taps open the app, retry a failed
 * search or ask the host to start the control extension.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.SmartWatchConst;
import com.sonyericsson.extras.liveware.extension.util.widget.SmartWatchWidgetImage;
import com.sonyericsson.extras.liveware.extension.util.widget.WidgetExtension;

/**
 * Weather widget extension.
 * 
 * This class handles the logic for the smart watch widget and updates the screen whenever needed.
 * This class listens to SharedPreferences changes to know when the widget must be redrawn.
 */

public class WeatherWidgetExtension extends WidgetExtension implements
        SharedPreferences.OnSharedPreferenceChangeListener {
	
	
    /**
     * The app's default preferences, watched for changes between onStartRefresh and onStopRefresh.
     */
    private SharedPreferences mPrefs;

    /**
     * Bound to the thread that created the widget; preference callbacks post their redraw here.
     */
    private Handler mHandlerOnUiThread;
    

    /** Receiver for locale and time changes. */
    private BroadcastReceiver mReceiver;
    
    /**
     * 
     * @param context
     *            The context
     * @param hostAppPackageName
     *            The package name of the host application.
     */
    public WeatherWidgetExtension(final Context context, final String hostAppPackageName) {
        super(context, hostAppPackageName);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mHandlerOnUiThread = new Handler();
    }

    @Override
    public void onStartRefresh() {
        // The listener is registered before the first draw, so a change made during that draw
        // still causes a redraw.
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        updateWidget();
        
        // The null check keeps a repeated onStartRefresh from registering a second receiver.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {                    
                    updateWidget();
                    
                }
            };
            IntentFilter iconFilter = new IntentFilter(
                    Intent.ACTION_LOCALE_CHANGED);
            iconFilter.addAction(Intent.ACTION_TIME_CHANGED);
            // Registered on the application context, so the same context has to unregister it.
            ApplicationData.getAppContext().registerReceiver(mReceiver, iconFilter);
        }
    }

    @Override
    public void onStopRefresh() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        if (mReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is only logged.
                ApplicationData.getAppContext().unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException exception) {
                Dbg.e("Exception when trying to unregister the receiver: ", exception);
            }
            // Cleared so that the next onStartRefresh registers a fresh receiver.
            mReceiver = null;
        }
    }

    /**
     * A tap inside the active area opens the main activity when no city has
     * been chosen, retries the search after a network error, or otherwise
     * starts the control extension.
     */
    @Override
    public void onTouch(final int type, final int x, final int y) {
        Dbg.d("onTouch: " + type + " x: " + x + " y: " + y);
        // Taps outside the active area are only logged.
        if (SmartWatchConst.ACTIVE_WIDGET_TOUCH_AREA.contains(x, y)) {

            // Open the main activity when no city has been chosen
            if (!WeatherDataStore.isCityChoosen(mContext, null)) {
                final Intent viewIntent = new Intent(mContext, WeatherBaseActivity.class);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(viewIntent);
            } else if (WeatherDataStore.STATE_NETWORK_ERROR
                    == WeatherDataStore.getState(mContext, null)) {
                // A tap after a network error retries with an immediate search and no instance id.
                WeatherExtensionUtils.startSearchInformation(mContext, null, true);
            } else {
                // Otherwise asks the host application to start this package's control extension.
                final Intent intent = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
                intent.putExtra("aea_package_name", mContext.getPackageName());
                sendToHostApp(intent);
            }
        } else {
            Dbg.d("Touch outside active area x: " + x + " y: " + y);
        }
    }

    /**
     * Updates the widget.
     * 
     */
    protected void updateWidget() {
        SmartWatchWidgetImage widgetImage;
               
        String message = null;
                
        // The checks run in order, so a missing city takes precedence over a network error, which
        // takes precedence over loading; the full weather image is drawn only when none of them
        // holds.
        if (!WeatherDataStore.isCityChoosen(mContext, null)) {
            message = mContext.getString(R.string.widget_no_city_choosen);
        } else if (WeatherDataStore.STATE_NETWORK_ERROR
                == WeatherDataStore.getState(mContext, null)) {
            message = mContext.getString(R.string.widget_network_error);
        } else if (WeatherDataStore.getState(mContext, null)
                == WeatherDataStore.STATE_LOADING_NEW_WEATHER) {
            message = mContext.getString(R.string.widget_loading_weather);
        }

        if(message != null){
            // Every status message uses the same layout: the text plus the launcher icon.
            widgetImage = new SmartWatchWidgetImage(mContext)
                .setText(message)
                .setIconByResourceId(R.drawable.launcher_costanza);
        } else {   
            widgetImage = new SmartWatchWeatherWidgetImage(mContext);
        }
        
        // The chosen image is rendered to a bitmap and sent to the watch.
        showBitmap(widgetImage.getBitmap());
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
            final String key) {
        // The key check and the redraw are posted to mHandlerOnUiThread instead of running inside
        // the callback.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only the last-refresh and state keys cause a redraw; other preference changes
                // are ignored.
                if (key.equals(mContext.getString(R.string.preference_key_last_refresh)) ||
                        key.equals(mContext.getString(R.string.preference_key_state))) {
                    updateWidget();
                }
            }
        };
        mHandlerOnUiThread.post(runnable);

    }

}
