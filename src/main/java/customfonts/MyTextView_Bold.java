package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the bold face of the app's font. */
public class MyTextView_Bold extends TextView {

    public MyTextView_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two-argument constructor exists, which is the one layout inflation calls.
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
