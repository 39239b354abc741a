// Starts the app under Robolectric, the Android host here. It is no test: `main` runs MainActivity
// with the stand-ins (the KS-FG5 band, the media host), lets it connect, prints what the band
// received and, where native graphics work, writes target/screen.png. Tests start the app the
// same way, through `new Launcher()`.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.com.sydator.smartfitness.BleHelper;
import cn.com.sydator.smartfitness.MainActivity;
import cn.com.sydator.smartfitness.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class Launcher {

    public final KsFg5Band band;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /** Grants the app's permissions, readies the band and the media host, starts MainActivity. */
    public Launcher() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        band = KsFg5Band.advertise(app);
        MediaHost.install(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The band takes the app's connection; returns once the app's setup chain wrote FFF4. */
    public void connect() throws InterruptedException {
        band.acceptConnection();
        if (!band.awaitWritten("fff4", 1, 5000)) {
            throw new IllegalStateException("the app did not finish its setup chain");
        }
        idle();
    }

    /** Runs what the app posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            Launcher launcher = new Launcher();
            launcher.connect();
            System.out.println("connected: " + !BleHelper.disconnectFlag);
            for (String uuid : new String[]{"fff7", "fff4"}) {
                for (byte[] value : launcher.band.written(uuid)) {
                    System.out.println("band received on " + uuid + ": " + BleHelper.byteArrayToString(value));
                }
            }
            for (String uuid : new String[]{"2a19", "fff4"}) {
                System.out.println("band 0x2902 of " + uuid + ": "
                        + BleHelper.byteArrayToString(launcher.band.descriptor(uuid)));
            }
            launcher.activity.findViewById(R.id.tab_home).performClick();
            idle();
            View root = launcher.activity.getWindow().getDecorView();
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                System.out.println("screen: target/screen.png");
            } catch (RuntimeException | LinkageError e) {
                System.out.println("no screenshot here: " + e);
            }
            launcher.controller.pause().stop().destroy();
        }
    }
}
