/*
 * Stand-in for the rate-this-app prompt library that MainActivity calls (it could not be identified,
 * so no registry serves it): counts the days since the first launch and, once they are due, asks
 * the user to rate the app with Rate / Later / No.
 */
package rateprompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatePrompt {
    public enum Theme { DIALOG }

    public enum Store { GOOGLE_PLAY }

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final SharedPreferences prefs;
    private Store store = Store.GOOGLE_PLAY;
    private int days;
    private DialogInterface.OnClickListener listener;

    /** Remembers the first launch, from which the days until the prompt are counted. */
    public RatePrompt(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("rate_prompt", Activity.MODE_PRIVATE);
        if (!prefs.contains("first_launch")) {
            prefs.edit().putLong("first_launch", System.currentTimeMillis()).apply();
        }
    }

    public RatePrompt setTheme(Theme theme) {
        return this;
    }

    public RatePrompt setStore(Store store) {
        this.store = store;
        return this;
    }

    public RatePrompt setDaysUntilPrompt(int days) {
        this.days = days;
        return this;
    }

    /** Receives the buttons: positive Rate, negative Later, neutral No. */
    public RatePrompt setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the prompt when the days have passed and the user neither rated nor declined. */
    public boolean showIfMeetsConditions() {
        boolean due = !prefs.getBoolean("done", false)
                && System.currentTimeMillis() - prefs.getLong("first_launch", 0) >= days * DAY;
        if (due) {
            DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        prefs.edit().putLong("first_launch", System.currentTimeMillis()).apply();
                    } else {
                        prefs.edit().putBoolean("done", true).apply();
                    }
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else if (which == DialogInterface.BUTTON_POSITIVE && store == Store.GOOGLE_PLAY) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                }
            };
            new AlertDialog.Builder(activity)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy using this app, please take a moment to rate it.")
                    .setPositiveButton("Rate", buttons)
                    .setNegativeButton("Later", buttons)
                    .setNeutralButton("No", buttons)
                    .show();
        }
        return due;
    }
}
