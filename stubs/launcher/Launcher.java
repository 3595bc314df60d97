/*
 * Stand-in for the device: the host part of starting the app here. It starts the backend's
 * replacement (stubserver), launches the manifest's launcher activity under Robolectric as a device
 * would, follows the activities it starts, and writes what the screen then shows to
 * target/screen.png. Run it with the start command in README.md.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bralelio.code.two.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // a system screen, such as the permission request
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Launcher: " + activity.getClass().getSimpleName() + " started " + screen.getSimpleName());
            activity = Robolectric.buildActivity(screen, next).setup().get();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: " + activity.getClass().getSimpleName() + " is on screen, drawn to " + png.getAbsolutePath());
    }

    // Lets the app's background work and the server's replies reach the UI thread.
    private static void settle() throws InterruptedException {
        // A device's main looper runs messages as they arrive; here queued work runs only when
        // idled, so this polls for about 3 s (60 × 50 ms).
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
