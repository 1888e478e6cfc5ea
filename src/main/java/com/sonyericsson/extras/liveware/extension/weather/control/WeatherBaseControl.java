package com.sonyericsson.extras.liveware.extension.weather.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * The weather control is responsible for displaying a proper bitmap in the
 * control on the accessory device.
 */
public abstract class WeatherBaseControl extends ControlExtension implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The width of the control.
     */
    public static final int WIDTH = 128;

    /**
     * The height of the control.
     */
    public static final int HEIGHT = 128;

    /**
     * The configuration of the bitmap.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Control Manager.
     */
    protected WeatherControlManager mControlManager;

    /**
     * Constructor for WeatherBaseControl.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     */
    public WeatherBaseControl(final Context context,
            final String hostAppPackageName,
            final WeatherControlManager controlManager) {
        // Each control keeps its manager, so it can ask to be replaced through startControl or
        // report lost weather through weatherLost.
        super(context, hostAppPackageName);
        mControlManager = controlManager;
    }

}
