/*
 * Extension service that supplies the registration information and creates a widget object and a
 * control object for each host application. On its first start or handled intent it requests one
 * immediate weather poll through WeatherBackgroundService. A start intent with the update-widget
 * action redraws all widgets instead of checking the poll.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.widget.WidgetExtension;
import com.sonyericsson.extras.liveware.extension.weather.control.WeatherControlManager;

/**
 * Extension service for the weather extension. Provides the registration
 * information and creates the widget and control extensions.
 */
public class WeatherService extends ExtensionService {

    /**
     * Creates an instance of this service.
     */
    public WeatherService() {
        // The extension key ties this service to its registration.
        super(WeatherConstants.EXTENSION_KEY);
    }

    /**
     * Used to ensure that a trigger poll event only is sent once, when the
     * extension starts.
     */
    private boolean mSchedulePollChecked = false;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        int returnValue = super.onStartCommand(intent, flags, startId);

        // A null intent gets no extra handling beyond the base class.
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(),
                    WeatherConstants.INTENT_ACTION_UPDATE_WIDGET)) {
                // Redraws every widget through the base class; this path leaves the poll flag
                // untouched.
                doActionOnAllWidgets(0, null);
            } else {
                checkSchedulePoll();
            }
        }
        return returnValue;
    }

    @Override
    protected void handleIntent(final Intent intent) {
        super.handleIntent(intent);

        checkSchedulePoll();
    }

    /**
     * The flag belongs to the service instance, so a new instance created after this one is
     * destroyed polls once again.
     */
    private void checkSchedulePoll() {
        if (!mSchedulePollChecked) {
            mSchedulePollChecked = true;
            Dbg.d("checkSchedulePoll triggerPoll, key: ");            
            // Passes no instance id and asks for an immediate update.
            WeatherExtensionUtils.startSearchInformation(ApplicationData.getAppContext(), null, true);            
            
        }
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.d("WeatherService: onCreate");
    }

    @Override
    public void onDestroy() {
        Dbg.d("WeatherService: onDestroy");

        super.onDestroy();
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new WeatherRegistrationInformation(this);
    }

    @Override
    public WidgetExtension createWidgetExtension(String hostAppPackageName) {
        return new WeatherWidgetExtension(this, hostAppPackageName);
    }

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {

        // new Handler() binds to the looper of the thread calling this method.
        return new WeatherControlManager(this, hostAppPackageName, new Handler());

    }

}
