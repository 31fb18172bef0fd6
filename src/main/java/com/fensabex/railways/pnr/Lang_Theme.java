/*
 * Lets the user pick a language (English or Hindi) and a theme (light or dark), store both in
 * shared preferences, apply the chosen locale and then open MainActivity. The visibility of the
 * tick images is the only selection state. The row listeners toggle the ticks, and the confirm
 * listener reads them back. No choice is saved until confirm is pressed, and confirm is the only
 * way this screen moves on to MainActivity.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import java.util.Locale;

public class Lang_Theme extends AppCompatActivity {
    private SharedPreferences preferences;
    private LinearLayout englishLayout, hindiLayout, confirmLayout, lightLayout, darkLayout;
    private ImageView tickEnglish, tickHindi, tickLight, tickDark;
    /**
     * The base context's live Configuration object, taken in onCreate, changed on confirm and
     * passed back to updateConfiguration.
     */
    Configuration configuration;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_theme);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        preferences = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
        configuration = getBaseContext().getResources().getConfiguration();
        englishLayout = findViewById(R.id.ll_english);
        hindiLayout = findViewById(R.id.ll_hindi);
        confirmLayout = findViewById(R.id.ll_confirm);
        lightLayout = findViewById(R.id.ll_light);
        darkLayout = findViewById(R.id.ll_dark);

        tickEnglish = findViewById(R.id.tick_english);
        tickHindi = findViewById(R.id.tick_hindi);
        tickLight = findViewById(R.id.tick_light);
        tickDark = findViewById(R.id.tick_dark);

        // The ticks always start on English and Light and are not read from the saved "lang" or
        // "theme", so the screen opens with those defaults every time.
        tickEnglish.setVisibility(View.VISIBLE);
        tickHindi.setVisibility(View.INVISIBLE);

        tickLight.setVisibility(View.VISIBLE);
        tickDark.setVisibility(View.INVISIBLE);

        // Each pair of listeners shows one tick and hides the other, so exactly one tick of each
        // pair stays visible.
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickEnglish.setVisibility(View.VISIBLE);
                tickHindi.setVisibility(View.INVISIBLE);
            }
        });

        hindiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 tickEnglish.setVisibility(View.INVISIBLE);
                 tickHindi.setVisibility(View.VISIBLE);
            }
        });

        lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickLight.setVisibility(View.VISIBLE);
                tickDark.setVisibility(View.INVISIBLE);
            }
        });

        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickLight.setVisibility(View.INVISIBLE);
                tickDark.setVisibility(View.VISIBLE);
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String language,theme;
                // Only a visible English tick gives "en"; any other state gives "hi". The theme
                // check below works the same way, with Light as the tested case.
                if(tickEnglish.getVisibility() == View.VISIBLE){
                    language = "en";
                }
                else {
                    language = "hi";
                }
                if(tickLight.getVisibility() == View.VISIBLE){
                    theme = "light";
                }
                else
                    theme = "dark";
                // commit() writes each value before it returns, so the stored theme, flag and
                // language are in place before MainActivity starts. Each put uses its own editor
                // and its own commit.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                preferences.edit().putString("theme",theme).commit();
                preferences.edit().putBoolean("first_time", true).commit();
                preferences.edit().putString("lang",language).commit();
                // The locale is set both as the JVM default and on the base context's resources,
                // so strings loaded from here on use it; for example, "hi" gives Hindi resources
                // where they exist.
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                startActivity(i);
                // finish() drops this screen, so pressing back from MainActivity does not return
                // here.
                finish();
            }
        });

    }

}
