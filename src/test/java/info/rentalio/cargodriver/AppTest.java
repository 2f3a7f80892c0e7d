package info.rentalio.cargodriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: a device id, Firebase's start, and reads of the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DRIVER = "https://driver-db.example/";

    @Before
    public void host() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "info.rentalio.cargodriver.firebaseinitprovider");
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    static String device(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    /** Runs the main looper until the condition holds, as the database answers on its own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** What the stand-in holds at url, read over its REST path: proof that the server was reached. */
    static Object server(String url) throws Exception {
        return new ObjectMapper().readValue(new URL(url + ".json"), Object.class);
    }

    static void write(String url, Object value) throws Exception {
        final boolean[] done = {false};
        new Firebase(url).setValue(value, (FirebaseError error, Firebase ref) -> done[0] = true);
        idleUntil(() -> done[0]);
    }

    /** The activity that was started last; the earlier ones are dropped. */
    static Intent started(Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return last;
    }
}
