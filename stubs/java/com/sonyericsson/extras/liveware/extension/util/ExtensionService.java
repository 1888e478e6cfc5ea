/*
 * Stand-in for the watch host's extension utility library, which no registry serves: the service
 * that turns the host's intents, forwarded by the extension's receiver, into calls on the
 * registration, the widgets and the control, and that sends their output to the host.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.registration.WidgetContainer;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;
import com.sonyericsson.extras.liveware.extension.util.widget.WidgetExtension;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

    // From the host.
    public static final String ACTION_REGISTRATION_REQUEST =
            "com.sonyericsson.extras.liveware.aef.registration.REQUEST";
    public static final String ACTION_ACCESSORY_CONNECTION =
            "com.sonyericsson.extras.liveware.aef.registration.ACCESSORY_CONNECTION";
    public static final String ACTION_WIDGET_START = "com.sonyericsson.extras.aef.widget.START";
    public static final String ACTION_WIDGET_STOP = "com.sonyericsson.extras.aef.widget.STOP";
    public static final String ACTION_WIDGET_TOUCH = "com.sonyericsson.extras.aef.widget.TOUCH";
    public static final String ACTION_WIDGET_OBJECT_CLICK =
            "com.sonyericsson.extras.aef.widget.OBJECT_CLICK";
    public static final String ACTION_WIDGET_ACTION = "com.sonyericsson.extras.aef.widget.ACTION";
    public static final String ACTION_CONTROL_START = "com.sonyericsson.extras.aef.control.START";
    public static final String ACTION_CONTROL_RESUME = "com.sonyericsson.extras.aef.control.RESUME";
    public static final String ACTION_CONTROL_PAUSE = "com.sonyericsson.extras.aef.control.PAUSE";
    public static final String ACTION_CONTROL_STOP = "com.sonyericsson.extras.aef.control.STOP";
    public static final String ACTION_CONTROL_DESTROY =
            "com.sonyericsson.extras.aef.control.DESTROY";
    public static final String ACTION_CONTROL_TOUCH = "com.sonyericsson.extras.aef.control.TOUCH";
    public static final String ACTION_CONTROL_SWIPE = "com.sonyericsson.extras.aef.control.SWIPE";
    public static final String ACTION_CONTROL_KEY = "com.sonyericsson.extras.aef.control.KEY";
    public static final String ACTION_CONTROL_ERROR = "com.sonyericsson.extras.aef.control.ERROR";

    // To the host.
    public static final String ACTION_REGISTER =
            "com.sonyericsson.extras.liveware.aef.registration.REGISTER";
    public static final String ACTION_CONTROL_SHOW_IMAGE =
            "com.sonyericsson.extras.aef.control.SHOW_IMAGE";
    public static final String ACTION_WIDGET_SHOW_IMAGE =
            "com.sonyericsson.extras.aef.widget.SHOW_IMAGE";
    public static final String ACTION_WIDGET_SHOW_LAYOUT =
            "com.sonyericsson.extras.aef.widget.SHOW_LAYOUT";

    public static final String EXTRA_HOST_PACKAGE = "host_package_name";
    public static final String EXTRA_SERVICE_KEY = "service_key";
    public static final String EXTRA_WIDGET_CLASS = "widget_class";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_DISPLAY_WIDTH = "display_width";
    public static final String EXTRA_DISPLAY_HEIGHT = "display_height";
    public static final String EXTRA_CONNECTED = "connected";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_X = "x";
    public static final String EXTRA_Y = "y";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_LAYOUT = "layout";
    public static final String EXTRA_DATA = "data";

    private final String mExtensionKey;

    private WidgetExtension mWidgetExtension;

    private final Map<String, BaseWidget> mWidgets = new LinkedHashMap<String, BaseWidget>();

    private ControlExtension mControl;

    protected ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        if (!keepRunningWhenConnected() && mWidgetExtension == null && mWidgets.isEmpty()
                && mControl == null) {
            stopSelf(startId);
        }
        return START_STICKY;
    }

    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        String host = intent.getStringExtra(EXTRA_HOST_PACKAGE);
        String widgetClass = intent.getStringExtra(EXTRA_WIDGET_CLASS);
        int x = intent.getIntExtra(EXTRA_X, 0);
        int y = intent.getIntExtra(EXTRA_Y, 0);
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        int code = intent.getIntExtra(EXTRA_CODE, 0);
        long time = intent.getLongExtra(EXTRA_TIME, 0);
        if (ACTION_REGISTRATION_REQUEST.equals(action)) {
            register(host, intent);
        } else if (ACTION_ACCESSORY_CONNECTION.equals(action)) {
            getSharedPreferences(ExtensionUtils.ACCESSORY_STATE, MODE_PRIVATE).edit()
                    .putBoolean(ExtensionUtils.KEY_CONNECTED,
                            intent.getBooleanExtra(EXTRA_CONNECTED, false)).commit();
        } else if (ACTION_WIDGET_START.equals(action)) {
            startWidget(host, widgetClass);
        } else if (ACTION_WIDGET_STOP.equals(action)) {
            if (widgetClass == null && mWidgetExtension != null) {
                mWidgetExtension.onStopRefresh();
                mWidgetExtension = null;
            } else if (mWidgets.containsKey(widgetClass)) {
                mWidgets.remove(widgetClass).onStopRefresh();
            }
        } else if (ACTION_WIDGET_TOUCH.equals(action)) {
            if (widgetClass == null && mWidgetExtension != null) {
                mWidgetExtension.onTouch(type, x, y);
            } else if (mWidgets.containsKey(widgetClass)) {
                mWidgets.get(widgetClass).onTouch(type, x, y);
            }
        } else if (ACTION_WIDGET_OBJECT_CLICK.equals(action) && mWidgets.containsKey(widgetClass)) {
            mWidgets.get(widgetClass).onObjectClick(type, code);
        } else if (ACTION_WIDGET_ACTION.equals(action) && mWidgets.containsKey(widgetClass)) {
            mWidgets.get(widgetClass).onDoAction(code, intent.getBundleExtra(EXTRA_DATA));
        } else if (ACTION_CONTROL_START.equals(action)) {
            mControl = createControlExtension(host);
            if (mControl != null) {
                mControl.onStart();
            }
        } else if (mControl != null) {
            handleControlIntent(action, type, code, x, y, time);
        }
    }

    private void handleControlIntent(String action, int type, int code, int x, int y, long time) {
        if (ACTION_CONTROL_RESUME.equals(action)) {
            mControl.onResume();
        } else if (ACTION_CONTROL_PAUSE.equals(action)) {
            mControl.onPause();
        } else if (ACTION_CONTROL_STOP.equals(action)) {
            mControl.onStop();
        } else if (ACTION_CONTROL_DESTROY.equals(action)) {
            mControl.onDestroy();
            mControl = null;
        } else if (ACTION_CONTROL_TOUCH.equals(action)) {
            mControl.onTouch(new ControlTouchEvent(type, time, x, y));
        } else if (ACTION_CONTROL_SWIPE.equals(action)) {
            mControl.onSwipe(code);
        } else if (ACTION_CONTROL_KEY.equals(action)) {
            mControl.onKey(type, code, time);
        } else if (ACTION_CONTROL_ERROR.equals(action)) {
            mControl.onError(code);
        }
    }

    private void register(String host, Intent request) {
        ContentValues values = getRegistrationInformation().getRegistration(this, host,
                new WidgetContainer(request.getIntExtra(EXTRA_WIDTH, 0),
                        request.getIntExtra(EXTRA_HEIGHT, 0)),
                request.getIntExtra(EXTRA_DISPLAY_WIDTH, 0),
                request.getIntExtra(EXTRA_DISPLAY_HEIGHT, 0));
        // The registration is broadcast to the host as string extras. The real utility library
        // instead inserts these values into the host's registration content provider through a
        // ContentResolver.
        Intent registration = new Intent(ACTION_REGISTER);
        for (String key : values.keySet()) {
            registration.putExtra(key, values.getAsString(key));
        }
        registration.putExtra(EXTRA_SERVICE_KEY, mExtensionKey);
        sendToHost(this, host, registration);
    }

    private void startWidget(String host, String widgetClass) {
        if (widgetClass == null) {
            mWidgetExtension = createWidgetExtension(host);
            if (mWidgetExtension != null) {
                mWidgetExtension.onStartRefresh();
            }
            return;
        }
        try {
            Constructor<?> constructor = Class.forName(widgetClass)
                    .getConstructor(BaseWidget.WidgetBundle.class);
            constructor.setAccessible(true);
            BaseWidget widget = (BaseWidget) constructor.newInstance(
                    new BaseWidget.WidgetBundle(this, host));
            mWidgets.put(widgetClass, widget);
            widget.onStartRefresh();
        } catch (ReflectiveOperationException e) {
            Dbg.e("Cannot create widget " + widgetClass, e);
        }
    }

    protected abstract boolean keepRunningWhenConnected();

    protected abstract RegistrationInformation getRegistrationInformation();

    public WidgetExtension createWidgetExtension(String hostAppPackageName) {
        return null;
    }

    public ControlExtension createControlExtension(String hostAppPackageName) {
        return null;
    }

    /**
     * Hands the action to every widget class that is showing.
     */
    protected void doActionOnAllWidgets(int requestCode, Bundle data) {
        for (BaseWidget widget : mWidgets.values()) {
            widget.onDoAction(requestCode, data);
        }
    }

    public static void sendToHost(Context context, String host, Intent intent) {
        intent.setPackage(host);
        context.sendBroadcast(intent);
    }

    public static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
