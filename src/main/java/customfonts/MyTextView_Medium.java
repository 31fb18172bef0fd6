package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the medium face of the app's font. */
public class MyTextView_Medium extends TextView {

    public MyTextView_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Selects the platform's medium sans-serif family by name, in normal style.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
