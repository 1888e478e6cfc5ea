/*
 * Stand-in for the watch host that loads extensions: it registers the weather extension, reports
 * a connected accessory, starts its widget, its 86x34 widget and its control, sends the gestures
 * given in -Dgestures and saves each screen it is shown as a PNG under target/watch/. It prints
 * what it receives. With -Dcity it also plays the user in the settings screen. Start:
 *
 *   mvn test -Dtest=WatchHost -Dcity=Lund -Dgestures="widget 64,50;touch 64,64;swipe 2;small"
 *
 * Gestures: "widget x,y" touches the widget, "small" touches the 86x34 widget, "touch x,y" and
 * "swipe direction" (2 left, 3 right) go to the control.
 */
package stubs;

import static com.sonyericsson.extras.liveware.extension.util.ExtensionService.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchHost {

    private static final String HOST_PACKAGE = "stubs.watchhost";

    private static final int SMALL_WIDTH = 86;

    private static final int SMALL_HEIGHT = 34;

    private final Context mContext = ApplicationData.getAppContext();

    private final File mScreens = new File("target/watch");

    private int mScreenCount;

    private String mSmallWidget;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REGISTER.equals(action)) {
                System.out.println("Registration:");
                for (String key : intent.getExtras().keySet()) {
                    System.out.println("  " + key + " = " + intent.getStringExtra(key));
                }
                mSmallWidget = intent.getStringExtra("widgetClasses").split(",")[0];
            } else if (ACTION_CONTROL_SHOW_IMAGE.equals(action)) {
                save("control", intent.getByteArrayExtra(EXTRA_DATA));
            } else if (ACTION_WIDGET_SHOW_IMAGE.equals(action)) {
                save("widget", intent.getByteArrayExtra(EXTRA_DATA));
            } else if (ACTION_WIDGET_SHOW_LAYOUT.equals(action)) {
                save("small-widget", render(intent.getIntExtra(EXTRA_LAYOUT, 0),
                        intent.getParcelableArrayExtra(EXTRA_DATA)));
            } else {
                System.out.println("Start-control request from "
                        + intent.getStringExtra("aea_package_name"));
            }
        }
    };

    @Test
    public void run() throws Exception {
        Phone phone = new Phone(System.getProperty("city"));
        mScreens.mkdirs();
        IntentFilter filter = new IntentFilter(ACTION_REGISTER);
        filter.addAction(ACTION_CONTROL_SHOW_IMAGE);
        filter.addAction(ACTION_WIDGET_SHOW_IMAGE);
        filter.addAction(ACTION_WIDGET_SHOW_LAYOUT);
        filter.addAction("com.sonyericsson.extras.aef.control.START_REQUEST");
        mContext.registerReceiver(mReceiver, filter);

        send(phone, new Intent(ACTION_REGISTRATION_REQUEST).putExtra(EXTRA_WIDTH, SMALL_WIDTH)
                .putExtra(EXTRA_HEIGHT, SMALL_HEIGHT).putExtra(EXTRA_DISPLAY_WIDTH, 128)
                .putExtra(EXTRA_DISPLAY_HEIGHT, 128));
        send(phone, new Intent(ACTION_ACCESSORY_CONNECTION).putExtra(EXTRA_CONNECTED, true));
        send(phone, new Intent(ACTION_WIDGET_START));
        send(phone, new Intent(ACTION_WIDGET_START).putExtra(EXTRA_WIDGET_CLASS, mSmallWidget));
        send(phone, new Intent(ACTION_CONTROL_START));
        send(phone, new Intent(ACTION_CONTROL_RESUME));
        for (String gesture : System.getProperty("gestures", "widget 64,50;touch 64,64;swipe 2;small")
                .split(";")) {
            String[] words = gesture.trim().split("[ ,]+");
            System.out.println("Gesture: " + gesture.trim());
            if (words[0].equals("widget")) {
                send(phone, new Intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_X,
                        Integer.parseInt(words[1])).putExtra(EXTRA_Y, Integer.parseInt(words[2])));
            } else if (words[0].equals("small")) {
                send(phone, new Intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_WIDGET_CLASS,
                        mSmallWidget));
            } else if (words[0].equals("touch")) {
                send(phone, new Intent(ACTION_CONTROL_TOUCH).putExtra(EXTRA_TYPE, 2)
                        .putExtra(EXTRA_X, Integer.parseInt(words[1]))
                        .putExtra(EXTRA_Y, Integer.parseInt(words[2])));
            } else if (words[0].equals("swipe")) {
                send(phone, new Intent(ACTION_CONTROL_SWIPE).putExtra(EXTRA_CODE,
                        Integer.parseInt(words[1])));
            }
        }
        System.out.println(mScreenCount + " screens saved in " + mScreens);
    }

    private void send(Phone phone, Intent intent) throws Exception {
        intent.putExtra(EXTRA_HOST_PACKAGE, HOST_PACKAGE).setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
        phone.settle();
    }

    /**
     * Draws a widget layout as the host does: each data bundle gives the view named by
     * "layout_reference" an image URI or a text.
     */
    private byte[] render(int layoutId, Parcelable[] layoutData) {
        View layout = LayoutInflater.from(mContext).inflate(layoutId, null);
        for (Parcelable parcelable : layoutData) {
            Bundle data = (Bundle) parcelable;
            View view = layout.findViewById(data.getInt("layout_reference"));
            for (String key : data.keySet()) {
                Object value = data.get(key);
                // Only a URI whose last segment is a numeric resource ID works here. Unlike
                // ImageView.setImageURI, which also resolves an android.resource URI ending in a
                // type and name, parseInt throws on such a URI.
                if (key.equals("widget_image_uri")) {
                    ((ImageView) view).setImageResource(
                            Integer.parseInt(Uri.parse((String) value).getLastPathSegment()));
                } else if (key.equals("text_from_extension")) {
                    ((TextView) view).setText((String) value);
                }
            }
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(SMALL_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SMALL_HEIGHT, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, SMALL_WIDTH, SMALL_HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(SMALL_WIDTH, SMALL_HEIGHT, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return com.sonyericsson.extras.liveware.extension.util.ExtensionService.toPng(bitmap);
    }

    private void save(String kind, byte[] png) {
        File file = new File(mScreens, String.format("%02d-%s.png", ++mScreenCount, kind));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        System.out.println("Screen " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ")");
    }
}
