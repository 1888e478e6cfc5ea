/*
 * Stand-in for the watch host's extension utility library, which no registry serves: a widget
 * class named in the registration, shown as a layout that the host draws with the given data.
 */
package com.sonyericsson.extras.liveware.extension.util.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

public abstract class BaseWidget {

    protected final Context mContext;

    protected final String mHostAppPackageName;

    public BaseWidget(WidgetBundle bundle) {
        mContext = bundle.mContext;
        mHostAppPackageName = bundle.mHostAppPackageName;
    }

    public void onStartRefresh() {
    }

    public void onStopRefresh() {
    }

    public void onTouch(int type, int x, int y) {
    }

    public void onObjectClick(int type, int layoutReference) {
    }

    public void onDoAction(int requestCode, Bundle data) {
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getPreviewUri();

    public abstract int getName();

    protected void showLayout(int layoutId) {
        showLayout(layoutId, new Bundle[0]);
    }

    /**
     * Each data bundle names a view by "layout_reference" and gives it an image or a text.
     */
    protected void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = new Intent(ExtensionService.ACTION_WIDGET_SHOW_LAYOUT);
        intent.putExtra(ExtensionService.EXTRA_WIDGET_CLASS, getClass().getName());
        intent.putExtra(ExtensionService.EXTRA_LAYOUT, layoutId);
        intent.putExtra(ExtensionService.EXTRA_DATA, layoutData);
        sendToHostApp(intent);
    }

    protected void sendToHostApp(Intent intent) {
        ExtensionService.sendToHost(mContext, mHostAppPackageName, intent);
    }

    /**
     * What a widget class is created with.
     */
    public static class WidgetBundle {

        private final Context mContext;

        private final String mHostAppPackageName;

        public WidgetBundle(Context context, String hostAppPackageName) {
            mContext = context;
            mHostAppPackageName = hostAppPackageName;
        }
    }
}
