/*
 * Checks mainPage under Robolectric. For an existing driver it covers the toolbar title and
 * mobilnik subtitle, the start of GoogleService with a fine location request, and the screen each
 * button opens. It also covers the permission paths when already granted or after a denial, and
 * the lookup of a string in a given locale.
 */
package info.rentalio.cargodriver;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class mainPageTest extends AppTest {
    @Test
    public void showsTheMobilnikAndOpensEachScreen() throws Exception {
        device("earlier-driver");
        mainPage activity = Robolectric.buildActivity(mainPage.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Joldosh", toolbar.getTitle().toString());
        // The subtitle is set only after a database read, so the test waits for it.
        idleUntil(() -> toolbar.getSubtitle() != null);
        assertEquals("Mobilnik: 120041", toolbar.getSubtitle().toString());
        // The service is started while the permission is still being asked for, which is why
        // GoogleService is started again once it is granted.
        assertEquals(GoogleService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // started drops every earlier start, so each check sees only the screen its own click
        // opened.
        activity.findViewById(R.id.orders).performClick();
        assertEquals("info.rentalio.cargodriver.secondPage", started(activity).getAction());
        activity.findViewById(R.id.myorders).performClick();
        assertEquals("info.rentalio.cargodriver.third", started(activity).getAction());
        activity.findViewById(R.id.mycategories).performClick();
        assertEquals("info.rentalio.cargodriver.firstPage", started(activity).getAction());
        // firstPage opens on top of mainPage without finishing it, unlike the language choice
        // below.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.language).performClick();
        Intent language = started(activity);
        assertEquals("info.rentalio.cargodriver.selectLanguage", language.getAction());
        // The extra's default here is true, so this passes only if isFirst is present and false.
        assertFalse(language.getBooleanExtra("isFirst", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheLocationPermissionChecksGpsWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device("earlier-driver");
        mainPage activity = Robolectric.buildActivity(mainPage.class).setup().get();
        // With the permission already granted, no request is made.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.locationPermissionGranted);
    }

    @Test
    public void asksAgainForTheLocationPermissionOnceDenied() {
        // A rationale of true stands for an earlier denial, and mainPage still asks again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        device("earlier-driver");
        mainPage activity = Robolectric.buildActivity(mainPage.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void getsAStringInTheLocaleAsked() {
        // The lookup uses the locale passed in, not the current one: the same resource gives the
        // Kyrgyz and the Russian text.
        assertEquals("Заказдар", mainPage.getLocaleStringResource(new Locale("ky"), R.string.orders, RuntimeEnvironment.getApplication()));
        assertEquals("Заказы", mainPage.getLocaleStringResource(new Locale("ru"), R.string.orders, RuntimeEnvironment.getApplication()));
    }
}
