/*
 * Stand-in for the band host that runs SWR30 controls: it creates the weather control for one
 * instance, asks for its preview and start images, sends added and start, then the taps (-Dtaps,
 * five by default), then removed. It saves each image it receives as a PNG under target/band/ and
 * prints what it receives. With -Dcity it also plays the user in the settings screen that the
 * control opens for its instance. Start:
 *
 *   mvn test -Dtest=BandHost -Dcity=Lund
 */
package stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.eugene.EugeneControl;
import com.velnenor.smartwear.swr30.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandHost {

    /** Numeric, as the app uses it for the request code of its poll alarm. */
    private static final String INSTANCE_ID = "42";

    private final File mImages = new File("target/band");

    private int mImageCount;

    @Test
    public void run() throws Exception {
        Phone phone = new Phone(System.getProperty("city"));
        Context context = ApplicationData.getAppContext();
        mImages.mkdirs();
        Messenger host = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == Control.MSG_SHOW_IMAGE) {
                    save("screen", (Bitmap) message.getData().getParcelable(Control.KEY_IMAGE));
                } else if (message.what == Control.MSG_SET_AUTO_STOP_MODE) {
                    System.out.println("Auto-stop mode: " + message.arg1);
                }
            }
        });
        EugeneControl control = new EugeneControl(context, INSTANCE_ID, host);
        save("preview", control.getPreviewImage());
        save("start", control.getStartImage());
        control.onAdded();
        control.onStart();
        phone.settle();
        int taps = Integer.parseInt(System.getProperty("taps", "5"));
        for (int tap = 1; tap <= taps; tap++) {
            System.out.println("Tap " + tap);
            control.onTap(System.currentTimeMillis());
            phone.settle();
        }
        control.onStop();
        control.onRemoved();
        System.out.println("Removed; preferences of instance " + INSTANCE_ID + " left: "
                + new File(context.getApplicationInfo().dataDir,
                        "shared_prefs/" + INSTANCE_ID + ".xml").exists());
        System.out.println(mImageCount + " images saved in " + mImages);
    }

    private void save(String kind, Bitmap bitmap) {
        File file = new File(mImages, String.format("%02d-%s.png", ++mImageCount, kind));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Image " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ")");
    }
}
