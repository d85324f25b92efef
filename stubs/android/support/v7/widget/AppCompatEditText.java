package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stands for the support library's AppCompatEditText, the base class materialedittext 2.1.4 was
 * built on; here it is the androidx one under the old name.
 */
public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
