/*
 * Collects and stores a driver's vehicle category profile: body type and group from two spinners,
 * plus composition, capacity, dimensions, axle count and driving experience from text fields. On
 * creation it picks a layout by screen height and fills the type spinner. It then reads the
 * device's record under users/<ANDROID_ID> once, and prefills every field when a type was saved
 * before. The group spinner's list depends on the chosen type, and the shared field selectionGroup
 * carries the stored group across that adapter swap. The register button checks the fields in a
 * fixed order, writes them back under the same record, sends OneSignal tags and opens the main
 * page.
 */
package info.rentalio.cargodriver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.onesignal.OneSignal;

import es.dmoral.toasty.Toasty;

public class categoryPage extends AppCompatActivity {

    Firebase ref;
    /**
     * Settings.Secure.ANDROID_ID of this device, used as the key of this driver's record under
     * users.
     */
    String deviceId;
    EditText etAxes;
    EditText etComposition;
    EditText etCapacity;
    EditText etDimension;
    EditText etExperience;
    Button reg;
    Drawable warning;
    /**
     * Read from the isMain extra in onCreate; false when the activity starts without extras.
     */
    Boolean isMain = false;
    /**
     * Group position loaded from the database. The type listener reapplies it each time it
     * installs a new group adapter, because a fresh adapter starts on its first item.
     */
    int selectionGroup = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Chooses the layout by display height in pixels: 1280 uses category, 640 uses
        // categoryold, and 720 itself takes category.
        if (height >= 720) {
            setContentView(R.layout.category);
        } else setContentView(R.layout.categoryold);
        Bundle b = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the NullPointerException is
        // caught and isMain falls back to false.
        try {
            isMain = b.getBoolean("isMain", false);
        } catch (NullPointerException e) {
            isMain = false;
        }
        ref = new Firebase("https://driver-db.example/");
        deviceId = Settings.Secure.getString(categoryPage.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Spinner etType = findViewById(R.id.etType);
        final Spinner etGroup = findViewById(R.id.etGroup);
        etComposition = findViewById(R.id.etComposition);
        etCapacity = findViewById(R.id.etCapacity);
        etDimension = findViewById(R.id.etDimension);
        etAxes = findViewById(R.id.etAxes);
        etExperience = findViewById(R.id.etExperience);

        //  setup adapter for body type
        setupAdapter(etType, R.array.type);
        etGroup.setVisibility(View.INVISIBLE);

        etType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 loads the opengorup list and position 2 the closegroup list. Any
                // other position, including the first entry, hides the group spinner.
                if (position == 1) {
                    setupAdapter(etGroup, R.array.opengorup);
                    etGroup.setVisibility(View.VISIBLE);
                    etGroup.setSelection(selectionGroup);
                } else if (position == 2) {
                    setupAdapter(etGroup, R.array.closegroup);
                    etGroup.setVisibility(View.VISIBLE);
                    etGroup.setSelection(selectionGroup);
                } else etGroup.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reads the record once. When a type exists, all seven fields are expected to be present
        // and their string forms fill the form. type and group were saved as long positions, so
        // parseInt turns their digits back into spinner positions.
        ref.child("users").child(deviceId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.child("type").getValue() != null) {
                    etGroup.setVisibility(View.VISIBLE);
                    etType.setSelection(Integer.parseInt(snapshot.child("type").getValue().toString()));
                    etGroup.setSelection(Integer.parseInt(snapshot.child("group").getValue().toString()));
                    // Kept because changing the type selection makes the listener replace the
                    // group adapter, and the listener then reapplies this value.
                    selectionGroup = Integer.parseInt(snapshot.child("group").getValue().toString());
                    etComposition.setText(snapshot.child("etComposition").getValue().toString());
                    etCapacity.setText(snapshot.child("etCapacity").getValue().toString());
                    etDimension.setText(snapshot.child("etDimension").getValue().toString());
                    etAxes.setText(snapshot.child("etAxes").getValue().toString());
                    etExperience.setText(snapshot.child("etExperience").getValue().toString());
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        reg = findViewById(R.id.btnReg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For ArrayAdapter the selected item id equals its position, so id 0 means the
                // first entry is still selected and the field counts as unfilled. Checks run in
                // order and stop at the first failure, which shows a warning toast and moves focus
                // to that field.
                if (etGroup.getSelectedItemId() == 0) {
                    showToast("Пожалуйста заполните поле: По группам");
                    etGroup.setFocusableInTouchMode(true);
                    etGroup.requestFocus();
                } else if (etType.getSelectedItemId() == 0) {
                    showToast("Пожалуйста заполните поле: По типу кузова");
                    etType.setFocusableInTouchMode(true);
                    etType.requestFocus();
                } else if (etComposition.getText().toString().isEmpty()) {
                    showToast("Пожалуйста заполните поле: По составу");
                    setFocus(etComposition);
                } else if (etCapacity.getText().toString().isEmpty()) {
                    showToast("Пожалуйста заполните поле: По грузоподъемности");
                    setFocus(etCapacity);
                } else if (etDimension.getText().toString().isEmpty()) {
                    showToast("Пожалуйста заполните поле: Габариты автотранспортного средства");
                    setFocus(etDimension);
                } else if (etAxes.getText().toString().isEmpty()) {
                    showToast("Пожалуйста заполните поле: По количеству осей");
                    setFocus(etAxes);
                } else if (etExperience.getText().toString().isEmpty()) {
                    showToast("Пожалуйста заполните поле: Стаж вождения грузовым авто");
                    setFocus(etExperience);
                } else {
                    // Each value goes to its own child under users/<deviceId>; type and group are
                    // stored as positions, and text fields as entered.
                    ref.child("users").child(deviceId).child("type").setValue(etType.getSelectedItemId());
                    ref.child("users").child(deviceId).child("group").setValue(etGroup.getSelectedItemId());
                    ref.child("users").child(deviceId).child("etComposition").setValue(etComposition.getText().toString());
                    ref.child("users").child(deviceId).child("etCapacity").setValue(etCapacity.getText().toString());
                    ref.child("users").child(deviceId).child("etDimension").setValue(etDimension.getText().toString());
                    ref.child("users").child(deviceId).child("etAxes").setValue(etAxes.getText().toString());
                    ref.child("users").child(deviceId).child("etExperience").setValue(etExperience.getText().toString());
                    // Push tags carry the type and group positions and the capacity text as
                    // weight.
                    OneSignal.sendTag("type", String.valueOf(etType.getSelectedItemId()));
                    OneSignal.sendTag("group", String.valueOf(etGroup.getSelectedItemId()));
                    OneSignal.sendTag("weight", String.valueOf(etCapacity.getText().toString()));
                    showToast("успешно зарегистрировано");
                    // Opens the main page through an implicit intent whose action is the package
                    // name plus .mainPage, then finishes so Back does not return here.
                    Intent intent = new Intent(getPackageName() + ".mainPage");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void setFocus(EditText editText) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void showToast(String title) {
        Toasty.warning(this, title, Toast.LENGTH_LONG, true).show();
    }

    /**
     * Builds a spinner adapter from a string-array resource with the platform's simple item and
     * dropdown layouts. It is also used to swap the group list when the type changes.
     */
    private void setupAdapter(Spinner spinner, int arrayStringsId) {
        ArrayAdapter spinnerAdapter = ArrayAdapter.createFromResource(this,
                arrayStringsId, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
    }

}
