/*
 * Stand-in for the SWR30 band control SDK, which no registry serves: a control on the band's
 * screen. The band host calls its callbacks; the control sends its images and settings to the
 * host through the host's Messenger.
 */
package com.velnenor.smartwear.swr30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

public abstract class Control {

    /** Message to the host: show the bitmap under "image" of its data. */
    public static final int MSG_SHOW_IMAGE = 1;

    /** Message to the host: arg1 is the auto-stop mode. */
    public static final int MSG_SET_AUTO_STOP_MODE = 2;

    public static final String KEY_IMAGE = "image";

    private final Context mContext;

    private final String mInstanceId;

    private final Messenger mMessenger;

    public Control(Context context, String instanceId, Messenger messenger) {
        mContext = context;
        mInstanceId = instanceId;
        mMessenger = messenger;
    }

    public Context getContext() {
        return mContext;
    }

    public String getControlInstanceId() {
        return mInstanceId;
    }

    public void onAdded() {
    }

    public void onRemoved() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onTap(long timeStamp) {
    }

    public void onKey(int action, long timeStamp) {
    }

    public void onBatteryStatus(boolean isCharging, int batteryLevel) {
    }

    public void onError(int errorCode, String debugMessage) {
    }

    public void onSetAlarmResult(int result) {
    }

    /**
     * @return The image the host shows when the control starts, or null for none.
     */
    public Bitmap getStartImage() {
        return null;
    }

    /**
     * @return The image the host shows in its list of controls, or null for none.
     */
    public Bitmap getPreviewImage() {
        return null;
    }

    /**
     * Lays the view out at the band's display size, upright when portrait, and draws it.
     */
    protected Bitmap renderView(View view, boolean portrait) {
        int shortest = mContext.getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_shortest);
        int longest = mContext.getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_longest);
        int width = portrait ? shortest : longest;
        int height = portrait ? longest : shortest;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected void showImage(Bitmap bitmap) {
        Message message = Message.obtain(null, MSG_SHOW_IMAGE);
        Bundle data = new Bundle();
        data.putParcelable(KEY_IMAGE, bitmap);
        message.setData(data);
        send(message);
    }

    protected void setAutoStopMode(int mode) {
        send(Message.obtain(null, MSG_SET_AUTO_STOP_MODE, mode, 0));
    }

    private void send(Message message) {
        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            Log.e("SWR30", "The host is gone", e);
        }
    }
}
