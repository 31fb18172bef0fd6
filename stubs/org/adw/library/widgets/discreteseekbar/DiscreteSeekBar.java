/*
 * Stand-in for DiscreteSeekBar (org.adw.library:discrete-seekbar, not served here): the platform's
 * SeekBar, whose value goes through the numeric transformer when it is set and whenever it changes,
 * as the library's value indicator does. Range and value come from android:max and android:progress.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    private NumericTransformer transformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The result is dropped; the library shows it in the value indicator.
                if (transformer != null) transformer.transform(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        transformer.transform(getProgress());
    }
}
