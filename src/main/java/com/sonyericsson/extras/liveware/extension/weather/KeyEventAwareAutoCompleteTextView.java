package com.sonyericsson.extras.liveware.extension.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * Extended {@link AutoCompleteTextView} adding a listener for onKeyPreIme
 * events.
 */
public class KeyEventAwareAutoCompleteTextView extends AutoCompleteTextView {

    /** The callback listener. */
    private OnKeyPreImeListener mListener;

    /**
     * Constructor
     * @param context The activity context.
     */
    public KeyEventAwareAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context The activity context.
     * @param attrs The attributes.
     */
    public KeyEventAwareAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context The activity context.
     * @param attrs The attributes.
     * @param defStyleAttr The style attributes.
     */
    public KeyEventAwareAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the callback listener.
     *
     * @param listener The listener.
     */
    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        // Passing null removes the listener, and then every key goes straight to the default
        // handling.
        mListener = listener;
    }

    /**
     * Callback listener getting notification via {@link android.view.KeyEvent.Callback#onKeyPreIme}
     * that a key is pressed. The event is forwarded to {@link #mListener} which may choose
     * to consume the event by returning true. In this case the event is not propagated
     * further.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener gets the first chance at the key. The default handling in super runs only
        // if the listener returns false. A listener that returns true therefore suppresses the
        // view's own pre-IME behaviour for that key.
        boolean consumed = false;
        if (mListener != null) {
            consumed = mListener.onKeyPreIme(keyCode, event);
        }
        if (!consumed) {
            consumed = super.onKeyPreIme(keyCode, event);
        }
        return consumed;
    }

    /**
     * Lets a caller intercept keys before the input method sees them. The result decides whether
     * this view's default handling still runs.
     */
    public interface OnKeyPreImeListener {

        /**
         * Callback listener getting notification via {@link android.view.View#onKeyPreIme}
         * that a key is pressed. The event may be consumed by returning true.
         * Otherwise it's propagated further.
         *
         * @param keyCode The key code.
         * @param event The event.
         * @return True to consume event, false to propagate.
         */
        public abstract boolean onKeyPreIme(int keyCode, KeyEvent event);

    }
}
