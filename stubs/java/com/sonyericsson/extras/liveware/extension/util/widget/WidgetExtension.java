/*
 * Stand-in for the watch host's extension utility library, which no registry serves: the widget
 * of an extension on the watch's widget screen. ExtensionService calls its callbacks.
 */
package com.sonyericsson.extras.liveware.extension.util.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

public abstract class WidgetExtension {

    protected final Context mContext;

    protected final String mHostAppPackageName;

    public WidgetExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStartRefresh() {
    }

    public void onStopRefresh() {
    }

    public void onTouch(int type, int x, int y) {
    }

    protected void showBitmap(Bitmap bitmap) {
        Intent intent = new Intent(ExtensionService.ACTION_WIDGET_SHOW_IMAGE);
        intent.putExtra(ExtensionService.EXTRA_DATA, ExtensionService.toPng(bitmap));
        sendToHostApp(intent);
    }

    protected void sendToHostApp(Intent intent) {
        ExtensionService.sendToHost(mContext, mHostAppPackageName, intent);
    }
}
