package com.velnenor.permissiondialog.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on the main thread that hands each message to {@link #processMessage(Message)}.
 */
public abstract class QueuableHandler extends Handler {

    public QueuableHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        processMessage(msg);
    }

    /**
     * @return True when the message may be kept to be processed later.
     */
    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);
}
