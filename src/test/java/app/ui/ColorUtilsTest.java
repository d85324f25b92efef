/*
 * Blends channel by channel with the ratio applied to the first colour: red 200×0.25 + 100×0.75 =
 * 125, green 25, blue 150.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {
    @Test
    public void blendsChannelsByTheRatioOfTheFirstColour() {
        assertEquals(Color.rgb(125, 25, 150), ColorUtils.blendColors(Color.argb(10, 200, 100, 0), Color.rgb(100, 0, 200), 0.25f));
    }
}
