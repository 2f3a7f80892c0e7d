/*
 * Drives selectLanguage with an isFirst extra. A first-run choice saves pref_locale to the xmlFile
 * preferences and moves on to firstPage. A later choice applies the locale to the activity's
 * strings and returns to mainPage. On first run, back acts as a choice would.
 */
package info.rentalio.cargodriver;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class selectLanguageTest extends AppTest {
    private selectLanguage open(boolean isFirst) {
        Intent intent = new Intent("info.rentalio.cargodriver.selectLanguage").putExtra("isFirst", isFirst);
        return Robolectric.buildActivity(selectLanguage.class, intent).setup().get();
    }

    private String savedLanguage() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("xmlFile", 0);
        // The empty default means no language was saved.
        return sp.getString("pref_locale", "");
    }

    @Test
    public void russianSavesTheLanguageAndGoesOnToRegistration() throws Exception {
        selectLanguage activity = open(true);
        activity.findViewById(R.id.russian).performClick();
        assertEquals("ru", savedLanguage());
        assertEquals("info.rentalio.cargodriver.firstPage", started(activity).getAction());
        // On first run the choice screen finishes after starting firstPage.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kyrgyzSwitchesTheScreensToKyrgyzAndGoesBackToTheMainScreen() throws Exception {
        selectLanguage activity = open(false);
        activity.findViewById(R.id.kyrgyz).performClick();
        assertEquals("ky", savedLanguage());
        // The locale applies at once to this activity's resources, so "orders" already reads in
        // Kyrgyz.
        assertEquals("Заказдар", activity.getString(R.string.orders));
        assertEquals("info.rentalio.cargodriver.mainPage", started(activity).getAction());
    }

    @Test
    public void backGoesOnAsAChoiceWould() throws Exception {
        selectLanguage activity = open(true);
        activity.onBackPressed();
        // Back on first run still leads to firstPage, as a choice would.
        assertEquals("info.rentalio.cargodriver.firstPage", started(activity).getAction());
    }
}
