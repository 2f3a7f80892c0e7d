/*
 * Exercises firstPage, the registration form. The tests cover the redirect to the language choice
 * when no pref_locale is saved, filling from an existing record, and focus moving to the first
 * empty field. Registration is checked to write users/<id> with a mobilnikId one above the largest
 * stored, a mobilnik derived from it, a loc entry, and a cPhone preference.
 */
package info.rentalio.cargodriver;

import android.widget.EditText;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Named in the order they run: the stand-in keeps the mobilnikIds that each registration adds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class firstPageTest extends AppTest {
    /**
     * Every one of these fields is filled with "7" by register, which is why each saved value
     * compared later is "7".
     */
    static final int[] FIELDS = {R.id.etCN, R.id.etP, R.id.etCarModel, R.id.etCarYear, R.id.etCarVolume, R.id.etLicense};

    private firstPage open(String id) {
        device(id);
        // Saving pref_locale "ru" first keeps firstPage from redirecting to the language choice,
        // which the first test shows happens without it.
        RuntimeEnvironment.getApplication().getSharedPreferences("xmlFile", 0).edit().putString("pref_locale", "ru").commit();
        return Robolectric.buildActivity(firstPage.class).setup().get();
    }

    /**
     * Scans every user record for the largest mobilnikId, skipping records without one. It returns
     * 0 when no record has a mobilnikId.
     */
    private long lastMobilnikId() throws Exception {
        long last = 0;
        for (Object user : ((Map<?, ?>) server(DRIVER + "users")).values()) {
            Object id = ((Map<?, ?>) user).get("mobilnikId");
            if (id != null) last = Math.max(last, ((Number) id).longValue());
        }
        return last;
    }

    /** Registers a new driver and returns his record once the stand-in holds his mobilnik. */
    private Map<?, ?> register(String id) throws Exception {
        firstPage activity = open(id);
        for (int field : FIELDS) ((EditText) activity.findViewById(field)).setText("7");
        activity.findViewById(R.id.btnReg).performClick();
        assertEquals("info.rentalio.cargodriver.categoryPage", started(activity).getAction());
        // After mobilnik appears, the extra 1500 ms of idling lets the remaining writes land
        // before the whole record is read.
        idleUntil(() -> server(DRIVER + "users/" + id + "/mobilnik") != null);
        idleFor(1500);
        return (Map<?, ?>) server(DRIVER + "users/" + id);
    }

    @Test
    public void withoutALanguageOpensTheChoiceFirst() throws Exception {
        device("no-language");
        // Clearing the preferences removes pref_locale, which triggers the redirect.
        RuntimeEnvironment.getApplication().getSharedPreferences("xmlFile", 0).edit().clear().commit();
        firstPage activity = Robolectric.buildActivity(firstPage.class).setup().get();
        assertEquals("info.rentalio.cargodriver.selectLanguage", started(activity).getAction());
        // firstPage finishes itself after starting the language choice.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fillsTheFormFromTheRecord() throws Exception {
        firstPage activity = open("earlier-driver");
        // The record arrives asynchronously, so the test waits until the name field is filled.
        idleUntil(() -> activity.etCn.getText().length() > 0);
        assertEquals("Асан", activity.etCn.getText().toString());
        assertEquals("L-1", activity.etLicense.getText().toString());
    }

    @Test
    public void registerMarksTheFirstEmptyField() {
        firstPage activity = open("incomplete");
        for (int field : FIELDS) {
            activity.findViewById(R.id.btnReg).performClick();
            EditText empty = activity.findViewById(field);
            // Each click focuses the first field still empty; filling that field moves the next
            // click on to the following one.
            assertTrue(empty.isFocused());
            empty.setText("7");
        }
    }

    @Test
    public void registersTheDriverWithTheNextMobilnik() throws Exception {
        long last = lastMobilnikId();
        Map<?, ?> user = register("new-driver");
        assertEquals("7", user.get("name"));
        assertEquals("7", user.get("etLicense"));
        assertEquals(last + 1, ((Number) user.get("mobilnikId")).longValue());
        // For ids below 10000 the mobilnik is 120000 + id, e.g. last 5 gives mobilnikId 6 and
        // mobilnik 120006.
        assertEquals(120000 + last + 1, ((Number) user.get("mobilnik")).longValue());
        // Registration also creates the driver's loc node with speed 0.
        assertEquals(0, ((Number) ((Map<?, ?>) server(DRIVER + "loc/new-driver")).get("speed")).intValue());
        // One of the filled values is also saved to the xmlFile preferences under cPhone.
        assertEquals("7", RuntimeEnvironment.getApplication().getSharedPreferences("xmlFile", 0).getString("cPhone", ""));
    }

    @Test
    public void registersWithAMobilnikOfFiveDigitsAndMore() throws Exception {
        // Writing 99999 under another user makes it the largest, so the new driver gets 100000.
        write(DRIVER + "users/late-driver/mobilnikId", 99999);
        Map<?, ?> user = register("driver-100000");
        assertEquals(100000L, ((Number) user.get("mobilnikId")).longValue());
        // 12100000 is not 120000 + 100000, so the mobilnik behaves as "12" followed by the id
        // padded to four digits: 41 gives 120041 and 100000 gives 12100000.
        assertEquals(12100000L, ((Number) user.get("mobilnik")).longValue());
    }
}
