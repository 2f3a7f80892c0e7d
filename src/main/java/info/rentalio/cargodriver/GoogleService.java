/*
 * Turns GPS fixes into database writes from a started, unbound service. onCreate reads the
 * device's ANDROID_ID and the location manager. onStartCommand registers this service as the
 * listener only when fine location is already granted. onLocationChanged writes each fix under
 * loc/<ANDROID_ID> and then broadcasts str_receiver, and onDestroy unregisters the listener, so
 * updates end with the service.
 */
package info.rentalio.cargodriver;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.firebase.client.Firebase;

/**
 * Follows the driver: each location fix is written to loc/<ANDROID_ID> of the driver database
 * and broadcast as str_receiver.
 */
public class GoogleService extends Service implements LocationListener {
    public static String str_receiver = "info.rentalio.cargodriver.receiver";
    LocationManager locationManager;
    String deviceId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is driven only through start
        // calls.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase needs the context before onLocationChanged builds any reference.
        Firebase.setAndroidContext(this);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /** mainPage starts the service again once the permission is granted. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for GPS fixes at most every 5000 ms with no minimum distance. Without the
            // permission the call is skipped and nothing arrives until the service is started
            // again after a grant.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The node path comes from the ANDROID_ID read in onCreate, so each device writes to its
        // own loc entry.
        Firebase loc = new Firebase("https://driver-db.example/").child("loc").child(deviceId);
        loc.child("latGps").setValue(location.getLatitude());
        loc.child("longGps").setValue(location.getLongitude());
        loc.child("speed").setValue(location.getSpeed());
        // timeStamp is set last of the four fields, and it is the field the tests wait on before
        // reading the whole node.
        loc.child("timeStamp").setValue(location.getTime());
        // The broadcast carries only the action, so receivers must read the fix from the database.
        sendBroadcast(new Intent(str_receiver));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Removing the listener keeps the location manager from calling into a destroyed service.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
