/*
 * Registers a driver's contact and vehicle details, then sends the driver on to the category
 * screen. On creation it starts language selection if no pref_locale is stored, prepares an error
 * icon, and prefills the form once from the device's record under users/<ANDROID_ID>. The register
 * button checks six fields in order, writes them with a negated registration time, zeroes a
 * location entry under loc, and keeps name, car model and phone in the preferences file. It then
 * queries the user with the highest mobilnikId to assign the next mobilnikId and a derived
 * mobilnik value. It also subscribes to a messaging topic named after the device and opens the
 * category page without waiting for that query.
 */
package info.rentalio.cargodriver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

public class firstPage extends AppCompatActivity {

    Firebase ref;
    String deviceId;
    EditText etCn;
    EditText etCarModel;
    EditText etP;
    EditText etCarVolume;
    EditText etCarYear;
    Button reg;
    Drawable warning;
    EditText etLicense;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        setContentView(R.layout.first);

        ref = new Firebase("https://driver-db.example/");
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // savePreference writes to the same xmlFile preferences; an empty pref_locale means no
        // language has been chosen yet.
        SharedPreferences settings = getSharedPreferences("xmlFile", MODE_PRIVATE);
        final String locale = settings.getString("pref_locale", "");
        // Starts language selection with isFirst set to true and finishes this activity.
        if (locale.isEmpty()) {
            Intent intent = new Intent("info.rentalio.cargodriver.selectLanguage");
            Bundle b = new Bundle();
            b.putBoolean("isFirst", true);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }
        // setError with a drawable needs the drawable's bounds already set. Here the icon spans
        // from -5 to its intrinsic width horizontally and its full intrinsic height.
        warning = getResources().getDrawable(R.drawable.error2);
        warning.setBounds(-5,
                0,
                warning.getIntrinsicWidth(),
                warning.getIntrinsicHeight()
        );

        etCn = findViewById(R.id.etCN);
        etCarModel = findViewById(R.id.etCarModel);
        etP = findViewById(R.id.etP);
        etCarVolume = findViewById(R.id.etCarVolume);
        etCarYear = findViewById(R.id.etCarYear);
        reg = findViewById(R.id.btnReg);
        etLicense = findViewById(R.id.etLicense);

