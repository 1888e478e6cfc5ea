package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.smartwear.swr30.Control;

/**
 * Base class for controls that are managed by a {@link ControlManager}.
 */
public abstract class ControlManaged extends Control {

    /** Invalid layout id */
    protected static final int INVALID_ID = -1;

    protected final Handler mHandler;
    private final Intent mIntent;
    protected final ControlManager mControlManager;
    private View mLayout;

    /**
     * Defines the basic constructor for managed controls.
     *
     * @param instanceId
     *            The control instance identifier.
     * @param messenger
     *            The messenger to the host application.
     * @param controlManager
     *            which will manage this control
     * @param intent
     *            The intent that started this control.
     */
    public ControlManaged(final Context context, final String instanceId,
            final Messenger messenger, final ControlManager controlManager,
            final Intent intent) {
        super(context, instanceId, messenger);
        // getLayout is called from this constructor before any subclass field initializers run, so
        // overrides must return a constant resource id rather than read instance state.
        if (getLayout() != INVALID_ID) {
            mLayout = LayoutInflater.from(getContext()).inflate(getLayout(), null);
        }
        mIntent = intent;
        mControlManager = controlManager;
        // The handler is always bound to the main looper, whichever thread constructs the control.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Broadcasts received by the control manager are forwarded to this method.
     *
     * @param intent
     *            The received broadcast intent.
     */
    public void handleBroadcast(final Intent intent) {
    }

    /**
     * Handle the incoming message.
     *
     * @param data
     *            The incoming message.
     */
    public void handleMessage(final Message data) {
    }

    /**
     * Render the inflated layout and show it on the accessory.
     *
     * @param portrait
     *            The orientation passed on when rendering the layout.
     */
    protected void sendLayout(final boolean portrait) {
        // With no layout, when getLayout is left at INVALID_ID, nothing is rendered or sent.
        if (mLayout != null) {
            Bitmap bitmap = renderView(mLayout, portrait);
            showImage(bitmap);
        }

    }

    /**
     * Subclasses override this to supply a layout resource; INVALID_ID means there is no inflated
     * view, so findViewById and getParentView return null.
     */
    protected int getLayout() {
        return INVALID_ID;
    }

    /**
     * @param id
     *            the id to find {@link View#setId(int)}.
     * @return The View corresponding to the id, or null if there is no layout
     *         or no such view.
     */
    public View findViewById(final int id) {
        View v = null;
        if (mLayout != null) {
            v = mLayout.findViewById(id);
        }
        return v;
    }

    public View getParentView() {
        return mLayout;
    }

}
