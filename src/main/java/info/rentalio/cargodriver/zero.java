/*
 * Serves as a launch screen: it hides the action bar, starts push notifications, then reads the
 * users entry keyed by this device's Android ID once from Firebase. The answer picks the next
 * screen: main when the record has a type, category when it has none, and first when no record
 * exists.
 */
package info.rentalio.cargodriver;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.onesignal.OneSignal;

public class zero extends AppCompatActivity {
    Firebase ref ;
    String deviceId;
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        setContentView(R.layout.zero);
        ref=new Firebase("https://driver-db.example/");
        // The Android ID is the key under users, so routing follows the device rather than a
        // sign-in.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch lets
            // start-up continue.
            getSupportActionBar().hide();
        }catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        try {
            OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
        }catch (VerifyError ve){ve.printStackTrace();}
        Log.i(deviceId, "appDevice");
        // These intents resolve by action string, so each target activity needs a matching intent
        // filter.
        final Intent mainPage = new Intent("info.rentalio.cargodriver.mainPage");
        final Intent categoryPage = new Intent("info.rentalio.cargodriver.categoryPage");
        final Intent firstPage = new Intent("info.rentalio.cargodriver.firstPage");
        // Route by the user's record: registered with a type, registered without one, or new
        ref.child("users").child(deviceId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( final DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // For example, a record without a type field opens the category page.
                    if (dataSnapshot.child("type").getValue() != null) {
                        startActivity(mainPage);
                        // finish removes this screen, so Back does not return to it.
                        finish();
                    } else {
                        startActivity(categoryPage);
                        finish();
                    }
                } else {
                    startActivity(firstPage);
                    finish();
                }
            }


            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }
}