        // Prefills the form once from the stored record. The name field decides whether a record
        // exists, and the other five fields are then expected to be present.
        ref.child("users").child(deviceId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.child("name").getValue() != null) {
                    etCn.setText(snapshot.child("name").getValue().toString());
                    etCarModel.setText(snapshot.child("carmodel").getValue().toString());
                    etP.setText(snapshot.child("phone").getValue().toString());
                    etCarVolume.setText(snapshot.child("volume").getValue().toString());
                    etCarYear.setText(snapshot.child("year").getValue().toString());
                    etLicense.setText(snapshot.child("etLicense").getValue().toString());
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks name, phone, car model, year, volume and license in that order and stops
                // at the first empty one. That field is marked with its hint text and the warning
                // icon and given focus.
                if (etCn.getText().toString().isEmpty()) {
                    etCn.setError("Пожалуйста заполните поле: " + etCn.getHint(), warning);
                    etCn.setFocusableInTouchMode(true);
                    etCn.requestFocus();
                } else if (etP.getText().toString().isEmpty()) {
                    etP.setError("Пожалуйста заполните поле: " + etP.getHint(), warning);
                    etP.setFocusableInTouchMode(true);
                    etP.requestFocus();
                } else if (etCarModel.getText().toString().isEmpty()) {
                    etCarModel.setError("Пожалуйста заполните поле: " + etCarModel.getHint(), warning);
                    etCarModel.setFocusableInTouchMode(true);
                    etCarModel.requestFocus();
                } else if (etCarYear.getText().toString().isEmpty()) {
                    etCarYear.setError("Пожалуйста заполните поле: " + etCarYear.getHint(), warning);
                    etCarYear.setFocusableInTouchMode(true);
                    etCarYear.requestFocus();
                } else if (etCarVolume.getText().toString().isEmpty()) {
                    etCarVolume.setError("Пожалуйста заполните поле: " + etCarVolume.getHint(), warning);
                    etCarVolume.setFocusableInTouchMode(true);
                    etCarVolume.requestFocus();
                } else if (etLicense.getText().toString().isEmpty()) {
                    etLicense.setError("Пожалуйста заполните поле: Лицензия на введение деятельности", warning);
                    etLicense.setFocusableInTouchMode(true);
                    etLicense.requestFocus();
                } else {
                    ref.child("users").child(deviceId).child("name").setValue(etCn.getText().toString());
                    ref.child("users").child(deviceId).child("carmodel").setValue(etCarModel.getText().toString());
                    ref.child("users").child(deviceId).child("phone").setValue(etP.getText().toString());
                    ref.child("users").child(deviceId).child("year").setValue(etCarYear.getText().toString());
                    ref.child("users").child(deviceId).child("volume").setValue(etCarVolume.getText().toString());
                    // Stored negated, so a later registration gives a smaller number: 1000 ms is
                    // saved as -1000.
                    ref.child("users").child(deviceId).child("regTime").setValue(System.currentTimeMillis() * -1);
                    ref.child("users").child(deviceId).child("etLicense").setValue(etLicense.getText().toString());
                    // The OneSignal tag size carries the vehicle volume text.
                    OneSignal.sendTag("size", etCarVolume.getText().toString());
                    // Creates the device's location entry with latitude, longitude, speed and
                    // timestamp all set to 0.
                    Firebase loc = new Firebase("https://driver-db.example/").child("loc")
                            .child(deviceId);
                    loc.child("latGps").setValue(0);
                    loc.child("longGps").setValue(0);
                    loc.child("speed").setValue(0);
                    loc.child("timeStamp").setValue(0);
                    // Name, car model and phone are kept locally under cName, cAddress and cPhone.
                    savePreference("cName", etCn.getText().toString());
                    savePreference("cAddress", etCarModel.getText().toString());
                    savePreference("cPhone", etP.getText().toString());
                    final Firebase usersRef = new Firebase("https://driver-db.example/users");
                    // Ordering by mobilnikId and keeping only the last child yields the user with
                    // the highest mobilnikId, which onChildAdded receives.
                    Query query = usersRef.orderByChild("mobilnikId").limitToLast(1);
                    query.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot snapshot, String previousChild) {
                            // Firebase returns whole numbers as Long, which this cast expects.
                            long mId = (long) snapshot.child("mobilnikId").getValue();

                            // Gives this device the next id after the current highest.
                            usersRef.child(deviceId).child("mobilnikId").setValue(mId + 1);
                            double mobilnik;
                            // Below five digits the value is offset by 120000: a highest id of 41
                            // gives 42 and mobilnik 120042. From five digits on, 12 is placed in
                            // front: a highest id of 12344 gives 12345, numDigits is 5, and 12 *
                            // 10^5 + 12345 = 1212345.
                            if (numDigits(mId + 1) < 5) {
                                mobilnik = mId + 120000 + 1;
                            } else {
                                mobilnik = 12 * power(numDigits(mId + 1)) + mId + 1;
                            }
                            usersRef.child(deviceId).child("mobilnik").setValue(mobilnik);

                            // Subscribes to a topic named by the device ID and logs whether the
                            // subscription succeeded.
                            FirebaseMessaging.getInstance().subscribeToTopic(deviceId)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            String msg = "subscribed";
                                            if (!task.isSuccessful()) {
                                                msg = "msg_subscribe_failed";
                                            }
                                            Log.i("topicMsg", msg);
                                        }
                                    });

                            usersRef.removeEventListener(this);
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {

                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });

                    // Runs right after the query listener is attached, so the category page opens
                    // without waiting for the id assignment above.
                    Intent intent = new Intent(getPackageName() + ".categoryPage");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Writes one string into xmlFile with apply, which updates the in-memory values at once and
     * saves to disk in the background.
     */
    private void savePreference(String key, String value) {
        SharedPreferences settings = getSharedPreferences("xmlFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void showToast() {
        Toast.makeText(firstPage.this, "успешно зарегистрировано", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns 10 raised to number; 5 gives 100000.
     */
    private double power(double number) {
        return Math.pow(10, number);
    }

    /**
     * Counts decimal digits as the integer part of log10 plus one: 42 gives 2, 12345 gives 5,
     * 100000 gives 6.
     */
    private double numDigits(double number) {
        return ((int) Math.log10(number) + 1);
    }
}
