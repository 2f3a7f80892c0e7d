/*
 * Drives categoryPage's form under Robolectric. Spinner choices go through setSelection plus a
 * main-looper idle so the selection listener runs. Warnings are read from the latest toast, and
 * saved values are read back from users/<id> over REST. Between them the tests cover the group
 * spinner following the body type, filling from an existing record, and the order of checks before
 * saving.
 */
package info.rentalio.cargodriver;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class categoryPageTest extends AppTest {
    /**
     * The five text fields in the order registration checks them; the names array in the save test
     * pairs with this order by index.
     */
    static final int[] FIELDS = {R.id.etComposition, R.id.etCapacity, R.id.etDimension, R.id.etAxes, R.id.etExperience};

    private categoryPage open(String id) {
        device(id);
        return Robolectric.buildActivity(categoryPage.class).setup().get();
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The selection listener runs from the main looper, so without this idle the group spinner
        // would not yet react.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void groupSpinnerFollowsTheBodyType() {
        categoryPage activity = open("choosing");
        Spinner type = activity.findViewById(R.id.etType), group = activity.findViewById(R.id.etGroup);
        // With no body type chosen at position 0, the group spinner stays hidden.
        assertEquals(View.INVISIBLE, group.getVisibility());
        choose(type, 1);
        assertEquals(View.VISIBLE, group.getVisibility());
        // The group list's content depends on the chosen type: item 1 reads one value for type 1
        // and another for type 2.
        assertEquals("Бортовой", group.getAdapter().getItem(1).toString());
        choose(type, 2);
        assertEquals("Тент", group.getAdapter().getItem(1).toString());
        choose(type, 0);
        assertEquals(View.INVISIBLE, group.getVisibility());
    }

    @Test
    public void fillsTheFormFromTheRecord() throws Exception {
        categoryPage activity = open("earlier-driver");
        // The record is read asynchronously, so the test waits until etCapacity is filled before
        // comparing.
        idleUntil(() -> activity.etCapacity.getText().length() > 0);
        assertEquals("5000", activity.etCapacity.getText().toString());
        // earlier-driver's record holds type 1, which selects spinner position 1.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.etType)).getSelectedItemPosition());
    }

    @Test
    public void registerWarnsOfTheFirstEmptyChoiceOrFieldThenSaves() throws Exception {
        String id = device("choosing-all");
        categoryPage activity = open(id);
        View reg = activity.findViewById(R.id.btnReg);
        // With nothing chosen, the first warning names the body type, so spinners are checked
        // before any text field.
        reg.performClick();
        assertEquals("Пожалуйста заполните поле: По типу кузова", ShadowToast.getTextOfLatestToast());
        choose(activity.findViewById(R.id.etType), 2);
        reg.performClick();
        assertEquals("Пожалуйста заполните поле: По группам", ShadowToast.getTextOfLatestToast());
        choose(activity.findViewById(R.id.etGroup), 3);
        String[] names = {"По составу", "По грузоподъемности", "Габариты автотранспортного средства", "По количеству осей", "Стаж вождения грузовым авто"};
        // Each pass clicks while field i is still empty and expects its warning, then fills it, so
        // the next click moves on to field i+1. After five passes every field holds "8".
        for (int i = 0; i < FIELDS.length; i++) {
            reg.performClick();
            assertEquals("Пожалуйста заполните поле: " + names[i], ShadowToast.getTextOfLatestToast());
            ((EditText) activity.findViewById(FIELDS[i])).setText("8");
        }
        reg.performClick();
        // A complete form leads to mainPage.
        assertEquals("info.rentalio.cargodriver.mainPage", started(activity).getAction());
        // etExperience is the last field in the check order and is waited for before the record is
        // read.
        idleUntil(() -> server(DRIVER + "users/" + id + "/etExperience") != null);
        Map<?, ?> user = (Map<?, ?>) server(DRIVER + "users/" + id);
        // type and group are stored as the chosen spinner positions, 2 and 3, not as their labels.
        assertEquals(2, user.get("type"));
        assertEquals(3, user.get("group"));
        assertEquals("8", user.get("etCapacity"));
    }
}
