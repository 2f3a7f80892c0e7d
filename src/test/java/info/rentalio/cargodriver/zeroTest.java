/*
 * Checks zero's routing. A full record leads to mainPage, a record with a name but no type to
 * categoryPage, and no record to firstPage. Each time zero finishes itself.
 */
package info.rentalio.cargodriver;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class zeroTest extends AppTest {
    private String route(String id) throws Exception {
        device(id);
        zero activity = Robolectric.buildActivity(zero.class).setup().get();
        String action = started(activity).getAction();
        assertTrue(activity.isFinishing());
        return action;
    }

    @Test
    public void routesByTheDriversRecord() throws Exception {
        assertEquals("info.rentalio.cargodriver.mainPage", route("earlier-driver"));
        // Writing only a name gives no-type a record without a type.
        write(DRIVER + "users/no-type/name", "Бакыт");
        assertEquals("info.rentalio.cargodriver.categoryPage", route("no-type"));
        assertEquals("info.rentalio.cargodriver.firstPage", route("new-device"));
    }
}
