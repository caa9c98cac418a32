/*
 * Starts the app the way a launcher would and saves screenshots of what appears, rather than
 * asserting on behaviour. It starts the stub servers, resolves the MAIN/LAUNCHER activity of the
 * package, opens it, lets the splash run, then waits for the activity the splash starts and opens
 * that one too. Each screen is rendered into a bitmap and written as a numbered PNG under
 * target/screens.
 */
package nirl.at.inspection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.StubServers;

/** Starts the app in Robolectric as its host would: launcher activity, splash, the screen that follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /**
     * Prefix for the screenshot names, so the files sort in the order they were taken.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        StubServers.startAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // Makes the intent explicit, because open loads the class from the intent's component.
        launch.setClassName(app, info.activityInfo.name);
        Activity splash = open(launch);
        // Advances the main looper's clock by one second so the splash's delayed work can run
        // before the capture.
        idle(Duration.ofSeconds(1));
        shoot(splash);
        Intent next = null;
        // Checks up to 100 times at 100 ms of looper time, about 10 seconds in all, for the splash
        // to start another activity.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash opened no screen");
        Activity screen = open(next);
        View buttons = screen.findViewById(R.id.relativeLayout_buttons);
        // Sleeps in real time, unlike the loop above, so work on other threads can progress
        // between looper idles; after 50 tries the screen is captured even if the buttons never
        // became visible.
        for (int i = 0; i < 50 && (buttons == null || buttons.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shoot(screen);
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Activity: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void shoot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels equals the configured 360 by 640 dp at xxhdpi, where one dp is three
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pre-increment, so the first file is numbered 1.
        File file = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
