/*
 * Language picker that saves the choice, applies it to the running app and then moves on to the
 * next screen. Each button handler calls setLocal. setLocal stores the code under pref_locale,
 * which mainPage reads back. It then sets the default Locale, updates the base context's resources
 * and calls goBack. goBack uses the isFirst extra: true starts firstPage and false starts
 * mainPage, and in both cases this screen finishes.
 */
package info.rentalio.cargodriver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.Locale;

public class selectLanguage extends AppCompatActivity {
    private Locale locale = null;
    Boolean isFirst;

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(info.rentalio.cargodriver.R.layout.language);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so every caller must put isFirst,
        // as mainPage.languague does.
        isFirst = extras.getBoolean("isFirst");


    }

    private void setLocal(String language) {

        SharedPreferences sp = getSharedPreferences("xmlFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pref_locale", language);
        // apply() writes the preference asynchronously; the in-memory value is readable at once.
        editor.apply();

        Configuration config = getBaseContext().getResources().getConfiguration();
        locale = new Locale(language);
        Locale.setDefault(locale);
        config.locale = locale;
        // Only activities created after this point pick up the new locale, which is why goBack
        // starts a new screen instead of returning to an old one.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        goBack();
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; goBack then starts the next screen anyway, so
        // Back still leads on and not to the previous screen.
        super.onBackPressed();
        goBack();
    }

    public void russian(View view) {

        setLocal("ru");
    }
    public void kyrgyz(View view) {

        setLocal("ky");
    }
    private void goBack()
    {
        if (isFirst)
        {

            Intent intent= new Intent("info.rentalio.cargodriver.firstPage");
            startActivity(intent);
            finish();
        }else {

            Intent intent= new Intent("info.rentalio.cargodriver.mainPage");

            startActivity(intent);
            finish();

        }
    }
}
