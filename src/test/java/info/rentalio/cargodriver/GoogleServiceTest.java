/*
 * Checks GoogleService under Robolectric. One test starts the service without and then with fine
 * location permission, feeds it a single simulated GPS fix, and reads the written fields back over
 * the database's REST path. The other sends a boot broadcast and expects the service to be
 * started.
 */
package info.rentalio.cargodriver;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleServiceTest extends AppTest {
    @Test
    public void writesEachFixToTheDriversLocationAndBroadcastsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = device("moving-" + System.nanoTime());
        // As mainPage does: started before the permission is asked for, and again once it is granted
        ServiceController<GoogleService> service = Robolectric.buildService(GoogleService.class).create().startCommand(0, 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service.startCommand(0, 2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.87);
        fix.setLongitude(74.59);
        fix.setSpeed(12);
        fix.setTime(1700000000000L);
        // simulateLocation hands the fix to registered listeners, and idling the main looper runs
        // the callback.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for timeStamp, the last field written, before reading the whole node.
        idleUntil(() -> server(DRIVER + "loc/" + id + "/timeStamp") != null);
        Map<?, ?> loc = (Map<?, ?>) server(DRIVER + "loc/" + id);
        assertEquals(42.87, ((Number) loc.get("latGps")).doubleValue(), 1e-9);
        assertEquals(74.59, ((Number) loc.get("longGps")).doubleValue(), 1e-9);
        // Speed was set as 12, and intValue compares it without float rounding.
        assertEquals(12, ((Number) loc.get("speed")).intValue());
        assertEquals(1700000000000L, ((Number) loc.get("timeStamp")).longValue());
        // Any broadcast with the receiver action counts, since it carries no extras to check.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> GoogleService.str_receiver.equals(i.getAction())));
    }

    @Test
    public void startsOnBoot() {
        Application app = RuntimeEnvironment.getApplication();
        // Passes only if a receiver for BOOT_COMPLETED starts GoogleService once the looper has
        // run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
