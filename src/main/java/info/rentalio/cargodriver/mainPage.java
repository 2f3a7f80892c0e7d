/*
 * Driver home screen: it shows the driver's record in the toolbar subtitle, starts location
 * tracking and opens the other screens from its buttons. onCreate reads the driver record once,
 * keyed by the device's Android ID, and sends that same ID to the push service as a tag. Location
 * setup runs in a fixed order. getLoc starts GoogleService, then asks for fine-location
 * permission, and only once permission is held does enableGps check the GPS provider. If the
 * provider exists but is off, enableLoc asks Play services to prompt the user. The permission
 * answer can arrive later through onRequestPermissionsResult, which repeats the same steps. The
 * locationPermissionGranted flag and the lazily built googleApiClient are shared across these
 * calls.
 */
package info.rentalio.cargodriver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.onesignal.OneSignal;

import java.util.List;
import java.util.Locale;

public class mainPage extends AppCompatActivity {
    /////////gps
    boolean locationPermissionGranted;

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        final Toolbar toolbar = findViewById(R.id.toolbar);

        // The Android ID is the key for this driver's record in the database and also the push tag
        // value, so both must agree on it.
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Firebase mRefDriver = new Firebase("https://driver-db.example/");
        toolbar.setTitle("Joldosh");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        // A single-value read runs its callback once with the current data and does not follow
        // later edits. If no record exists for this device, the subtitle stays empty.
        mRefDriver.child("users").child(deviceId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // A record that exists is expected to hold a mobilnik child, because its value
                    // is turned into a string without a null check.
                    final String mobilnik = dataSnapshot.child("mobilnik").getValue().toString();
                    try {
                        // Keeps only the text before the first dot, so "150.75" becomes "150".
                        // With no dot, indexOf returns -1 and substring(0, -1) throws, and the
                        // catch below then shows the whole value, for example "200".
                        String s = mobilnik.substring(0, mobilnik.indexOf("."));
                        toolbar.setSubtitle("Mobilnik: " + s);
                    } catch (StringIndexOutOfBoundsException i) {
                        toolbar.setSubtitle("Mobilnik: " + mobilnik);

                    }

                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // The subtitle may arrive after this call, but it is set on the same Toolbar object, so it
        // still shows once the read completes.
        setSupportActionBar(toolbar);

        getLoc();

        Button orders = findViewById(R.id.orders);
        Button cats = findViewById(R.id.mycategories);

        // The chosen language is saved under pref_locale by selectLanguage.setLocal. Here it is
        // only logged, with "" as the result if no language was ever picked.
        SharedPreferences sp = getSharedPreferences("xmlFile", MODE_PRIVATE);
        String lang = sp.getString("pref_locale", "");
        Log.i(lang, "prefLang2");

        OneSignal.sendTag("deviceId",deviceId);
        orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Screens are started by action string rather than by class, so each action must
                // be resolvable through an intent filter.
                Intent intent = new Intent("info.rentalio.cargodriver.secondPage");
                startActivity(intent);

            }
        });
        // Opens the screen that lists the orders whose etDeviceId matches this device.
        findViewById(R.id.myorders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("info.rentalio.cargodriver.third"));
            }
        });
        cats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent("info.rentalio.cargodriver.firstPage");
                Bundle b = new Bundle();
                // Flags the category screen as opened from this home screen.
                b.putBoolean("isMain", true);
                intent.putExtras(b);
                startActivity(intent);

            }
        });

    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the calls paired.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(broadcastReceiver, new IntentFilter(GoogleService.str_receiver));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * When permission is already held, checkLocationPermission calls enableGps itself and the
     * block below calls it again. The null check at the top of enableLoc keeps that second call
     * from building another client.
     */
    private void getLoc() {
        startService(new Intent(getApplicationContext(), GoogleService.class));
        checkLocationPermission();

        if (locationPermissionGranted) {
            enableGps();
        }

    }

    /**
     * Request code that onRequestPermissionsResult compares against to recognise its own
     * permission prompt.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    private void checkLocationPermission() {
        // If permission is missing, the request is asynchronous: nothing more happens here, and
        // the flow continues in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS);
        } else {
            locationPermissionGranted = true;
            enableGps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Only one permission was requested, so only the first result is checked. An empty
            // array, as when the prompt is cancelled, leaves the flag false and does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationPermissionGranted = true;

                // GoogleService is started again now that permission exists; the earlier start in
                // getLoc ran before the permission was granted.
                startService(new Intent(getApplicationContext(), GoogleService.class));

                enableGps();
            }
        }

    }


    private void enableGps() {
        // Lets the activity finish when the user touches outside its window, which only matters
        // when the window is styled as a dialog.
        this.setFinishOnTouchOutside(true);
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            hasGPSDevice(mainPage.this);
        }
        hasGPSDevice(mainPage.this);


        // The settings prompt is requested only when the device has a GPS provider that is
        // currently switched off. In every other case only a log line is written.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(mainPage.this)) {
            Log.e("gpsCheck", "Gps already enabled");
            enableLoc();
        } else {
            Log.e("gpsCheck", "Gps already enabled");
        }
    }

    /**
     * Returns true only if GPS appears among all known providers, enabled or not; a null manager
     * or a null provider list gives false.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Built on the first enableLoc call and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code passed to the location settings resolution dialog.
     */
    static final int REQUEST_LOCATION = 199;

    private void enableLoc() {

        // The whole body, settings check included, runs only while no client exists, so the check
        // happens at most once per activity instance.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(mainPage.this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects immediately when the Play services connection is
                            // suspended.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            // High accuracy with a 30000 ms interval and a 5000 ms fastest interval; here the
            // request only describes what the settings check must support.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // Asks Play services to show the settings dialog each time it is needed.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {

                    final Status status = result.getStatus();
                    // Only RESOLUTION_REQUIRED is acted on: it opens the system dialog to turn
                    // location on. Success and unresolvable statuses fall through silently, and a
                    // failed intent send is ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(mainPage.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Returns a string resource in the requested locale without changing the app's visible
     * language. For example, new Locale("ky") gives that resource's Kyrgyz text if a translation
     * exists.
     */
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // use latest api
            // On API 17 and up, a copied Configuration builds a separate context, so the shared
            // Resources are never touched.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else { // support older android versions
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            // Older versions change the shared Resources configuration in place, so the saved
            // locale must be put back afterwards or the whole app would stay switched.
            Locale savedLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null);

            // retrieve resources from desired locale
            result = resources.getString(resourceId);

            // restore original locale
            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }

        return result;
    }

    SharedPreferences.Editor medit;
    SharedPreferences mPref;


    /**
     * Has the public, single View parameter signature that an android:onClick attribute requires.
     * It passes isFirst=false so that selectLanguage.goBack starts a fresh instance of this
     * screen. finish() removes the current instance, so the new one is built with the new locale.
     */
    public void languague(View view) {

        Intent intent = new Intent("info.rentalio.cargodriver.selectLanguage");
        Bundle b = new Bundle();
        b.putBoolean("isFirst", false);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }
}
