package info.rentalio.cargodriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches the app as a device would, with Robolectric as the host. A new
 * device (or the ANDROID_ID given) starts zero; each activity that the app starts is opened in turn
 * and printed, until the app starts no other.
 */
public class Device extends AppTest {
    public static void main(String[] args) {
        System.setProperty("device", args.length > 0 ? args[0] : UUID.randomUUID().toString());
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("device " + device(System.getProperty("device")));
        Intent intent = new Intent(app, zero.class);
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("the system's screen " + intent.getAction());
            } else {
                Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                Robolectric.buildActivity(screen, intent).setup();
                System.out.println("screen " + screen.getSimpleName());
            }
            try {
                idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            } catch (AssertionError timedOut) {
                break;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
