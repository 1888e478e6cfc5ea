/*
 * Stand-in for the watch host's extension utility library, which no registry serves: what an
 * extension tells the host when it registers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class RegistrationInformation {

    /** An API version that says the extension does not use that API. */
    public static final int API_NOT_REQUIRED = 0;

    public abstract int getRequiredWidgetApiVersion();

    public abstract int getTargetWidgetApiVersion();

    public abstract int getRequiredControlApiVersion();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredSensorApiVersion();

    public abstract boolean isWidgetSizeSupported(int width, int height);

    public abstract boolean isDisplaySizeSupported(int width, int height);

    public abstract ContentValues getExtensionRegistrationConfiguration();

    /**
     * @return The widget classes to show in a widget place of the given size.
     */
    protected abstract WidgetClassList getWidgetClasses(Context context,
            String hostAppPackageName, WidgetContainer widget);

    /**
     * The registration as sent to the host: the configuration, the API versions, whether the
     * widget and display sizes fit, and the widget classes for the widget place.
     */
    public ContentValues getRegistration(Context context, String hostAppPackageName,
            WidgetContainer widget, int displayWidth, int displayHeight) {
        ContentValues values = new ContentValues(getExtensionRegistrationConfiguration());
        values.put("requiredWidgetApiVersion", getRequiredWidgetApiVersion());
        values.put("targetWidgetApiVersion", getTargetWidgetApiVersion());
        values.put("requiredControlApiVersion", getRequiredControlApiVersion());
        values.put("requiredSensorApiVersion", getRequiredSensorApiVersion());
        values.put("widgetSizeSupported",
                isWidgetSizeSupported(widget.getMaxWidth(), widget.getMaxHeight()));
        values.put("displaySizeSupported", isDisplaySizeSupported(displayWidth, displayHeight));
        StringBuilder classes = new StringBuilder();
        for (Class<? extends BaseWidget> widgetClass
                : getWidgetClasses(context, hostAppPackageName, widget)) {
            classes.append(classes.length() == 0 ? "" : ",").append(widgetClass.getName());
        }
        values.put("widgetClasses", classes.toString());
        return values;
    }

    public static class WidgetClassList extends ArrayList<Class<? extends BaseWidget>> {

        @SafeVarargs
        public WidgetClassList(Class<? extends BaseWidget>... widgetClasses) {
            super(Arrays.asList(widgetClasses));
        }
    }
}
