/*
 * Starts the app under Robolectric. It opens the language-and-theme screen and clicks its confirm
 * view, then builds the home activity from the intent that click started. For each screen it
 * prints the visible texts to standard output and saves a PNG of it. show is called only after
 * each activity is set up and made visible, since it drains the main looper and then reads the
 * laid-out size of the decor view.
 */
package com.fensabex.railways.pnr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a person would: the launcher Lang_Theme, then Confirm into the home screen.
 * Prints the texts on each screen and writes target/start-1-lang-theme.png and
 * target/start-2-home.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped along with its whole
     * subtree. Each non-empty TextView text, buttons included, is appended on its own line,
     * indented by two spaces.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void show(Activity activity, String file) throws Exception {
        // Runs pending main-looper work so the screen has settled before its texts and pixels are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ":\n");
        texts(root, out);
        System.out.println(out);
        // The bitmap takes its size from the decor view's layout, so the activity must already be
        // laid out; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: " + file);
    }

    @Test
    public void start() throws Exception {
        Activity start = Robolectric.buildActivity(Lang_Theme.class).setup().visible().get();
        show(start, "target/start-1-lang-theme.png");
        start.findViewById(com.dorlabex.livetrainstatus.app.R.id.ll_confirm).performClick();
        // The home screen is built from the intent the confirm click actually started, so it
        // receives whatever extras the confirm handler put there.
        Activity home = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().visible().get();
        show(home, "target/start-2-home.png");
    }
}
