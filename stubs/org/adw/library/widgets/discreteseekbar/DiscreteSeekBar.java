package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * Stand-in for the discrete seek bar library (not served by a public registry): the platform
 * SeekBar with a min/max range, its own change listener and a formatted value indicator (shown as
 * the view's content description).
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private OnProgressChangeListener listener;
    private String indicatorFormatter;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIndicator();
                if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorFormatter(String formatter) {
        indicatorFormatter = formatter;
        updateIndicator();
    }

    private void updateIndicator() {
        String value = indicatorFormatter == null ? String.valueOf(getProgress())
                : String.format(Locale.getDefault(), indicatorFormatter, getProgress());
        // The formatted value only becomes the content description in this stub, unlike the
        // library, which shows it in a floating indicator bubble over the thumb.
        setContentDescription(value);
    }
}
