/*
 * Describes the weather extension to the host application: which API levels it needs, which
 * display and widget sizes it accepts, and the values recorded at registration. WeatherService
 * returns a new instance from getRegistrationInformation, and the overridden methods answer the
 * base class's queries.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.registration.WidgetContainer;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

import java.util.ArrayList;
import java.util.List;

public class WeatherRegistrationInformation extends RegistrationInformation {

    /**
     * Used only to build resource strings and icon URIs for the registration values.
     */
    private final Context mContext;

    /**
     * Create weather registration information.
     *
     * @param context
     *            The context.
     */
    protected WeatherRegistrationInformation(final Context context) {
        // A null context is rejected here, so getExtensionRegistrationConfiguration can rely on
        // mContext.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        // Widget API 1 is the minimum accepted, while version 3 is the one targeted.
        return 1;
    }

    @Override
    public int getTargetWidgetApiVersion() {
        return 3;
    }
    
    @Override
    public int getRequiredControlApiVersion() {
        return 1;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        // Neither the notification API nor the sensor API is used.
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public boolean isWidgetSizeSupported(final int width, final int height) {
        // Every widget size is accepted here; widget classes are filtered by container size in
        // getWidgetClasses instead.
        return true;
    }
    
    @Override
    public boolean isDisplaySizeSupported(int width, int height) {
        // Exactly 128x128, or any display at least 86 wide and 34 high, is accepted; for example
        // 220x176 passes and 80x80 is rejected.
        return (width == 128 && height == 128) || (width >= 86 && height >= 34);
    }
    
    @Override
    protected WidgetClassList getWidgetClasses(final Context context,
                                               final String hostAppPackageName,
                                               final WidgetContainer widget) {
        // Only containers of at least 86x34 get the widget.
        WidgetClassList widgetClassList = new WidgetClassList();

        // A container smaller in either dimension gets an empty list.
        if (widget.getMaxWidth() >= WeatherWidgetV3Extension.WIDTH_1_2
                && widget.getMaxHeight() >= WeatherWidgetV3Extension.HEIGHT_1_2) {
            widgetClassList.add(WeatherWidgetV3Extension.class);
        }

        return widgetClassList;
    }
    
    protected List<Class<? extends BaseWidget>> getExtensionWidgets(Context context,
                                                                  String hostAppPackageName,
                                                                  WidgetContainer widget) {
        List<Class<? extends BaseWidget>> extensionWidgets = new ArrayList<Class<? extends BaseWidget>>();
        // Same size check as getWidgetClasses, returning a plain list instead of a
        // WidgetClassList.
        if (widget.getMaxWidth() >= WeatherWidgetV3Extension.WIDTH_1_2
                && widget.getMaxHeight() >= WeatherWidgetV3Extension.HEIGHT_1_2) {
            extensionWidgets.add(WeatherWidgetV3Extension.class);
        }
        return extensionWidgets;
    }

    @SuppressWarnings("boxing")
    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // Icon resources are turned into URI strings so the host can load them from this package.
        String iconHostapp = ExtensionUtils.getUriString(mContext, R.drawable.launcher);
        String iconExtension = ExtensionUtils.getUriString(mContext, R.drawable.launcher_newman);
        String extensionIcon48 = ExtensionUtils.getUriString(mContext, R.drawable.launcher_costanza);

        ContentValues values = new ContentValues();
        values.put("configurationActivity",
                WeatherBaseActivity.class.getName());
        values.put("configurationText",
                mContext.getString(R.string.preferences_title));
        values.put("name",
                mContext.getString(R.string.extension_name));
        values.put("extension_key", WeatherConstants.EXTENSION_KEY);
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        values.put("extension48PxIconUri", extensionIcon48);
        // Records API_NOT_REQUIRED, matching getRequiredNotificationApiVersion.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }
}
