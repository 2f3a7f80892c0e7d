/*
 * Starts GoogleService whenever any broadcast reaches this receiver. The IllegalStateException
 * that startService throws when background service starts are not allowed is printed rather than
 * crashing the app.
 */
package info.rentalio.cargodriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class startup extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

                try {
                    Intent serviceIntent = new Intent(context, GoogleService.class);
                    context.startService(serviceIntent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

    }
}
