/*
 * Checks third's list of the device's orders. Rows are rendered by calling the adapter's create
 * and bind directly into a detached parent, and their text is read by view id. One test checks row
 * order and content for earlier-driver's two orders. The other checks that a matching order added
 * after the activity is destroyed does not reach its adapter.
 */
package info.rentalio.cargodriver;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class thirdTest extends AppTest {
    private static View row(third activity, int position) {
        // Creates and binds a row without a RecyclerView, using view type 0 and a throwaway
        // parent.
        RecyclerView.ViewHolder holder = activity.adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        activity.adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDevicesOrdersInTimeStampOrder() throws Exception {
        device("earlier-driver");
        third activity = Robolectric.buildActivity(third.class).setup().get();
        // After the count reaches two, a further idle and recheck would catch a late third row.
        idleUntil(() -> activity.adapter.getItemCount() == 2);
        idleFor(300);
        assertEquals(2, activity.adapter.getItemCount());

        View onTheWay = row(activity, 0);
        assertEquals("Наименование груза: Мука", text(onTheWay, R.id.model));
        // The timeStamp column shows a dd/MM/yyyy date.
        assertEquals("14/11/2023", text(onTheWay, R.id.timeStamp));
        // The sendTime text carries the special-conditions label before its value.
        assertEquals("Особые условия: 15/11/2023", text(onTheWay, R.id.sendTime));
        // The first row shows the track view, and the delivered row below hides it with GONE.
        assertEquals(View.VISIBLE, onTheWay.findViewById(R.id.track).getVisibility());

        View delivered = row(activity, 1);
        assertEquals("Особые условия: xx", text(delivered, R.id.sendTime));
        assertEquals(View.GONE, delivered.findViewById(R.id.track).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsNothingMoreOnceClosed() throws Exception {
        device("closed-list");
        ActivityController<third> controller = Robolectric.buildActivity(third.class).setup();
        idleFor(300);
        controller.pause().stop().destroy();
        // Copies order c1 with etDeviceId set to this device and saves it as c9. The new order
        // would match this device if the listener were still attached.
        Map<String, Object> order = (Map<String, Object>) server(DRIVER + "clientOrders/c1");
        order.put("etDeviceId", "closed-list");
        write(DRIVER + "clientOrders/c9", order);
        idleFor(300);
        // The adapter stays empty, so nothing reaches it after destroy.
        assertEquals(0, controller.get().adapter.getItemCount());
    }
}
