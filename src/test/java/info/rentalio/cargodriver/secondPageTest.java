/*
 * Checks secondPage's order pager. open waits until the adapter holds the expected count, idles
 * 500 ms more, and checks again, so late extra pages fail the test. page renders one position
 * through the adapter into a detached container and returns its text.
 */
package info.rentalio.cargodriver;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class secondPageTest extends AppTest {
    private secondPage open(String id, int pages) throws Exception {
        device(id);
        secondPage activity = Robolectric.buildActivity(secondPage.class).setup().get();
        // The count is checked again after further idling, so a page added late is caught.
        idleUntil(() -> activity.pageAdapter.getCount() == pages);
        idleFor(500);
        assertEquals(pages, activity.pageAdapter.getCount());
        return activity;
    }

    private static String page(secondPage activity, int position) {
        FrameLayout container = new FrameLayout(activity);
        // instantiateItem needs only a parent ViewGroup, so a throwaway FrameLayout stands in for
        // the pager.
        return ((TextView) ((android.view.View) activity.pageAdapter.instantiateItem(container, position)).findViewById(R.id.order)).getText().toString();
    }

    /** Of the stand-in's eight orders only o1 (size and weight at the driver's limits) and o8 fit this driver. */
    @Test
    public void showsTheOrdersThatFitTheDriver() throws Exception {
        secondPage activity = open("earlier-driver", 2);
        String pages = page(activity, 0) + page(activity, 1);
        // Page lines follow the adapter's "Label: value" form, here the Russian label for the
        // cargo name.
        assertTrue(pages, pages.contains("Наименование груза: Груз o1"));
        assertTrue(pages, pages.contains("Особые условия: Хрупкое"));
        assertTrue(pages, pages.contains("Груз o8"));
        // An active driver's pages are enabled.
        assertTrue(activity.pageAdapter.isEnable);
    }

    /** o6, which only earlier-driver doesn't have, fits here beside o8. */
    @Test
    public void aDeactivatedDriverSeesThePagesDisabled() throws Exception {
        Map<String, Object> driver = new HashMap<>();
        driver.put("group", 1);
        driver.put("type", 1);
        driver.put("volume", "5");
        driver.put("etCapacity", "100");
        // activation "Deactive" is what makes isEnable false; the other values set the driver's
        // body, group and limits.
        driver.put("activation", "Deactive");
        write(DRIVER + "users/deactivated", driver);
        secondPage activity = open("deactivated", 2);
        assertFalse(activity.pageAdapter.isEnable);
    }
}
