/*
 * Relays each broadcast it receives to WeatherService: the same intent, keeping its action and
 * extras, is retargeted at that service class and started, after its action is logged under the
 * extension's log tag.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.Dbg;

/**
 * The broadcast receiver for the extension. Forwards received intents to
 * {@link WeatherService}.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    public ExtensionReceiver() {
        Dbg.setLogTag(WeatherConstants.TAG);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Dbg.d("onReceive: " + intent.getAction());
        intent.setClass(context, WeatherService.class);
        context.startService(intent);
    }
}
