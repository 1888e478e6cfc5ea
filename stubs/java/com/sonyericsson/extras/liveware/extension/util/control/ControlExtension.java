/*
 * Stand-in for the watch host's extension utility library, which no registry serves: a control
 * that owns the watch screen. ExtensionService calls its callbacks; showBitmap sends the screen
 * to the host.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

public abstract class ControlExtension {

    protected final Context mContext;

    protected final String mHostAppPackageName;

    /** Decodes resources at their own size, as the watch shows pixels one to one. */
    protected final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
        mBitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        mBitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onSwipe(int direction) {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onError(int code) {
    }

    public void onDoAction(int requestCode, Bundle data) {
    }

    protected void showBitmap(Bitmap bitmap) {
        Intent intent = new Intent(ExtensionService.ACTION_CONTROL_SHOW_IMAGE);
        intent.putExtra(ExtensionService.EXTRA_DATA, ExtensionService.toPng(bitmap));
        ExtensionService.sendToHost(mContext, mHostAppPackageName, intent);
    }
}
